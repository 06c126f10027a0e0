// Stands in for the host IDE's API: its logger, written through java.util.logging.
package com.intellij.openapi.diagnostic

class Logger private constructor(private val logger: java.util.logging.Logger) {
  fun warn(message: String) = logger.warning(message)

  companion object {
    fun getInstance(clazz: Class<*>): Logger = Logger(java.util.logging.Logger.getLogger(clazz.name))
  }
}
