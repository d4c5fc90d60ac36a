/*
 * Lists the user's challenges and reloads them after changes. onCreate builds the views, an empty
 * adapter, a progress dialog that is dismissed automatically after 30 seconds, and
 * ChallengeControl. onResume fetches the list only while the public static flag mIsLoadChallenge
 * is true, then clears it, so other code can set it to force a reload on the next resume. Results
 * arrive in onCompleted by tag: a list result swaps in a new adapter or shows the empty view, and
 * a forfeit result triggers a reload. A RESULT_OK from CreateChallengeActivity also reloads.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorbetec.ende.adapter.ChallageListAdapter;
import com.dorbetec.ende.control.ChallengeControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.model.Challenge;
import com.dorbetec.ende.model.response.ChallengeListResponse;
import com.dorbetec.ende.utils.Analytics;

import java.util.ArrayList;
import java.util.List;

public class ChallengeActivity extends Activity implements View.OnClickListener, IRespControlListener {

    /**
     * Matched in onActivityResult to recognise the create-challenge screen's result.
     */
    private int CREATE_CHALLENGE_REQUEST_CODE = 987;
    private ProgressDialog mBar;
    private List<Challenge> mChallageList;
    private ChallageListAdapter mChallageListAdapter;
    private ChallengeControl mChallengeControl;
    private ListView mChallengeRequestListView;
    private LinearLayout noChallenge;
    private LinearLayout lChallenge;
    /**
     * Runs the delayed dismiss on the main thread; onDestroy removes anything still pending.
     */
    private final Handler mHandler = new Handler();
    public static boolean mIsLoadChallenge = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);
        noChallenge = (LinearLayout) findViewById(R.id.ll_challenge_no_challenge_layout);
        lChallenge = (LinearLayout) findViewById(R.id.ll_challenge_layout);
        mChallageList = new ArrayList<Challenge>();
        mChallageListAdapter = new ChallageListAdapter(this, mChallageList, this);
        // Reset to true so each new instance loads once in its first onResume.
        mIsLoadChallenge = true;

        ImageButton btnBack = (ImageButton) findViewById(R.id.ib_challenge_menu_back);
        btnBack.setOnClickListener(this);

        ImageButton btnAddChallenge = (ImageButton) findViewById(R.id.ib_challenge_add);
        btnAddChallenge.setOnClickListener(this);

        mBar = new ProgressDialog(this);
        mBar.setMessage(getResources().getString(R.string.title_retrieving_challenges));
        if (!mBar.isShowing()) {
            mBar.show();
            // Only this first dialog gets the 30-second timeout; later shows rely on the callbacks
            // to dismiss.
            timerDelayRemoveDialog(30000, mBar);
        }
        // Not cancelable, so only a callback, the timer or the back button handler closes it.
        mBar.setCancelable(false);
        mChallengeControl = new ChallengeControl(this);

    }

    /**
     * The runnable dismisses the dialog whether or not the data has arrived.
     */
    public void timerDelayRemoveDialog(long time, final ProgressDialog d) {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                d.dismiss();

            }
        }, time);
    }

    @Override
    protected void onResume() {
        if (mIsLoadChallenge) {
            // Cleared before the request so later resumes, such as returning from another screen,
            // do not refetch.
            mIsLoadChallenge = false;
            mChallengeControl.getChallengeList();
        }

        super.onResume();
    }

    @Override
    public void onCompleted(Object obj, String tag) {
        if (mBar.isShowing()) {
            mBar.dismiss();
        }
        if (tag.equals("REQUEST_GET_CHALLENGE_LIST")) {
            // The old list is emptied first; on data the field then points at the response's list
            // with a new adapter.
            mChallageList.clear();
            mChallageListAdapter.notifyDataSetChanged();
            ChallengeListResponse response = (ChallengeListResponse) obj;
            if (response.getData() != null && response.getData().size() > 0) {
                mChallageList = response.getData();
                mChallengeRequestListView = (ListView) findViewById(R.id.lv_challenge_request_list);
                mChallageListAdapter = new ChallageListAdapter(this, mChallageList, this);
                mChallengeRequestListView.setAdapter(mChallageListAdapter);
                mChallageListAdapter.notifyDataSetChanged();
                noChallenge.setVisibility(View.GONE);
            } else {
                // A null or empty result shows the no-challenge layout.
                noChallenge.setVisibility(View.VISIBLE);
            }
        } else if (tag.equals("REQUEST_FORFEIT_CHALLENGE")) {
            // After a forfeit the dialog is shown again and the whole list is reloaded.
            mBar.show();
            mChallengeControl.getChallengeList();
        }
    }

    @Override
    public void onError(Object obj, String tag) {
        // An error only closes the dialog; the list keeps its previous contents.
        if (mBar.isShowing()) {
            mBar.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_challenge_menu_back:
            if (mBar.isShowing()) {
                mBar.dismiss();
            }
            finish();
            break;
        case R.id.ib_challenge_add:
            Intent i = new Intent(this, CreateChallengeActivity.class);
            startActivityForResult(i, CREATE_CHALLENGE_REQUEST_CODE);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CREATE_CHALLENGE_REQUEST_CODE) {
            // Only a successful create refreshes the list; a cancelled one leaves it unchanged.
            if (resultCode == RESULT_OK) {
                mBar.show();
                mChallengeControl.getChallengeList();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Analytics.startFlurry(this.getApplicationContext());
        Analytics.startAnalytics(this.getApplicationContext(), null, ChallengeActivity.class.getName());
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        Analytics.stopAnalytics(this.getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Removes the pending dismiss so it does not fire after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
