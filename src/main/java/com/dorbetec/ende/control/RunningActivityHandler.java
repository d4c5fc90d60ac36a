/*
 * Saves finished run, event and challenge data through the activity's ContentResolver when a
 * matching message arrives. Each save message carries a String[] whose first element is a JSON
 * string and whose second is an id. The handler clears one shared ContentValues, fills the two
 * columns for that kind of save and inserts into the matching AppConstant URI. For event and
 * challenge saves it then reads the whole table back and logs each stored id.
 */
package com.dorbetec.ende.control;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorbetec.ende.RunningActivity;
import com.dorbetec.ende.utils.AppConstant;

public class RunningActivityHandler extends Handler {
    /**
     * Codes 1 to 4 have no case in handleMessage, so they reach only the default branch and the
     * base Handler call.
     */
    public static final int WHAT_UPDATE_DISTANCE = 1;
    public static final int WHAT_UPDATE_SPEED = 2;
    public static final int WHAT_UPDATE_PACE = 3;
    public static final int WHAT_UPDATE_GPSSTATUS = 4;
    public static final int WHAT_SAVE_RUN_DATA = 5;
    public static final int WHAT_SAVE_EVENT_RUN_DATA = 6;
    public static final int WHAT_SAVE_CHALLANGE_RUN_DATA = 7;
    private static final String TAG = RunningActivityHandler.class.getSimpleName();
    /**
     * One ContentValues instance is reused for every message and is cleared before each message
     * is handled.
     */
    private ContentValues mContentVal = new ContentValues();
    private Activity mActivity;

    /**
     * The activity supplies the ContentResolver for every insert and is held for as long as the
     * handler lives.
     */
    public RunningActivityHandler(Activity activity) {
        mActivity = activity;
    }

    /**
     * Casts the stored activity, so this throws ClassCastException unless the handler was built
     * with a RunningActivity.
     */
    public RunningActivity getActivity() {
        return (RunningActivity) mActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Clearing first keeps columns from the previous message out of this insert, since each
        // kind of save uses different column names.
        mContentVal.clear();
        switch (msg.what) {
            case WHAT_SAVE_RUN_DATA:
                // msg.obj must be a String[] with at least two entries: element 0 is the JSON and
                // element 1 is the id. Any other object fails here.
                String myString[] = (String[]) msg.obj;
                mContentVal.put("json",myString[0]);
                mContentVal.put("activity_id",myString[1] );
                mActivity.getContentResolver().insert(AppConstant.FINISH_RUN_URI,mContentVal);
                break;
            case WHAT_SAVE_EVENT_RUN_DATA:
                String myString1[] = (String[]) msg.obj;
                mContentVal.put("json_event_string",myString1[0]);
                mContentVal.put("event_id",myString1[1] );
                Log.d(TAG,AppConstant.FINISH_RUN_EVENT_URI+"");
                // insert returns null when the provider did not store the row, so only a non-null
                // URI leads to the read-back below.
                if(mActivity.getContentResolver().insert(AppConstant.FINISH_RUN_EVENT_URI, mContentVal)==null){
                    Log.d(TAG,"Save Fail");
                }else {
                    Log.d(TAG,"Save Success");
                    // Queries every row of the event table, not just the new one, and logs the row
                    // count and each event_id.
                    Cursor c = mActivity.getBaseContext().getContentResolver().query(AppConstant.FINISH_RUN_EVENT_URI, null,null, null, null);
                    int x=c.getCount();
                    Log.d(TAG,x+"");
                    if (c.moveToFirst()) {
                        do {
                            Log.d("TestDB", "string: " + c.getString(c.getColumnIndex("event_id")));
                        } while (c.moveToNext());
                    }
                    c.close();
                }
                break;
            case WHAT_SAVE_CHALLANGE_RUN_DATA:
                String myString2[] = (String[]) msg.obj;
                mContentVal.put("json_challange_string",myString2[0]);
                mContentVal.put("challange_act_id",myString2[1] );
                Log.d(TAG,AppConstant.FINISH_RUN_CHALLANGE_URI+"");
                // Follows the same flow as the event case, using the challenge URI and the
                // challenge column names.
                if(mActivity.getContentResolver().insert(AppConstant.FINISH_RUN_CHALLANGE_URI, mContentVal)==null){
                    Log.d(TAG,"Save is fail");
                }else {
                    Log.d(TAG,"Save is success");
                    Cursor c=mActivity.getBaseContext().getContentResolver().query(AppConstant.FINISH_RUN_CHALLANGE_URI,null,null,null,null);
                    int x=c.getCount();
                    Log.d(TAG,x+"");
                    if (c.moveToFirst()) {
                        do {
                            Log.d("TestDB", "string: " + c.getString(c.getColumnIndex("challange_act_id")));
                        } while (c.moveToNext());
                    }
                    c.close();
                }
                break;
            default:break;

        }
        super.handleMessage(msg);
    }
}
