/*
 * Shows a pager of upcoming events with a page indicator, a join button and a close button. The
 * container is hidden until events arrive. The host calls getEvent once the view exists, and
 * EventControl replies to onCompleted, which stores the list, builds the pager and shows the
 * container when there is at least one event. Join opens EventActivity for the event on the
 * current page, close hides the container, and showView shows it again.
 */
package com.dorbetec.ende.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorbetec.ende.EventActivity;
import com.dorbetec.ende.R;
import com.dorbetec.ende.adapter.NotificationEventAdapter;
import com.dorbetec.ende.control.EventControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.model.EventTimeline;
import com.dorbetec.ende.model.response.EventTimelineResponse;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.List;

public class FragmentNotificationEvent extends Fragment implements View.OnClickListener, IRespControlListener {

    public static final int FIRST_PAGE = 0;

    private ViewPager mEventViewPager;
    private PageIndicator mIndicator;
    private LinearLayout mBtnJoinLayout;
    private RelativeLayout mRelativeLayout;

    /**
     * Events from the last timeline reply. Pager pages and this list share positions, and the join
     * handler relies on that.
     */
    private List<EventTimeline> mLEventTimeline;

    private EventControl mEventControl;

    public FragmentNotificationEvent() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_notification_event,
                container, false);

        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.rr_event_noti);

        mEventViewPager = (ViewPager) view.findViewById(R.id.vp_activity_notification_event_pager);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator_activity_notification_event);

        ImageView mBtnClose = (ImageView) view.findViewById(R.id.ib_activity_notification_event_close_frame);
        mBtnClose.setOnClickListener(this);

        mBtnJoinLayout = (LinearLayout) view.findViewById(R.id.ll_activity_notification_event_join);

        mEventControl = new EventControl(this);

        return view;
    }

    /**
     * onCreateView must have run first, because the container and mEventControl are created there.
     * The container stays hidden until a reply with events arrives.
     */
    public void getEvent() {
        mRelativeLayout.setVisibility(View.GONE);
        mEventControl.getEventUpComing();
    }

    @Override
    public void onCompleted(Object obj, String tag) {

        if (tag.equals("REQUEST_EVENT_TIMELINE")) {
            EventTimelineResponse eventResponse = (EventTimelineResponse) obj;
            if (eventResponse.getData() != null) {
                mLEventTimeline = eventResponse.getData();
                initEventList();
            }
            // A non-null but empty list still builds an empty pager, but the container stays
            // hidden.
            if(eventResponse.getData() != null && eventResponse.getData().size() > 0) {
                mRelativeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Errors are ignored, so a failed request leaves the container hidden.
     */
    @Override
    public void onError(Object obj, String tag) {
    }

    private void initEventList() {

        if (getActivity() != null) {
            // The host activity must be a FragmentActivity, because its support fragment manager
            // backs the page fragments. With no activity attached, nothing is built.
            NotificationEventAdapter mAdapter = new NotificationEventAdapter(((FragmentActivity) getActivity()).getSupportFragmentManager(), mLEventTimeline);

            mEventViewPager.setAdapter(mAdapter);
            mEventViewPager.setCurrentItem(FIRST_PAGE);
            // Keeps up to five pages on each side of the current one alive.
            mEventViewPager.setOffscreenPageLimit(5);

            mIndicator.setViewPager(mEventViewPager);

            // The join listener is attached only once a list exists, so the join case in onClick
            // finds mLEventTimeline set.
            mBtnJoinLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_activity_notification_event_join:
                EventTimeline mEventTimeline = mLEventTimeline.get(mEventViewPager.getCurrentItem());
                Intent eventIntent = new Intent(getActivity(), EventActivity.class);
                Bundle mBundle = new Bundle();
                // The event is passed as a Serializable extra under the key EVENT.
                mBundle.putSerializable("EVENT", mEventTimeline);
                eventIntent.putExtras(mBundle);
                startActivity(eventIntent);
                break;
            case R.id.ib_activity_notification_event_close_frame:
                mRelativeLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void showView() {
        mRelativeLayout.setVisibility(View.VISIBLE);
    }


}
