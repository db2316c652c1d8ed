package com.raldavik.login.base.responsebean;

/**
 * The common answer of the member server: status, a numeric responseCode and a message.
 */
public class SysRes {

  private boolean status;
  private int responseCode;
  private String message;

  public boolean isStatus() {
    return status;
  }

  public void setStatus(boolean status) {
    this.status = status;
  }

  public int getResponseCode() {
    return responseCode;
  }

  public void setResponseCode(int responseCode) {
    this.responseCode = responseCode;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
