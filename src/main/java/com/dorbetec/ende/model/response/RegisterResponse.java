package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.SessionData;

/**
 * Gson wrapper for a login's session under "data". The login access (1 Facebook, 2 Google+,
 * 3 Twitter) is not sent by the server: LoginControl sets it from the provider it called.
 */
public class RegisterResponse {
    @SerializedName("data")
    private SessionData sessionData;

    /**
     * Not in the reply, so it reads 0 until LoginControl sets 1, 2 or 3.
     */
    private int loginAccess;

    public SessionData getSessionData() {
        return sessionData;
    }

    public int getLoginAccess() {
        return loginAccess;
    }

    public void setLoginAccess(int loginAccess) {
        this.loginAccess = loginAccess;
    }
}
