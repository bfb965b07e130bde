/*
 * Callback handed to logout; its only method takes no arguments.
 */
package com.telmeno.core.api;

public interface LogoutCallback {
  void onLogout();
}
