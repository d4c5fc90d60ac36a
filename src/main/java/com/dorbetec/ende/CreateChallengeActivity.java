package com.dorbetec.ende;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbetec.ende.adapter.TagFriendListAdapter;
import com.dorbetec.ende.control.ChallengeControl;
import com.dorbetec.ende.control.DateDialogFragmentListener;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.fragment.FragmentDialogDate;
import com.dorbetec.ende.provider.ChallengeSharedPreferencesProvider;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.AppConstant;
import com.dorbetec.ende.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Creates a challenge: name, workout type, goal type and target distance, first and last day, and
 * the friends invited through TagFriendActivity. Returns RESULT_OK once the server has it.
 */
public class CreateChallengeActivity extends Activity implements View.OnClickListener,
        IRespControlListener, DateDialogFragmentListener {

    /**
     * Request code of the friend picker, matched in onActivityResult to tell its result apart.
     */
    private static final int TAG_FRIEND_REQUEST_CODE = 1;

    private EditText mNameEditText;
    private EditText mTargetEditText;
    private RadioGroup mWorkoutGroup;
    private RadioGroup mGoalGroup;
    private TextView mStartTextView;
    private TextView mFinishTextView;
    private TextView mFriendsTextView;
    private ProgressDialog mBar;
    private ChallengeControl mChallengeControl;

    /**
     * The first ms of the start day and the last ms of the finish day, so a one-day challenge
     * still finishes after it starts. 0 means not chosen yet.
     */
    private long mStart;
    private long mFinish;
    /** The view whose date the open date dialog sets. */
    private int mDateViewId;
    /**
     * Empty until friends are picked. An invitation to no one is sent as an empty array, never
     * null.
     */
    private int[] mInvitedIds = new int[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_challenge);

        mNameEditText = (EditText) findViewById(R.id.et_create_challenge_name);
        mTargetEditText = (EditText) findViewById(R.id.et_create_challenge_target);
        mWorkoutGroup = (RadioGroup) findViewById(R.id.rg_create_challenge_workout);
        mGoalGroup = (RadioGroup) findViewById(R.id.rg_create_challenge_goal);
        mStartTextView = (TextView) findViewById(R.id.tv_create_challenge_start);
        mFinishTextView = (TextView) findViewById(R.id.tv_create_challenge_finish);
        mFriendsTextView = (TextView) findViewById(R.id.tv_create_challenge_friends);

        mStartTextView.setOnClickListener(this);
        mFinishTextView.setOnClickListener(this);
        mFriendsTextView.setOnClickListener(this);
        findViewById(R.id.ib_create_challenge_back).setOnClickListener(this);
        findViewById(R.id.btn_create_challenge_create).setOnClickListener(this);

        mBar = new ProgressDialog(this);
        mBar.setMessage(getResources().getString(R.string.create_challenge_creating));
        mBar.setCancelable(false);

        mChallengeControl = new ChallengeControl(this);
    }

    /**
     * The selection lives in TagFriendListAdapter's static fields, shared with every screen that
     * tags friends, so it is reset here rather than per instance.
     */
    private void clearFriendSelection() {
        TagFriendListAdapter.selectedIds.clear();
        TagFriendListAdapter.selectedNames = new JSONArray();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_create_challenge_back:
            finish();
            break;
        case R.id.tv_create_challenge_start:
        case R.id.tv_create_challenge_finish:
            mDateViewId = v.getId();
            // The dialog opens on the date already chosen for that field, or on today while it is
            // 0.
            long date = v.getId() == R.id.tv_create_challenge_start ? mStart : mFinish;
            FragmentDialogDate.newInstance(date != 0 ? date : System.currentTimeMillis())
                    .show(getFragmentManager(), "DATE");
            break;
        case R.id.tv_create_challenge_friends:
            // Without the "tag" extra TagFriendActivity stores the picked friends for a challenge.
            // Each pick replaces the invitation, so it starts from no selection.
            clearFriendSelection();
            startActivityForResult(new Intent(this, TagFriendActivity.class), TAG_FRIEND_REQUEST_CODE);
            break;
        case R.id.btn_create_challenge_create:
            createChallenge();
            break;
        default:
            break;
        }
    }

    @Override
    public void dateDialogFragmentDateSet(Calendar date) {
        // mDateViewId is set only by a tap on the start or finish view, so anything other than
        // start is the finish.
        if (mDateViewId == R.id.tv_create_challenge_start) {
            mStart = date.getTimeInMillis();
            mStartTextView.setText(Utils.getStartEndChallenge(mStart));
        } else {
            // One day on, less 1 ms: a day given at its first ms becomes its last ms, 23:59:59.999
            // of the same day.
            date.add(Calendar.DAY_OF_MONTH, 1);
            mFinish = date.getTimeInMillis() - 1;
            mFinishTextView.setText(Utils.getStartEndChallenge(mFinish));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAG_FRIEND_REQUEST_CODE && resultCode == RESULT_OK) {
            // The ids are stored as a list's toString, e.g. "[3, 7]", and the names as a JSON
            // array; both read as JSON arrays.
            ChallengeSharedPreferencesProvider challenge = ChallengeSharedPreferencesProvider.getInstance();
            try {
                // A non-integer entry makes getInt throw, which lands in the catch below like
                // malformed JSON.
                JSONArray ids = new JSONArray(challenge.getTag());
                mInvitedIds = new int[ids.length()];
                for (int i = 0; i < ids.length(); i++) {
                    mInvitedIds[i] = ids.getInt(i);
                }
                JSONArray names = new JSONArray(challenge.getTagName());
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < names.length(); i++) {
                    list.add(names.getString(i));
                }
                mFriendsTextView.setText(TextUtils.join(", ", list));
            } catch (JSONException e) {
                // On a bad stored value no one is invited and the label is emptied, so what is
                // shown matches what is sent.
                mInvitedIds = new int[0];
                mFriendsTextView.setText("");
            }
        }
    }

    /**
     * Refuses the form while the name, target or a date is missing. The order of the dates is left
     * to the server, whose refusal comes back through onError.
     */
    private void createChallenge() {
        String name = mNameEditText.getText().toString().trim();
        // 0 doubles as "unreadable", since a target must be above 0 anyway.
        float target = 0;
        try {
            target = Float.parseFloat(mTargetEditText.getText().toString().trim());
        } catch (NumberFormatException e) {
            // stays 0 and is refused below
        }

        // Holds the label of the first missing field, checked in form order. 0 means none is
        // missing, as Android resource ids are never 0.
        int missing = 0;
        if (name.isEmpty()) {
            missing = R.string.create_challenge_name;
        } else if (target <= 0) {
            missing = R.string.create_challenge_target;
        } else if (mStart == 0) {
            missing = R.string.label_start;
        } else if (mFinish == 0) {
            missing = R.string.label_finish;
        }
        if (missing != 0) {
            Toast.makeText(this, getString(R.string.label_field_required, getString(missing)),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Run is the default, also when no workout button is checked.
        String workout = AppConstant.TYPE_RUN;
        if (mWorkoutGroup.getCheckedRadioButtonId() == R.id.rb_create_challenge_walk) {
            workout = AppConstant.TYPE_WALK;
        } else if (mWorkoutGroup.getCheckedRadioButtonId() == R.id.rb_create_challenge_cycle) {
            workout = AppConstant.TYPE_CYCLE;
        }
        // DISTANCE is "farthest wins" and DURATION "fastest wins", as ChallengeCommentActivity
        // shows them. The target is in km for both.
        String goal = mGoalGroup.getCheckedRadioButtonId() == R.id.rb_create_challenge_duration
                ? AppConstant.CHALLENGE_DURATION_GOAL : AppConstant.CHALLENGE_DISTANCE_GOAL;

        Analytics.onClickAnalytic(Analytics.ANALYTICS_BUTTON_CREATE_CHALLENGE, null);
        // The dialog cannot be cancelled; only onCompleted or onError closes it, so a request that
        // never answers leaves it up.
        mBar.show();
        mChallengeControl.createChallenge(name, workout, goal, target, mStart, mFinish, mInvitedIds);
    }

    @Override
    public void onCompleted(Object obj, String tag) {
        if (mBar.isShowing()) {
            mBar.dismiss();
        }
        // Replies with other tags only close the dialog and keep the screen open.
        if (tag.equals(ChallengeControl.REQUEST_CREATE_CHALLENGE)) {
            Toast.makeText(this, getResources().getString(R.string.challenge_created), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onError(Object obj, String tag) {
        if (mBar.isShowing()) {
            mBar.dismiss();
        }
        Utils.handleError(obj, this, tag);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // Leaves no picked friends behind for the next tagging of a workout.
        if (isFinishing()) {
            clearFriendSelection();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.startFlurry(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.stopAnalytics(getApplicationContext());
    }
}
