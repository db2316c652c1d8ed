package com.raldavik.login.context;

/**
 * Result of a login SDK server call. code is a LoginErrorCode value, or the server's own
 * responseCode when the server refused the call. response is the server's JSON text on success,
 * otherwise a message that can be shown to the user.
 */
public interface LoginCallback {

  void loginStatus(String response, int code);
}
