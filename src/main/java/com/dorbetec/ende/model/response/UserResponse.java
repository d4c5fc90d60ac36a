package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.User;

import java.io.Serializable;

/**
 * Gson wrapper for a user profile under "data". Serializable, because it is passed between
 * screens as the extra "USER_MODEL".
 */
public class UserResponse implements Serializable {
    /**
     * The wrapped User travels too, so it and its UserWorkoutSummary entries must stay
     * Serializable.
     */
    private static final long serialVersionUID = 6011786129364713305L;

    @SerializedName("data")
    private User user;

    public User getUser() {
        return user;
    }
}
