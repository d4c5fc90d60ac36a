// Stand-in for Facebook SDK 3.x: the base of the SDK's errors.
package com.facebook;

public class FacebookException extends RuntimeException {
}
