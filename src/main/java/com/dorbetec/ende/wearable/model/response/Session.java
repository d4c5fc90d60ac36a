package com.dorbetec.ende.wearable.model.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;

/**
 * The phone's login session as sent to the gear: the stored session id and user id.
 */
public class Session {

    @SerializedName("sessionId")
    private String sessionId;

    @SerializedName("userId")
    private String userId;

    /**
     * Reads both values from the user preferences at the time of the call.
     */
    public static Session getSession() {
        // Each id is read on its own. Either one may be missing when nobody is signed in.
        Session session = new Session();
        session.sessionId = UserSharedPreferencesProvider.getInstance().getSessionId();
        session.userId = UserSharedPreferencesProvider.getInstance().getUserId();
        return session;
    }

    /**
     * Valid when both ids are present, the same test ServiceControl uses for a logged-in user.
     */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so an empty stored id counts as missing.
        return !TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(userId);
    }
}
