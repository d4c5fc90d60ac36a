package com.dorbetec.ende.model;

/**
 * A user found by the friend search; the same fields as FriendListModel.
 */
public class FriendSearchModel extends FriendListModel {
}
