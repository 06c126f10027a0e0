/*
 * Test double for the host side. Building one sets the global ClientSessionsManager session and
 * the InvokerService invoker, so the most recently built TestHost is the one the extensions talk
 * to. Hierarchy replies come from the constructor maps, with an empty string for an absent id.
 * runScript only records its calls. newRoot and Element.child build the DOM that the extension
 * tests feed in.
 */
package com.intellij.cwm.guest.driver

import com.intellij.driver.client.impl.DriverImpl
import com.intellij.driver.model.TextData
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager
import com.jetbrains.performancePlugin.jmxDriver.InvokerService
import com.jetbrains.performancePlugin.jmxDriver.RemoteDevInvokerMBean
import com.jetbrains.rd.ui.bindable.ConverterStorage
import java.awt.Component
import javax.swing.AbstractButton
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/**
 * Plays the host's part in a test: sets its app session and a RemoteDevInvokerMBean invoker whose
 * driver serves this object as the host's three services.
 */
class TestHost(
  private val beControl: Map<Int, String> = emptyMap(),
  private val lux: Map<Int, String> = emptyMap(),
  override val openProjects: Array<Project> = arrayOf(object : Project {}),
) : RemoteDriverHostService, ProjectManager, PlaybackRunnerService {
  // Each TestHost has its own session, so its ConverterStorage starts empty.
  val session = ClientAppSession()
  val scripts = mutableListOf<Pair<Project, String>>()

  init {
    ClientSessionsManager.session = session
    // The keys are the @Remote names that DriverImpl resolves, and this object serves all three.
    InvokerService.getInstance().invoker = RemoteDevInvokerMBean(DriverImpl(mapOf(
      "com.intellij.cwm.plugin.driver.RemoteDriverHostService" to this,
      "com.intellij.openapi.project.ProjectManager" to this,
      "com.jetbrains.performancePlugin.PlaybackRunnerService" to this)))
  }

  // Registers a component under a backend data id in this host's session storage, where
  // ConverterStorage.getComponentId finds it by identity.
  fun dataId(id: Int, component: Component) {
    ConverterStorage.getInstance(session).components[id] = component
  }

  // An id missing from the map yields an empty string, the reply that the tests treat as no
  // hierarchy.
  override fun getSubtreeHierarchyBeControl(dataId: Int) = beControl[dataId].orEmpty()

  override fun getSubtreeHierarchyLux(id: Int) = lux[id].orEmpty()

  override fun extractTextLux(id: Int) = listOf(TextData("text of $id"))

  override fun runScript(project: Project, script: String) {
    scripts += project to script
  }
}

/**
 * Returns the html element that has been attached as the document element of a fresh document.
 */
fun newRoot(): Element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
  .let { it.appendChild(it.createElement("html")) as Element }

/** Appends the component's element as the host's remote driver builds it. */
fun Element.child(component: Component): Element = ownerDocument.createElement("div").also {
  // Only AbstractButton gets visible_text here, unlike main's model, which also covers JLabel.
  it.setAttribute("class", component.javaClass.simpleName)
  (component as? AbstractButton)?.let { button -> it.setAttribute("visible_text", button.text) }
  it.setUserData("component", component, null)
  appendChild(it)
}
