/*
 * Shows the friends leaderboard using support-library fragments. The list adapter is attached
 * empty, and the request is sent when the view is created. On reply it finds the current user's
 * entry by comparing ids as strings and shows that entry in a child FragmentMyRank at the bottom,
 * swapping which divider is visible. A rank of 0 keeps the user's entry out of the list. The rest
 * go into the adapter. Tapping a row opens the user's own profile or another user's profile.
 */
package com.dorbetec.ende.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorbetec.ende.OtherProfileActivity;
import com.dorbetec.ende.R;
import com.dorbetec.ende.UserProfileActivity;
import com.dorbetec.ende.adapter.LeaderboardListAdapter;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.LeaderboardControl;
import com.dorbetec.ende.model.Leaderboard;
import com.dorbetec.ende.model.response.LeaderboardResponse;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;

public class FragmentFriendsLeaderboard extends Fragment implements
		IRespControlListener, AdapterView.OnItemClickListener {
	private static final String TAG = "FragmentFriendsLeaderboard";
	/**
	 * Replies to the friend leaderboard request come back to this fragment through its listener
	 * methods.
	 */
	private LeaderboardControl leaderboardControl = new LeaderboardControl(this);
	private LeaderboardListAdapter adapter;
	private LeaderboardResponse leaderboardResponse;
	/**
	 * When the user's own rank is shown at the bottom, the bottom divider is shown and the top one
	 * hidden.
	 */
	private ImageView iv_divider_top, iv_divider_bottom;
	private Activity mActivity;
	private UserSharedPreferencesProvider mPreference = UserSharedPreferencesProvider
			.getInstance();

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_all_friends_leaderboard,
				container, false);
		ListView listView = (ListView) v
				.findViewById(R.id.lv_leaderboard_all_friends_fragment);
		listView.setOnItemClickListener(this);

		iv_divider_top = (ImageView) v
				.findViewById(R.id.iv_leaderboard_all_friends_fragment_divider_top);
		iv_divider_bottom = (ImageView) v
				.findViewById(R.id.iv_leaderboard_all_friends_fragment_divider_bottom);

		// The adapter starts empty and is attached before the request, so the reply only has to
		// add items.
		adapter = new LeaderboardListAdapter(mActivity);
		listView.setAdapter(adapter);
		leaderboardControl.getFriendLeaderboard();

		return v;
	}

	@Override
	public void onCompleted(Object obj, String tag) {
		// A reply that comes after the fragment was removed is dropped.
		if (tag.equals("REQUEST_GET_FRIEND_LEADERBOARD") && isAdded()) {
			leaderboardResponse = (LeaderboardResponse) obj;
			// The stored id is a string and the entry id a number, so both are compared as text;
			// for example "42" matches the entry id 42.
			String uid = UserSharedPreferencesProvider.getInstance().getUserId();
			for (int i = 0; i < leaderboardResponse.getLeaderboardList().size(); i++) {
				Leaderboard leaderboard = leaderboardResponse
						.getLeaderboardList().get(i);
				if (uid.equals(String.valueOf(leaderboard.getUserId()))) {
					Log.i(TAG, "Rank : " + leaderboard.getRank());
					Bundle bundle = new Bundle();
					// The entry is given to FragmentMyRank both as an argument under
					// "EVENT_TAG_LEADERBOARD" and through setLeaderboard.
					bundle.putSerializable("EVENT_TAG_LEADERBOARD", leaderboard);
					FragmentMyRank fragmentMyRank = new FragmentMyRank();
					fragmentMyRank.setArguments(bundle);
					fragmentMyRank.setLeaderboard(leaderboard);

					FragmentManager fragmentManager = getChildFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction
							.replace(
									R.id.ll_leaderboard_all_friends_fragment_bottom,
									fragmentMyRank);

					// commitAllowingStateLoss runs even after the state is saved, where commit
					// would throw; the replacement can then be lost when the state is restored.
					fragmentTransaction.commitAllowingStateLoss();
					// A rank of 0 takes the user's entry out of the list, while FragmentMyRank
					// still shows it.
					if (leaderboard.getRank() == 0)
						leaderboardResponse.getLeaderboardList().remove(i);

					iv_divider_bottom.setVisibility(View.VISIBLE);
					iv_divider_top.setVisibility(View.GONE);
				}
			}
			// onItemClick indexes leaderboardResponse's list by position, which matches the
			// adapter because the removal above happens before addAll.
			adapter.addAll(leaderboardResponse.getLeaderboardList());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Errors are ignored, so the list stays empty and no rank fragment appears.
	 */
	@Override
	public void onError(Object obj, String tag) {

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long arg3) {
		Leaderboard leaderboard = leaderboardResponse
				.getLeaderboardList().get(position);
		// The stored user id is parsed as a long; a match opens UserProfileActivity, and any other
		// entry opens OtherProfileActivity with its id under "USER_ID".
		if (leaderboard.getUserId() == Long.parseLong(mPreference.getUserId())) {
			Intent mIntent = new Intent(mActivity, UserProfileActivity.class);
			startActivity(mIntent);
		} else {
			Intent eventIntent = new Intent(mActivity, OtherProfileActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putLong("USER_ID", leaderboard.getUserId());
			eventIntent.putExtras(mBundle);
			startActivity(eventIntent);
		}
	}

}
