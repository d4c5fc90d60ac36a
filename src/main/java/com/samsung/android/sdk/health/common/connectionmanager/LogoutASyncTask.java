/*
 * Sends the logout as a GET through the inherited doInBackground2 and changes only how the result
 * is delivered. The task is marked completed, then the handler gets either onExceptionReceived or
 * onResponseReceived.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

class LogoutASyncTask extends GetAsyncTask{

    protected LogoutASyncTask(ConnectionManager connectionmanager, RequestParamameters requestparameters) {
        super(connectionmanager, requestparameters);
    }

    @Override
    protected void onPostExecute(RequestParamameters result) {
        if(result != null)
        {
            connectionmanager.taskCompleted(result.getRequestId());
            if(result.getResponsehandler() != null)
            {
                // Unlike the login task, an error here does not call cleanupSession.
                if(result.getResponse() instanceof NetException){
                    result.getResponsehandler().onExceptionReceived(result.getRequestId(), result.getPrivateId(), (NetException)result.getResponse(), result.getTag(),getRequestParamameters());
                }
                else {

                    result.getResponsehandler().onResponseReceived(result.getRequestId(), result.getPrivateId(), result.getResponse(), result.getTag());
                }
            }
        }
    }
}
