package com.raldavik.login.context;

/**
 * The account role and the push tokens of this device. They are sent with every login, so the
 * server can reach the user's device after login.
 */
public class DeviceInfo {

  private String role;
  private String iosToken;
  private String getuiToken;
  private String umengToken;
  private String mipushToken;

  public String getRole() {
    return role;
  }

  public void setRole(String role) {
    this.role = role;
  }

  public String getIosToken() {
    return iosToken;
  }

  public void setIosToken(String iosToken) {
    this.iosToken = iosToken;
  }

  public String getGetuiToken() {
    return getuiToken;
  }

  public void setGetuiToken(String getuiToken) {
    this.getuiToken = getuiToken;
  }

  public String getUmengToken() {
    return umengToken;
  }

  public void setUmengToken(String umengToken) {
    this.umengToken = umengToken;
  }

  public String getMipushToken() {
    return mipushToken;
  }

  public void setMipushToken(String mipushToken) {
    this.mipushToken = mipushToken;
  }
}
