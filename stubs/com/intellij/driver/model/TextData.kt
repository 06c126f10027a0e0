// Stands in for the host IDE's API: the driver's data model.
package com.intellij.driver.model

/**
 * A piece of text that a component shows.
 */
data class TextData(val text: String)
