// Stands in for the host IDE's API: which frontend component was made from which backend data id.
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.client.ClientAppSession
import java.awt.Component

class ConverterStorage {
  /** Filled by the host: frontend components by backend data id. */
  val components = mutableMapOf<Int, Component>()

  fun tryGetComponentByDataId(id: Int): Component? = components[id]

  companion object {
    private val storages = mutableMapOf<ClientAppSession, ConverterStorage>()

    fun getInstance(session: ClientAppSession) = storages.getOrPut(session) { ConverterStorage() }

    fun getComponentId(component: Component?, session: ClientAppSession): Int? =
      getInstance(session).components.entries.firstOrNull { it.value === component }?.key
  }
}
