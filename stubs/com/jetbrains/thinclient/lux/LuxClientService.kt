// Stands in for the host IDE's API: the thin client's Lux components.
package com.jetbrains.thinclient.lux

import java.awt.Component

object LuxClientService {
  /** Filled by the host: the Lux id it gave each component. */
  val luxIds = mutableMapOf<Component, Int>()

  fun getLuxId(component: Component): Int? = luxIds[component]
}
