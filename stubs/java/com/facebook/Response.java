// Stand-in for Facebook SDK 3.x: the answer to a Request; the local stand-in's answers carry
// nothing.
package com.facebook;

public class Response {
	Response() {
	}
}
