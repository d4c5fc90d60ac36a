/*
 * Holds the FriendListModel list in data. The field is public, so callers can read or replace it
 * directly.
 */
package com.dorbetec.ende.model.response;

import com.dorbetec.ende.model.FriendListModel;

import java.util.List;

public class FriendsListResponse {

    public List<FriendListModel> data;

    public FriendsListResponse() {
    }

    public List<FriendListModel> getData() {
        return data;
    }

}
