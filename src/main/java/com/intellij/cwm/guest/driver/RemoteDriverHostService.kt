/*
 * Remote calls on the backend driver host: two return a subtree hierarchy as a string for a
 * numeric id, and one returns the TextData extracted for an id.
 */
package com.intellij.cwm.guest.driver

import com.intellij.driver.client.Remote
import com.intellij.driver.model.TextData

@Remote("com.intellij.cwm.plugin.driver.RemoteDriverHostService", plugin = "com.jetbrains.codeWithMe/intellij.driver.backend.split")
interface RemoteDriverHostService {
  fun getSubtreeHierarchyLux(id: Int): String

  fun getSubtreeHierarchyBeControl(dataId: Int): String

  fun extractTextLux(id: Int): List<TextData>
}
