/*
 * Remote view of the backend project manager, read to find the projects that are currently open.
 */
package com.intellij.cwm.guest.driver

import com.intellij.driver.client.Remote

@Remote("com.intellij.openapi.project.ProjectManager")
interface ProjectManager {
  val openProjects: Array<Project>
}
