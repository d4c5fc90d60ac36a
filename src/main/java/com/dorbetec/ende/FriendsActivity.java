/*
 * Shows the user's friends and pending friend requests, and lets the user invite others through
 * Facebook, Google+ or Twitter. FriendListControl fetches both lists and reports back through
 * onCompleted or onError, keyed by a request tag. A progress dialog shown in onCreate is dismissed
 * on the first reply of either kind. The friend list pages ten rows at a time: mPageFriendList and
 * mLoadMore decide whether a reply is appended or replaces the list, and onResume reloads all
 * pages seen so far. Logins report through onConnect, which then sends the invite the user asked
 * for.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.costum.android.widget.LoadMoreListView;
import com.facebook.UiLifecycleHelper;
import com.dorbetec.ende.adapter.FriendListAdapter;
import com.dorbetec.ende.adapter.FriendRequestListAdapter;
import com.dorbetec.ende.control.FacebookControl;
import com.dorbetec.ende.control.FriendListControl;
import com.dorbetec.ende.control.GPlusShareControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.ISocialSharingListener;
import com.dorbetec.ende.control.TwitterControl;
import com.dorbetec.ende.model.FriendListModel;
import com.dorbetec.ende.model.FriendRequestModel;
import com.dorbetec.ende.model.response.FriendRequestConfirmationResponse;
import com.dorbetec.ende.model.response.FriendsListResponse;
import com.dorbetec.ende.model.response.FriendsRequestListResponse;
import com.dorbetec.ende.provider.CredentialsSharedPreferencesProvider;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsActivity extends Activity implements View.OnClickListener, IRespControlListener,
		LoadMoreListView.OnLoadMoreListener, ISocialSharingListener {

	/**
	 * Built in onCreate with mFbControl's session callback. onCreate, onResume, onPause, onStop,
	 * onDestroy, state saving and activity results are all passed to it.
	 */
	private UiLifecycleHelper mUiLifecycleHelper;

	private ListView mFriendRequestListView;
	private FriendRequestListAdapter mFriendRequestListAdapter;
	/**
	 * Replaced by the list from each request-list reply rather than filled in place, and a new
	 * adapter is built for it each time.
	 */
	private List<FriendRequestModel> mFriendRequestList;
	private LoadMoreListView mFriendListView;
	private FriendListAdapter mFriendListAdapter;
	/**
	 * The same list object was given to mFriendListAdapter, so it is changed only in place with
	 * clear and addAll, each followed by notifyDataSetChanged.
	 */
	private List<FriendListModel> mFriendList;
	private TextView tvNoFriends;
	private LinearLayout mFriendRequestLayout;
	/**
	 * Value of the "FROM_PROFILE" extra. When it equals "from profile" in any case, back opens
	 * UserProfileActivity; otherwise the activity just finishes.
	 */
	private String originPlace;

	private FacebookControl mFbControl;
	private TwitterControl mTwitterControl;

	private FriendListControl mFriendsControl;

	private ProgressDialog mBar;
	/**
	 * True while a load-more page is in flight, so the next friend-list reply is appended instead
	 * of replacing the list. onResume, a non-empty reply, errors and accepted requests reset it.
	 */
	private boolean mLoadMore = false;
	/**
	 * Index of the last page asked for by load-more; 0 means only the first ten rows have been
	 * loaded.
	 */
	private int mPageFriendList = 0;
	private View mDivider;
	private GPlusShareControl mGooglePlusShareControl;
	private GPlusShareControl.ErrorHandler mGooglePlusErrorHandler;
	
	/**
	 * Static, so it is shared across instances and outlives this activity. It is set when a
	 * Facebook login starts from the invite button, and onConnect opens the Facebook request
	 * dialog only while it is true.
	 */
	private static boolean mFacebookFriendRequest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_friends);
		super.onCreate(savedInstanceState);
		mFriendRequestList = new ArrayList<FriendRequestModel>();
		mFriendList = new ArrayList<FriendListModel>();
		mFriendListView = (LoadMoreListView) findViewById(R.id.friend_list);
		mFriendListAdapter = new FriendListAdapter(getBaseContext(), mFriendList);
		mFriendListView.setAdapter(mFriendListAdapter);
		mFriendListView.setOnLoadMoreListener(this);
		tvNoFriends = (TextView) findViewById(R.id.tvNoFriends);
		mFriendRequestLayout = (LinearLayout) findViewById(R.id.ll_friendrequest);
		mDivider = findViewById(R.id.divider);
		ImageButton mBtnBack = (ImageButton) findViewById(R.id.ib_friends_menu_back);
		mBtnBack.setOnClickListener(this);
		ImageButton mBtnAddFriends = (ImageButton) findViewById(R.id.ib_friend_add);
		mBtnAddFriends.setOnClickListener(this);
		mFriendsControl = new FriendListControl(this);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			originPlace = bundle.getString("FROM_PROFILE");
		}
		// The dialog stays up and cannot be cancelled until onCompleted or onError dismisses it
		// after the first reply to the requests made in onResume.
		mBar = new ProgressDialog(this);
		mBar.setMessage(getResources().getString(R.string.title_retrieving_friend));
		if (!mBar.isShowing()) {
			mBar.show();
		}

		mBar.setCancelable(false);

		ImageView mInviteFB = (ImageView) findViewById(R.id.iv_activity_friend_invite_social_network_facebook);
		mInviteFB.setOnClickListener(this);

		ImageView mInviteGPlus = (ImageView) findViewById(R.id.iv_activity_friend_invite_social_network_google);
		mInviteGPlus.setOnClickListener(this);

		ImageView mInviteTwitter = (ImageView) findViewById(R.id.iv_activity_friend_invite_social_network_twitter);
		mInviteTwitter.setOnClickListener(this);

		mGooglePlusShareControl = new GPlusShareControl(getApplicationContext());
		// GPlusShareControl.share calls this when it reports that Google+ is missing; it shows a
		// long toast asking the user to install it.
		mGooglePlusErrorHandler = new GPlusShareControl.ErrorHandler() {
			@Override
			public void onPlusNotInstalled() {
				Toast.makeText(
						getApplicationContext(),
						getApplicationContext().getString(R.string.please_install_google_plus),
						Toast.LENGTH_LONG).show();
			}
		};
		
		mTwitterControl = new TwitterControl(this, this, this);
		mFbControl = new FacebookControl(this, this, this);
		// Built after mFbControl because it takes that control's session callback. The helper's
		// onCreate then receives the saved state bundle.
		mUiLifecycleHelper = new UiLifecycleHelper(this, mFbControl.getCallback());
		mUiLifecycleHelper.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Resetting mLoadMore first makes the reload's reply replace the list instead of appending
		// to it.
		mLoadMore = false;
		// Reload from offset 0 with room for every page seen so far, e.g. after two load-more
		// pages this asks for 30 rows, so the list keeps its length on return.
		mFriendsControl.getFriendsList(0, (mPageFriendList + 1) * 10);
		// The request list is also fetched again each time the screen returns to the foreground.
		mFriendsControl.getFriendRequestList();
		super.onResume();
		mUiLifecycleHelper.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mUiLifecycleHelper.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUiLifecycleHelper.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mUiLifecycleHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.startFlurry(getApplicationContext());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mUiLifecycleHelper.onStop();
		Analytics.stopAnalytics(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_friend_invite_social_network_facebook:
			if (Utils.isNetworkAvailable(this)) {
				// Without a stored Facebook connection, the flag is raised and login starts;
				// onConnect then opens the friend request dialog. With a connection, the dialog
				// opens at once.
				if (!CredentialsSharedPreferencesProvider.getInstance().isConnectedToFacebook()) {

					mFacebookFriendRequest = true;
					mFbControl.loginFacebook(this);
				} else {

					mFriendsControl.sendRequestFriendFbDialog(this);
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_activity_friend_invite_social_network_google:
			if (Utils.isNetworkAvailable(this)) {
				// Shares the invite text and the app address as plain text. If Google+ is missing,
				// mGooglePlusErrorHandler shows the toast.
				mGooglePlusShareControl.share("text/plain",
						getResources().getString(R.string.fb_friends_invite),
						"http://workout-share.example/",
						mGooglePlusErrorHandler);
			} else {
				Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.iv_activity_friend_invite_social_network_twitter:
			if (Utils.isNetworkAvailable(this)) {
				// If not connected, Twitter auth starts, and onConnect later posts the invite
				// directly. If connected, the user is asked to confirm before the tweet is sent.
				if (!CredentialsSharedPreferencesProvider.getInstance().isConnectedToTwitter()) {
					showTwitterLogin();
				} else {
					showTwitterTweetDialog();
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ib_friends_menu_back:
			// Same routing as onBackPressed.
			if ("from profile".equalsIgnoreCase(originPlace)) {
				Intent backProfile = new Intent(this, UserProfileActivity.class);
				startActivity(backProfile);
				finish();
			} else {
				finish();
			}
			break;
		case R.id.ib_friend_add:
			Intent AddFriends = new Intent(this, AddFriendsActivity.class);
			startActivity(AddFriends);
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if ("from profile".equalsIgnoreCase(originPlace)) {
			Intent backProfile = new Intent(this, UserProfileActivity.class);
			startActivity(backProfile);
			finish();
		} else {
			finish();
		}
	}

	@Override
	public void onCompleted(Object obj, String tag) {
		// Each tag names the request that produced obj, and obj is cast to that request's response
		// type. An unmatched tag only dismisses the dialog.
		if (tag.equals("REQUEST_GET_FRIEND_REQUEST_LIST")) {
			FriendsRequestListResponse mFriendsRequestList = (FriendsRequestListResponse) obj;
			// A null data list leaves the request section as it was. An empty list hides the
			// section and makes the divider invisible while it keeps its space.
			if (mFriendsRequestList.getData() != null) {
				mFriendRequestList = mFriendsRequestList.getData();
				mFriendRequestListView = (ListView) findViewById(R.id.friend_request_list);
				mFriendRequestListAdapter = new FriendRequestListAdapter(getBaseContext(), mFriendRequestList, this);
				mFriendRequestListView.setAdapter(mFriendRequestListAdapter);
				mFriendRequestListAdapter.notifyDataSetChanged();
				Utils.setListViewHeightBasedOnChildren(mFriendRequestListView);
				if (mFriendRequestList.size() == 0) {
					mFriendRequestLayout.setVisibility(View.GONE);
					mDivider.setVisibility(View.INVISIBLE);
				} else {
					mFriendRequestLayout.setVisibility(View.VISIBLE);
					mDivider.setVisibility(View.VISIBLE);
				}
			}
		} else if (tag.equals("REQUEST_GET_FRIEND_LIST")) {
			FriendsListResponse mFriendsList = (FriendsListResponse) obj;
			// With rows, a load-more reply appends them and a fresh load replaces the list. With
			// no rows, a load-more reply keeps the existing rows and hides the empty label. A
			// fresh load with no rows shows the label but leaves any old rows in the list.
			if (mFriendsList.getData() != null && mFriendsList.getData().size() > 0) {
				tvNoFriends.setVisibility(View.GONE);
				if (mLoadMore) {
					mFriendList.addAll(mFriendsList.getData());
					mFriendListAdapter.notifyDataSetChanged();
					mLoadMore = false;
				} else {
					mFriendList.clear();
					mFriendList.addAll(mFriendsList.getData());
					mFriendListAdapter.notifyDataSetChanged();
				}
			} else {
				if (!mLoadMore) {
					tvNoFriends.setVisibility(View.VISIBLE);
				} else {
					tvNoFriends.setVisibility(View.GONE);
				}
			}
			// Ends the list view's load-more state whatever the reply held.
			mFriendListView.onLoadMoreComplete();
		} else if (tag.equals("REQUEST_POST_FRIEND_REQUEST_CONFIRMATION")) {
			FriendRequestConfirmationResponse mFRCResponse = (FriendRequestConfirmationResponse) obj;
			// After an accepted request both lists are fetched again. The friend list is cleared
			// and reloaded from offset 0 covering all pages seen, e.g. 20 rows when
			// mPageFriendList is 1.
			if (mFRCResponse.getData().equalsIgnoreCase("OK")) {
				mFriendsControl.getFriendRequestList();
				mFriendList.clear();
				mLoadMore = false;
				mFriendsControl.getFriendsList(0, (mPageFriendList + 1) * 10);

			}

		}
		// Dismissed after any reply, including tags not handled above.
		if (mBar.isShowing()) {
			mBar.dismiss();
		}

	}

	@Override
	public void onError(Object obj, String tag) {
		if (mBar.isShowing()) {
			mBar.dismiss();
		}
		// A failed load-more page is rolled back so the next scroll asks for the same page again.
		// For example, a failure while fetching page 3 leaves the counter at 2.
		if ("REQUEST_GET_FRIEND_LIST".equals(tag)) {
			if (mLoadMore) {
				mLoadMore = false;
				mPageFriendList--;
			}
			mFriendListView.onLoadMoreComplete();
		}
		// Every error reaches Utils.handleError after the local cleanup.
		Utils.handleError(obj, this, tag);
	}

	@Override
	public Activity getActivity() {

		return this;
	}

	@Override
	public void onLoadMore() {
		mLoadMore = true;
		mPageFriendList++;
		mFriendsControl.getFriendsList(mPageFriendList, 10);
	}

	private void showTwitterLogin() {
		// Starts Twitter auth only when no token is stored, and sets the provider's connect flag,
		// which onConnect and onDisconnect clear. With a token present it does nothing.
		if (CredentialsSharedPreferencesProvider.getInstance().getTwitterToken() == null) {
			CredentialsSharedPreferencesProvider.getInstance().setConnect(true);
			mTwitterControl.startAuth();
		}
	}

	
	private void showTwitterTweetDialog() {
		// Asks before posting: Yes tweets the invite text through mTwitterControl, and No just
		// cancels the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(R.string.fb_friends_invite)
				.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						mTwitterControl.updateStatus(getResources().getString(R.string.fb_friends_invite));

					}
				}).setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setTitle(R.string.title_send_tweet);

		AlertDialog alert = builder.create();
		alert.show();
	}

	

	

	@Override
	public void onConnect(String tag) {
		// For Twitter, marks it connected, clears the connect flag and posts the invite at once
		// without the confirmation dialog. For Facebook, it acts only when the login came from the
		// invite button, then opens the request dialog.
		if (tag.equalsIgnoreCase("TWITTER")) {
			CredentialsSharedPreferencesProvider.getInstance().setTwitterConnected(true);
			CredentialsSharedPreferencesProvider.getInstance().setConnect(false);
			mTwitterControl.updateStatus(getResources().getString(R.string.fb_friends_invite));
		} else if (tag.equalsIgnoreCase("FACEBOOK") && mFacebookFriendRequest) {
			CredentialsSharedPreferencesProvider.getInstance().setFacebookConnected(true);
			CredentialsSharedPreferencesProvider.getInstance().setConnect(false);
			mFriendsControl.sendRequestFriendFbDialog(this);
		}
	}

	@Override
	public void onDisconnect(String tag) {
		// Clears the stored connection and the connect flag for the named network; other tags are
		// ignored.
		if (tag.equalsIgnoreCase("TWITTER")) {
			CredentialsSharedPreferencesProvider.getInstance().setTwitterConnected(false);
			CredentialsSharedPreferencesProvider.getInstance().setConnect(false);
		} else if (tag.equalsIgnoreCase("FACEBOOK")) {
			CredentialsSharedPreferencesProvider.getInstance().setFacebookConnected(false);
			CredentialsSharedPreferencesProvider.getInstance().setConnect(false);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passed on so that Facebook login results reach the helper built with mFbControl's
		// callback.
		mUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);

	}
	/**
	 * Reports a BUTTON_INVITE_FRIENDS click with the given source as TYPE. It is static, so it can
	 * be called without an instance of this activity.
	 */
	public static void socialMediaInviteAnalytics(String source) {
		
		Map<String, String> param = new HashMap<String, String>();
		param.put("TYPE", source);
		
        Analytics.onClickAnalytic("BUTTON_INVITE_FRIENDS", param);
        return;
	}
}
