/*
 * Replaces the XPath element of a LUX-backed frontend component with the element hierarchy the
 * host reports for that LUX id. The driver is resolved lazily once; without a remote dev invoker
 * it stays null and nothing is changed. The host XML is parsed with external entities and DTD
 * loading turned off.
 */
package com.intellij.cwm.guest.driver

import com.intellij.driver.client.Driver
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.performancePlugin.jmxDriver.InvokerService
import com.jetbrains.performancePlugin.jmxDriver.RemoteDevInvokerMBean
import com.jetbrains.performancePlugin.remotedriver.xpath.XpathDataModelExtension
import com.jetbrains.thinclient.lux.LuxClientService
import java.awt.Component
import java.io.ByteArrayInputStream
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element

class LuxXpathDataModelExtension : XpathDataModelExtension {
  /**
   * Cached after the first access, including a null result, so the warning appears only once.
   */
  private val driver: Driver? by lazy {
    val invoker = InvokerService.getInstance().invoker
    if (invoker is RemoteDevInvokerMBean) invoker.driver
    else {
      Logger.getInstance(LuxXpathDataModelExtension::class.java).warn("Remote Dev invoker is not registered: custom logic for LUX and BeControls handling in UI framework won't be tuned on")
      null
    }
  }

  override val isRemDevExtension: Boolean
    get() = true

  override fun postProcessElement(doc: Document, component: Component, element: Element, parentElement: Element) {
    val driver = driver ?: return

    val luxId = LuxClientService.getLuxId(component)
    if (luxId != null) {
      with(driver.service(RemoteDriverHostService::class)) {
        val hierarchyXml = getSubtreeHierarchyLux(luxId)
        // An empty reply leaves the original element in place.
        if (hierarchyXml.isEmpty()) return

        val builder: DocumentBuilder = DocumentBuilderFactory.newInstance().apply {
          // the hierarchy comes from the host: don't resolve external entities or DTDs
          setFeature("http://xml.org/sax/features/external-general-entities", false)
          setFeature("http://xml.org/sax/features/external-parameter-entities", false)
          setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        }.newDocumentBuilder()
        val luxElementHierarchyDoc= builder.parse(ByteArrayInputStream(hierarchyXml.toByteArray(Charsets.UTF_8)))
        // Unlike the BeControl variant, this drops the parsed root and imports its first child,
        // deep-copied into doc. A root with no children returns here before the element is
        // removed.
        val luxElementHierarchy = doc.importNode(luxElementHierarchyDoc.documentElement.firstChild ?: return, true)

        // The imported node goes to the end of parentElement's children, not into the removed
        // element's position.
        parentElement.removeChild(element)
        parentElement.appendChild(luxElementHierarchy)
      }
    }
  }
}
