/*
 * Checks LuxXpathDataModelExtension against host replies keyed by Lux id. With reply 1, the
 * label's element is expected to be replaced by the reply root's first child, and the second child
 * is dropped. With reply 2 (a childless root) or 3 (no entry, so an empty string), the element
 * stays.
 */
package com.intellij.cwm.guest.driver

import com.jetbrains.performancePlugin.remotedriver.xpath.childElements
import com.jetbrains.thinclient.lux.LuxClientService
import javax.swing.JLabel
import kotlin.test.Test
import kotlin.test.assertEquals

class LuxXpathDataModelExtensionTest {
  /**
   * Id 3 is deliberately absent, so TestHost returns an empty string for it.
   */
  private val host = TestHost(lux = mapOf(
    1 to """<lux><element class="LuxLabel"/><element class="Dropped"/></lux>""",
    2 to "<lux/>",
  ))
  private val root = newRoot()

  private fun luxLabel(id: Int) = JLabel().also { LuxClientService.luxIds[it] = id }

  @Test
  fun `replaces a Lux component's element by the first child of the host's root`() {
    val label = luxLabel(1)
    val labelElement = root.child(label)
    val sibling = root.child(JLabel())
    LuxXpathDataModelExtension().postProcessElement(root.ownerDocument, label, labelElement, root)

    // The replacement lands at the end, after the sibling, and carries only the first element,
    // LuxLabel.
    assertEquals(listOf(sibling.getAttribute("class"), "LuxLabel"), root.childElements.map { it.getAttribute("class") })
  }

  @Test
  fun `keeps the element when the host's reply is empty or its root has no children`() {
    val extension = LuxXpathDataModelExtension()
    // Ids 2 and 3 cover the childless root and the empty reply.
    val elements = listOf(2, 3).map { id ->
      val label = luxLabel(id)
      root.child(label).also { extension.postProcessElement(root.ownerDocument, label, it, root) }
    }
    assertEquals(elements, root.childElements)
  }
}
