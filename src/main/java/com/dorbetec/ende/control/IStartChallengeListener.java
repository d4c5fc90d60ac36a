/*
 * Single callback that receives a type string when a click occurs.
 */
package com.dorbetec.ende.control;

public interface IStartChallengeListener {
    public void onClick(String type);
}
