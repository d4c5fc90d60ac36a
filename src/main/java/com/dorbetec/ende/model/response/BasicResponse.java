package com.dorbetec.ende.model.response;

/**
 * The plain reply {"data":"OK"}; it has the shape of the friend-confirmation reply, whose "data"
 * string and getter it takes over.
 */
public class BasicResponse extends FriendRequestConfirmationResponse {
}
