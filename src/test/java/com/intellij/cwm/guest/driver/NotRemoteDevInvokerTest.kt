/*
 * A TestHost sets a RemoteDevInvokerMBean, then the test overwrites the invoker with a plain
 * object. Both XPath extensions are then expected to leave the element in place even though the
 * label has a data id and a Lux id with host replies. The text extractor is expected to return
 * nothing.
 */
package com.intellij.cwm.guest.driver

import com.jetbrains.performancePlugin.jmxDriver.InvokerService
import com.jetbrains.performancePlugin.remotedriver.xpath.childElements
import com.jetbrains.thinclient.lux.LuxClientService
import javax.swing.JLabel
import kotlin.test.Test
import kotlin.test.assertEquals

class NotRemoteDevInvokerTest {
  @Test
  fun `extensions leave everything as it was when the invoker is not a RemoteDevInvoker`() {
    val host = TestHost(
      beControl = mapOf(1 to """<control class="Label" beControlDataId="1"/>"""),
      lux = mapOf(1 to """<lux><element class="LuxLabel"/></lux>"""),
    )
    // Any object that is not a RemoteDevInvokerMBean stands for a different invoker.
    InvokerService.getInstance().invoker = Any()
    val label = JLabel().also { host.dataId(1, it); LuxClientService.luxIds[it] = 1 }
    val root = newRoot()
    val labelElement = root.child(label)

    for (extension in listOf(BeControlXpathDataModelExtension(), LuxXpathDataModelExtension())) {
      extension.postProcessElement(root.ownerDocument, label, labelElement, root)
    }
    assertEquals(listOf(labelElement), root.childElements)
    assertEquals(emptyList(), LuxTextExtractorExtension().extractTextFromComponent(label))
  }
}
