package com.dorbetec.ende.model.response;

/**
 * Users found by a profile search; the same "data" list as the friend search.
 */
public class UserListResponse extends FriendSearchResponse {
}
