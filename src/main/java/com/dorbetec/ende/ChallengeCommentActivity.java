/*
 * Shows one challenge with its header, description, badge, leaderboard and comment thread, and
 * uses a ViewSwitcher to flip between the leaderboard and the comments. onCreate reads the
 * challenge id from the intent extras and asks ChallengeControl for the challenge detail. Every
 * response comes back through onCompleted or onError, dispatched by a tag string. A detail
 * response fills the description and the comments and then chains a leaderboard request. Posting
 * or deleting a comment fetches the detail again. A local "DeleteComment" broadcast, handled only
 * between onResume and onPause, starts a delete. The right header button either shares a
 * screenshot or offers a forfeit dialog, depending on the mode Description picks.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.costum.android.widget.PullToRefreshListView;
import com.dorbetec.ende.adapter.ChallengeLeaderboardListAdapter;
import com.dorbetec.ende.adapter.CommentListAdapter;
import com.dorbetec.ende.control.ChallengeControl;
import com.dorbetec.ende.control.ILikeRespControlListener;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.model.ChallengeDetail;
import com.dorbetec.ende.model.ChallengeLeaderboardData;
import com.dorbetec.ende.model.CommentData;
import com.dorbetec.ende.model.response.ChallengeDetailResponse;
import com.dorbetec.ende.model.response.ChallengeLeaderboardResponse;
import com.dorbetec.ende.provider.ChallengeSharedPreferencesProvider;
import com.dorbetec.ende.provider.RunningSharedProvider;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * ChallengeControl reports back through both listener interfaces. The variants that carry a
 * timeline id re-enable any view waiting in mClickedView and then fall through to the plain
 * onCompleted or onError.
 */
public class ChallengeCommentActivity extends Activity implements View.OnClickListener, IRespControlListener, ILikeRespControlListener {

	private ChallengeControl mChallengeControl;
	
	private TextView mHeaderTitle;
	private TextView mLeaderboardStatus;
	private List<ChallengeLeaderboardData> mLeaderboardList;
	private ChallengeLeaderboardListAdapter mLeaderboardListAdapter;
	
	private List<CommentData> mCommentList;
	private CommentListAdapter mCommentListAdapter;

	private ImageButton btnSendComment;
	private EditText etComment;
	
