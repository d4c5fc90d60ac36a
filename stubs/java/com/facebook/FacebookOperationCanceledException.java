// Stand-in for Facebook SDK 3.x: the user cancelled a dialog. The local stand-ins never cancel.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
}
