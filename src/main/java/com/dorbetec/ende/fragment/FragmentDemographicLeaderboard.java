/*
 * Shows one event's leaderboard in a list. The event is read from the host activity's intent
 * extras under the key "EVENT", its leaderboard is requested through LeaderboardControl, and the
 * reply is put into a DemographicLeaderboardListAdapter. If there are no extras or no event, no
 * request is made and the list stays empty.
 */
package com.dorbetec.ende.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorbetec.ende.R;
import com.dorbetec.ende.adapter.DemographicLeaderboardListAdapter;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.LeaderboardControl;
import com.dorbetec.ende.model.EventTimeline;
import com.dorbetec.ende.model.Leaderboard;
import com.dorbetec.ende.model.response.LeaderboardResponse;
import com.dorbetec.ende.utils.Utils;

import java.util.List;

public class FragmentDemographicLeaderboard extends Fragment implements View.OnClickListener,IRespControlListener {

    private ListView listView;
    private DemographicLeaderboardListAdapter adapter;
    private Activity mActivity;
    /**
     * Created with this fragment as listener, so the request made in onCreateView reports back to
     * onCompleted or onError.
     */
    private LeaderboardControl leaderboardControl = new LeaderboardControl(this);
    private EventTimeline eventTimeline;

    private static final String TAG = FragmentDemographicLeaderboard.class.toString();
    public FragmentDemographicLeaderboard() {
    }

    @Override
    public void onAttach(Activity activity) {
        mActivity =activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_demografic_leaderboard, container, false);

        // Takes its input from the activity's intent rather than from the fragment's own
        // arguments.
        Bundle bundle = mActivity.getIntent().getExtras();

        if (bundle!=null){
            eventTimeline =(EventTimeline)bundle.getSerializable("EVENT");
        }
        listView = (ListView)v.findViewById(R.id.lv_demographic_leaderboard);

        if (eventTimeline!=null){
            leaderboardControl.getEventLeaderboard(eventTimeline.getEventId());
        }
        return v;
    }

    @Override
    public void onCompleted(Object obj, String tag) {
        // The tag is not checked, so any reply to this listener is cast to LeaderboardResponse.
        LeaderboardResponse leaderboardResponse=  (LeaderboardResponse)obj;
        List<Leaderboard> leaderboardList =leaderboardResponse.getLeaderboardList();
        // An empty reply leaves any adapter already on the list in place.
        if (leaderboardList.size() > 0) {
            adapter = new DemographicLeaderboardListAdapter(mActivity);
            adapter.addAll(leaderboardList);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onError(Object obj, String tag) {
        // Errors go straight to Utils.handleError. No retry happens and the list is left
        // unchanged.
        Utils.handleError(obj, mActivity, tag);
    }

    @Override
    public void onClick(View v) {
        // Only the demographic icon id is handled, and only by logging.
        switch (v.getId()){
            case R.id.iv_event_leaderboard_demographic:
                Log.i(TAG, "iv_event_leaderboard_demographic");
                break;
        }
    }
}
