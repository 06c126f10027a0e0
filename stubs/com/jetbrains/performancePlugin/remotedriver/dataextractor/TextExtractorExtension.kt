// Stands in for the host IDE's API: the remote driver's text extraction.
package com.jetbrains.performancePlugin.remotedriver.dataextractor

import com.intellij.driver.model.TextData
import java.awt.Component

interface TextExtractorExtension {
  fun extractTextFromComponent(component: Component): List<TextData>
}
