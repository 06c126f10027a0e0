/*
 * Supplies text for LUX components by asking the host through the remote driver. A component that
 * has a LUX id gets the host's TextData list for that id. A component without one gets an empty
 * list, as does every call when no remote dev driver is available.
 */
package com.intellij.cwm.guest.driver

import com.intellij.driver.client.Driver
import com.intellij.driver.model.TextData
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.performancePlugin.jmxDriver.InvokerService
import com.jetbrains.performancePlugin.jmxDriver.RemoteDevInvokerMBean
import com.jetbrains.performancePlugin.remotedriver.dataextractor.TextExtractorExtension
import com.jetbrains.thinclient.lux.LuxClientService
import java.awt.Component

class LuxTextExtractorExtension : TextExtractorExtension {
  private val driver: Driver? by lazy {
    val invoker = InvokerService.getInstance().invoker
    if (invoker is RemoteDevInvokerMBean) invoker.driver
    else {
      Logger.getInstance(LuxTextExtractorExtension::class.java).warn("Remote Dev invoker is not registered: custom logic for LUX and BeControls handling in UI framework won't be tuned on")
      null
    }
  }

  override fun extractTextFromComponent(component: Component): List<TextData> {
    val driver = driver ?: return emptyList()

    // A null id means the component is not LUX-backed, so the host is not queried.
    val luxId = LuxClientService.getLuxId(component)
    if (luxId != null) {
      return driver.service(RemoteDriverHostService::class).extractTextLux(luxId)
    }
    return emptyList()
  }
}
