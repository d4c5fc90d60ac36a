/*
 * Lets the user find and add friends through a suggested list and a pending-request list shown on
 * open, a name search with paged results, and a QR-code scan that opens the scanned user's
 * profile. Each server call goes through FriendListControl and comes back to onCompleted or
 * onError with a tag string. Each branch here runs only for exactly its tag. A ViewSwitcher
 * toggles between the default view and the search results, and the current child decides what a
 * sent request, onResume or back reloads. Search paging state lives in two static fields. One
 * progress dialog is shown before requests and dismissed when a reply or error is handled.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.costum.android.widget.LoadMoreListView;
import com.dorbetec.ende.adapter.AddFriendListAdapter;
import com.dorbetec.ende.adapter.PendingRequestListAdapter;
import com.dorbetec.ende.adapter.SearchFriendListAdapter;
import com.dorbetec.ende.control.FriendListControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.model.FriendListModel;
import com.dorbetec.ende.model.FriendPendingRequestModel;
import com.dorbetec.ende.model.FriendSearchModel;
import com.dorbetec.ende.model.response.FriendSearchResponse;
import com.dorbetec.ende.model.response.FriendSendRequestResponse;
import com.dorbetec.ende.model.response.FriendsListResponse;
import com.dorbetec.ende.model.response.PendingRequestListResponse;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddFriendsActivity extends Activity implements View.OnClickListener,
		IRespControlListener, TextView.OnEditorActionListener {

	/**
	 * Suggested friends, minus those awaiting approval; its adapter is rebuilt on each list reply.
	 */
	private List<FriendListModel> mAddFriendList;
	private AddFriendListAdapter mAddFriendListAdapter;

	private LoadMoreListView mSearchFriendListView;
	private List<FriendSearchModel> mSearchFriendList;
	private SearchFriendListAdapter mSearchFriendListAdapter;

	private List<FriendPendingRequestModel> mPendingRequestList;
	private PendingRequestListAdapter mPendingRequestListAdapter;

	private ListView mAddFriendListView;
	private ListView mPendingRequestsListView;

	private ViewSwitcher mViewSwitcher;

	private EditText inputSearch;
	private InputMethodManager imm;

	/**
	 * Built in initListener, which must run before the search list view is given this listener, or
	 * the list would get null.
	 */
	private LoadMoreListView.OnLoadMoreListener mSearchLoadMoreListener;

	private String originPlace;

	private ImageButton btnClose;

	private FriendListControl mFriendsControl;

	private ProgressDialog mBar;

	private LinearLayout mBtnInviteLayout;
	private LinearLayout ln_default, ln_pending, ln_suggested;
	private View divider;
	private RelativeLayout ln_search;


	/**
	 * Search text with spaces encoded as %20, reused for every page and every reload of the same
	 * search.
	 */
	private static String searchquery;
	/**
	 * Zero-based index of the last search page loaded, at 15 rows per page. Being static, it is
	 * shared by every instance of this activity.
	 */
	private static int searchpage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_add_friends);
		super.onCreate(savedInstanceState);

		// The control reports its results back to this activity through IRespControlListener.
		this.mFriendsControl = new FriendListControl(this);

		// Init LISTS
		mAddFriendList = new ArrayList<FriendListModel>();
		mSearchFriendList = new ArrayList<FriendSearchModel>();
		mPendingRequestList = new ArrayList<FriendPendingRequestModel>();

		// Init LAYOUT
		ln_default = (LinearLayout) findViewById(R.id.ll_add_friends_default_layout);
		ln_search = (RelativeLayout) findViewById(R.id.rl_add_friends_search);
		ln_pending = (LinearLayout) findViewById(R.id.ll_add_friends_pending_request);
		ln_suggested = (LinearLayout) findViewById(R.id.ll_add_friends_suggested_friend);

		// Init Header
		((TextView) findViewById(R.id.tv_add_friends_header))
				.setText(R.string.title_add_friends);

		// Init widget
		final ImageButton HeaderMenu = (ImageButton) findViewById(R.id.ib_add_friends_menu_back);
		HeaderMenu.setOnClickListener(this);

		final ImageButton backMenu = (ImageButton) findViewById(R.id.ib_add_friends_search_back);
		backMenu.setOnClickListener(this);

		final ImageButton btnSearch = (ImageButton) findViewById(R.id.ib_add_friends_search);
		btnSearch.setOnClickListener(this);

		this.btnClose = (ImageButton) findViewById(R.id.ib_add_friends_search_close);
		btnClose.setOnClickListener(this);

		this.divider = findViewById(R.id.divider);

		// == SEARCH
		final InputFilter filter = new InputFilter() {
			public CharSequence filter(final CharSequence source, int start,
					int end, final Spanned dest, final int dstart, final int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isWhitespace(source.charAt(i))
							&& !Character.isLetterOrDigit(source.charAt(i))) {
						// Returning an empty string drops the whole inserted chunk, so pasting
						// "ab#c" adds nothing rather than "abc". Returning null below keeps the
						// input as typed.
						return "";
					}
				}
				return null;
			}
		};

		inputSearch = (EditText) findViewById(R.id.et_add_friends_input_search);
		inputSearch.setHintTextColor(Color.WHITE);
		inputSearch.setOnEditorActionListener(this);
		inputSearch.setFilters(new InputFilter[] { filter });
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Init Listener
		initListener();

		// Set ListView
		mAddFriendListView = (ListView) findViewById(R.id.lv_add_friends);
		mPendingRequestsListView = (ListView) findViewById(R.id.lv_add_friends_pending_request);

		// The adapter gets the same list object that the pending reply handler later clears.
		mPendingRequestListAdapter = new PendingRequestListAdapter(
				getBaseContext(), mPendingRequestList);
		mPendingRequestListAdapter.notifyDataSetChanged();
		mPendingRequestsListView.setAdapter(mPendingRequestListAdapter);

		mSearchFriendListView = (LoadMoreListView) findViewById(R.id.lv_search_friends);
		mSearchFriendListAdapter = new SearchFriendListAdapter(
				getBaseContext(), mSearchFriendList,this);
		mSearchFriendListAdapter.notifyDataSetChanged();
		mSearchFriendListView.setAdapter(mSearchFriendListAdapter);
		mSearchFriendListView.setOnLoadMoreListener(mSearchLoadMoreListener);

		// Init progress dialog
		mBar = new ProgressDialog(this);

		// Without a network only a toast is shown and the dialog stays hidden, but the requests at
		// the end of onCreate are still made.
		if (!Utils.isNetworkAvailable(this)) {
			Toast.makeText(this,
					getResources().getString(R.string.no_internet),
					Toast.LENGTH_LONG).show();
		} else {
			mBar.setMessage(getResources()
					.getString(R.string.title_get_data));

			if (!mBar.isShowing()) {
				mBar.show();
			}
			mBar.setCancelable(false);
			mBar.setCanceledOnTouchOutside(false);
		}

		// Init ViewSwitcher
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher_add_search);
		mBtnInviteLayout = (LinearLayout) findViewById(R.id.ll_add_friends_btn_invite_facebook);
		mBtnInviteLayout.setOnClickListener(this);

		mViewSwitcher.setInAnimation(AnimationUtils.loadAnimation(
				getBaseContext(), android.R.anim.slide_in_left));
		mViewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
				getBaseContext(), android.R.anim.slide_out_right));

		// -- GET from Profile
		final Bundle bundle = getIntent().getExtras();
		// When the activity is opened without extras, originPlace stays null and back simply
		// finishes.
		if (bundle != null) {
			originPlace = bundle.getString("FROM_PROFILE");
		}

		// Get request from API
		this.mFriendsControl.getAddFriendsList(0);
		this.mFriendsControl.getPendingFriendList();
	}

	@Override
	public void onCompleted(final Object obj, String tag) {
		// Null data leaves the suggested list as it was, while an empty list hides the list view.
		if (tag.equals("REQUEST_GET_ADD_FRIEND_LIST")) {

			final FriendsListResponse response = (FriendsListResponse) obj;

			if (response.getData() != null) {
			if (response.getData().size() > 0) {
				final List<FriendListModel> filteredlist = response.getData();
				mAddFriendList.clear();
				// Entries whose status is WAITING APPROVAL, in any letter case, are skipped so
				// they do not appear as suggestions.
				for (FriendListModel a : filteredlist) {
					if (!a.getStatus().equalsIgnoreCase("WAITING APPROVAL")) {
						mAddFriendList.add(a);
					}
				}

				// A new adapter is made on each reply. Utils then sizes the list view from its
				// children, so the height is recomputed after every change.
				mAddFriendListAdapter = new AddFriendListAdapter(
						getBaseContext(), mAddFriendList,this);
				mAddFriendListView.setAdapter(mAddFriendListAdapter);
				mAddFriendListAdapter.notifyDataSetChanged();
				ln_suggested.setVisibility(View.VISIBLE);
				Utils.setListViewHeightBasedOnChildren(mAddFriendListView);
			}

			else {
				mAddFriendListView.setVisibility(View.GONE);
			}
			}

		} else if (tag.equals("REQUEST_POST_SEND_FRIEND_REQUEST")) {
			final FriendSendRequestResponse response = (FriendSendRequestResponse) obj;

			// Only the exact string OK counts as success; any other reply shows a failure toast.
			if (response.getData().equals("OK")) {

				analyticsAddFriend(SearchFriendListAdapter.REQUESTED_ID, "NORMAL");
				
				// The refresh follows the visible view: the default view reloads suggestions and
				// pending requests, and the search view refetches its results.
				if (mViewSwitcher.getCurrentView().getId() == R.id.ll_add_friends) {
					mFriendsControl.getAddFriendsList(0);
					mFriendsControl.getPendingFriendList();
				} else if (mViewSwitcher.getCurrentView().getId() == R.id.ll_add_friends_search_friends) {
					mSearchFriendList.clear();
					// One request for page 0, with 15 rows per loaded page, refetches everything
					// shown so far. For example, with searchpage at 2 it asks for 45 rows.
					if (searchpage != 0) {
						mFriendsControl.searchFriend(searchquery, 0,
								15 * (searchpage + 1));
					} else {
						mFriendsControl.searchFriend(searchquery, 0, 15);
					}
				}
			} else {
				Toast.makeText(
						getBaseContext(),
						getBaseContext().getResources().getString(
								R.string.failed_to_get_ok_response),
						Toast.LENGTH_SHORT).show();
			}

		} else if (tag.equals("REQUEST_GET_SEARCH_USER_PROFILE")) {

			final FriendSearchResponse response = (FriendSearchResponse) obj;
			// The analytics entry records the text now in the box, not the encoded searchquery
			// that was sent.
			final String mySearch = inputSearch.getText().toString();
			
			analyticsSearchFriend(mySearch);
			
			if (response.getData() != null && response.getData().size() > 0) {
				// Results are appended because load more adds pages after the current ones; a new
				// search empties the list first in onEditorAction.
				mSearchFriendList.addAll(response.getData());
				mSearchFriendListAdapter.notifyDataSetChanged();

				/**
				 * switch to the search results layout
				 * */
				if (mViewSwitcher.getCurrentView().getId() != R.id.ll_add_friends_search_friends) {
					mViewSwitcher.showNext();
				}

				// Each branch tells the load-more list the load has ended, so it can fire again.
				mSearchFriendListView.onLoadMoreComplete();
			} else {

				mSearchFriendListView.onLoadMoreComplete();

				// If rows are already shown, an empty page means the results ran out; if none are
				// shown, the search found nobody.
				if (mSearchFriendListAdapter.getCount() > 0) {
					Toast.makeText(this,
							getString(R.string.error_no_more_friend_found),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this,
							getString(R.string.error_no_friend_found),
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (tag.equals("REQUEST_POST_FRIEND_REQUEST_CONFIRMATION")) {

			// Refetches all loaded search pages as one block, the same way as after sending a
			// request.
			mSearchFriendList.clear();
			if (searchpage != 0) {
				mFriendsControl.searchFriend(searchquery, 0,
						15 * (searchpage + 1));
			} else {
				mFriendsControl.searchFriend(searchquery, 0, 15);
			}

		} else if (tag.equals("REQUEST_GET_PENDING_REQUEST_LIST")) {

			final PendingRequestListResponse pendingResponse = (PendingRequestListResponse) obj;

			if (pendingResponse.getData() != null) {

				if (pendingResponse.getData().size() > 0) {
					ln_pending.setVisibility(View.VISIBLE);
					divider.setVisibility(View.VISIBLE);
					// Empties the list the current adapter holds, then points the field at the
					// reply's list, which is why a new adapter is built.
					mPendingRequestList.clear();
					mPendingRequestList = pendingResponse.getData();
					mPendingRequestListAdapter = new PendingRequestListAdapter(
							getBaseContext(), mPendingRequestList);
					mPendingRequestsListView
							.setAdapter(mPendingRequestListAdapter);
					mPendingRequestListAdapter.notifyDataSetChanged();
					Utils.setListViewHeightBasedOnChildren(mPendingRequestsListView);
				}
			} else {
				ln_pending.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
			}
		}

		// Runs after every tag, including tags not matched above.
		if (mBar.isShowing()) {
			mBar.dismiss();
		}
	}

	@Override
	public void onError(final Object obj, String tag) {
		if (mBar.isShowing()) {
			mBar.dismiss();
		}

		// Only a failed suggestion fetch hides its section; a failed pending fetch keeps whatever
		// was already shown.
		if (tag.equals("REQUEST_GET_ADD_FRIEND_LIST")) {
			ln_suggested.setVisibility(View.GONE);
		}
		if (tag.equals("REQUEST_GET_SEARCH_USER_PROFILE")) {
			// Load more raised searchpage before asking, so a failed page is undone and the next
			// load more asks for that page again. A failure on the first page leaves the index at
			// 0.
			if (searchpage > 0) searchpage--;
			mSearchFriendListView.onLoadMoreComplete();
		}

		// Reporting of every error, whatever its tag, is left to Utils.handleError.
		Utils.handleError(obj, this, tag);

	}

	@Override
	public Activity getActivity() {
		// Returns this activity as the one the control reports to.
		return this;
	}

	@Override
	protected void onResume() {

		// Reloads whichever view is showing when the activity returns. The search view fetches
		// every page loaded so far as one block, as after sending a request.
		if (mViewSwitcher.getCurrentView().getId() == R.id.ll_add_friends_search_friends) {
			// Both the list and the adapter are emptied before the whole block is requested again.
			mSearchFriendList.clear();
			mSearchFriendListAdapter.clear();

			if (searchpage != 0) {
				mFriendsControl.searchFriend(searchquery, 0,
						15 * (searchpage + 1));
			} else {
				mFriendsControl.searchFriend(searchquery, 0, 15);
			}
		} else if (mViewSwitcher.getCurrentView().getId() == R.id.ll_add_friends) {
			mFriendsControl.getAddFriendsList(0);
		}

		// The requests are issued before super.onResume and rely on views set up in onCreate.
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_add_friends_btn_invite_facebook: {
			Intent scanQRCode = new Intent(AddFriendsActivity.this,
					ScanQRCodeActivity.class);
			// The request code is matched in onActivityResult.
			startActivityForResult(scanQRCode, ScanQRCodeActivity.SCAN_QR_CODE);
		}
			break;
		case R.id.ib_add_friends_menu_back: {
			// The extra is compared to this literal ignoring case. On a match, the profile screen
			// is started before this one closes.
			if (("from profile").equalsIgnoreCase(originPlace)) {
				final Intent backProfile = new Intent(AddFriendsActivity.this,
						UserProfileActivity.class);
				startActivity(backProfile);
				finish();
			} else {
				this.finish();
			}
		}
			break;
		// Opens the search bar over the default layout with an empty box and the keyboard shown;
		// the invite row is hidden while searching.
		case R.id.ib_add_friends_search: {
			ln_default.setVisibility(View.GONE);
			ln_search.setVisibility(View.VISIBLE);
			inputSearch.requestFocus();
			inputSearch.setText("");
			inputSearch.setCursorVisible(true);
			imm.showSoftInput(inputSearch, InputMethodManager.SHOW_IMPLICIT);
			this.mBtnInviteLayout.setVisibility(View.GONE);
			
		}
			break;
		case R.id.ib_add_friends_search_back: {
			this.finish();
		}
			break;
		// Reverses the search bar setup: the default layout and invite row come back, the box is
		// emptied and the keyboard hidden.
		case R.id.ib_add_friends_search_close: {
			ln_default.setVisibility(View.VISIBLE);
			ln_search.setVisibility(View.GONE);
			inputSearch.setText("");
			inputSearch.setCursorVisible(false);
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			this.mBtnInviteLayout.setVisibility(View.VISIBLE);
		}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
		// A profile opens only on a successful scan started from this screen, using the USER_ID
		// extra of the returned intent.
		if (requestCode==ScanQRCodeActivity.SCAN_QR_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Utils.gotoProfile(getBaseContext(), data.getStringExtra("USER_ID"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Without a network, any editor action only shows a toast and returns false, so the
		// keyboard's default handling still runs.
		if (!Utils.isNetworkAvailable(this)) {
			Toast.makeText(this,
					getResources().getString(R.string.no_internet),
					Toast.LENGTH_LONG).show();
		} else {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {

				// A new search restarts at page 0 and empties the old results before the request
				// goes out.
				searchpage = 0;

				mSearchFriendList.clear();
				mSearchFriendListAdapter.notifyDataSetChanged();
				searchquery = v.getText().toString();
				// Only spaces are encoded, so "jo ann" becomes "jo%20ann"; the input filter
				// already keeps other punctuation out of the box.
				searchquery = searchquery.replaceAll(" ", "%20");

				// Get search friend from API
				this.mFriendsControl.searchFriend(searchquery, 0, 15);
				final InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				this.mBar.setMessage(getResources().getString(
						R.string.title_searching_friend));

				if (!mBar.isShowing()) {
					mBar.show();
				}
				mBar.setCancelable(false);
				mBar.setCanceledOnTouchOutside(false);
				// True marks the search action as handled; every other action falls through to
				// return false.
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {

		if (mViewSwitcher.getCurrentView().getId() == R.id.ll_add_friends_search_friends) {
			// A ViewSwitcher holds two views, so showNext from the results wraps back to the
			// default view. The search bar is then closed and the suggestions reloaded.
			mViewSwitcher.showNext();
			// Reuses the close button's branch to reset the search bar and hide the keyboard.
			onClick(btnClose);
			mFriendsControl.getAddFriendsList(0);
		} else if (("from profile").equalsIgnoreCase(originPlace)) {
			final Intent backProfile = new Intent(AddFriendsActivity.this,
					UserProfileActivity.class);
			startActivity(backProfile);
			finish();
		} else {
			super.onBackPressed();
		}

	}

	private void initListener() {
		this.mSearchLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Do the work to load more items at the end of list
				AddFriendsActivity.this.mBar.setMessage(getResources().getString(R.string.title_searching_friend));
				if (!mBar.isShowing()) {
					mBar.show();
				}
				mBar.setCancelable(false);
				mBar.setCanceledOnTouchOutside(false);

				// Incremented before the call, so the request asks for the next page; onError
				// undoes this if the request fails.
				searchpage++;

				// Get search friend from API
				AddFriendsActivity.this.mFriendsControl.searchFriend(
						searchquery, searchpage, 15);
			}
		};
	}

	/**
	 * Static, so callers need no instance of this activity; each call logs one BUTTON_ADD_FRIENDS
	 * event.
	 */
	public static void analyticsAddFriend(String userId,String trigger) {
		final Map<String, String> param = new HashMap<String, String>();
		param.put("TYPE", trigger);
		param.put("USER_ID", userId);
		Analytics.onClickAnalytic("BUTTON_ADD_FRIENDS", param);
	}

	/**
	 * Called for every search reply, including empty replies and load-more pages.
	 */
	private void analyticsSearchFriend(String searchParam) {
		final Map<String, String> param = new HashMap<String, String>();
		param.put("SEARCH_PARAM", searchParam);
		Analytics.onClickAnalytic("BUTTON_SEARCH_PARAM", param);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.startFlurry(this.getApplicationContext());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Analytics.stopAnalytics(this.getApplicationContext());
	}

}
