package com.dorbetec.ende.model.response;

/**
 * The reply to liking or unliking a timeline entry. Nothing of it is read.
 */
public class LikeTimelineResponse {
}
