package com.dorbetec.ende.model.response;

/**
 * The reply to a friend request; getData() is "OK" when the request was sent.
 */
public class FriendSendRequestResponse extends BasicResponse {
}
