/*
 * Receives the results of a login flow: success with the decoded login response, or failure with a
 * message. It also receives protocol, privacy, registration and tourist-mode events.
 */
package com.telmeno.core.api;

import com.telmeno.core.net.decode.GameAccountLoginResponse;

public interface ILoginCallback {
  void onLoginSuccess(GameAccountLoginResponse gameAccountLoginResponse);

  void onLoginFailed(String errorMessage);

  void onUserProtocolClicked();

  void onPrivacyPolicyClicked();

  void onRegisterSuccess();

  void onTouristModeEnter();
}
