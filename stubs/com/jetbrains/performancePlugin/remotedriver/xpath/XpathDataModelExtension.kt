// Stands in for the host IDE's API: the remote driver's XPath model of the UI.
package com.jetbrains.performancePlugin.remotedriver.xpath

import java.awt.Component
import org.w3c.dom.Document
import org.w3c.dom.Element

interface XpathDataModelExtension {
  val isRemDevExtension: Boolean

  fun postProcessElement(doc: Document, component: Component, element: Element, parentElement: Element)
}

/**
 * The element's child elements in document order.
 */
val Element.childElements: List<Element>
  get() = (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()
