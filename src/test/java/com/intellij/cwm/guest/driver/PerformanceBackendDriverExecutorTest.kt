/*
 * Checks that PerformanceBackendDriverExecutor.execute hands the script to the host's runScript
 * along with the only open project. It should fail, recording nothing, with zero or two projects,
 * and fail when the invoker is of another type.
 */
package com.intellij.cwm.guest.driver

import com.jetbrains.performancePlugin.jmxDriver.InvokerService
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class PerformanceBackendDriverExecutorTest {
  @Test
  fun `runs the script on the single open project`() {
    val host = TestHost()
    PerformanceBackendDriverExecutor.execute("%delay 1")
    // host.scripts records each runScript call in order, so exactly one call is expected.
    assertEquals(listOf(host.openProjects.single() to "%delay 1"), host.scripts)
  }

  @Test
  fun `fails unless exactly one project is open`() {
    // Zero and two projects both hit the same "No projects are opened" message.
    for (projects in listOf(emptyArray(), arrayOf<Project>(object : Project {}, object : Project {}))) {
      val host = TestHost(openProjects = projects)
      val error = assertFailsWith<IllegalStateException> { PerformanceBackendDriverExecutor.execute("%delay 1") }
      assertEquals("No projects are opened", error.message)
      assertEquals(emptyList(), host.scripts)
    }
  }

  @Test
  fun `fails when the invoker is not a RemoteDevInvoker`() {
    TestHost()
    InvokerService.getInstance().invoker = Any()
    val error = assertFailsWith<IllegalStateException> { PerformanceBackendDriverExecutor.execute("%delay 1") }
    assertEquals("Invoker is not RemoteDevInvoker", error.message)
  }
}
