/*
 * Holds the FriendSearchModel list in the field data, with no annotation and only a getter.
 */
package com.dorbetec.ende.model.response;

import com.dorbetec.ende.model.FriendSearchModel;

import java.util.List;

public class FriendSearchResponse {

    private List<FriendSearchModel> data;

    public List<FriendSearchModel> getData() {
        return data;
    }
}
