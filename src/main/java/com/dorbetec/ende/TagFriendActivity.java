/*
 * Lists the user's friends for selection, with a search bar that filters the list as the user
 * types, and stores the chosen friends when Done is pressed. onResume clears the list and asks
 * FriendListControl for friends; onCompleted appends the returned rows and dismisses the progress
 * dialog that onCreate shows. The selection lives in static fields of TagFriendListAdapter, so it
 * is shared beyond this activity; the back buttons clear the ids. On Done, the ids and names are
 * saved as List.toString text either in RunningSharedProvider, when the "tag" extra is true, or in
 * ChallengeSharedPreferencesProvider along with a count and RESULT_OK.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbetec.ende.adapter.TagFriendListAdapter;
import com.dorbetec.ende.control.FriendListControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.model.FriendListModel;
import com.dorbetec.ende.model.response.FriendsListResponse;
import com.dorbetec.ende.provider.ChallengeSharedPreferencesProvider;
import com.dorbetec.ende.provider.RunningSharedProvider;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TagFriendActivity extends Activity implements View.OnClickListener,
		IRespControlListener, TextView.OnEditorActionListener {

	private List<FriendListModel> mFriendList;
	private TagFriendListAdapter mAdapter;
	private FriendListControl mFriendsControl;
	private EditText inputSearch;
	private RelativeLayout rlbarSearch;
	private LinearLayout llNormalBar;
	private InputMethodManager imm;
	private ProgressDialog mBar;
	/**
	 * From the "tag" extra; when it is absent it is false and Done takes the challenge path.
	 */
	private boolean isTagOnly;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tag_friend);

		isTagOnly = getIntent().getBooleanExtra("tag", false);

		// Listview
		final ListView mFriendListView = (ListView) findViewById(R.id.lv_activity_tag_friend_list);
		mFriendList = new ArrayList<FriendListModel>();
		// The adapter is given this same list instance, so rows added in onCompleted appear after
		// notifyDataSetChanged.
		mAdapter = new TagFriendListAdapter(getBaseContext(), mFriendList);
		mFriendListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		mFriendsControl = new FriendListControl(this);

		// Button Done
		Button btnDone = (Button) findViewById(R.id.btn_activity_tag_friend_done);
		Typeface font = Typeface.createFromAsset(this.getAssets(),
				"Roboto-Bold.ttf");
		btnDone.setTypeface(font);
		btnDone.setOnClickListener(this);

		// Button back
		ImageButton btnBack = (ImageButton) findViewById(R.id.ib_tag_friends_menu_back);
		btnBack.setOnClickListener(this);

		ImageButton btnBackSearch = (ImageButton) findViewById(R.id.ib_tag_friends_search_back);
		btnBackSearch.setOnClickListener(this);

		// Button seach
		ImageButton btnSearch = (ImageButton) findViewById(R.id.ib_tag_friends_search);
		btnSearch.setOnClickListener(this);

		ImageButton btnClose = (ImageButton) findViewById(R.id.ib_tag_friends_search_close);
		btnClose.setOnClickListener(this);

		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		inputSearch = (EditText) findViewById(R.id.et_tag_friends_input_search);
		// Checks every character of the inserted text; if any is neither whitespace nor a letter
		// or digit the whole insert is dropped by returning "", while null keeps it. Pasting
		// "ann_1" inserts nothing, but "ann 1" is accepted.
		InputFilter filter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isWhitespace(source.charAt(i))
							&& !Character.isLetterOrDigit(source.charAt(i))) {
						return "";
					}
				}

				return null;
			}
		};
		
		inputSearch.setHintTextColor(Color.WHITE);
		
		inputSearch.setOnEditorActionListener(this);
		
		inputSearch.setFilters(new InputFilter[] { filter });

		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Re-filters the adapter with the full current text after every change, including the
			// clears done when the search bar opens or closes.
			@Override
			public void afterTextChanged(Editable s) {
				// implemented filter() for the List Adapter
				mAdapter.getFilter().filter(s.toString());
				mAdapter.notifyDataSetChanged();
			}
		});

		rlbarSearch = (RelativeLayout) findViewById(R.id.rl_tag_friends_search);
		llNormalBar = (LinearLayout) findViewById(R.id.ll_tag_friend);

		// Shown at once and made non-cancelable, so the user waits until onCompleted or onError
		// dismisses it; the request itself is sent from onResume, which runs after onCreate.
		mBar = new ProgressDialog(this);
		mBar.setMessage(getResources().getString(
				R.string.title_retrieving_friend));
		if (!mBar.isShowing()) {
			mBar.show();
		}
		mBar.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_tag_friend_done:
			// The static selection from the adapter; with nothing selected Done does nothing and
			// the activity stays open.
			final List<Long> savedTag = TagFriendListAdapter.selectedIds;
			if (savedTag.size() > 0) {
				if (isTagOnly) {
					// List.toString stores the ids as text, so ids 12 and 34 are saved as "[12,
					// 34]".
					RunningSharedProvider.getInstance().setTag(savedTag.toString());
					RunningSharedProvider.getInstance().setTagName(TagFriendListAdapter.selectedNames.toString());
				} else if (!isTagOnly) {
					// The challenge path also stores the count and sets RESULT_OK; the tag-only
					// path finishes without setResult, so its caller gets RESULT_CANCELED.
					ChallengeSharedPreferencesProvider
							.getInstance().setTag(savedTag.toString());
					ChallengeSharedPreferencesProvider
							.getInstance()
							.setCount(savedTag.size());
					ChallengeSharedPreferencesProvider
							.getInstance()
							.setTagName(TagFriendListAdapter.selectedNames.toString());
					setResult(RESULT_OK);
				}
				finish();
			}
			break;
		case R.id.ib_tag_friends_menu_back:
			// Dropping the shared ids before leaving means a back press does not keep the choices.
			TagFriendListAdapter.selectedIds.clear();
			finish();
			break;
		case R.id.ib_tag_friends_search:
			// Swaps the title bar for the search bar; clearing the text resets the filter to the
			// full list.
			llNormalBar.setVisibility(View.GONE);
			rlbarSearch.setVisibility(View.VISIBLE);
			inputSearch.requestFocus();
			inputSearch.setText("");
			inputSearch.setCursorVisible(true);
			imm.showSoftInput(inputSearch,
					InputMethodManager.SHOW_IMPLICIT);
			break;
		case R.id.ib_tag_friends_search_back:
			TagFriendListAdapter.selectedIds.clear();
			finish();
			break;
		case R.id.ib_tag_friends_search_close:
			// Restores the title bar; clearing the text re-runs the filter with an empty query.
			rlbarSearch.setVisibility(View.GONE);
			llNormalBar.setVisibility(View.VISIBLE);
			inputSearch.setText("");
			inputSearch.setCursorVisible(false);
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCompleted(Object obj, String tag) {
		// Only the friend-list response adds rows, but the dialog is dismissed for any completed
		// tag.
		if (tag.equals("REQUEST_GET_FRIEND_LIST")) {
			final FriendsListResponse response = (FriendsListResponse) obj;
			if (response.getData() != null) {
				mFriendList.addAll(response.getData());
				mAdapter.notifyDataSetChanged();
			}
		}
		
		if (mBar.isShowing()) {
			mBar.dismiss();
		}
		
	}

	
	@Override
	protected void onResume() {
		// Clearing before each fetch keeps a return to this screen from duplicating rows.
		mFriendList.clear();
		mAdapter.notifyDataSetChanged();
		mFriendsControl.getFriendsList(-1, 15);
		super.onResume();
	}
	
	@Override
	public void onError(Object obj, String tag) {
		if (mBar.isShowing()) {
			mBar.dismiss();
		}
		
		// Dismisses the dialog first, then leaves reporting the failure to Utils.handleError.
		Utils.handleError(obj, this, tag);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The search key only hides the keyboard, since filtering already happened while typing;
		// returning true consumes the action.
		if (actionId==EditorInfo.IME_ACTION_SEARCH){ 
    		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    		return true;
    	}
		return false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session is started here and stopped in onStop, so it spans the activity's
		// visible period.
		Analytics.startFlurry(getApplicationContext());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Analytics.stopAnalytics(getApplicationContext());
	}
}
