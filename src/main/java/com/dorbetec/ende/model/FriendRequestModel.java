package com.dorbetec.ende.model;

/**
 * A user in the incoming friend-request list; the same fields as FriendListModel.
 */
public class FriendRequestModel extends FriendListModel {
}
