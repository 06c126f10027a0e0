// Stands in for the host IDE's API: the driver that the host hands out.
package com.intellij.driver.client.impl

import com.intellij.driver.client.Driver
import com.intellij.driver.client.Remote
import kotlin.reflect.KClass

/**
 * Holds the host's service objects keyed by the class name in an interface's @Remote annotation.
 */
class DriverImpl(private val services: Map<String, Any>) : Driver {
  override fun <T : Any> service(clazz: KClass<T>): T {
    val name = clazz.java.getAnnotation(Remote::class.java).value
    return clazz.java.cast(services[name] ?: error("The host has no service $name"))
  }

  override fun <T> withContext(code: Driver.() -> T): T = code()
}
