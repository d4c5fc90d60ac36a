/*
 * An entry in a Likes list; it adds no fields to what Data carries.
 */
package com.dorbetec.ende.model;

public class LikeData extends Data {
	private static final long serialVersionUID = -4701366976363237193L;
}
