package com.dorbetec.ende.model;

/**
 * A user whose friend request waits for the current user's answer; the same fields as
 * FriendListModel.
 */
public class FriendPendingRequestModel extends FriendListModel {
}
