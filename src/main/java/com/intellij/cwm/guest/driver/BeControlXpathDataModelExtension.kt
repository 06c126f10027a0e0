/*
 * Swaps a frontend component's XPath element for the BeControl subtree that the host reports for
 * it, fetched through the remote driver. postProcessElement runs the steps in order: it resolves
 * the component's BeControl id, fetches and parses the host XML, and copies visible text from the
 * frontend element tree onto matching backend elements. It then adds frontend reference attributes
 * and replaces the element in its parent. Every ConverterStorage lookup needs the current app
 * session, so getSession throws when there is none.
 */
package com.intellij.cwm.guest.driver

import com.intellij.driver.client.Driver
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.performancePlugin.jmxDriver.InvokerService
import com.jetbrains.performancePlugin.jmxDriver.RemoteDevInvokerMBean
import com.jetbrains.performancePlugin.remotedriver.xpath.XpathDataModelExtension
import com.jetbrains.performancePlugin.remotedriver.xpath.childElements
import com.jetbrains.rd.ui.bindable.ConverterStorage
import java.awt.Component
import java.io.ByteArrayInputStream
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element

class BeControlXpathDataModelExtension : XpathDataModelExtension {
  /**
   * Resolved on first access and cached, so the warning is logged once; a null driver makes
   * postProcessElement return without changing the element.
   */
  private val driver: Driver? by lazy {
    val invoker = InvokerService.getInstance().invoker
    if (invoker is RemoteDevInvokerMBean) invoker.driver
    else {
      Logger.getInstance(BeControlXpathDataModelExtension::class.java).warn("Remote Dev invoker is not registered: custom logic for LUX and BeControls handling in UI framework won't be tuned on")
      null
    }
  }

  override val isRemDevExtension: Boolean
    get() = true

  fun getSession(): ClientAppSession {
    return ClientSessionsManager.getAppSession() ?: throw IllegalStateException("Can not get app session")
  }

  override fun postProcessElement(doc: Document, component: Component, element: Element, parentElement: Element) {
    val driver = driver ?: return

    val beControlDataId = ConverterStorage.getComponentId(component, getSession())
    if (beControlDataId != null) {
      // Walks every ancestor up to the root, so only the outermost component carrying a BeControl
      // id is replaced and nested ones are not inserted twice.
      if (generateSequence(component.parent, { it.parent }).any { ConverterStorage.getComponentId(it, getSession()) != null }) {
        // an ancestor has its own BeControl id, so it is handled there instead
        return
      }

      with(driver.service(RemoteDriverHostService::class)) {
        val beControlHierarchyXml = getSubtreeHierarchyBeControl(beControlDataId)
        // An empty string means the host has no subtree for this id, and the frontend element
        // stays as it is.
        if (beControlHierarchyXml.isEmpty()) return

        val builder: DocumentBuilder = DocumentBuilderFactory.newInstance().apply {
          // the hierarchy comes from the host: don't resolve external entities or DTDs
          setFeature("http://xml.org/sax/features/external-general-entities", false)
          setFeature("http://xml.org/sax/features/external-parameter-entities", false)
          setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        }.newDocumentBuilder()
        val beControlHierarchyDoc = builder.parse(ByteArrayInputStream(beControlHierarchyXml.toByteArray(Charsets.UTF_8)))
        // importNode deep-copies the parsed root into doc, because a node owned by another
        // Document can't be appended here.
        val beControlHierarchy = doc.importNode(beControlHierarchyDoc.firstChild, true) as Element

        fillVisibleText(doc, element, beControlHierarchy, beControlDataId)
        fillReferenceInfo(beControlHierarchy)
        // appendChild puts the new hierarchy after all existing siblings, so it does not keep the
        // removed element's position.
        parentElement.removeChild(element)
        parentElement.appendChild(beControlHierarchy)
      }
    }
  }

