/*
 * Remote view of the backend playback runner, which runs a script text against a given project.
 */
package com.intellij.cwm.guest.driver

import com.intellij.driver.client.Remote

@Remote("com.jetbrains.performancePlugin.PlaybackRunnerService", plugin = "com.jetbrains.performancePlugin")
interface PlaybackRunnerService {
  fun runScript(project: Project, script: String)
}
