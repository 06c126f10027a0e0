/*
 * Runs a playback script on the backend. The driver comes from the invoker service, the only open
 * project is looked up through it, and both are passed to the remote playback runner.
 */
package com.intellij.cwm.guest.driver

import com.intellij.driver.client.Driver
import com.intellij.driver.client.impl.DriverImpl
import com.intellij.driver.client.service
import com.jetbrains.performancePlugin.jmxDriver.InvokerService
import com.jetbrains.performancePlugin.jmxDriver.RemoteDevInvokerMBean

object PerformanceBackendDriverExecutor {
  val driver: Driver
    get() {
      val invoker = InvokerService.getInstance().invoker as? RemoteDevInvokerMBean
                    ?: error("Invoker is not RemoteDevInvoker")
      return invoker.driver as DriverImpl
    }

  fun execute(command: String) = driver.execute(command)

  private fun Driver.execute(commandString: String) {
    service<PlaybackRunnerService>().runScript(
      singleProject(), commandString)
  }

  private fun Driver.singleProject(): Project {
    return withContext {
      // Raises an error when no project is open, and also when more than one is open.
      service<ProjectManager>().openProjects.singleOrNull()
      ?: error("No projects are opened")
    }
  }
}
