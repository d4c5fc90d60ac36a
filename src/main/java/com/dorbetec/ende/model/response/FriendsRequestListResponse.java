/*
 * Holds the FriendRequestModel list in data. The field is public, so callers can read or replace
 * it without the getter.
 */
package com.dorbetec.ende.model.response;

import com.dorbetec.ende.model.FriendRequestModel;

import java.util.List;

public class FriendsRequestListResponse {

    public List<FriendRequestModel> data;

    public FriendsRequestListResponse() {
    }

    public List<FriendRequestModel> getData() {
        return data;
    }
}
