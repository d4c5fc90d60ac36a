/*
 * Shows the user's own workout history as a paged list, lets the user delete their own entries,
 * and opens a summary screen for a tapped entry. UserControl and EventControl send the requests
 * and report back through onCompleted and onError, which branch on the request tag. The list moves
 * forward one page at a time through searchPage as the list view asks for more, and a delete
 * resets it to page zero and fetches again. A tap copies the entry into the static
 * FinishRunContent fields and requests its KML track. The reply stores the points in TrackData and
 * starts SummaryActivity. One ProgressDialog, mBar, is built in onCreateView and is shown and
 * dismissed across all these steps.
 */
package com.dorbetec.ende.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.costum.android.widget.LoadMoreListView;
import com.google.android.gms.maps.model.LatLng;
import com.dorbetec.ende.HomeActivity;
import com.dorbetec.ende.R;
import com.dorbetec.ende.SummaryActivity;
import com.dorbetec.ende.adapter.HistoryListAdapter;
import com.dorbetec.ende.control.EventControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.KmlParseControl;
import com.dorbetec.ende.control.UserControl;
import com.dorbetec.ende.model.Badges;
import com.dorbetec.ende.model.FinishRunContent;
import com.dorbetec.ende.model.SelfHistory;
import com.dorbetec.ende.model.TrackData;
import com.dorbetec.ende.model.kml.Placemark;
import com.dorbetec.ende.model.response.SelfHistoryResponse;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.Utils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FragmentHistory extends Fragment implements IRespControlListener, LoadMoreListView.OnLoadMoreListener {

    private LoadMoreListView lv_user_history;
    private TextView tv_unit_history;
    /**
     * Rows fetched so far across pages. The click and long-click handlers look rows up here by
     * list position, so this list must line up with what the adapter shows.
     */
    private List<SelfHistory> mList;
    private Activity mActivity;
    private ProgressDialog mBar;
    private HistoryListAdapter adapter;

    private UserControl userControl = new UserControl(this);
    private EventControl eventControl = new EventControl(this);
    /**
     * Set on each long-press and read later, when the delete is confirmed in the dialog.
     */
    private String activityId;

    /**
     * Zero-based page index of the last history request. onLoadMore raises it, a failed history
     * request lowers it again, and a successful delete sets it back to 0.
     */
    private int searchPage = 0;

    /**
     * Image URLs of the tapped entry's badges, or null when it has none. The click handler fills
     * it, and both the KML success and error paths pass it to SummaryActivity as the badges_url
     * extra.
     */
    private String[] mBadgesUrl;

    public static final String FROM_HISTORY = "history";

    public FragmentHistory() {
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept so the listeners and reply callbacks can reach the host activity for toasts,
        // dialogs and starting SummaryActivity.
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container,
                false);


        // A new empty list is made each time the view is created; searchPage is not reset here.
        mList = new ArrayList<SelfHistory>();

        tv_unit_history = (TextView) view.findViewById(R.id.tv_history_unit);
        lv_user_history = (LoadMoreListView) view.findViewById(R.id.lv_user_history);
        adapter = new HistoryListAdapter(mActivity.getApplicationContext(),
                mList);
        adapter.notifyDataSetChanged();
        lv_user_history.setAdapter(adapter);
        lv_user_history.setOnItemLongClickListener(onItemLongClickListener);
        lv_user_history.setOnItemClickListener(onItemClickListener);
        lv_user_history.setOnLoadMoreListener(this);

        // Without a network, no request is sent, but mBar is still created so a later reply or
        // tap that touches mBar finds a dialog.
        if (!Utils.isNetworkAvailable(mActivity)) {
            Toast.makeText(mActivity,
                    getResources().getString(R.string.no_internet), Toast.LENGTH_LONG)
                    .show();
            mBar = new ProgressDialog(mActivity);
            mBar.setMessage(getResources().getString(R.string.title_get_data));
            mBar.setCancelable(false);
        } else {
            // GET USER HISTORY
            userControl.getSelfRunningHistory(searchPage);
            // The dialog is shown once the first-page request has been sent. The reply closes it
            // at the end of onCompleted or at the start of onError.
            mBar = new ProgressDialog(mActivity);
            mBar.setMessage(getResources().getString(R.string.title_get_data));
            if (!mBar.isShowing()) {
                mBar.show();
            }
            mBar.setCancelable(false);
        }

        return view;
    }

    @Override
    public void onCompleted(Object obj, String tag) {

        // Each branch matches one request tag from the control classes. A reply with any other tag
        // only reaches the dismissal at the end.
        if (tag.equals("REQUEST_GET_SELF_USER_HISTORY")) {
            SelfHistoryResponse response = (SelfHistoryResponse) obj;
            // The reply's rows are appended to mList, and the adapter is refilled from mList.
            // onLoadMoreComplete tells the list view this load is done, so it can ask for the next
            // page.
            adapter.clear();
            mList.addAll(response.getSelfHistory());
            adapter.addAll(mList);
            adapter.notifyDataSetChanged();
            lv_user_history.onLoadMoreComplete();
            // The header shows the total distance stored in shared preferences, not a sum over the
            // loaded rows.
            String userTotalDistance = UserSharedPreferencesProvider.getInstance().getUserTotalDistance();
            tv_unit_history.setText(userTotalDistance);

        } else if (tag.equals("REQUEST_DELETE_USER_HISTORY")) {
            // After a delete, the loaded rows are dropped and the history is fetched again from
            // page 0, so the list reloads from the start.
            searchPage = 0;
            mList.clear();
            adapter.notifyDataSetChanged();
            mBar.setMessage(getResources().getString(R.string.label_get_history));
            Toast.makeText(mActivity, getResources().getString(R.string.label_delete_history_success), Toast.LENGTH_LONG).show();

            // GET USER HISTORY
            userControl.getSelfRunningHistory(searchPage);
        } else if (tag.equals("REQUEST_EVENT_KML_FILE")) {
            // The KML reply arrives as a stream. Its placemarks are reduced to a list of
            // coordinates, which is stored in the TrackData singleton for the summary screen.
            InputStream stream = (InputStream) obj;
            List<Placemark> resultPlacemark = KmlParseControl.parseFileFromInputStream(stream);
            List<LatLng> resultLatLag = KmlParseControl.getCoordinatesFromPlacemark(resultPlacemark);

            TrackData.getInstance().setPointArray(resultLatLag);

            // flagSummary and the history extra mark this launch as coming from the history list.
            // workout_type is derived from FinishRunContent.typeRun, which was set when the row
            // was tapped.
            HomeActivity.flagSummary = "history";
            Intent summaryIntent = new Intent(mActivity, SummaryActivity.class);
            summaryIntent.putExtra("history", "true");
            summaryIntent.putExtra("workout_type", getActivityType());
            if (mBadgesUrl != null) {
                summaryIntent.putExtra("badges_url", mBadgesUrl);
            }
            mActivity.startActivity(summaryIntent);
        }

        // This runs for every tag. It relies on mBar having been created in onCreateView.
        if (mBar.isShowing()) mBar.dismiss();
    }

    @Override
    public void onError(Object obj, String tag) {
        // The dialog is closed first, whatever the tag.
        if (mBar.isShowing()) mBar.dismiss();

        // A failed track download still opens the summary, with the track data cleared and no
        // workout_type extra, and then shows a toast saying the map is unavailable.
        if (tag.equals("REQUEST_EVENT_KML_FILE")) {
            TrackData.getInstance().clearTrackData();

            HomeActivity.flagSummary = "history";
            Intent summaryIntent = new Intent(mActivity, SummaryActivity.class);
            summaryIntent.putExtra("history", "true");
            if (mBadgesUrl != null) {
                summaryIntent.putExtra("badges_url", mBadgesUrl);
            }
            mActivity.startActivity(summaryIntent);

            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_map_not_available), Toast.LENGTH_SHORT).show();
        } else {
            if (tag.equals("REQUEST_GET_SELF_USER_HISTORY")) {
                // Undoes onLoadMore's increment so the next load-more asks for the same page. For
                // example, a failed request for page 2 leaves searchPage at 1, and the retry asks
                // for 2 again. The value never drops below 0.
                if (searchPage > 0) searchPage--;
                lv_user_history.onLoadMoreComplete();
            }
            Utils.handleError(obj, mActivity, tag);
        }
    }

    /**
     * Formats an epoch-millisecond time as 24-hour hours and minutes in the device's default time
     * zone. For example, five minutes past 7 pm local time gives 19:05.
     */
    public String getHour(long milliTime) {
        Date date = new Date(milliTime);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

        return sdf.format(date);
    }

    /**
     * Passes the date to Utils.getSummaryDate. It calls getActivity, so the fragment must be
     * attached when this runs.
     */
    public String getDate(long milliTime) {
        Date date = new Date(milliTime);
        String dateString = Utils.getSummaryDate(getActivity().getApplicationContext(), date);

        return dateString;
    }

    /**
     * On a tap with a network connection, copies the row's figures into the static
     * FinishRunContent fields, asks EventControl for the row's KML file and shows mBar. The
     * summary screen opens only when the KML reply or error comes back.
     */
    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (!Utils.isNetworkAvailable(mActivity)) {
                Toast.makeText(
                        mActivity,
                        mActivity.getResources().getString(R.string.no_internet),
                        Toast.LENGTH_SHORT).show();
            } else {
                SelfHistory requestList = mList.get(position);

                // Speed and duration come as strings and are parsed here, so a non-numeric value
                // throws before the KML request is sent.
                FinishRunContent.avgPace = requestList.getPace() + "";
                FinishRunContent.avgSpeed = Utils.roundDecimal(Double.parseDouble(requestList.getSpeed()), 2) + "";
                FinishRunContent.distance = requestList.getDistance();

                FinishRunContent.duration = Utils.getDurationBreakdown(Long.parseLong(requestList.getDuration()));

                FinishRunContent.startTime = getHour(requestList.getStartTime());
                FinishRunContent.endTime = getHour(requestList.getFinishTime());

                FinishRunContent.steps = requestList.getSteps();
                FinishRunContent.typeRun = requestList.getType();

                FinishRunContent.currentDate = Utils.getRunningDate(requestList.getStartTime());

                FinishRunContent.calorieBurn = requestList.getCalorie();

                eventControl.getKML(requestList.getKmlPath());
                mBar.show();

                // Badge URLs are copied into a new array sized to the badge list, in list order. A
                // row without a badge list sets the field to null, so the previous row's badges
                // are not reused.
                List<Badges> badges = adapter.getItem(position).getBadges();
                if (badges != null) {
                    int i = 0;
                    mBadgesUrl = new String[badges.size()];
                    for (Badges badge : badges) {
                        mBadgesUrl[i++] = badge.getImageUrl();
                    }
                } else {
                    mBadgesUrl = null;
                }
            }
        }
    };


    /**
     * A long-press with a network connection offers deletion only for entries whose source id is
     * "0". Entries from any other source get a dialog saying they can't be deleted. Returning true
     * marks the long-press as handled.
     */
    public AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
            final SelfHistory requestList = mList.get(arg2);
            activityId = requestList.getActivityId();
            if (!Utils.isNetworkAvailable(mActivity)) {
                Toast.makeText(mActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        mActivity);

                if (requestList.getSourceId().equals("0")) {
                    alertDialog.setTitle(getResources().getString(
                            R.string.label_delete_history));
                    alertDialog.setMessage(getResources().getString(
                            R.string.label_delete_history_question));
                    alertDialog.setPositiveButton(getResources().getString(
                            R.string.button_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Confirming sends the delete, changes mBar's message and
                                    // shows it, and sets Utils.isNeedRefresh. It also logs an
                                    // analytics event with the row's details.
                                    userControl
                                            .deleteUserRunningHistory(activityId);
                                    mBar.setMessage(getResources().getString(
                                            R.string.label_deleting));
                                    mBar.show();

                                    Utils.isNeedRefresh = true;

                                    Analytics.onClickAnalytic("BUTTON_DELETE_ACTIVITY", getDeleteHistoryDetail(requestList));

                                }
                            });
                    alertDialog.setNegativeButton(
                            getResources().getString(R.string.button_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            });
                    alertDialog.show();

                } else {
                    alertDialog.setTitle(getResources().getString(
                            R.string.label_delete_history));
                    alertDialog.setMessage(getResources().getString(R.string.label_cant_delete));
                    alertDialog.setPositiveButton(getResources().getString(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            });
                    alertDialog.show();

                }

            }
            return true;
        }
    };

    @Override
    public void onLoadMore() {
        // The page number is advanced before the request is sent, so the reply appends the next
        // page.
        ++searchPage;
        userControl.getSelfRunningHistory(searchPage);
    }


    /**
     * Maps the tapped row's type code to the workout_type label. For example, WALK gives Walking,
     * and any code other than RUN, WALK or CYCLE also gives Running. typeRun must not be null.
     */
    private String getActivityType() {
        return FinishRunContent.typeRun.equals("RUN") ? "Running"
                : (FinishRunContent.typeRun.equals("WALK") ? "Walking"
                : (FinishRunContent.typeRun.equals("CYCLE") ? "Cycling" : "Running"));
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.startAnalytics(getActivity(), null, FragmentHistory.class.getName());
    }





    /**
     * Builds the analytics properties for a delete. The source type, source id, source name and
     * location become empty strings when null. The workout type, activity id and user id are
     * stored as they are and may be null in the map.
     */
    private Map<String, String> getDeleteHistoryDetail(SelfHistory history){

        String sourceType = "";
        String sourceId = "";
        String sourceName = "";
        String location = "";

        if (history.getSourceType() != null)
            sourceType = history.getSourceType();
        if (history.getSourceId() != null)
            sourceId = history.getSourceId();
        if (history.getSourceName() != null)
            sourceName = history.getSourceName();
        if (history.getLocation() != null)
            location = history.getLocation();

        final Map<String, String> deleteProperties = new HashMap<String, String>();
        deleteProperties.put("WORKOUT_TYPE", history.getType());
        deleteProperties.put("ACTIVITY_ID", history.getActivityId());
        deleteProperties.put("USER_ID", history.getUserId());

        deleteProperties.put("SOURCE_TYPE", sourceType);
        deleteProperties.put("SOURCE_ID", sourceId);
        deleteProperties.put("SOURCE_NAME", sourceName);
        deleteProperties.put("WORKOUT_LOCATION", location);

        return deleteProperties;
    }

}
