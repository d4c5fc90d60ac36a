/*
 * Runs one account step in another activity and passes its outcome back to a caller-supplied
 * ResultReceiver, with no content view of its own. onCreate reads LoginRunType and
 * LoginResultReceiver from the launching intent and starts the matching activity for result under
 * a request code. onActivityResult hands that code and the result to mHandler. The handler calls a
 * close method, which turns the result into a code plus an optional eventDesc bundle, sends it to
 * the receiver and finishes without an exit animation.
 */
package com.samsung.android.sdk.health.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.view.Window;
import android.view.WindowManager;

public class LoginReceiver extends Activity {

    private ResultReceiver resultReceiver;

    /**
     * RESULT_OK and RESULT_CANCELED equal Activity.RESULT_OK (-1) and Activity.RESULT_CANCELED
     * (0). The other codes come from the launched activity or from closeValidation's remapping.
     */
    private final int RESULT_OK = -1;
    private final int RESULT_CANCELED = 0;
    private final int RESULT_FAILED = 1;
    private final int RESULT_NETWORK_ERROR = 3;
    private final int RESULT_UPGRADE = 10;

    private final String DESCRIPTION_CANCELED = "User cancelled the login process";
    private final String DESCRIPTION_FAILED = "The login process has failed";
    private final String DESCRIPTION_NETWORK_ERROR = "Network is not available";
    private final String DESCRIPTION_UPGRADE = "The upgrade process must be completed if you use Samsung account";

