/*
 * Listener variant whose extra callbacks also carry a numeric id with the result.
 */
package com.dorbetec.ende.control;

public interface ILikeRespControlListener extends IRespControlListener {

    public void onError(Object obj, String requestType, long id);
    public void onCompleted(Object obj, String requestType, long id);

}
