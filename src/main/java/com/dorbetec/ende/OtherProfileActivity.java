/*
 * Shows another user's profile, chosen by the USER_ID long extra, and lets the viewer send,
 * approve or reject a friend request from it. onCreate requests the profile and initWidget
 * requests the user's badges, and both replies come back through onCompleted, keyed by tag. A
 * profile reply flows through initData, which fills the string fields and totals, then
 * displayData, which reads those fields to set the friendship controls and the summary texts. A
 * successful friend request or confirmation triggers a new profile fetch, so the screen is redrawn
 * from fresh server state rather than updated locally.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorbetec.ende.control.FriendListControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.UserControl;
import com.dorbetec.ende.model.Badges;
import com.dorbetec.ende.model.UserWorkoutSummary;
import com.dorbetec.ende.model.response.BadgeResponse;
import com.dorbetec.ende.model.response.FriendRequestConfirmationResponse;
import com.dorbetec.ende.model.response.FriendSendRequestResponse;
import com.dorbetec.ende.model.response.UserResponse;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for both controllers and for every clickable view, so all asynchronous
 * replies and taps meet in onCompleted and onClick.
 */
public class OtherProfileActivity extends Activity implements	IRespControlListener, View.OnClickListener{

	// ------------------ CONTROLLER ---------------------------

	private UserControl mUserControl = new UserControl(this);
	/**
	 * Both controllers are built with this activity as their listener, so their replies arrive in
	 * onCompleted or onError below.
	 */
	private FriendListControl mFriendListControl = new FriendListControl(this);

	// ------------------ END OF CONTROLLER --------------------

	// ------------------ UI -----------------------------------
	private LinearLayout llPrivate, llPublic;
	private TextView tvName, tvGenderAge,tvWeight, tvHeight, tvFriends,tvTotalBadges;
	private ImageView imageProfile;
	private ImageButton btnAccept, btnClose, btnAddFriend;
	private TextView tvFriendRequest, tvAlreadyFriend, tvAddFriend, tvRequestSent;
	private ImageView iconRequestSent, iconAlreadyFriend;

	//------------------------- USER SUMMARY --------------------------
	private TextView tvBestWalking,tvBestRunning, tvBestCycling, tvTotalDistance, tvTotalDuration, tvAvgPace, tvTotalCalorie, tvTotalStep;
	private LinearLayout llBadgesTitle;
	private RelativeLayout llBadgesRow;

	// --------------------END OF USER SUMMARY -------------------------

	//----------- VARIABLE FOR DISPLAYING ---------------------

	private UserResponse mUserResponse;

	/**
	 * Display strings filled by initData and read by displayData; mStatus must be set before
	 * displayData runs or its status checks fail on null.
	 */
	private String mUsername;
	private String mStatus;
	private String mGender;
	private String mAge;
	private String mHeight;
	private String mWeight;
	private String mTotalFriends;

	/**
	 * Holds the same object as mUserResponse after a profile reply; displayData,
	 * initUserProfileImage and getOtherProfileParams all read this one.
	 */
	private UserResponse mResponse;
	private ProgressDialog mBar;

	/**
	 * Stays 0 when the intent carries no extras, because the field's default is never overwritten.
	 */
	private long userId;

	/**
	 * Running totals rebuilt by calculateTotalSummary on each profile reply and shown by
	 * displayData.
	 */
	private float totalDistance = 0.f;
	private int totalStep = 0;
	private long totalDuration = 0;
	private long totalAvgPace = 0;
	private long totalCalorie =0;

	/**
	 * Best-per-type values; an empty string here makes displayData show the default placeholder
	 * text instead.
	 */
	private String runDistance = "";
	private String walkDistance = "";
	private String cycleDistance = "";

