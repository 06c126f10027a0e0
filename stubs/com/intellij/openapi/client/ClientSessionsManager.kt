// Stands in for the host IDE's API: the client sessions of remote development.
package com.intellij.openapi.client

class ClientAppSession

object ClientSessionsManager {
  /** Set by the host. */
  var session: ClientAppSession? = null

  fun getAppSession(): ClientAppSession? = session
}
