// Stands in for the host IDE's API: the invoker service of its JMX driver.
package com.jetbrains.performancePlugin.jmxDriver

import com.intellij.driver.client.Driver
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class RemoteDevInvokerMBean(val driver: Driver)

class InvokerService private constructor() {
  /** Set by the host. */
  var invoker: Any? = null

  /** The objects handed to the driver, by reference id. */
  val references = ConcurrentHashMap<String, Any>()
  private val lastId = AtomicInteger()

  fun putReference(value: Any): Reference {
    val id = lastId.incrementAndGet().toString()
    references[id] = value
    return Reference(id, value)
  }

  class Reference(private val id: String, private val value: Any) {
    fun id() = id

    fun identityHashCode() = System.identityHashCode(value)

    fun asString() = value.toString()
  }

  companion object {
    private val instance = InvokerService()

    fun getInstance() = instance
  }
}
