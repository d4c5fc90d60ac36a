package com.samsung.android.sdk.health.common.connectionmanager;

/**
 * Callback interface used by {@link ConnectionManager} class
 * to deliver the reponse received within a
 * synchronous/asynchronous communication
 */

public interface IOnResponseListener {

    /**
     * Called back when the connection result is ready.
     * <pre>
     * This function must be implemented by the caller through proper callback
     * in order to receive connection manager's response. The response can be
     * in the deserialized JSON object format, or in the String-type for
     * not-yet-supported RESTful APIs.
     * </pre>
     *
	 * @param requestId
     *            returns underline process id assigned by connection-manager
     * @param privateId
     *            returns private id as set by caller
     * @param response
     *            contains the JSON object after deserialization by connection-manager
     * @param tag
     *            returns private object set, if any, to pass value
     */
    void onResponseReceived(long requestId, int privateId, Object response, Object tag);

    /**
     * Called back when connection manager has some exception.
     * <pre>
     * This function must be implemented by the caller through proper interface
     * callback in order to receive connection manager's exception response.
     * </pre>
     *
     * @param requestId
     *            returns underline process id assigned by connection-manager
     * @param privateId
     *            returns private id as set by caller
     * @param exception
     *          contains the object of Exception type received by connection manager
     * @param tag
     *            returns private object set, if any, to pass value
     */
    void onExceptionReceived(long requestId, int privateId, NetException exception, Object tag, Object requestParameters);

    /**
     * Called back when connection manager has cancelled the request.
     * <pre>
     * This function must be implemented by the caller through proper interface
     * callback in order to receive connection manager's exception response.
     * </pre>
     *
     * @param requestId
     *            returns underline process id assigned by connection-manager
     * @param privateId
     *            returns private id as set by caller
     * @param requestParameters
     *          contains the object of RequestParamameters type received by connection manager
     * @param tag
     *            returns private object set, if any, to pass value
     */
    void onRequestCancelled(long requestId, int privateId, Object requestParameters,Object tag );


}
