// Plays the host IDE's part, through the stand-ins of stubs/, and runs every job of this plug-in.
// The arguments, when given, are the performance script to run.
package example

import com.intellij.cwm.guest.driver.BeControlXpathDataModelExtension
import com.intellij.cwm.guest.driver.LuxTextExtractorExtension
import com.intellij.cwm.guest.driver.LuxXpathDataModelExtension
import com.intellij.cwm.guest.driver.PerformanceBackendDriverExecutor
import com.intellij.cwm.guest.driver.PlaybackRunnerService
import com.intellij.cwm.guest.driver.Project
import com.intellij.cwm.guest.driver.ProjectManager
import com.intellij.cwm.guest.driver.RemoteDriverHostService
import com.intellij.driver.client.impl.DriverImpl
import com.intellij.driver.model.TextData
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager
import com.jetbrains.performancePlugin.jmxDriver.InvokerService
import com.jetbrains.performancePlugin.jmxDriver.RemoteDevInvokerMBean
import com.jetbrains.performancePlugin.remotedriver.xpath.XpathDataModelExtension
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.thinclient.lux.LuxClientService
import java.awt.Component
import java.awt.Container
import javax.swing.AbstractButton
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Document
import org.w3c.dom.Element

/** The host's side of the three services that the plug-in calls. */
object Host : RemoteDriverHostService, ProjectManager, PlaybackRunnerService {
  /**
   * Hierarchy XML is returned only for data id 5; every other id gets an empty string. The XML
   * nests control 7 inside control 5, which mirrors main's ConverterStorage entries: 5 is the
   * buttons panel and 7 is its Cancel button.
   */
  override fun getSubtreeHierarchyBeControl(dataId: Int) =
    if (dataId != 5) ""
    else """<control class="BeDialogButtons" beControlDataId="5"><control class="BeButton" beControlDataId="7"/></control>"""

  /**
   * The requested id is echoed back on a single LuxLabel element. For the label that main
   * registers under Lux id 11, the reply is `<lux><element class="LuxLabel" luxId="11"/></lux>`.
   */
  override fun getSubtreeHierarchyLux(id: Int) = """<lux><element class="LuxLabel" luxId="$id"/></lux>"""

  override fun extractTextLux(id: Int) = listOf(TextData("Lux text of $id"))

  /**
   * Exactly one project is open, which is the case PerformanceBackendDriverExecutorTest expects
   * execute to accept.
   */
  override val openProjects = arrayOf<Project>(object : Project {
    override fun toString() = "project 'example'"
  })

  /**
   * Instead of running the script, this prints the project and the script, so the last job of main
   * shows what reached the host.
   */
  override fun runScript(project: Project, script: String) =
    println("The playback runner got $project and the script:\n$script")
}

/** One element per component, its children first, then each extension's postProcessElement. */
fun model(doc: Document, component: Component, parent: Element, extensions: List<XpathDataModelExtension>) {
  // The element is appended to its parent before the children are modelled and before the
  // extensions run. An extension can therefore find it in the parent and replace it, and each
  // child has already been post-processed by the time its parent is.
  val element = doc.createElement("div")
  element.setAttribute("class", component.javaClass.simpleName)
  // Only buttons and labels get a visible_text attribute. Any other component, such as a JPanel,
  // leaves it unset.
  when (component) {
    is AbstractButton -> component.text
    is JLabel -> component.text
    else -> null
  }?.let { element.setAttribute("visible_text", it) }
  // The Swing component is kept on the DOM node under the key "component". With a null handler,
  // nothing is notified when the node is cloned or imported.
  element.setUserData("component", component, null)
  parent.appendChild(element)
  (component as? Container)?.components?.forEach { model(doc, it, element, extensions) }
  extensions.forEach { it.postProcessElement(doc, component, element, parent) }
}

fun main(args: Array<String>) {
  val session = ClientAppSession()
  // The session must be set before ConverterStorage.getInstance, because storages are kept per
  // session object.
  ClientSessionsManager.session = session
  val cancel = JButton("Cancel")
  val buttons = JPanel().apply { add(JButton("OK")); add(cancel) }
  val label = JLabel("Label")
  // Data id 5 maps to the buttons panel and 7 to Cancel, matching the ids in Host's BeControl XML.
  // OK has no id.
  ConverterStorage.getInstance(session).components.putAll(mapOf(5 to buttons, 7 to cancel))
  // Lux id 11 makes the Lux extensions query Host with id 11.
  LuxClientService.luxIds[label] = 11
  // The map keys must equal the @Remote value of each interface the plug-in asks for. DriverImpl
  // looks services up by that value and fails with "The host has no service …" when one is
  // missing.
  InvokerService.getInstance().invoker = RemoteDevInvokerMBean(DriverImpl(mapOf(
    "com.intellij.cwm.plugin.driver.RemoteDriverHostService" to Host,
    "com.intellij.openapi.project.ProjectManager" to Host,
    "com.jetbrains.performancePlugin.PlaybackRunnerService" to Host)))

  val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
  val root = doc.createElement("html").also { doc.appendChild(it) }
  // The wrapping panel holds buttons and then label. Both extensions run on every element, the
  // BeControl one first.
  model(doc, JPanel().apply { add(buttons); add(label) }, root,
        listOf(BeControlXpathDataModelExtension(), LuxXpathDataModelExtension()))
  TransformerFactory.newInstance().newTransformer().apply {
    setOutputProperty(OutputKeys.INDENT, "yes")
    setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes")
  }.transform(DOMSource(doc), StreamResult(System.out))

  // The label is registered under Lux id 11, so Host should answer with "Lux text of 11".
  println("The label's Lux text: ${LuxTextExtractorExtension().extractTextFromComponent(label)}")
  // With no arguments, the script falls back to "%delay 100". Otherwise the arguments are joined
  // with single spaces into one script.
  PerformanceBackendDriverExecutor.execute(args.joinToString(" ").ifEmpty { "%delay 100" })
}
