/*
 * Shows the global leaderboard. On view creation it opens a non-cancelable progress dialog and
 * asks LeaderboardControl for the top ten. When the global-leaderboard reply arrives, the current
 * user's entry is moved out of the list into a child FragmentMyRank pinned above it if their rank
 * is above ten or zero. The rest fills the list. The reply is kept in a field so row taps index
 * into the same list the adapter shows. A tap opens the user's own profile screen or another
 * user's profile.
 */
package com.dorbetec.ende.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorbetec.ende.R;
import com.dorbetec.ende.UserProfileActivity;
import com.dorbetec.ende.adapter.LeaderboardListAdapter;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.LeaderboardControl;
import com.dorbetec.ende.model.Leaderboard;
import com.dorbetec.ende.model.response.LeaderboardResponse;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.Utils;

public class FragmentAllLeaderboard extends Fragment implements IRespControlListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private LeaderboardListAdapter adapter;
    private Activity mActivity;
    /**
     * Built at field initialisation with this fragment as listener, so replies arrive in
     * onCompleted and onError.
     */
    private LeaderboardControl leaderboardControl = new LeaderboardControl(this);
    private ProgressDialog mBar;
    private UserSharedPreferencesProvider mPreference;
    private LeaderboardResponse leaderboardResponse;
    private ImageView iv_divider_top, iv_divider_bottom;

    private static final String TAG = FragmentAllLeaderboard.class.toString();

    public FragmentAllLeaderboard() {
        // Kept for onItemClick, which parses the stored user id from it.
        mPreference = UserSharedPreferencesProvider.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        // Saved for the dialog, the adapter and the intents, which all need the host activity.
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_all_friends_leaderboard, container, false);

        listView = (ListView) v.findViewById(R.id.lv_leaderboard_all_friends_fragment);
        listView.setOnItemClickListener(this);

        iv_divider_top = (ImageView) v.findViewById(R.id.iv_leaderboard_all_friends_fragment_divider_top);
        iv_divider_bottom = (ImageView) v.findViewById(R.id.iv_leaderboard_all_friends_fragment_divider_bottom);

        // A new dialog is made on each onCreateView. It stays up until a reply, an error or
        // onDestroy dismisses it.
        mBar = new ProgressDialog(mActivity);
        mBar.setMessage(getResources().getString(R.string.title_get_data));
        if (!mBar.isShowing()) {
            mBar.show();
        }
        mBar.setCancelable(false);

        // Ten also matches the rank cut-off used when pinning the user's own entry.
        int limit = 10;
        leaderboardControl.getGlobalLeaderboard(limit);
        return v;
    }

    @Override
    public void onCompleted(Object obj, String tag) {
        // Any other tag, or a reply that comes after the fragment was removed, skips list
        // building but still dismisses the dialog below.
        if (tag.equals("REQUEST_GET_GLOBAL_LEADERBOARD_USING_COUNT") && isAdded()) {
            // Stored so that onItemClick can map a tapped position back to an entry.
            leaderboardResponse = (LeaderboardResponse) obj;

            String uid = UserSharedPreferencesProvider.getInstance().getUserId();

            // Pin the current user's entry on top when it falls outside the top ten
            for(int i=0; i < leaderboardResponse.getLeaderboardList().size(); i++) {
                Leaderboard leaderboard = leaderboardResponse.getLeaderboardList().get(i);
                // The stored id is a string and the entry id is numeric, so the entry id is turned
                // into a string to compare them.
                if (uid != null && uid.equals(String.valueOf(leaderboard.getUserId()))) {
                    // Rank 0 is treated the same as a rank past ten. For example, rank 27 or 0 is
                    // pinned, while rank 3 stays in the list.
                    if (leaderboard.getRank() > 10 || leaderboard.getRank() == 0) {
                        FragmentManager fragmentManager = getChildFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("EVENT_TAG_LEADERBOARD", leaderboard);

                        FragmentMyRank fragmentMyRank = new FragmentMyRank();
                        fragmentMyRank.setArguments(bundle);
                        fragmentMyRank.setLeaderboard(leaderboard);
                        // Replaces whatever already sits in the top container, so a repeat reply
                        // does not stack two rank views.
                        fragmentTransaction.replace(R.id.ll_leaderboard_all_friends_fragment_top, fragmentMyRank);

                        // Allowing state loss keeps the commit from throwing when the reply lands
                        // after the activity saved its state.
                        fragmentTransaction.commitAllowingStateLoss();

                        // The top divider appears only while a pinned rank is shown.
                        iv_divider_top.setVisibility(View.VISIBLE);
                        iv_divider_bottom.setVisibility(View.GONE);
                        // Removing at i is only done right before break, so the loop index never
                        // runs past the shrunk list. Only the first matching entry is moved.
                        leaderboardResponse.getLeaderboardList().remove(i);
                        break;
                    }
                }
            }

            adapter = new LeaderboardListAdapter(mActivity.getApplicationContext());
            adapter.addAll(leaderboardResponse.getLeaderboardList());
            listView.setAdapter(adapter);

        }
        if (mBar.isShowing()) {
            mBar.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        if (mBar.isShowing()) {
            mBar.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onError(Object obj, String tag) {
        if (mBar.isShowing())
            mBar.dismiss();
        Utils.handleError(obj, mActivity, tag);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
        // Positions follow the list after the pinned entry was removed, so the pinned user cannot
        // be tapped here.
        Leaderboard leaderboard = leaderboardResponse.getLeaderboardList().get(position);
        // Taps do nothing when the stored session id is "101".
        if(!UserSharedPreferencesProvider.getInstance().getSessionId().equals("101")){
            // Parses the stored id as a long. A match opens UserProfileActivity, and any other id
            // goes to Utils.gotoProfile.
            if(leaderboard.getUserId() == Long.parseLong(mPreference.getUserId())){
                Intent mIntent =  new Intent(mActivity, UserProfileActivity.class);
                startActivity(mIntent);
            }else{
                Utils.gotoProfile(mActivity.getBaseContext(), String.valueOf(leaderboard.getUserId()));
            }
        }
    }
}