    /**
     * Each request code ties an onActivityResult call to its close method. As final fields set to
     * constants, they are constant expressions and can serve as case labels in mHandler.
     */
    private final int REQUEST_CODE_VALIDATION_MINOR = 11;
    private final int REQUEST_CODE_VALIDATION = 12;
    private final int REQUEST_CODE_SINGIN = 13;

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before any content is set, so it comes straight
        // after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String runType = bundle.getString("LoginRunType");
                if (runType != null) {
                    resultReceiver = null;
                    if ("ChecklistValidationFromMinor".equals(runType)) {
                        resultReceiver = (ResultReceiver) intent.getParcelableExtra("LoginResultReceiver");
                        runValidationFromMinor(intent);

                    } else if ("ChecklistValidation".equals(runType)) {
                        resultReceiver = (ResultReceiver) intent.getParcelableExtra("LoginResultReceiver");
                        String client_id = bundle.getString("login_client_id");
                        String client_secret = bundle.getString("login_client_secret");
                        runValidation(client_id, client_secret);

                    } else if ("Singin".equals(runType)) {
                        resultReceiver = (ResultReceiver) intent.getParcelableExtra("LoginResultReceiver");
                        String client_id = bundle.getString("login_client_id");
                        String client_secret = bundle.getString("login_client_secret");
                        runSingIn(client_id, client_secret);
                    }

                    // Only a non-null receiver keeps the activity open to await a result. A
                    // missing intent, bundle, run type or receiver, or an unknown run type, leads
                    // to closeUnknown.
                    if (resultReceiver != null) {
                        return;
                    }
                }
            }
        }

        closeUnknown();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results for other request codes are ignored. Matching ones are posted with requestCode
        // as what, resultCode as arg1 and the result intent as obj, so the close methods run on a
        // later turn of the main thread's message loop.
        if (requestCode == REQUEST_CODE_VALIDATION_MINOR || requestCode == REQUEST_CODE_VALIDATION || requestCode == REQUEST_CODE_SINGIN) {

            Message resultMsg = mHandler.obtainMessage(requestCode, resultCode, 0, data);

            mHandler.sendMessage(resultMsg);
        }
    }

    /**
     * 
     * Handler
     *
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REQUEST_CODE_VALIDATION_MINOR: {
                closeValidationFromMinor(msg.arg1);
            }
                break;
            case REQUEST_CODE_VALIDATION: {
                closeValidation(msg.arg1, (Intent) msg.obj);
            }
                break;
            case REQUEST_CODE_SINGIN: {
                closeSingin(msg.arg1);
            }
                break;
            }
        }
    };

    private void runValidationFromMinor(Intent intent) {

        // The two routing extras are removed before the rest are copied, so the receiver and run
        // type are not forwarded to the activity named by REQUIRED_PROCESS_ACTION.
        intent.removeExtra("LoginRunType");
        intent.removeExtra("LoginResultReceiver");

        String processAction = intent.getStringExtra("REQUIRED_PROCESS_ACTION");
        Intent processIntent = new Intent(processAction);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            processIntent.putExtras(extras);
        }

        startActivityForResult(processIntent, REQUEST_CODE_VALIDATION_MINOR);
    }

    /**
     * Sends the client credentials to a validation activity with progress_theme set to invisible;
     * its result returns under REQUEST_CODE_VALIDATION.
     */
    private void runValidation(String client_id, String client_secret) {

        Intent intent = new Intent("com.solvalor.action.samsungaccount.REQUEST_CHECKLIST_VALIDATION");
        intent.putExtra("client_id", client_id);
        intent.putExtra("client_secret", client_secret);
        intent.putExtra("progress_theme", "invisible");

        startActivityForResult(intent, REQUEST_CODE_VALIDATION);
    }

    /**
     * Asks the sign-in activity to add an account and identifies this app by its package name; the
     * result returns under REQUEST_CODE_SINGIN.
     */
    private void runSingIn(String client_id, String client_secret) {

        Intent intent = new Intent("com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT");
        intent.putExtra("client_id", client_id);
        intent.putExtra("client_secret", client_secret);
        intent.putExtra("mypackage", this.getPackageName());
        intent.putExtra("OSP_VER", "OSP_02");
        intent.putExtra("MODE", "ADD_ACCOUNT");

        startActivityForResult(intent, REQUEST_CODE_SINGIN);
    }

    /**
     * 
     * Close Activity
     *
     */
    private void closeUnknown() {
        // overridePendingTransition(0, 0) right after finish suppresses the closing animation;
        // every close method ends with this pair.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Reuses closeSingin, so a forwarded process result gets the same code-to-description mapping
     * as sign-in.
     */
    private void closeValidationFromMinor(int resultCode) {
        closeSingin(resultCode);
    }

    /**
     * RESULT_FAILED is refined from the result intent: SAC_0301 or SAC_0302 become
     * RESULT_NETWORK_ERROR, SAC_0203 becomes RESULT_UPGRADE, and eventDesc carries the intent's
     * error_message. For example, result 1 with SAC_0203 is sent as 10 with that message, not
     * DESCRIPTION_UPGRADE. RESULT_OK and unlisted codes are sent unchanged with a null bundle.
     */
    private void closeValidation(int resultCode, Intent intent) {

        if (resultReceiver != null) {
            Bundle data = null;
            switch (resultCode) {
            case RESULT_OK:
                break;
            case RESULT_CANCELED: {
                data = new Bundle();
                data.putString("eventDesc", DESCRIPTION_CANCELED);
            }
                break;
            case RESULT_FAILED: {
                data = new Bundle();
                String errorCode = intent.getStringExtra("error_code");
                String errorMessage = intent.getStringExtra("error_message");

                if ("SAC_0301".equals(errorCode) || "SAC_0302".equals(errorCode)) {
                    resultCode = RESULT_NETWORK_ERROR;
                } else if ("SAC_0203".equals(errorCode)) {
                    resultCode = RESULT_UPGRADE;
                }
                data.putString("eventDesc", errorMessage);
            }
                break;
            }
            resultReceiver.send(resultCode, data);
        }

        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Gives each known code its fixed description, and RESULT_OK or an unknown code sends a null
     * bundle. Nothing is sent when no receiver was supplied, but the activity still finishes.
     */
    private void closeSingin(int resultCode) {

        if (resultReceiver != null) {
            Bundle data = null;
            switch (resultCode) {
            case RESULT_OK:
                break;
            case RESULT_CANCELED: {
                data = new Bundle();
                data.putString("eventDesc", DESCRIPTION_CANCELED);
            }
                break;
            case RESULT_NETWORK_ERROR: {
                data = new Bundle();
                data.putString("eventDesc", DESCRIPTION_NETWORK_ERROR);
            }
                break;
            case RESULT_UPGRADE: {
                data = new Bundle();
                data.putString("eventDesc", DESCRIPTION_UPGRADE);
            }
                break;
            case RESULT_FAILED: {
                data = new Bundle();
                data.putString("eventDesc", DESCRIPTION_FAILED);
            }
                break;
            }
            resultReceiver.send(resultCode, data);
        }

        finish();
        overridePendingTransition(0, 0);
    }
}
