// Stands in for the host IDE's API: the driver client that the host's remote driver hands to this plug-in.
package com.intellij.driver.client

import kotlin.reflect.KClass

/**
 * Names the host class that an interface stands for, and the plugin that holds it.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Remote(val value: String, val plugin: String = "")

interface ProjectRef

interface Driver {
  fun <T : Any> service(clazz: KClass<T>): T

  fun <T> withContext(code: Driver.() -> T): T
}

inline fun <reified T : Any> Driver.service(): T = service(T::class)
