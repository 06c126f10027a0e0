/*
 * Checks that LuxTextExtractorExtension returns the host's extractTextLux texts for a component
 * with a Lux id, here 4 giving "text of 4", and an empty list for a component without one.
 */
package com.intellij.cwm.guest.driver

import com.intellij.driver.model.TextData
import com.jetbrains.thinclient.lux.LuxClientService
import javax.swing.JLabel
import kotlin.test.Test
import kotlin.test.assertEquals

class LuxTextExtractorExtensionTest {
  @Test
  fun `gives a Lux component the host's texts and any other component none`() {
    TestHost()
    val extension = LuxTextExtractorExtension()
    val label = JLabel().also { LuxClientService.luxIds[it] = 4 }

    assertEquals(listOf(TextData("text of 4")), extension.extractTextFromComponent(label))
    assertEquals(emptyList(), extension.extractTextFromComponent(JLabel()))
  }
}
