/*
 * Checks how BeControlXpathDataModelExtension rewrites the DOM built by the Element.child helper:
 * a root holding the panel element, with OK, Apply and Cancel inside, then a label element. The
 * TestHost in the fields sets the global session and invoker and maps data id 5 to the panel and 7
 * to Cancel. For both ids it serves hierarchy XML. The tests expect the panel's element to be
 * swapped for the backend hierarchy, annotated with frontend references. They expect no change for
 * a nested component or a missing hierarchy, and a failure when no app session is set.
 */
package com.intellij.cwm.guest.driver

import com.intellij.openapi.client.ClientSessionsManager
import com.jetbrains.performancePlugin.jmxDriver.InvokerService
import com.jetbrains.performancePlugin.remotedriver.xpath.childElements
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertSame
import org.w3c.dom.Element

class BeControlXpathDataModelExtensionTest {
  private val ok = JButton("OK")
  private val apply = JButton("Apply")
  private val cancel = JButton("Cancel")
  private val panel = JPanel().apply { add(ok); add(apply); add(cancel) }
  /**
   * Hierarchy 5 lists Button 7 and Button 8. Only 7 has a registered component, so 8 is the case
   * that gets no frontend attributes.
   */
  private val host = TestHost(beControl = mapOf(
    5 to """<control class="Buttons" beControlDataId="5"><control class="Button" beControlDataId="7"/><control class="Button" beControlDataId="8"/></control>""",
    7 to """<control class="Button" beControlDataId="7"/>""",
  )).apply { dataId(5, panel); dataId(7, cancel) }
  private val root = newRoot()
  private val panelElement = root.child(panel).apply { child(ok); child(apply); child(cancel) }
  /**
   * The label comes after the panel, so a replacement shows up as a new element after the label
   * rather than in the panel's place.
   */
  private val label = root.child(JLabel("after"))

  @Test
  fun `replaces the element of a component with a data id by the backend hierarchy`() {
    BeControlXpathDataModelExtension().postProcessElement(root.ownerDocument, panel, panelElement, root)

    // The panel element is expected to be gone, with the backend root appended as the last child
    // of root.
    val backend = root.lastChild as Element
    assertEquals(listOf(label, backend), root.childElements)
    // Cancel is left out of the joined text. Of the panel's children, it is the one with its own
    // data id.
    assertEquals("OK || Apply", backend.getAttribute("visible_text"))
    // The expected last child is a text node of the form "class. visible_text: 'text'. ".
    assertEquals("Buttons. visible_text: 'OK || Apply'. ", backend.lastChild.textContent)
    // frontend_refId is expected to be a key of InvokerService.references that maps back to the
    // same component instance.
    val references = InvokerService.getInstance().references
    assertSame(panel, references[backend.getAttribute("frontend_refId")])
    val (button7, button8) = backend.childElements
    assertEquals("Cancel", button7.getAttribute("visible_text"))
    assertSame(cancel, references[button7.getAttribute("frontend_refId")])
    assertEquals("javax.swing.JButton", button7.getAttribute("frontend_javaclass"))
    // The hash is System.identityHashCode, as InvokerService.Reference computes it, not the
    // component's hashCode().
    assertEquals(System.identityHashCode(cancel).toString(), button7.getAttribute("frontend_hashCode"))
    assertEquals(cancel.toString(), button7.getAttribute("frontend_asString"))
    assertFalse(button8.hasAttribute("frontend_refId") || button8.hasAttribute("visible_text"))
  }

  @Test
  fun `keeps the element when an ancestor has its own data id or the host has no hierarchy`() {
    // Cancel sits inside the panel, which has data id 5, so its own id 7 is expected to be
    // ignored.
    val cancelElement = panelElement.lastChild as Element
    BeControlXpathDataModelExtension().postProcessElement(root.ownerDocument, cancel, cancelElement, panelElement)
    assertSame(cancelElement, panelElement.lastChild)

    // Id 9 has a component, but the host's map has no entry for it, so TestHost answers with an
    // empty string.
    val unknown = JButton("Unknown").also { host.dataId(9, it) }
    val unknownElement = root.child(unknown)
    BeControlXpathDataModelExtension().postProcessElement(root.ownerDocument, unknown, unknownElement, root)
    assertEquals(listOf(panelElement, label, unknownElement), root.childElements)
  }

  @Test
  fun `fails without an app session`() {
    // The next test's TestHost construction sets the session again.
    ClientSessionsManager.session = null
    val error = assertFailsWith<IllegalStateException> {
      BeControlXpathDataModelExtension().postProcessElement(root.ownerDocument, panel, panelElement, root)
    }
    assertEquals("Can not get app session", error.message)
  }
}
