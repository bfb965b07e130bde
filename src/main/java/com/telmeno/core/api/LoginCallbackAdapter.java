/*
 * Gives every ILoginCallback method an empty body. A caller can subclass it and override only the
 * events it cares about, and the rest are silently dropped.
 */
package com.telmeno.core.api;

import com.telmeno.core.net.decode.GameAccountLoginResponse;

public class LoginCallbackAdapter implements ILoginCallback {
  @Override
  public void onLoginSuccess(GameAccountLoginResponse gameAccountLoginResponse) {
  }

  @Override
  public void onLoginFailed(String errorMessage) {
  }

  @Override
  public void onUserProtocolClicked() {
  }

  @Override
  public void onPrivacyPolicyClicked() {
  }

  @Override
  public void onRegisterSuccess() {
  }

  @Override
  public void onTouristModeEnter() {
  }

}