	private PullToRefreshListView lvCommentList;
	private ProgressDialog mBar;
	private ChallengeDetailResponse challengeDetailResponse;
	private String challengeId;
	private String activityType;
	private String status;
	private ViewSwitcher mViewSwitcher;
	private RelativeLayout mCommentLayout;
	/**
	 * Maps a timeline id to a view that waits on a request. The timeline-id callbacks make the
	 * view clickable and enabled again and then drop its entry.
	 */
	private Map<Long, View> mClickedView;
	private ImageView icRun;
	private ImageView ivComment;
	private TextView commentCounter;
	private ImageView ivBadge;
	private TextView tvTitle;
	private ImageView icFlag;
	/**
	 * True makes the right header button share a screenshot, false makes it open the forfeit
	 * dialog. Description sets it false when the challenge has not started yet or is running.
	 */
	private boolean isFlagShare = true;
	private BroadcastReceiver mMessageReceiver;
	private TextView mStartBtn;
		
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_challenge_comment);
        
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher_challenge);
        mCommentLayout = (RelativeLayout) findViewById(R.id.rl_challenge_comment_viewswitcher_comment); 
        ivComment = (ImageView) findViewById(R.id.row_list_challenge_iv_comment_button);
        mStartBtn = (TextView) findViewById(R.id.challenge_comment_tv_start_btn);
        
        ivComment.setOnClickListener(this);
        
        // Extras: TIMELINE_ID holds the challenge id, WORKOUT the activity type, STATUS the user's
        // status, and a "comment" key asks for the comment view.
        Bundle bundle = getIntent().getExtras();
		
		if (bundle != null) {
			challengeId = bundle.getString("TIMELINE_ID");
			activityType = bundle.getString("WORKOUT");
			status = bundle.getString("STATUS");
			
			if (bundle.containsKey("comment")) {
				// Calls showNext only when the comment layout is the next child, so a layout that
				// already shows comments is not flipped back to the leaderboard.
				if(mViewSwitcher.getNextView().equals(mCommentLayout)){ 
	        		  mViewSwitcher.showNext();
	        	 }
			}
		}
		
		// An empty status lets the string comparisons in Description run without a null, until the
		// detail response replaces the value.
		if(status==null){
			status = ""; 
		}
        
		mHeaderTitle = (TextView) findViewById(R.id.tv_header_title);
		mHeaderTitle.setText(getResources().getString(R.string.title_comment));
		mLeaderboardStatus = (TextView) findViewById(R.id.tv_challenge_comment_challenge_leaderboard_pending);
        ListView mLeaderboardLv = (ListView) findViewById(R.id.lv_challenge_comment_challenge_leaderboard);
		mLeaderboardList = new ArrayList<ChallengeLeaderboardData>();
		// Placeholder detail for the leaderboard adapter. onCompleted swaps in the real one
		// through updateDetail.
		ChallengeDetail mChallengeDetail = new ChallengeDetail();
		
		mLeaderboardListAdapter = new ChallengeLeaderboardListAdapter(this, mLeaderboardList, mChallengeDetail);
		mLeaderboardLv.setAdapter(mLeaderboardListAdapter);
		mLeaderboardListAdapter.notifyDataSetChanged();
		
		icRun  = (ImageView) findViewById(R.id.row_list_challenge_iv_icon_activity);
		ivBadge = (ImageView) findViewById(R.id.row_list_challenge_iv_icon_badge);
		etComment = (EditText) findViewById(R.id.et_challenge_comment_input_challenge_comment);
		commentCounter = (TextView) findViewById(R.id.row_list_challenge_tv_comment_counter);
		tvTitle = (TextView) findViewById(R.id.row_list_challenge_tv_title);
		ImageView HeaderMenu = (ImageView) findViewById(R.id.iv_header_back_button);
		HeaderMenu.setOnClickListener(this);
        
		// Shown before the first detail request. Both onCompleted and onError dismiss it whatever
		// the tag, and it cannot be cancelled, so the user waits for the first answer.
		mBar = new ProgressDialog(this);
		mBar.setMessage(getResources().getString(R.string.title_get_data));
		if(!mBar.isShowing()) {
			mBar.show();    		
    	}
		mBar.setCancelable(false);
		
		mChallengeControl = new ChallengeControl(this);
		mChallengeControl.getChallengeDetail(challengeId);
		
		btnSendComment = (ImageButton) findViewById(R.id.ib_challenge_comment_send_challenge_comment_button);
		btnSendComment.setOnClickListener(this);
	
		// The callbacks also lock this map explicitly, so that containsKey, get and remove run as
		// one step.
		mClickedView = Collections.synchronizedMap(new HashMap<Long, View>());
		
		lvCommentList = (PullToRefreshListView) findViewById(R.id.lv_challenge_comment_list);

    	PullToRefreshListView.OnRefreshListener mCommentRefreshListener = new PullToRefreshListView.OnRefreshListener() {
			
			
			@Override
			public void onRefresh() {
				// A pull re-requests the detail. The detail branch of onCompleted then calls
				// onRefreshComplete.
				mChallengeControl.getChallengeDetail(challengeId);
				
			}
		};
		
		lvCommentList.setOnRefreshListener(mCommentRefreshListener);
		
		// The adapter keeps this same list object, so onCompleted clears and refills it in place
		// and never replaces it.
		mCommentList = new LinkedList<CommentData>();

		// Long.valueOf needs challengeId to be a decimal string. A missing or non-numeric
		// TIMELINE_ID throws NumberFormatException here.
		mCommentListAdapter = new CommentListAdapter(this, mCommentList, Long.valueOf(challengeId));
		lvCommentList.setAdapter(mCommentListAdapter);
		
		// Registered in onResume, unregistered in onPause
		mMessageReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	             // This local challengeId shadows the field, so the delete uses the id carried by
	             // the broadcast, not the id of the screen on show.
	             String challengeId = intent.getStringExtra("CategoryId");
				String commentId = intent.getStringExtra("CommentId");
	             mChallengeControl.deleteCommentChallenge(challengeId,commentId);
	        }
	    };

		icFlag = (ImageView) findViewById(R.id.iv_header_right_button);
		icFlag.setOnClickListener(this);
		
		etComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            if (actionId == EditorInfo.IME_ACTION_SEND) {
	            	// Routes the keyboard's send action through the send button, so it gets the
	            	// same empty-text check as a tap.
	            	btnSendComment.performClick();
	                handled = true;
	            }
	            return handled;
	        }
	    });
	}
	
	@Override
	public void onResume() {
	    super.onResume();
		// Registered only while in the foreground, so "DeleteComment" broadcasts sent while paused
		// are not handled.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("DeleteComment"));
	}
	
	@Override
	public void onPause(){
	    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	    super.onPause();
	}
	
	@Override
	public void onDestroy(){
	    // LocalBroadcastManager ignores unregistering a receiver that is not registered, so this
	    // second call after onPause does no harm.
	    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	    super.onDestroy();
	}
	
	/**
	 * Sets the workout icon, the title text, the badge, the start button, the header icon and
	 * isFlagShare from challengeDetailResponse, so it may run only after a detail response has
	 * arrived. The branches are tried in order: forfeit status first, then compareDate(today, end)
	 * == 1, then compareDate(today, start) == -1, then the started case.
	 */
	private void Description() {
		String Description = "";
		
		// CYCLE and RUN get their own icons. Any other activity type falls back to the walking
		// icon.
		if (challengeDetailResponse.getData().getActivityType().equalsIgnoreCase("CYCLE")) {
			icRun.setImageResource(R.drawable.challenge_cycling_ic);
		}else if (challengeDetailResponse.getData().getActivityType().equalsIgnoreCase("RUN")) {
			icRun.setImageResource(R.drawable.challenge_run_ic);
		}else {
			icRun.setImageResource(R.drawable.walking_ic);
		}
		String type = "";
		// For a goal type other than DISTANCE or DURATION, type stays empty and the formatted
		// title gets an empty second argument.
		if (challengeDetailResponse.getData().getGoalType().equalsIgnoreCase("DISTANCE")) {
			type = getApplicationContext().getResources().getString(R.string.farthest_win);
		} else if (challengeDetailResponse.getData().getGoalType().equalsIgnoreCase("DURATION")){
			type = getApplicationContext().getResources().getString(R.string.fastest_win);
		}
		
		// Fallback title. The helper call at the end of this method replaces it whenever the
		// challenged name is not null.
		tvTitle.setText(Html.fromHtml(String.format(getApplicationContext().getResources().getString(R.string.challenge_comment_title), challengeDetailResponse.getData().getChallengedName(), type)));
		
		commentCounter.setText(String.valueOf(challengeDetailResponse.getData().getComments().getCount()));
		
		Date today = new Date();
		Date startDate = new Date(challengeDetailResponse.getData().getStartTime());
		Date endDate = new Date(challengeDetailResponse.getData().getFinishTime());
		
		if (status!=null && status.equalsIgnoreCase("FORFEIT")) {
			ivBadge.setVisibility(View.GONE);
			mStartBtn.setVisibility(View.GONE);
			isFlagShare = true;
		} else if (Utils.compareDate(today, endDate) == 1) {
			// Ranks 1 to 3 get a rank drawable and a rank sentence. Any other rank gets the
			// thank-you text, and the badge turns INVISIBLE, which keeps its layout space.
			switch (challengeDetailResponse.getData().getUserRank()) {
			case 1:
				Description = String.format( getApplicationContext().getResources().getString(R.string.challenge_title_rank), getResources().getString(R.string.label_excellent), getResources().getString(R.string.label_first));
				ivBadge.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.rank_1));
				ivBadge.setVisibility(View.VISIBLE);
				break;
			case 2:
				Description = String.format(getApplicationContext().getResources().getString(R.string.challenge_title_rank), getResources().getString(R.string.label_excellent), getResources().getString(R.string.label_second));
				ivBadge.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.rank_2));
				ivBadge.setVisibility(View.VISIBLE);
				break;
			case 3:
				Description = String.format(getApplicationContext().getResources().getString(R.string.challenge_title_rank), getResources().getString(R.string.label_excellent), getResources().getString(R.string.label_third));
				ivBadge.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.rank_3));
				ivBadge.setVisibility(View.VISIBLE);
				break;
			default:
				Description = getApplicationContext().getResources().getString(R.string.thank_you_join_challenge);
				ivBadge.setVisibility(View.INVISIBLE);
				break;
			}
			isFlagShare = true;
		} else if (Utils.compareDate(today, startDate) == -1) {
			// Owner check: the owner's own text omits the owner's name, while other users see the
			// owner's name in the text.
			if (UserSharedPreferencesProvider.getInstance().getUserId().equalsIgnoreCase(challengeDetailResponse.getData().getOwnerId())) {
				Description = String.format(getApplicationContext().getResources().getString(R.string.challenge_title_own_create), Utils.convertTypeWorkout(challengeDetailResponse.getData().getActivityType()));
			} else {
				Description = String.format(getApplicationContext().getResources().getString(R.string.challenge_title_others_create), challengeDetailResponse.getData().getOwnerName(), Utils.convertTypeWorkout(challengeDetailResponse.getData().getActivityType()));
			}
			isFlagShare = false;	
			// Not started yet: the header button becomes forfeit and the pending leaderboard label
			// shows.
			icFlag.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.btn_forfeit));
			mLeaderboardStatus.setVisibility(View.VISIBLE);
		} else if (Utils.compareDate(today, startDate) == 0 || Utils.compareDate(today, startDate) == 1 && (Utils.compareDate(today, endDate) == -1 || Utils.compareDate(today, endDate) == 0) && !status.equalsIgnoreCase("FORFEIT")) {
			if (UserSharedPreferencesProvider.getInstance().getUserId().equalsIgnoreCase(challengeDetailResponse.getData().getOwnerId())) {
				Description = String.format(getApplicationContext().getResources().getString(R.string.challenge_title_own_create), Utils.convertTypeWorkout(challengeDetailResponse.getData().getActivityType()));
			} else {
				Description = String.format(getApplicationContext().getResources().getString(R.string.challenge_title_others_create), challengeDetailResponse.getData().getOwnerName(), Utils.convertTypeWorkout(challengeDetailResponse.getData().getActivityType()));
			}
			mStartBtn.setVisibility(View.VISIBLE);
			ivBadge.setVisibility(View.VISIBLE);
			// The badge turns into a start button, and its click listener leads to the badge case
			// in onClick, which launches RunningActivity.
			ivBadge.setImageDrawable(getResources().getDrawable(R.drawable.btn_challenge_start));
			ivBadge.setOnClickListener(this);
			icFlag.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.btn_forfeit));
			isFlagShare = false;
			mLeaderboardStatus.setVisibility(View.INVISIBLE);
		}
		
		if (challengeDetailResponse.getData().getChallengedName() != null) {
			// Final title: Description combined through Utils.challengeTextHelper with the name,
			// goal, start and finish times, target and participants.
			tvTitle.setText(Html.fromHtml(Utils.challengeTextHelper(Description, challengeDetailResponse.getData().getChallengedName(), challengeDetailResponse.getData().getGoalType(), challengeDetailResponse.getData().getStartTime(), challengeDetailResponse.getData().getFinishTime(), challengeDetailResponse.getData().getGoalTarget(), challengeDetailResponse.getData().getParticipants())));
		}
	}

	@Override
	public void onClick(View view) {
		Intent i;
		switch (view.getId()) {
		case R.id.ib_challenge_comment_send_challenge_comment_button:
			// Empty input sends nothing. The field is cleared only in the post-success branch of
			// onCompleted, so a failed post keeps the text.
			if (!TextUtils.isEmpty(etComment.getText())) {
				mChallengeControl.postCommentChallenge(challengeId, etComment.getText().toString());
			} 
			break;
		case R.id.iv_header_back_button:
			returnToChallengeActivity();
			break;
		case R.id.iv_header_right_button:
			
			if (isFlagShare) {
				shareImage();
			} else {
				showForfeitDialog();
			}
			
			break;
		case R.id.row_list_challenge_iv_comment_button:
			// With two children, showNext toggles between the leaderboard and the comments.
			mViewSwitcher.showNext();
			break;
		case R.id.row_list_challenge_iv_icon_badge:
			// parseLong needs a numeric challengeId. The goal target and type are saved to shared
			// preferences before RunningActivity starts, and they come from
			// challengeDetailResponse, which is loaded by then because only Description attaches
			// this listener.
			RunningSharedProvider.getInstance().setWorkoutActivityId(Long.parseLong(challengeId));
			i = new Intent(getBaseContext(), RunningActivity.class);
			i.putExtra("RUNNING_EVENT", "CHALLENGE_PLAYER");
			i.putExtra("WORKOUT", activityType);
			i.putExtra("CHALLANGE_ID", challengeId);
			// Starts RunningActivity with FLAG_ACTIVITY_NEW_TASK, as the intent goes out from the
			// base context.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ChallengeSharedPreferencesProvider.getInstance().setDistance(String.valueOf(challengeDetailResponse.getData().getGoalTarget()));
			ChallengeSharedPreferencesProvider.getInstance().setGoalType(String.valueOf(challengeDetailResponse.getData().getGoalType()));
			startActivity(i);
			break;
		}
	}

	@Override
	public void onCompleted(Object obj, String tag) {
		// The progress dialog is dismissed for every tag, including the chained leaderboard and
		// forfeit replies.
		if (mBar != null) {
			if (mBar.isShowing())
				mBar.dismiss();
		}
		
		// tag must not be null, since this branch calls equals on it.
		if (tag.equals("REQUEST_GET_CHALLENGE_DETAIL")) {
			challengeDetailResponse = (ChallengeDetailResponse) obj;
			// A notification opens this screen with the challenge id only; the workout type and the
			// user's status come with the challenge.
			activityType = challengeDetailResponse.getData().getActivityType();
			status = challengeDetailResponse.getData().getStatus();
			// The leaderboard adapter gets the new detail before the leaderboard list itself is
			// refreshed by the chained request below.
			mLeaderboardListAdapter.updateDetail(challengeDetailResponse.getData());
			mHeaderTitle.setText(challengeDetailResponse.getData().getChallengedName());
			// Sets the pending label from the start time. Description may then overwrite that
			// visibility in its not-started and started branches.
			getChallengeStatus(challengeDetailResponse.getData().getStartTime());
			
			Description();
			
			mCommentList.clear();
			mCommentList.addAll(challengeDetailResponse.getData().getComments().getData());
			mCommentListAdapter.notifyDataSetChanged();
			// Chained here, so every detail fetch also refreshes the leaderboard: the first load,
			// a pull, a post or a delete.
			mChallengeControl.getChallengeLeaderboard(challengeId);
			lvCommentList.onRefreshComplete();
			
			Analytics.startAnalytics(getApplicationContext(), getChallengeDetailParams(), ChallengeCommentActivity.class.getName());			
			
		} else if (tag.equals("REQUEST_POST_COMMENT_CHALLENGE")) {
			etComment.setText("");
			// Re-fetches the detail so the new comment and the updated counter show up.
			mChallengeControl.getChallengeDetail(challengeId);
			
			analyticsSendChallengeComment(challengeId);
			
			// Sets the static Utils.isNeedRefresh flag. It is raised after a post and after a
			// delete.
			Utils.isNeedRefresh = true; 
			
		} else if ("REQUEST_DELETE_COMMENT_CHALLENGE".equals(tag)) {
			mChallengeControl.getChallengeDetail(challengeId);
			
			analyticsDeleteComment(challengeId);
			
			Utils.isNeedRefresh = true; 
		} else if (tag.equals("REQUEST_GET_CHALLENGE_LEADERBOARD")) {
			mLeaderboardList.clear();
			mLeaderboardList.addAll(((ChallengeLeaderboardResponse)obj).getData());
			mLeaderboardListAdapter.notifyDataSetChanged();
			
			checkLeaderboardStatus();
			
		} else if (tag.equals("REQUEST_FORFEIT_CHALLENGE")) {
			analyticsForfeitChallenge();
			// After a forfeit, the screen closes with finish alone and does not go through
			// returnToChallengeActivity.
			finish();
		}
	}

	@Override
	public void onError(Object obj, String tag) {
		if (mBar != null) {
			if (mBar.isShowing())
				mBar.dismiss();
		}		
	}

	@Override
	public Activity getActivity() {
		return null;
	}

	@Override
	public void onCompleted(Object obj, String tag, long timelineId) {
		// Re-enables the view stored for this timeline id, if there is one, then handles the
		// response like any other.
		synchronized(mClickedView) {
			if (mClickedView.containsKey(timelineId)) {
				View v = mClickedView.get(timelineId);
				v.setClickable(true);
				v.setEnabled(true);
				mClickedView.remove(timelineId);
			}
		}
		
		onCompleted(obj, tag);
	}

	@Override
	public void onError(Object obj, String tag, long timelineId) {
		// Re-enables the waiting view on failure too, so a failed request does not leave it
		// disabled.
		synchronized(mClickedView) {
			if (mClickedView.containsKey(timelineId)) {
				View v = mClickedView.get(timelineId);
				v.setClickable(true);
				v.setEnabled(true);
				mClickedView.remove(timelineId);
			}
		}
		
		onError(obj, tag);
		
	}
	
	private void getChallengeStatus(long startTime){
		long timeNow = System.currentTimeMillis();
		
		// Only a start strictly in the future shows the pending label. For example, a start 1000
		// ms ahead of now shows it, and a start equal to now hides it.
		if (startTime > timeNow) {
			mLeaderboardStatus.setVisibility(View.VISIBLE);
		} else {
			mLeaderboardStatus.setVisibility(View.INVISIBLE);
		}
	}
	
	private void shareImage(){
		Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("image/*");
	    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    // Utils.takeScreen captures the root view and returns a file path, which is wrapped as a
	    // file Uri for EXTRA_STREAM.
	    Uri imageUri = Uri.fromFile(new File(Utils.takeScreen(this, findViewById(android.R.id.content).getRootView())));
	    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
	    // The share text ends with the hashtag taken from HomeActivity.globalHashtag.
	    intent.putExtra(Intent.EXTRA_TEXT,
	    	        "I'm doing workout using S Fit. Get it at http://www.workout-app.example " + "#" + HomeActivity.globalHashtag);
	    startActivity(Intent.createChooser(intent, getResources().getString(R.string.title_share_chooser)));
	    
	     /*** Analytics ***/
	     int x = mViewSwitcher.getDisplayedChild();
	     // Only the leaderboard child (index 0) logs a share event. Sharing from the comment view
	     // logs nothing.
	     switch (x) {
		case 0: /* Challange Leaderboard */
			Analytics.onClickAnalytic("BUTTON_SHARE_CHALLANGE_LEADERBOARD", null);
			break;
		}				
	}
	
	private void showForfeitDialog() {
		
		String message = getResources().getString(R.string.label_forfeit_challenge_warning);
		
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				this, R.style.AppDialogBaseTheme);

		// Setting Dialog Title
		alertDialog.setTitle(getResources().getString(R.string.label_warning));		
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(
				getResources().getString(R.string.button_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Yes sends the forfeit request. Its success arrives as
						// REQUEST_FORFEIT_CHALLENGE in onCompleted, which logs analytics and
						// closes the screen.
						mChallengeControl.forfeitChallenge(challengeId);
					}
				});
		alertDialog.setNegativeButton(
				getResources().getString(R.string.button_no),
				new DialogInterface.OnClickListener() {
					// No does nothing extra. Pressing a dialog button dismisses the dialog.
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		
		// Showing Alert Message
		AlertDialog mDialog = alertDialog.create();
		// show() must come first, because the dialog builds its content views on show and the
		// message view would not exist before.
		mDialog.show();
		TextView mTextView = (TextView) mDialog.findViewById(android.R.id.message);
		mTextView.setTextSize(getResources().getDimension(R.dimen.font_message_dialog));
	}
	
	/**
	 * Reads challengeDetailResponse. It is reached only after a forfeit succeeds, which needs the
	 * dialog that Description enables once the detail has loaded.
	 */
	private void analyticsForfeitChallenge() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("CHALLENGE_NAME", challengeDetailResponse.getData().getChallengedName());
		param.put("WORKOUT_TYPE", challengeDetailResponse.getData().getActivityType());
		param.put("GOAL_TYPE", challengeDetailResponse.getData().getGoalType());
		param.put("GOAL_TARGET", String.valueOf(challengeDetailResponse.getData().getGoalTarget()));
		param.put("START_DATE", Utils.getRunningDate(challengeDetailResponse.getData().getStartTime()));
		param.put("END_DATE", Utils.getRunningDate(challengeDetailResponse.getData().getFinishTime()));
		param.put("TOTAL_INVITED_MEMBER", String.valueOf(challengeDetailResponse.getData().getParticipants().getCount()));
		
		Analytics.onClickAnalytic("BUTTON_FORFEIT_CHALLENGE", param);	
	}
	
	private void analyticsDeleteComment(String challengeId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("CHALLENGE_ID", challengeId);
		
		Analytics.onClickAnalytic("BUTTON_DELETE_COMMENT_CHALLENGE", param);	
	}

	private void analyticsSendChallengeComment(String challengeId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("CHALLENGE_ID", challengeId);
		
		Analytics.onClickAnalytic("BUTTON_COMMENT_CHALLENGE", param);	
	}


	/**
	 * Shows the "show your best" text when no entry has a total above zero, an empty list
	 * included. For example, totals "0" and "0.0" show it, while "0" and "1.5" stop at 1.5 and
	 * change nothing. Each total must parse as a float.
	 */
	private void checkLeaderboardStatus() {
		boolean isUpdateLeaderboardStatus = true;
		
		for (int i = 0; i < mLeaderboardList.size(); i++) {
			ChallengeLeaderboardData item = mLeaderboardList.get(i);
			
			if (Float.parseFloat(item.getTotal()) > 0.0f) {
				isUpdateLeaderboardStatus = false;
				break;
			}
		}
		
		// If the label is already visible, as the pending label before the start, its text is left
		// unchanged.
		if (isUpdateLeaderboardStatus && mLeaderboardStatus.getVisibility() != View.VISIBLE) {
			mLeaderboardStatus.setText(getResources().getString(R.string.label_challenge_leaderboard_show_your_best));
			mLeaderboardStatus.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The challenge-member count is sent when the analytics session starts after each detail load.
	 */
	private Map<String, String> getChallengeDetailParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("TOTAL_CHALLENGE_MEMBER", String.valueOf(challengeDetailResponse.getData().getParticipants().getCount()));
		return params;
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Starts the analytics session on onStart, and onStop ends it, so each visible period gets
        // one session.
        Analytics.startFlurry(getApplicationContext());
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        Analytics.stopAnalytics(getApplicationContext());
    }
    
	@Override
	public void onBackPressed() {
		
		// Back always opens ChallengeActivity and finishes this screen, instead of popping the
		// back stack.
		returnToChallengeActivity();
	}
	
	private void returnToChallengeActivity() {
		// Opens a new ChallengeActivity, which is not brought back from the stack because the
		// intent sets no flags.
		Intent i = new Intent(this,ChallengeActivity.class);
        startActivity(i);
        finish();
	}
}
