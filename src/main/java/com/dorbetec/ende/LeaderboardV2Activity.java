/*
 * Displays a leaderboard list for one workout type (walk, run or cycle) and a filter chosen from a
 * spinner, and keeps the user's own row pinned on screen. onCreate wires the views, shows a
 * progress dialog and builds a WorkoutHandle, which sends requests through LeaderboardV2Control;
 * results come back through onCompleted or onError, which fill the list and close the dialog.
 * Workout buttons and the spinner route through the handle, which stores the current workout and
 * filter and sends a new request on each change. Layout and scroll callbacks call
 * relayoutListViewWithHeaderOrFooter, which shows the user's row as a header or footer whenever it
 * is out of view. When the session id equals "101", only the "All" filter is enabled, filter
 * changes are ignored, list taps open no profile and the public leaderboard is requested instead.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorbetec.ende.adapter.LeaderboardListAdapter;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.LeaderboardV2Control;
import com.dorbetec.ende.model.Leaderboard;
import com.dorbetec.ende.model.response.LeaderboardResponse;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.ui.CustomSpinAdapter;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LeaderboardV2Activity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IRespControlListener {

    private static final String TAG = LeaderboardV2Activity.class.getSimpleName();

    /**
     * Built at field initialisation with this activity, which implements IRespControlListener and
     * exposes itself through getActivity.
     */
    private LeaderboardV2Control leaderboardControl = new LeaderboardV2Control(this);

    private UserSharedPreferencesProvider mPreference = UserSharedPreferencesProvider.getInstance();

    /**
     * Value sent to the server in place of the "All" spinner label, by both changefilter and
     * requestLeaderboard.
     */
    private static final String GLOBAL_TEXT = "Global";
    private static final String ALL_TEXT = "All";

    private ListView listView;
    private View listHeader;
    private View listFooter;
    private View listFooterContainer;
    /**
     * Full-height list params used whenever no footer is shown; showFooterLayout is built in
     * onCreate because it needs resources.
     */
    private LinearLayout.LayoutParams normalLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    private LinearLayout.LayoutParams showFooterLayout;

    private LeaderboardListAdapter mAdapter;
    /**
     * Stays null until the first successful response; relayoutListViewWithHeaderOrFooter checks
     * for null, and onItemClick indexes into it.
     */
    private LeaderboardResponse leaderboardResponse;
    private TextView tvFilterText;

    private WorkoutHandle mWorkoutHandle;
    /**
     * Maps the workout keys "WALK", "RUN" and "CYCLE" to their buttons; the same map is handed to
     * WorkoutHandle for selection highlighting.
     */
    private Map<String, View> mWorkoutView = new HashMap<String, View>();

    private String[] spinnerItemText;
    private ProgressDialog mBar;
    /**
     * Last key built by relayoutListViewWithHeaderOrFooter; an equal key means nothing changed and
     * the relayout is skipped.
     */
    private String mPinnedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboardv2);

        ImageButton headerMenu = (ImageButton) findViewById(R.id.ib_leaderboard_menu_back);
        headerMenu.setOnClickListener(this);

        Spinner spinner = (Spinner) findViewById(R.id.spinner_leaderboard_filter);
        // spinnerItemText is assigned inside the argument so that the isEnabled override below can
        // look up labels by position.
        final CustomSpinAdapter<CharSequence> adapter = new CustomSpinAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, spinnerItemText = getResources().getStringArray(R.array.leaderboard_filter)) {
            @Override
            public boolean isEnabled(int position) {
                // With session "101" only the entry whose label matches "All", ignoring case, can
                // be picked; every other row is disabled.
                if (mPreference.getSessionId().equals("101")) {
                    final String val = spinnerItemText[position];
                    return (ALL_TEXT.equalsIgnoreCase(val));
                } else {
                    return true;
                }
            }

            @Override
            public boolean areAllItemsEnabled() {
                // Kept consistent with isEnabled: all rows are enabled only when the session is
                // not "101".
                return !mPreference.getSessionId().equals("101");
            }
        };
        spinner.setAdapter(adapter);

        tvFilterText = (TextView) findViewById(R.id.ct_activity_leaderboard_filter_tv);
        AdapterView.OnItemSelectedListener mFilterSelectedListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                final TextView textView = (TextView) selectedItemView.findViewById(android.R.id.text1);
                // For session "101" a selection changes neither the label nor the request, so the
                // public leaderboard stays as loaded; mWorkoutHandle is assigned later in
                // onCreate, so this relies on the callback running after onCreate returns.
                if (!mPreference.getSessionId().equals("101"))
                {
                    tvFilterText.setText(textView.getText());
                    // changefilter turns an exact "All" into GLOBAL_TEXT before the request is
                    // sent.
                    mWorkoutHandle.changefilter(textView.getText().toString());
                }
            }

            public void onNothingSelected(AdapterView<?> parentView) {
                tvFilterText.setText(ALL_TEXT);
            }
        };
        spinner.setOnItemSelectedListener(mFilterSelectedListener);

        listView = (ListView) findViewById(R.id.lv_activity_leaderboard);
        listView.setOnItemClickListener(this);

        listHeader = findViewById(R.id.row_activity_leaderboard_top);
        listHeader.setOnClickListener(this);

        listFooter = findViewById(R.id.row_leaderboard_bottom);
        listFooter.setOnClickListener(this);

        listFooterContainer = findViewById(R.id.activity_leaderboard_footer);

        mAdapter = new LeaderboardListAdapter(getApplicationContext());

        // Runs after every layout pass, including the one that follows setAdapter in onCompleted
        // and those caused by setLayoutParams in the relayout; the mPinnedState check stops that
        // from looping.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                relayoutListViewWithHeaderOrFooter();
            }
        });
        // Scrolling changes the first and last visible positions, so the pinned row has to be
        // re-evaluated.
        listView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                relayoutListViewWithHeaderOrFooter();
            }
        });

        // Shorter list height used while the footer row is visible, leaving room below the list
        // for the pinned footer.
        showFooterLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, getResources().getDimensionPixelOffset(R.dimen.leaderboard_lv_height));

        RelativeLayout rlBtnWalking = (RelativeLayout) findViewById(R.id.rl_activity_leaderboard_btn_walking);
        rlBtnWalking.setOnClickListener(this);

        RelativeLayout rlBtnRunning = (RelativeLayout) findViewById(R.id.rl_activity_leaderboard_btn_running);
        rlBtnRunning.setOnClickListener(this);

        RelativeLayout rlBtnCycling = (RelativeLayout) findViewById(R.id.rl_activity_leaderboard_btn_cycling);
        rlBtnCycling.setOnClickListener(this);

        // These keys must match the strings passed to changeWorkout and to the WorkoutHandle
        // constructor, or no button gets selected.
        mWorkoutView.put("WALK", rlBtnWalking);
        mWorkoutView.put("RUN", rlBtnRunning);
        mWorkoutView.put("CYCLE", rlBtnCycling);

        mBar = new ProgressDialog(this);

        // Shown once before the first request and not cancellable; onCompleted or onError dismiss
        // it. Later workout or filter changes do not show it again.
        showProgressBar(getResources().getString(R.string.title_get_data));

        // Starts on "WALK" with the "All" filter; the constructor highlights the walk button and
        // refresh sends the first request.
        mWorkoutHandle = new WorkoutHandle("WALK", ALL_TEXT, mPreference, leaderboardControl, mWorkoutView);
        mWorkoutHandle.refresh();
    }

    @Override
    public void onDestroy() {
        // Dismissing before destruction avoids a dialog window outliving its activity.
        closeProgressBar();
        super.onDestroy();
    }

    /**
     * The message is updated even if the dialog is already showing, so a second call only changes
     * its text.
     */
    private void showProgressBar(String msg) {
        mBar.setMessage(msg);
        if (!mBar.isShowing())
            mBar.show();
        mBar.setCancelable(false);
    }

    private void closeProgressBar() {
        if (mBar.isShowing()) {
            mBar.dismiss();
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.rl_activity_leaderboard_btn_walking:
                mWorkoutHandle.changeWorkout("WALK");
                break;

            case R.id.rl_activity_leaderboard_btn_running:
                mWorkoutHandle.changeWorkout("RUN");
                break;

            case R.id.rl_activity_leaderboard_btn_cycling:
                mWorkoutHandle.changeWorkout("CYCLE");
                break;

            case R.id.row_activity_leaderboard_top:
            case R.id.row_leaderboard_bottom:
                // Header and footer both show the user's own row, so a tap opens the user's own
                // profile; nothing happens when no user id is stored.
                if (mPreference.getUserId() != null) {
                    Utils.gotoProfile(this, mPreference.getUserId());
                }
                break;
            case R.id.ib_leaderboard_menu_back:
                // Falls through into default, which only breaks.
                finish();
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes the response list directly; this works because onCompleted fills
        // the adapter from that same list in the same order.
        Leaderboard model = leaderboardResponse.getLeaderboardList().get(position);
        if (!mPreference.getSessionId().equals("101"))
            Utils.gotoProfile(getBaseContext(), String.valueOf(model.getUserId()));
    }

    @Override
    public void onCompleted(Object obj, String requestCmd) {

        // Only these two commands replace the rows; any other command still closes the dialog.
        // Each response clears the adapter and sets it again, so the whole list is replaced.
        if ("REQUEST_GET_LEADERBOARDV2".equals(requestCmd) || "REQUEST_GET_PUBLIC_LEADERBOARD".equals(requestCmd)) {
            leaderboardResponse = (LeaderboardResponse) obj;
            mAdapter.clear();
            mAdapter.addAll(leaderboardResponse.getLeaderboardList());
            listView.setAdapter(mAdapter);
        }
        closeProgressBar();
    }

    // return -1 if not found
    private int findUserPosition(long userId, List<Leaderboard> list) {
        int i = 0;
        for (Leaderboard record : list) {
            if (userId == record.getUserId()) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public void onError(Object errorCode, String requestCmd) {
        // The list keeps whatever rows it already had; only the dialog is closed.
        closeProgressBar();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Keeps the user's own row on screen. If it has scrolled above the visible range it is pinned
     * as a header. If it is below, it is pinned as a footer and the list is shortened. If it is
     * visible, both are hidden. If no response holds the user, both are hidden as well.
     */
    private void relayoutListViewWithHeaderOrFooter() {

        int position = -1;
        Leaderboard currentLeaderboard = null;
        if (mPreference.getUserId() != null && leaderboardResponse != null) {
            // The stored user id must parse as a decimal long for this lookup.
            position = findUserPosition(Long.parseLong(mPreference.getUserId()), leaderboardResponse.getLeaderboardList());
            if (position > -1) {
                currentLeaderboard = leaderboardResponse.getLeaderboardList().get(position);
            }
        }

        final int firstVisible = listView.getFirstVisiblePosition();
        final int lastVisible = listView.getLastVisiblePosition();

        // What follows requests a layout, which calls this again: it runs only when the user's row
        // or the visible range changed.
        final String pinnedState = currentLeaderboard + " " + firstVisible + " " + lastVisible;
        if (pinnedState.equals(mPinnedState)) {
            return;
        }
        mPinnedState = pinnedState;

        if (currentLeaderboard != null && position > -1) {

            // The user's row is above the screen: for example, position 2 with visible range 5 to
            // 14 shows it as the header, and the list keeps full height.
            if (position < firstVisible) { //div header top is visible
                listHeader.setVisibility(View.VISIBLE);
                listFooter.setVisibility(View.GONE);
                listFooterContainer.setVisibility(View.GONE);
                setupRowView(listHeader, currentLeaderboard);
                listView.setLayoutParams(normalLayout);

            } else if (position >= firstVisible && position <= lastVisible) { //header/footer off
                listHeader.setVisibility(View.GONE);
                listFooter.setVisibility(View.GONE);
                listFooterContainer.setVisibility(View.GONE);
                listView.setLayoutParams(normalLayout);
            } else { // div footer top is visible
                listHeader.setVisibility(View.GONE);
                listFooter.setVisibility(View.VISIBLE);
                listFooterContainer.setVisibility(View.VISIBLE);

                setupRowView(listFooter, currentLeaderboard);
                listView.setLayoutParams(showFooterLayout);
            }
        } else {
            // Covers no stored user id, no response yet, or a response that does not contain the
            // user.
            listHeader.setVisibility(View.GONE);
            listFooter.setVisibility(View.GONE);
            listFooterContainer.setVisibility(View.GONE);
            listView.setLayoutParams(normalLayout);
        }

    }

    /**
     * Fills a pinned header or footer row with the user's highlighted background, rank, score, the
     * "you" label and profile picture.
     */
    private void setupRowView(View v, Leaderboard model) {

        String nameText = getString(R.string.label_you_capital);

        LinearLayout row_list_leaderboard_ll = (LinearLayout) v.findViewById(R.id.ll_row_list_leaderboard_with_bg);
        TextView row_list_leaderboard_tv_rank_text = (TextView) v.findViewById(R.id.row_list_leaderboard_tv_rank_text);
        ImageView row_list_leaderboard_iv_leaderboard_rank = (ImageView) v.findViewById(R.id.row_list_leaderboard_iv_leaderboard_rank);
        final ImageView row_list_leaderboard_iv_user_profile = (ImageView) v.findViewById(R.id.row_list_leaderboard_iv_user_profile);
        TextView row_list_leaderboard_tv_name = (TextView) v.findViewById(R.id.row_list_leaderboard_tv_name);
        TextView row_list_leaderboard_tv_hour = (TextView) v.findViewById(R.id.row_list_leaderboard_tv_hour);
        ImageView row_list_leaderboard_iv_distance = (ImageView) v.findViewById(R.id.iv_row_list_leaderboard_distance);
        ImageView row_list_leaderboard_iv_hour = (ImageView) v.findViewById(R.id.iv_row_list_leaderboard_hour);
        TextView row_list_leaderboard_tv_unit_distance = (TextView) v.findViewById(R.id.row_list_leaderboard_tv_unit_distance);

        row_list_leaderboard_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_challenger_red_on));
        row_list_leaderboard_iv_leaderboard_rank.setVisibility(View.VISIBLE);
        row_list_leaderboard_tv_rank_text.setVisibility(View.GONE);

        // Rank 0 shows "-", ranks 1 to 3 show medal icons, and any other value, negatives
        // included, is shown as plain text. The defaults set above are overridden per case.
        switch (model.getRank()) {
            case 0:
                row_list_leaderboard_iv_leaderboard_rank.setVisibility(View.GONE);
                row_list_leaderboard_tv_rank_text.setVisibility(View.VISIBLE);
                row_list_leaderboard_tv_rank_text.setText("-");
                break;
            case 1:
                row_list_leaderboard_iv_leaderboard_rank.setImageResource(R.drawable.rank_1_listdetail_ic);
                break;
            case 2:
                row_list_leaderboard_iv_leaderboard_rank.setImageResource(R.drawable.rank_2_listdetail_ic);
                break;
            case 3:
                row_list_leaderboard_iv_leaderboard_rank.setImageResource(R.drawable.rank_3_listdetail_ic);
                break;
            default:
                row_list_leaderboard_iv_leaderboard_rank.setVisibility(View.GONE);
                row_list_leaderboard_tv_rank_text.setVisibility(View.VISIBLE);
                row_list_leaderboard_tv_rank_text.setText(String.valueOf(model.getRank()));
                break;
        }

        // A "DISTANCE" goal or a missing goal type shows the distance with its unit; any other
        // goal type shows the duration formatted by Utils.getDuration with the hour icon.
        if (model.getGoalType() != null) {
            if (model.getGoalType().equals("DISTANCE")) {
                row_list_leaderboard_iv_distance.setVisibility(View.GONE);
                row_list_leaderboard_iv_hour.setVisibility(View.GONE);
                row_list_leaderboard_tv_hour.setText(String.valueOf(model.getDistance()));
                row_list_leaderboard_tv_unit_distance.setVisibility(View.VISIBLE);

            } else {
                row_list_leaderboard_iv_distance.setVisibility(View.GONE);
                row_list_leaderboard_iv_hour.setVisibility(View.VISIBLE);
                row_list_leaderboard_tv_hour.setText(String.valueOf(Utils.getDuration(model.getDuration())));
                row_list_leaderboard_tv_unit_distance.setVisibility(View.GONE);
            }
        } else {
            row_list_leaderboard_iv_distance.setVisibility(View.GONE);
            row_list_leaderboard_iv_hour.setVisibility(View.GONE);
            row_list_leaderboard_tv_hour.setText(String.valueOf(model.getDistance()));
            row_list_leaderboard_tv_unit_distance.setVisibility(View.VISIBLE);
        }

        row_list_leaderboard_tv_name.setText(nameText);

        // With no URL, the image view keeps whatever it showed before. The picture is fetched
        // through the shared Volley ImageLoader.
        if (model.getPicUrl() != null) {

            ApplicationController
                    .getInstance()
                    .getImageLoader()
                    .get(model.getPicUrl(), new ImageLoader.ImageListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            // A failed load falls back to the default profile image.
                            row_list_leaderboard_iv_user_profile.setImageResource(R.drawable.profile_default);
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer container, boolean arg1) {
                            // Volley can call onResponse right away with a null bitmap when the
                            // image is not cached, so only a real bitmap replaces the image.
                            if (container.getBitmap() != null) {
                                Drawable d = getResources().getDrawable(R.drawable.profile_default);
                                // The bitmap is resized to the default profile drawable's
                                // intrinsic size and then masked round, so it matches the
                                // placeholder's dimensions.
                                row_list_leaderboard_iv_user_profile.setImageBitmap(ImageMasker.getRoundedBitmap(ImageMasker.getResizedBitmap(container.getBitmap(), d.getIntrinsicHeight(), d.getIntrinsicWidth())));
                            }
                        }
                    });
        }
    }

    ///////////////////////////////////////////////////////////////// work out state /////////////////////////////////////////////////////////
    private abstract class AbstractWorkoutHandle {

        /**
         * Matched case-sensitively here, while requestLeaderboard compares ALL_TEXT ignoring case.
         */
        private final static String ALL_FILTER = "All";

        public void changeWorkout(final String workout) {
            onWorkoutChanged(workout);
        }

        public void changefilter(final String filter) {
            if (filter != null && !ALL_FILTER.equals(filter)) {
                onFilterChanged(filter);
            } else {
                onFilterChanged(GLOBAL_TEXT);
            }
        }

        protected abstract void onFilterChanged(final String filter);

        protected abstract void onWorkoutChanged(final String workout);
    }

    /**
     * Holds the current workout and filter, and resends the leaderboard request whenever either
     * changes; results come back through the activity's onCompleted.
     */
    private class WorkoutHandle extends AbstractWorkoutHandle {

        private String mWorkout;
        private String mFilter;
        private UserSharedPreferencesProvider mPreference;
        private Map<String, View> mMappingView;

        public WorkoutHandle(final String workout, final String filter, UserSharedPreferencesProvider preference, LeaderboardV2Control control, final Map<String, View> mappingView) {
            super();
            mWorkout = workout;
            mFilter = filter;
            mPreference = preference;
            mMappingView = mappingView;
            // Highlights the button of the starting workout before any request is sent.
            selectView(mMappingView, mWorkout);
        }

        /**
         * Session "101" always gets the public leaderboard, whatever the workout or filter.
         * Otherwise "All" in any case becomes GLOBAL_TEXT; for example, session "55" with ("RUN",
         * "all") calls getLeaderboard("RUN", "Global").
         */
        private void requestLeaderboard(final String userId, final String workout, final String filter) {
            if ("101".equals(userId)) {
                leaderboardControl.getPublicLeaderboard();
            } else {
                if (filter.equalsIgnoreCase(ALL_TEXT)) {
                    leaderboardControl.getLeaderboard(workout, GLOBAL_TEXT);
                } else {
                    leaderboardControl.getLeaderboard(workout, filter);
                }
            }
        }

        /**
         * Walks the keys of the given map but looks the views up in the activity's mWorkoutView;
         * the constructor passes that same map. Exactly one button ends up selected when the
         * workout is a key, and none otherwise.
         */
        private void selectView(Map<String, View> mMappingView2, String workout) {
            final Iterator<String> iterator = mMappingView2.keySet().iterator();

            while (iterator.hasNext()) {
                final String k = iterator.next();
                if (k.equals(workout)) {
                    mWorkoutView.get(k).setSelected(true);
                } else {
                    mWorkoutView.get(k).setSelected(false);
                }
            }
        }

        /**
         * Resends the request with the stored workout and filter, reading the session id fresh
         * each time.
         */
        public void refresh() {
            requestLeaderboard(mPreference.getSessionId(), mWorkout, mFilter);
        }

        @Override
        protected void onWorkoutChanged(String workout) {
            // The button highlight changes at once, while the list updates later when onCompleted
            // receives the response.
            mWorkout = workout;
            requestLeaderboard(mPreference.getSessionId(), mWorkout, mFilter);
            selectView(mMappingView, mWorkout);
        }

        @Override
        protected void onFilterChanged(String filter) {
            // Receives the label already normalised by changefilter, so "All" is stored as
            // GLOBAL_TEXT.
            mFilter = filter;
            requestLeaderboard(mPreference.getSessionId(), mWorkout, mFilter);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session starts here and stops in onStop, matching the activity's visible
        // lifetime.
        Analytics.startFlurry(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.stopAnalytics(getApplicationContext());
    }
}
