/*
 * Remote handle to a backend project, usable wherever the driver expects a ProjectRef.
 */
package com.intellij.cwm.guest.driver

import com.intellij.driver.client.ProjectRef
import com.intellij.driver.client.Remote

@Remote("com.intellij.openapi.project.Project")
interface Project : ProjectRef
