/*
 * Holds the FriendPendingRequestModel list in the private field data, with a getter and no setter.
 */
package com.dorbetec.ende.model.response;

import com.dorbetec.ende.model.FriendPendingRequestModel;

import java.util.List;

public class PendingRequestListResponse {

    private List<FriendPendingRequestModel> data;

    public List<FriendPendingRequestModel> getData() {
        return data;
    }
}