	// --------------------  END OF VARIABLE  -------------------


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_other_user_profile);
		mBar = new ProgressDialog(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			// getLong returns 0 when the key is absent, so a missing extra asks the server for
			// user 0.
			userId = bundle.getLong("USER_ID");
		}

		// Must run after userId is read, because initWidget issues the badge request with it.
		initWidget();


		// Without a network only the profile request is skipped; the badge request already went
		// out from initWidget.
		if (!Utils.isNetworkAvailable(this)) {
			Toast.makeText(this, this.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		} else {
			
			mUserControl.getUserProfileById(String.valueOf(userId));
			mBar.setMessage(getString(R.string.retrieving_data));
			if (!mBar.isShowing()) {
				mBar.show();
			}
			// Set after show(), so the dialog blocks back-press dismissal until onCompleted or
			// onError closes it.
			mBar.setCancelable(false);
		}
	}

	/**
	 * Binds the views, wires click listeners, picks a random background, and also sends the badge
	 * request, whose reply may arrive before or after the profile reply.
	 */
	private void initWidget() {
		tvName = (TextView) findViewById(R.id.tv_activity_other_user_profile_username);
		tvGenderAge = (TextView) findViewById(R.id.tv_activity_other_user_profile_age_page);
		tvWeight = (TextView) findViewById(R.id.ct_activity_other_user_profile_weight);
		tvHeight = (TextView) findViewById(R.id.ct_activity_other_user_profile_height);
		llPrivate = (LinearLayout) findViewById(R.id.ll_activity_other_user_profile_private_info);
		llPublic = (LinearLayout) findViewById(R.id.ll_activity_other_user_profile_info);
		tvFriends = (TextView) findViewById(R.id.cv_activity_other_user_profile_friends);
		imageProfile = (ImageView) findViewById(R.id.iv_activity_other_user_profile_photo);

		ImageButton btnBack = (ImageButton)findViewById(R.id.ib_other_user_profile_back);
		btnBack.setOnClickListener(this);

		// badges
		llBadgesTitle =	(LinearLayout)findViewById(R.id.ll_user_public_achievement_badges);
		// Both the badge row and its title get this activity as listener, but only the row's id
		// has a case in onClick.
		llBadgesRow = (RelativeLayout)findViewById(R.id.ll_row_user_badges);
		llBadgesRow.setOnClickListener(this);
		llBadgesTitle.setOnClickListener(this);
		
		
		btnAccept = (ImageButton) findViewById(R.id.ib_other_user_profile_friend_request_accept);
		btnClose = (ImageButton) findViewById(R.id.ib_other_user_profile_friend_request_cancel);
		tvFriendRequest = (TextView) findViewById(R.id.tv_other_user_profile_friend_request);
		btnAccept.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		tvTotalBadges = (TextView)findViewById(R.id.tv_total_badges);

		tvAlreadyFriend = (TextView) findViewById(R.id.tv_other_user_profile_friends_with);
		iconAlreadyFriend = (ImageView) findViewById(R.id.iv_other_user_profile_friends_with);
		tvAddFriend = (TextView) findViewById(R.id.tv_other_user_profile_add_friend);
		btnAddFriend = (ImageButton) findViewById(R.id.ib_other_user_profile_add_friend);
		btnAddFriend.setOnClickListener(this);
		tvRequestSent = (TextView) findViewById(R.id.tv_other_user_profile_request_sent);
		iconRequestSent = (ImageView) findViewById(R.id.iv_other_user_profile_request_sent);

		// ------------------- USER SUMMARY ------------------------
		tvBestWalking = (TextView)findViewById(R.id.tv_user_summary_best_walking_value);
		tvBestCycling = (TextView)findViewById(R.id.tv_user_summary_best_cycling_value);
		tvBestRunning = (TextView)findViewById(R.id.tv_user_summary_best_run_value);
		tvTotalDistance = (TextView)findViewById(R.id.tv_user_summary_distance_value);
		tvTotalStep = (TextView)findViewById(R.id.tv_user_summary_step_value);
		tvTotalDuration = 	(TextView)findViewById(R.id.tv_user_summary_duration_value);
		tvAvgPace = (TextView)findViewById(R.id.tv_user_summary_avg_pace_value);
		tvTotalCalorie = (TextView)findViewById(R.id.tv_user_summary_calorie_value);

		RelativeLayout rlRoot = (RelativeLayout)findViewById(R.id.rl_other_profile_root);
		// Utils.randomBGDrawable returns a drawable resource id, so the background differs between
		// visits.
		int choosen = Utils.randomBGDrawable();
		rlRoot.setBackgroundDrawable(getResources().getDrawable(choosen));

		// ----------------------------------------------------------
		
		// ------------- BADGES ---------------------------------------------
		mUserControl.getOtherUserBadge(String.valueOf(userId));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_other_user_profile_back:
			finish();
			break;
		case R.id.ib_other_user_profile_add_friend:

			// Removing the listener means repeated taps send no further requests while this one is
			// pending.
			btnAddFriend.setOnClickListener(null);
			mBar.show();
			mFriendListControl.requestFriend(String.valueOf(userId));
			break;
		case R.id.ib_other_user_profile_friend_request_accept:
			// Approve and reject use the same endpoint and differ only in the confirmation JSON;
			// the reply is handled under the REQUEST_POST_FRIEND_REQUEST_CONFIRMATION tag.
			mFriendListControl.confirmFriend(String.valueOf(userId),FriendListControl.createConfirmationJson("APPROVE"));
			break;
		case R.id.ib_other_user_profile_friend_request_cancel:
			mFriendListControl.confirmFriend(String.valueOf(userId),FriendListControl.createConfirmationJson("REJECT"));
			break;
		// Passes the loaded profile on to BadgeActivity; before the profile reply, mUserResponse
		// is still null.
		case R.id.ll_row_user_badges:
			Intent badgesIntent = new Intent(this, BadgeActivity.class);
			badgesIntent.putExtra("USER_ID", userId);
			badgesIntent.putExtra("USER_MODEL", mUserResponse);
			startActivity(badgesIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Dispatches each reply by its tag string, which must match the tags the controllers send; an
	 * unknown tag only closes the progress dialog.
	 */
	@Override
	public void onCompleted(Object obj, String tag) {
		// Every reply that arrives is handled, whatever the current network state.
		{
			// Order matters: initData fills mResponse-based fields before the image load and the
			// analytics parameters read mResponse.
			if (tag.equals("REQUEST_GET_PROFILE_BY_ID")) {
				mResponse = (UserResponse) obj;
				mUserResponse = mResponse;
				initData(mResponse);
				initUserProfileImage();
				Analytics.startAnalytics(getApplicationContext(),getOtherProfileParams(), OtherProfileActivity.class.getName());
			} else if (tag.equals("REQUEST_POST_SEND_FRIEND_REQUEST")) {
				// Only an "OK" body triggers the refetch; any other value leaves the screen as it
				// was.
				FriendSendRequestResponse friendSendRequestResponse = (FriendSendRequestResponse) obj;
				if (friendSendRequestResponse.getData().equals("OK")) {
					mUserControl.getUserProfileById(String.valueOf(userId));
				}
			} else if (tag.equals("REQUEST_POST_FRIEND_REQUEST_CONFIRMATION")) {
				FriendRequestConfirmationResponse friendRequestConfirmationResponse = (FriendRequestConfirmationResponse) obj;
				if (friendRequestConfirmationResponse.getData().equals("OK")) {
					mUserControl.getUserProfileById(String.valueOf(userId));
				}
			} 
			else if (tag.equals("REQUEST_GET_OTHER_USER_BADGE"))
			{
				// For example, with 8 badges the counter shows 8, only the first 5 images are
				// added, and the title and row become visible.
				BadgeResponse response = (BadgeResponse)obj;
				tvTotalBadges.setText(response.getData().size() + "");
				((LinearLayout)findViewById(R.id.ll_user_badges)).removeAllViews();
				
				// The container is cleared first, so a repeated badge reply never stacks duplicate
				// images.
				for( int i =0; i <response.getData().size()&& i < 5; i++)
				{
					((LinearLayout)findViewById(R.id.ll_user_badges)).addView(createBadgeView(response.getData().get(i).getImageUrl()));
				}
				if(response.getData().size()>0)
				{
					llBadgesTitle.setVisibility(View.VISIBLE);
					llBadgesRow.setVisibility(View.VISIBLE);
				}
				else
				{
					llBadgesTitle.setVisibility(View.GONE);
					llBadgesRow.setVisibility(View.GONE);
				}
			}
			// Runs for every tag, so whichever reply arrives first closes the dialog.
			if (mBar.isShowing()) {
				mBar.dismiss();
			}
		}
	}

	/**
	 * Closes the dialog first so the error handling and toast are not hidden behind it.
	 */
	@Override
	public void onError(Object obj, String tag) {

		if (mBar.isShowing()) {
			mBar.dismiss();
		}
		Utils.handleError(obj, this, tag); 
		Toast.makeText(this, "Failed to retrieve data", Toast.LENGTH_LONG).show();
	}

	/**
	 * Gives the listener contract access to this activity.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * The parameter shadows the field of the same name; both refer to the same object when called
	 * from onCompleted.
	 */
	private void initData(UserResponse mResponse){

		mUsername = mResponse.getUser().getName();
		// A birthday of 0 is treated as unset and shown with the not-specified text.
		if (mResponse.getUser().getBirthDay() == 0) { 
			mAge = getString(R.string.age_not_specified); 
		} else {
			mAge = Utils.getAge(mResponse.getUser().getBirthDay()); 
		}   

		// Gender codes are compared exactly, so lowercase or any other value falls to not
		// specified.
		if ("M".equals(mResponse.getUser().getGender())) { 
			mGender = getString(R.string.label_male);
		} else if ("F".equals(mResponse.getUser().getGender())) {
			mGender = getString(R.string.label_female);
		} else {
			mGender = getString(R.string.not_specified);
		}

		// Full details are shown when the profile is PUBLIC or the viewer is already a FRIEND
		// (case-insensitive); otherwise only status is kept and the private panel is shown.
		if (mResponse.getUser().getPrivacy().equalsIgnoreCase("PUBLIC")  || mResponse.getUser().getStatus().equalsIgnoreCase("FRIEND")) {
			mHeight = mResponse.getUser().getHeight();
			mWeight = mResponse.getUser().getWeight();
			mStatus = mResponse.getUser().getStatus();
			mTotalFriends = mResponse.getUser().getTotalFriends();
			calculateTotalSummary(mResponse.getUser().getWorkoutSummary());

			llPrivate.setVisibility(View.GONE);
			llPublic.setVisibility(View.VISIBLE);
			displayData();
		} else {
			mStatus = mResponse.getUser().getStatus();
			llPublic.setVisibility(View.GONE);
			llPrivate.setVisibility(View.VISIBLE);
			displayData();
		}
	}

	/**
	 * Sums distance, steps, duration, pace and calories over all workout types and keeps the best
	 * value per type.
	 */
	private void calculateTotalSummary(List<UserWorkoutSummary> summaries){
		// the profile may be reloaded, so start the totals from zero each time
		totalDistance = 0.f;
		totalStep = 0;
		totalDuration = 0;
		totalAvgPace = 0;
		totalCalorie = 0;

		for (UserWorkoutSummary summary : summaries) {

			// RUN and CYCLE keep a formatted best distance, while WALK keeps the raw best step
			// value.
			if ("RUN".equals(summary.getType())) {
				runDistance = Utils.stringToDecimal(summary.getBestDistance());
			} else if ("CYCLE".equals(summary.getType())) {
				cycleDistance = Utils.stringToDecimal(summary.getBestDistance());
			} else if ("WALK".equals(summary.getType())) {
				walkDistance = summary.getBestStep();
			}
 
			totalDistance += Float.valueOf(summary.getDistance());
			totalStep += summary.getStep();
			totalDuration += summary.getDuration();
			totalAvgPace += summary.getPace();
			totalCalorie += summary.getCalorie();
		}

		// Pace is averaged over the number of summaries, e.g. paces 300 and 360 give 660 / 2 =
		// 330; an empty list gives 0f / 0 = NaN, which the long cast turns into 0.
		totalAvgPace = (long)(((float)totalAvgPace)/(summaries.size()));
	}

	/**
	 * Sets the friendship controls from mStatus, then the name and age line, and fills details
	 * only under the same public-or-friend rule as initData.
	 */
	private void displayData(){

		// Exactly one friendship group is visible per status; a status other than these four exact
		// strings leaves the previous visibilities unchanged.
		if (mStatus.equals("PENDING")) {
			iconRequestSent.setVisibility(View.VISIBLE);
			tvRequestSent.setVisibility(View.VISIBLE);
			tvAlreadyFriend.setVisibility(View.GONE);
			iconAlreadyFriend.setVisibility(View.GONE);
			tvFriendRequest.setVisibility(View.GONE);
			btnAccept.setVisibility(View.GONE);
			btnClose.setVisibility(View.GONE);
			btnAddFriend.setVisibility(View.GONE);
			tvAddFriend.setVisibility(View.GONE);
		} else if (mStatus.equals("FRIEND")) {
			iconRequestSent.setVisibility(View.GONE);
			tvRequestSent.setVisibility(View.GONE);
			tvAlreadyFriend.setVisibility(View.VISIBLE);
			iconAlreadyFriend.setVisibility(View.VISIBLE);
			tvFriendRequest.setVisibility(View.GONE);
			btnAccept.setVisibility(View.GONE);
			btnClose.setVisibility(View.GONE);
			btnAddFriend.setVisibility(View.GONE);
			tvAddFriend.setVisibility(View.GONE);
		} else if (mStatus.equals("NOT FRIEND")) {
			iconRequestSent.setVisibility(View.GONE);
			tvRequestSent.setVisibility(View.GONE);
			tvAlreadyFriend.setVisibility(View.GONE);
			iconAlreadyFriend.setVisibility(View.GONE);
			tvFriendRequest.setVisibility(View.GONE);
			btnAddFriend.setVisibility(View.VISIBLE);
			btnAccept.setVisibility(View.GONE);
			btnClose.setVisibility(View.GONE);
			tvAddFriend.setVisibility(View.VISIBLE);
		} else if (mStatus.equals("WAITING APPROVAL")) {
			iconRequestSent.setVisibility(View.GONE);
			tvRequestSent.setVisibility(View.GONE);
			tvAlreadyFriend.setVisibility(View.GONE);
			iconAlreadyFriend.setVisibility(View.GONE);
			tvFriendRequest.setVisibility(View.VISIBLE);
			btnAddFriend.setVisibility(View.GONE);
			btnAccept.setVisibility(View.VISIBLE);
			btnClose.setVisibility(View.VISIBLE);
			tvAddFriend.setVisibility(View.GONE);
		}


		tvName.setText(mUsername);
		tvGenderAge.setText(mAge + ", " + mGender);
		// Repeats initData's rule so that private profiles never receive height, weight, friend
		// count or workout totals.
		if (mResponse.getUser().getPrivacy().equalsIgnoreCase("PUBLIC") 
				|| mResponse.getUser().getStatus().equalsIgnoreCase("FRIEND")) {
			tvWeight.setText(mWeight);
			tvHeight.setText(mHeight);
			tvFriends.setText(mTotalFriends);

			// Each best value falls back to the running default text when its type was absent from
			// the summaries.
			if(walkDistance.equals(""))
			{
				tvBestWalking.setText(getString(R.string.running_default_value));
			}
			else
			{
				tvBestWalking.setText(walkDistance);
			}

			if(cycleDistance.equals(""))
			{
				tvBestCycling.setText(getString(R.string.running_default_value));
			}
			else
			{
				tvBestCycling.setText(cycleDistance);
			}

			if(runDistance.equals(""))
			{
				tvBestRunning.setText(getString(R.string.running_default_value));
			}
			else
			{
				tvBestRunning.setText(runDistance);
			}

			// Overall summary
			tvTotalDistance.setText(Utils.stringToDecimal(String.valueOf(totalDistance)));
			// Duration and pace are formatted by Utils helpers from the raw long totals; calories
			// and steps are shown as plain numbers.
			tvTotalDuration.setText(Utils.getDurationBreakdown(totalDuration));
			tvAvgPace.setText(Utils.getHourTimer(totalAvgPace) + "");
			tvTotalCalorie.setText( totalCalorie + "");
			tvTotalStep.setText(totalStep + "");
		} 
	}

	/**
	 * Loads the photo only for a non-null, non-empty URL; load errors are ignored and the view
	 * keeps its layout state.
	 */
	private void initUserProfileImage() {
		if (mResponse.getUser().getPictUrl() != null && !"".equals(mResponse.getUser().getPictUrl())) {
			ApplicationController.getInstance().getImageLoader().get(mResponse.getUser().getPictUrl(), new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

				}

				@Override
				public void onResponse(ImageLoader.ImageContainer img, boolean status) {
					// Volley's ImageLoader can call onResponse with a null bitmap before the image
					// is loaded, so the view is set only once a bitmap exists.
					if (img.getBitmap() != null) {
						imageProfile.setImageBitmap(ImageMasker.getRoundedBitmap(img.getBitmap()));
						imageProfile.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Builds one badge image of fixed pixel size and starts its image load; the returned view is
	 * filled in later by the callback.
	 */
	private ImageView createBadgeView(String url)
	{
		final ImageView badge = new ImageView(this);
		// getDimension converts the dimension resource to pixels, and the cast truncates it to an
		// int for both width and height.
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams((int)getResources().getDimension(R.dimen.badge_profile_max_size),(int)getResources().getDimension(R.dimen.badge_profile_max_size)); //value is in pixels
		float marginLeft = getResources().getDimension(R.dimen.user_profile_row_summary_badge_margin_left);
		float marginRight = getResources().getDimension(R.dimen.user_profile_row_summary_badge_margin_right);
		params.setMargins(Math.round(marginLeft), 0, Math.round(marginRight), 0);
		badge.setLayoutParams(params);
		// The same left and right values are applied as both margin and padding, so each side's
		// gap is counted twice.
		badge.setPadding(Math.round(marginLeft), 0,  Math.round(marginRight), 0);
		ApplicationController.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed load shows a built-in sample badge instead of an empty view.
				badge.setImageResource(R.drawable.badge_sample_1);
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer img, boolean isImmediate) {
				if( img.getBitmap() != null)
				{
					badge.setImageBitmap(img.getBitmap());
					badge.setAdjustViewBounds(true);
					badge.setScaleType(ImageView.ScaleType.FIT_CENTER); 
				}
			}

		});



		return badge;

	}
	
	/**
	 * Builds the analytics parameters from mResponse, so it may only be called after a profile
	 * reply has set that field.
	 */
	private Map<String, String> getOtherProfileParams(){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("USER_ID", mResponse.getUser().getUserId());
		params.put("NAME", mResponse.getUser().getName());
		params.put("GENDER", mResponse.getUser().getGender());
		params.put("PRIVACY", mResponse.getUser().getPrivacy());
		
		return params;
	}
	
	/**
	 * Starts the analytics session each time the screen becomes visible; onStop ends it.
	 */
	@Override
    protected void onStart() {

        super.onStart();
        Analytics.startFlurry(getApplicationContext());

    }
 
    /**
     * Paired with onStart so each visible period opens and closes exactly one session.
     */
    @Override
    protected void onStop() {

        super.onStop();
        Analytics.stopAnalytics(getApplicationContext());
    }
}