  /**
   * Recurses through every element; only those whose numeric beControlDataId maps to a live
   * frontend component get the frontend_ attributes from an InvokerService reference.
   */
  private fun fillReferenceInfo(beControlHierarchy: Element) {
    val frontendComponentId = beControlHierarchy.getAttribute("beControlDataId")
      .takeIf { it.isNotEmpty() }
    val frontendComponent = frontendComponentId?.toInt()?.let {
      getFrontendComponent(it)
    }
    if (frontendComponent != null) {
      val ref = InvokerService.getInstance().putReference(frontendComponent)
      beControlHierarchy.run {
        val prefix = "frontend_"
        setAttribute("${prefix}hashCode", ref.identityHashCode().toString())
        setAttribute("${prefix}asString", ref.asString())
        setAttribute("${prefix}refId", ref.id())
        setAttribute("${prefix}javaclass", frontendComponent.javaClass.name)
      }
    }

    (0 until beControlHierarchy.childNodes.length)
      .mapNotNull { beControlHierarchy.childNodes.item(it) }
      .filterIsInstance<Element>()
      .forEach { fillReferenceInfo(it) }
  }

  /**
   * Runs three passes: it collects the ids in the backend tree, groups the frontend text by those
   * ids, and then writes that text back onto the backend elements.
   */
  private fun fillVisibleText(doc: Document, frontendElement: Element, backendElement: Element, dataId: Int) {
    val beControlIds = gatherBackendBeControlIds(backendElement)
    val visibleText = gatherVisibleText(frontendElement, beControlIds.toSet(), dataId)
    putVisibleTextToBackendElements(doc, backendElement, visibleText)
  }

  private fun gatherBackendBeControlIds(element: Element): List<Int> {
    val id = element.getAttribute("beControlDataId")
      .takeIf { it.isNotEmpty() }
      ?.toInt()
    // Pre-order list with the element's own id first, then its children's lists joined; duplicates
    // stay and are removed by toSet in fillVisibleText.
    return listOfNotNull(id) + element.childElements
      .map { gatherBackendBeControlIds(it) }
      .reduceOrNull { acc, ids -> acc + ids }.orEmpty()
  }

  /**
   * A frontend element's text is credited to its own component's id only when the backend tree
   * contains that id; otherwise it goes to the id inherited from the nearest qualifying ancestor,
   * which starts as dataId.
   */
  private fun gatherVisibleText(element: Element, availableBeControlIds: Set<Int>, currentBeControlId: Int): Map<Int, String> {
    val beControlId = element.getUserData("component")?.let {
      ConverterStorage.getComponentId(it as? Component, getSession())
    }?.takeIf {
      it in availableBeControlIds
    } ?: currentBeControlId

    val myText = element.getAttribute("visible_text")
      .takeIf { it.isNotEmpty() }?.let {
        mapOf(beControlId to it)
      }.orEmpty()

    // The list always holds myText, so reduce never sees an empty list. Maps are merged per key:
    // "OK" under id 5 and a child's "Cancel" under 5 become {5: "OK || Cancel"}.
    return listOf(myText).plus(
        element.childElements.map {
          gatherVisibleText(it, availableBeControlIds, beControlId)
        }
      ).reduce { m1, m2 ->
        (m1.keys + m2.keys).associateWith { k ->
          listOfNotNull(m1[k], m2[k]).joinToString(" || ")
        }
      }
  }

  /**
   * The attribute is set even for blank text, but a descriptive text node is appended only for
   * non-blank text, and the walk covers every child.
   */
  private fun putVisibleTextToBackendElements(doc: Document, element: Element, visibleText: Map<Int, String>) {
    element.getAttribute("beControlDataId").takeIf { it.isNotEmpty() }?.let { beControlDataId ->
      val beControlText = visibleText[beControlDataId.toInt()]
      if (beControlText != null) {
        element.setAttribute("visible_text", beControlText)
        if (beControlText.trim().isNotEmpty()) {
          element.appendChild(
            doc.createTextNode("${element.getAttribute("class")}. visible_text: '${beControlText}'. ")
          )
        }
      }
    }
    element.childElements.forEach { putVisibleTextToBackendElements(doc, it, visibleText) }
  }

  private fun getFrontendComponent(id: Int): Component? {
    // Returns null when no frontend component is registered for the id, and fillReferenceInfo then
    // skips that element.
    return ConverterStorage.getInstance(getSession()).tryGetComponentByDataId(id)
  }

}
