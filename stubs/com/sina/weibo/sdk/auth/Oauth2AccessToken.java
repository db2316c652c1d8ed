// Stand-in for the Sina Weibo SDK: an OAuth2 token read from an authorisation result bundle;
// without an access token in the bundle the session is not valid.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private final String uid;
    private final String token;

    private Oauth2AccessToken(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    /** Reads the standard OAuth2 "uid" and "access_token" values; a null bundle gives an empty token. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null) {
            return new Oauth2AccessToken(null, null);
        }
        return new Oauth2AccessToken(values.getString("uid"), values.getString("access_token"));
    }

    public boolean isSessionValid() {
        return token != null && !token.isEmpty();
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
