/*
 * Shows a paged activity timeline in a pull-to-refresh, load-more list, with a quick-return sticky
 * header and footer that slide with scrolling, a slide-to-start workout seek bar, and profile
 * totals. Timeline pages come from two TimelineControl instances. One reports back to this
 * fragment for the first page, tab switches and load-more. The other reports to the inner
 * PullRefresh for pull-to-refresh and refresh(). Both paths filter out entries without content,
 * stamp relative times into each item and refill the adapter from mTimeline. Profile responses are
 * written to UserSharedPreferencesProvider, which initHome and reinitializeSummary read back into
 * the summary text views.
 */
package com.dorbetec.ende.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.google.gson.Gson;
import com.dorbetec.ende.AddFriendsActivity;
import com.dorbetec.ende.HomeActivity;
import com.dorbetec.ende.R;
import com.dorbetec.ende.RunningActivity;
import com.dorbetec.ende.adapter.TimelineAdapter;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.TimelineControl;
import com.dorbetec.ende.control.UserControl;
import com.dorbetec.ende.model.TimelineModel;
import com.dorbetec.ende.model.User;
import com.dorbetec.ende.model.UserWorkoutSummary;
import com.dorbetec.ende.model.response.TimelineResponse;
import com.dorbetec.ende.model.response.UserResponse;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Carry out timeline fragment view,
 * request more data and update timeline
 */
public class FragmentTimeline extends Fragment implements View.OnClickListener, IRespControlListener,
		PullAndLoadListView.OnLoadMoreListener, PullToRefreshListView.OnRefreshListener, AbsListView.OnScrollListener,
		SeekBar.OnSeekBarChangeListener, ValueAnimator.AnimatorUpdateListener {

	/**
	 * Quick-return states kept in mState; onScroll moves between them and onScrollStateChanged
	 * picks a snap animation from the current one.
	 */
	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;
	private static final int STATE_RELEASE_TO_REFRESH = 3;
	private static final int STATE_IS_REFRESHING = 4;

	private Gson gson;

	private View mBottomReturnView;
	private View mQuickReturnView;
	private PullAndLoadListView mListView;
	private View mPlaceHolder;
	/**
	 * Total list height captured on each global layout; onScroll clamps the scroll offset to this
	 * minus the visible list height.
	 */
	private int mCachedVerticalScrollRange;
	/**
	 * Header and footer heights are measured in the global layout listener, so they stay 0 until
	 * the first layout pass.
	 */
	private int mQuickReturnHeight;
	private int mBottomReturnHeight;
	private View mHeader;

	private int mState = STATE_ONSCREEN;
	/**
	 * Lowest raw placeholder offset seen while off screen; the returning translation is measured
	 * from this anchor.
	 */
	private int mMinRawY = 0;

	/**
	 * True until the first friend-activity response is cached; load-more clears it so later pages
	 * never overwrite the cached first page.
	 */
	private boolean isNewData;
	/**
	 * Chooses the timeline request: getFriendsActivity with a null second argument when true, with
	 * "101" when false.
	 */
	private boolean isFriendTimeline;
	/**
	 * Set by a tab click so the next friend-activity response clears mTimeline before appending
	 * instead of adding to the old list.
	 */
	private boolean isSwitchTimeline;

	/**
	 * Footer height divided by sticky height, used to scale header travel into footer travel. With
	 * a 120 px footer and a 60 px sticky, it is 2.0, so the header moving up 20 px moves the
	 * footer down 40 px.
	 */
	private float mTranslationMultiplier;
	private int distanceFromTop;

	private TimelineAdapter mTimelineAdapter;
	private TimelineControl mTimelineControl;
	/**
	 * Reports to PullRefresh rather than to this fragment, so refresh responses replace the list
	 * instead of being appended.
	 */
	private TimelineControl mCustomListenerForPull;

	/**
	 * Paging cursor sent with each request: the current time at creation and after a refresh, and
	 * the last item's timestamp after load-more.
	 */
	private long activityTimestamp;

	private List<TimelineModel> mTimeline = new ArrayList<TimelineModel>();

	/**
	 * Set by a touch or a fling and cleared when a refresh starts. onScroll only moves the header
	 * and footer while it is true, so scroll callbacks that are not driven by the user leave them
	 * in place.
	 */
	private boolean isReady;

	private LinearLayout layoutInviteFriend;

	private Activity mActivity;

	private SeekBar mStartWorkout;

	private Drawable sliderBGOn;

	private Drawable sliderBGOff;

	private Drawable sliderThumbOn;

	private Drawable sliderThumbOff;

	private TextView mStartText;
	private LinearLayout mButtonLayout;
	/**
	 * Static, so these references are shared by every instance of this fragment; each new
	 * animation overwrites the previous reference.
	 */
	private static ValueAnimator anims;
	private static ValueAnimator animsFooter;
	private static ValueAnimator animsHeader;

	private TextView mFriendsTimeline;

	private TextView mPublicTimeline;

	private UserSharedPreferencesProvider myUser;

	private TextView mTvDistance;
	private TextView mTvCalorie;
	private TextView mTvPace;
	private TextView mTvRun;
	private TextView mTvDuration;
	private TextView mTvStep;

	/**
	 * Running totals filled by calculateTotalSummary; onStart zeroes them so repeated starts do
	 * not add onto old sums.
	 */
	private float totalDistance;
	private int totalStep;
	private long totalDuration;
	private long totalAvgPace;
	private long totalCalorie;
	private int totalFrequency;

	private RefreshReceiver receiver;

	private UserControl userControl;

	public FragmentTimeline() {
		// Caches the user preferences singleton that the summary and profile code read and write.
		myUser = UserSharedPreferencesProvider.getInstance();
	}

	@Override
	public void onAttach(Activity activity) {
		// Keeps the host activity and a Gson instance before onCreateView runs, because
		// loadTimelineCache there already needs gson to parse cached JSON.
		mActivity = activity;
		gson = new Gson();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isReady = false;

		View view = inflater.inflate(R.layout.fragment_timeline, null);

		// header view
		mHeader = inflater.inflate(R.layout.layout_placeholder_header, null);
		mBottomReturnView = view.findViewById(R.id.layoutfooter);
		mQuickReturnView = view.findViewById(R.id.sticky);
		mPlaceHolder = mHeader.findViewById(R.id.placeholder);

		// get distance from top
		distanceFromTop = mActivity.getResources().getDimensionPixelSize(R.dimen.summary_sticky_height);

		// initialize listView and distance from top
		mListView = (PullAndLoadListView) view.findViewById(R.id.timeline_list);
		// Passes the sticky summary height in pixels so the list knows how far its content sits
		// below the top.
		mListView.setDistanceFromTop(distanceFromTop);
		mListView.setFriction(0.1f);

		mStartWorkout = (SeekBar) view.findViewById(R.id.startworkout);
		mStartText = (TextView) view.findViewById(R.id.tv_startworkout);
		mButtonLayout = (LinearLayout) view.findViewById(R.id.ll_footer_startworkout_button);
		ImageView mBtnRun = (ImageView) view.findViewById(R.id.iv_startworkout_running_btn);
		ImageView mBtnWalk = (ImageView) view.findViewById(R.id.iv_startworkout_walking_btn);
		ImageView mBtnCycle = (ImageView) view.findViewById(R.id.iv_startworkout_cycling_btn);

		initSticky(view);

		// on click listener
		mBtnRun.setOnClickListener(this);
		mBtnWalk.setOnClickListener(this);
		mBtnCycle.setOnClickListener(this);

		mStartWorkout.setOnSeekBarChangeListener(this);

		// Marks the first response after view creation as the one whose JSON is cached.
		isNewData = true;

		isSwitchTimeline = false;
		// A session id of "101" starts on the public timeline; any other session starts on the
		// friends timeline.
		if (UserSharedPreferencesProvider.getInstance().getSessionId().equals("101")) {
			isFriendTimeline = false;
		} else {
			isFriendTimeline = true;
		}

		layoutInviteFriend = (LinearLayout) view.findViewById(R.id.ll_friend_activity_fbinvitefriend);
		layoutInviteFriend.setOnClickListener(this);

		// Two controls route responses to different handlers: this fragment appends pages, while
		// PullRefresh replaces the list.
		IRespControlListener mCustomListener = new PullRefresh();
		mCustomListenerForPull = new TimelineControl(mCustomListener);
		mTimelineControl = new TimelineControl(this);

		mTimelineAdapter = new TimelineAdapter(mActivity, this);
		// Starts the paging cursor at the current time so the first request asks for the newest
		// entries.
		activityTimestamp = System.currentTimeMillis();
		TextView tvRefresh = (TextView) view.findViewById(R.id.pull_to_refresh_text);
		Utils.setTypefaceRobotoRegular(mActivity, tvRefresh);
		userControl = new UserControl(this);

		// Must run after the adapter and controls exist, since it either fills the adapter from
		// cache or sends a request through mTimelineControl. The list only gets this adapter in
		// onActivityCreated.
		loadTimelineCache();

		initHomeSummary(view);

		// initialize start workout slider drawables
		sliderThumbOff = getResources().getDrawable(R.drawable.workout_button_off);
		sliderThumbOn = getResources().getDrawable(R.drawable.workout_button_on);
		sliderBGOff = getResources().getDrawable(R.drawable.slider_bg_off);
		sliderBGOn = getResources().getDrawable(R.drawable.slider_bg_on_1);

		return view;
	}

	/**
	 * With no cached timeline JSON, requests the first page through mTimelineControl, and the
	 * response arrives in onCompleted. Otherwise it parses the cache and shows it without any
	 * request.
	 */
	private void loadTimelineCache() {
		if (DataSharedPreferencesProvider.getInstance().getHomeTimeline() == null) {
			if (isFriendTimeline) {
				mTimelineControl.getFriendsActivity(activityTimestamp, null);
			} else {
				mTimelineControl.getFriendsActivity(activityTimestamp, "101");
			}
		} else if (DataSharedPreferencesProvider.getInstance().getHomeTimeline() != null) {
			String homeTimeline = DataSharedPreferencesProvider.getInstance().getHomeTimeline();
			TimelineResponse data = gson.fromJson(homeTimeline, TimelineResponse.class);
			if (data != null && data.getData() != null) {
				mTimelineAdapter.clear();
				mTimelineAdapter.notifyDataSetChanged();
				mTimeline.clear();
				mTimeline.addAll((ArrayList<TimelineModel>) data.getData());

				// Entries with null content are collected first and removed afterwards, because
				// removing them inside the for-each loop would throw
				// ConcurrentModificationException.
				ArrayList<TimelineModel> temp = new ArrayList<TimelineModel>();
				for (TimelineModel f : mTimeline) {
					if (f.getContent() == null) {
						temp.add(f);
					}
				}
				for (TimelineModel f : temp) {
					mTimeline.remove(f);
				}
				temp.clear();

				mTimelineAdapter.addAll(mTimeline);
				this.appendFooterView(mListView);
				for (TimelineModel f : mTimeline) {
					// Relative times are computed now from each item's timestamp, so they reflect
					// the moment the list was loaded rather than the moment it is drawn.
					f.setTimeAgo(Utils.millisToLongDHMS(getActivity().getApplicationContext(), f.getTimestamp()));
				}
				mTimelineAdapter.notifyDataSetChanged();
			}
		}
	}

	private void initSticky(View view) {
		mPublicTimeline = (TextView) view.findViewById(R.id.ll_summary_btn_public_timeline);
		mPublicTimeline.setOnClickListener(this);
		mFriendsTimeline = (TextView) view.findViewById(R.id.ll_summary_btn_friend_timeline);
		mFriendsTimeline.setOnClickListener(this);
		// Highlights the tab that matches the initial isFriendTimeline choice made in onCreateView
		// from the same session check.
		if (UserSharedPreferencesProvider.getInstance().getSessionId().equals("101")) {
			mPublicTimeline.setActivated(true);
			mFriendsTimeline.setActivated(false);
		} else {
			mFriendsTimeline.setActivated(true);
			mPublicTimeline.setActivated(false);
		}
	}

	private void initHomeSummary(View view) {
		mTvDistance = (TextView) view.findViewById(R.id.total_distance);
		mTvCalorie = (TextView) view.findViewById(R.id.total_calorie);
		mTvPace = (TextView) view.findViewById(R.id.text_total_pace);
		mTvStep = (TextView) view.findViewById(R.id.text_total_step);
		mTvDuration = (TextView) view.findViewById(R.id.text_total_duration);
		mTvRun = (TextView) view.findViewById(R.id.text_total_run);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reset is needed because calculateTotalSummary adds onto these fields.
		totalDistance = 0;
		totalStep = 0;
		totalDuration = 0;
		totalAvgPace = 0;
		totalCalorie = 0;
		totalFrequency = 0;
		
		// Either branch requests the profile, so every start fetches it whether or not a summary
		// is cached.
		if(DataSharedPreferencesProvider.getInstance().getHomeSummary() == null) {
			userControl.getMyProfile();
		} else if (DataSharedPreferencesProvider.getInstance().getHomeSummary() != null){
			userControl.getMyProfile();
		}
		// Shows the stored totals at once; reinitializeSummary replaces them when the profile
		// response arrives.
		initHome();

		// A new receiver is registered on each start and unregistered in onStop, so profile
		// broadcasts are only handled while the fragment is started.
		receiver = new RefreshReceiver();
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(receiver, new IntentFilter("com.dorbetec.ende.profile"));
	}
	
	private void initHome() {
		// The string totals only overwrite the view when a stored value exists, leaving the
		// layout's text otherwise. Calorie, pace and duration are always written.
		if (checkNotNull(myUser.getUserTotalDistance())) {
			mTvDistance.setText(myUser.getUserTotalDistance());
		}
		
		mTvCalorie.setText(String.valueOf(myUser.getUserTotalCalorie()));
		mTvPace.setText(Utils.getHourTimer(myUser.getTotalPace()));
		if (checkNotNull(myUser.getUserTotalStep())) {
			mTvStep.setText(myUser.getUserTotalStep());
		}
		mTvDuration.setText(Utils.getDurationBreakdown(myUser.getTotalDuration()));
		if (checkNotNull(myUser.getTotalFrequency())) {
			mTvRun.setText(myUser.getTotalFrequency());
		}
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list enables header and footer translation in onScroll.
                FragmentTimeline.this.isReady = true;
                // Returning false leaves the event to the list, so scrolling and pull gestures
                // keep working.
                return false;
            }
        });
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadMoreListener(this);

        // The list's own header is swapped for the placeholder header whose top onScroll tracks to
        // position the sticky view.
        mListView.removeHeader();
        mListView.addHeaderView(mHeader);
        mListView.initHeader();
        mListView.setHeaderPadding(mHeader.getMeasuredHeight());

        mListView.setAdapter(mTimelineAdapter);
        mTimelineAdapter.notifyDataSetChanged();

        ViewTreeObserver vto = mListView.getViewTreeObserver();
        // Runs on every layout pass and is never removed, so heights, scroll range and the
        // multiplier are re-measured whenever the layout changes.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mQuickReturnHeight = mQuickReturnView.getHeight();
                mBottomReturnHeight = mBottomReturnView.getHeight();

                mListView.computeScrollY();
                mCachedVerticalScrollRange = mListView.getListHeight();
                int stickyHeight = mQuickReturnView.getHeight();
                int footerHeight = mBottomReturnView.getHeight();
                mTranslationMultiplier = (float) footerHeight / stickyHeight;
            }
        });

        mListView.setOnScrollListener(this);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs after onCreateView, so mTimeline already holds any cached entries. The invite
		// prompt is hidden when there are entries or when the session id is "101".
		if (mTimeline.size() > 0 || UserSharedPreferencesProvider.getInstance().getSessionId().equals("101")) {
			layoutInviteFriend.setVisibility(View.GONE);
		}

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		// Static flag on Utils; when it is set, one full refresh runs and the flag is cleared so
		// the refresh is not repeated on the next resume.
		if (Utils.isNeedRefresh) {
			refresh();
			Utils.isNeedRefresh = false;
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Public tab: marks a switch so onCompleted clears the list when the response arrives, and
		// requests from timestamp 0. The old entries stay visible until then.
		case R.id.ll_summary_btn_public_timeline:
			mPublicTimeline.setActivated(true);
			mFriendsTimeline.setActivated(false);
			isSwitchTimeline = true;
			isFriendTimeline = false;
			mTimelineControl.getFriendsActivity(0, "101");
			Analytics.startAnalytics(mActivity, null, "SCREEN_HOME_SCREEN_PUBLIC");
			break;
		// Friend tab: clears the list and the adapter immediately, in addition to marking the
		// switch.
		case R.id.ll_summary_btn_friend_timeline:
			mPublicTimeline.setActivated(false);
			mFriendsTimeline.setActivated(true);
			isSwitchTimeline = true;
			isFriendTimeline = true;
			mTimelineControl.getFriendsActivity(0, null);
			mTimeline.clear();
			mTimelineAdapter.clear();
			Analytics.startAnalytics(mActivity, null, "SCREEN_HOME_SCREEN_FRIEND");
			break;
		case R.id.ll_friend_activity_fbinvitefriend:
			Intent AddFriends = new Intent(mActivity, AddFriendsActivity.class);
			startActivity(AddFriends);

			break;
		case R.id.iv_startworkout_walking_btn:
			startWorkout("Walking");
			break;
		case R.id.iv_startworkout_running_btn:
			startWorkout("Running");
			break;
		case R.id.iv_startworkout_cycling_btn:
			startWorkout("Cycling");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(receiver);
		super.onStop();
	}

	/**
	 * With session id "101", the host must be a HomeActivity, because it is cast to one for the
	 * alert. Other sessions open RunningActivity with a single-player event and the chosen workout
	 * type.
	 */
	private void startWorkout(String type) {
		if (UserSharedPreferencesProvider.getInstance().getSessionId().equals("101")) {
			IRespControlListener iresp = (HomeActivity) mActivity;
			Utils.newSkipLoginAlert((HomeActivity) mActivity, iresp);
		} else {
			Intent intent = new Intent(mActivity, RunningActivity.class);
			intent.putExtra("RUNNING_EVENT", "SINGLE_PLAYER");
			intent.putExtra("WORKOUT", type);
			startActivity(intent);
		}
	}

	@Override
	public void onCompleted(Object obj, String tag) {

		if (obj != null) {
			// tag.equals means a null tag would throw here; the later branches compare the other
			// way round.
			if (tag.equals("REQUEST_GET_FRIEND_ACTIVITY")) {
				TimelineResponse friendsActivity = ((TimelineResponse) obj);
				// Only the first response after view creation is cached, which makes it the page
				// loadTimelineCache shows next time.
				if (isNewData) {
					DataSharedPreferencesProvider.getInstance().setHomeTimeline(gson.toJson(obj));
					isNewData = false;
				}

				// A null or empty page leaves the list untouched, but the load-more spinner is
				// still stopped below.
				if (friendsActivity.getData() != null) {
					if (friendsActivity.getData().size() > 0) {
						if (isSwitchTimeline) {
							mTimeline.clear();
							isSwitchTimeline = false;
						}

						// New entries are appended to mTimeline, and the adapter is then cleared
						// and refilled with the whole list, so the displayed order follows
						// mTimeline.
						mTimeline.addAll((ArrayList<TimelineModel>) friendsActivity.getData());
						mTimelineAdapter.clear();
						ArrayList<TimelineModel> temp = new ArrayList<TimelineModel>();
						for (TimelineModel f : mTimeline) {
							if (f.getContent() == null) {
								temp.add(f);
							}
						}
						for (TimelineModel f : temp) {
							mTimeline.remove(f);
						}
						temp.clear();

						mTimelineAdapter.addAll(mTimeline);
						this.appendFooterView(mListView);
						mTimelineAdapter.notifyDataSetChanged();

						// Can still be 0 after filtering if every entry in the page had null
						// content, which shows the invite prompt.
						if (mTimeline.size() > 0) {
							layoutInviteFriend.setVisibility(View.GONE);
						} else {
							layoutInviteFriend.setVisibility(View.VISIBLE);
						}

						for (TimelineModel f : mTimeline) {
							f.setTimeAgo(Utils.millisToLongDHMS(getActivity().getApplicationContext(),
									f.getTimestamp()));
						}
					}
				}
				mListView.onLoadMoreComplete();
			} else if ("REQUEST_GET_MY_PROFILE".equals(tag)) {
				UserResponse response = (UserResponse) obj;
				User user = response.getUser();

				// The distance, duration and pace written first are overwritten below by the
				// summary totals. With no workout summary, the totals stay at the zeros set in
				// onStart, so 0 is stored for distance, steps, duration, pace, calories and runs.
				if (user != null) {
					setUserDetails(user);
					
					myUser.setUserTotalDistance(user.getDistance());
					myUser.setTotalDuration(user.getDuration());
					myUser.setTotalPace(user.getPace());
					myUser.setUserphone(user.getPhoneNumber());
					myUser.setUserBestDistance(user.getBestDistance());
					
					if (user.getWorkoutSummary() != null) {
						calculateTotalSummary(user.getWorkoutSummary());
					}
					
					myUser.setTotalFrequency(String.valueOf(totalFrequency));
					myUser.setUserTotalDistance(Utils.stringToDecimal(String.valueOf(totalDistance)));
					myUser.setUserTotalStep(String.valueOf(totalStep));
					myUser.setTotalDuration(totalDuration);
					myUser.setTotalPace(totalAvgPace);
					myUser.setUserTotalCalorie(totalCalorie);
					
					// Caches the whole profile response as JSON, then pushes the new stored totals
					// into the summary views.
					DataSharedPreferencesProvider.getInstance().setHomeSummary(gson.toJson(obj));
					reinitializeSummary();
				}
				
			} else if ("REQUEST_POST_LIKE_TIMELINE".equals(tag)) {

			} else if ("REQUEST_DELETE_UNLIKE_TIMELINE".equals(tag)) {

			}
		}
	}

	@Override
	public void onError(Object obj, String tag) {
		// Like and unlike failures redraw the list so rows can show their current state; every
		// error stops the load-more spinner.
		if ("REQUEST_POST_LIKE_TIMELINE".equals(tag) || "REQUEST_DELETE_UNLIKE_TIMELINE".equals(tag)) {
			mTimelineAdapter.notifyDataSetChanged();
		}
		Utils.handleError(obj, mActivity, tag);
		mListView.onLoadMoreComplete();
	}
	
	private void setUserDetails(User user) {
		myUser.setUsername(user.getName());
		myUser.setUserPictUrl(user.getPictUrl());
		myUser.setUserAge(Utils.getAge(user.getBirthDay()));
		myUser.setUserBirthday(user.getBirthDay());
		myUser.setUserEmail(user.getEmail());
		// Missing friend count, height and weight are stored as "0" rather than null.
		myUser.setUserFriends(user.getTotalFriends() == null ? "0" : user.getTotalFriends());
		// A gender of "M" in any case maps to Male and every other value to Female. A null gender
		// maps to Female.
		myUser.setUserGender("M".equalsIgnoreCase(user.getGender()) ? "Male" : "Female");
		myUser.setUserHeight(user.getHeight() == null ? "0" : user.getHeight());
		myUser.setUserWeight(user.getWeight() == null ? "0" : user.getWeight());
	}

	public List<TimelineModel> getList() {
		return mTimeline;
	}

	/**
	 * Replaces the list reference only; the adapter keeps its own entries until the next response
	 * refills it.
	 */
	public void setList(List<TimelineModel> list) {
		mTimeline = list;
	}

	@Override
	public void onLoadMore() {
		// The cursor moves to the last held item's timestamp; with an empty list it keeps its
		// previous value.
		int size = mTimeline.size();
		if (size > 0) {
			activityTimestamp = mTimeline.get(size - 1).getTimestamp();
		}

		// Cleared so that later pages are never written to the timeline cache.
		isNewData = false;

		if (isFriendTimeline) {
			mTimelineControl.getFriendsActivity(activityTimestamp, null);
		} else {
			mTimelineControl.getFriendsActivity(activityTimestamp, "101");
		}
	}

	@Override
	public void onRefresh() {
		// Disables header and footer translation until the user touches or flings again, and
		// routes the response to PullRefresh through mCustomListenerForPull.
		isReady = false;
		if (isFriendTimeline) {
			mCustomListenerForPull.getFriendsActivity(0, null);
		} else {
			mCustomListenerForPull.getFriendsActivity(0, "101");
		}
	}

	public void refresh() {

		isReady = false;
		if (isFriendTimeline) {
			mCustomListenerForPull.getFriendsActivity(0, null);
		} else {
			mCustomListenerForPull.getFriendsActivity(0, "101");
		}
		// Sets the cursor when the request is sent; PullRefresh sets it again when the response
		// arrives.
		activityTimestamp = System.currentTimeMillis();
	}

	/**
	 * Builds a blank spacer two rows tall, for example 160 px for 80 px rows, and adds it as a
	 * footer only when the list holds 6 or 7 entries.
	 */
	private void appendFooterView(ListView lv) {
		View v = new View(lv.getContext());
		int size = lv.getContext().getResources().getDimensionPixelSize(R.dimen.friend_activity_list_height);
		int totalsize = size * 2;
		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, totalsize));
		if (mTimeline.size() > 5 && mTimeline.size() < 8)
			lv.addFooterView(v);
		else {
			lv.removeFooterView(v);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops, the header and footer are animated to a fixed position that
		// depends on the state onScroll left.
		if (scrollState == SCROLL_STATE_IDLE) {
			switch (mState) {
			case STATE_OFFSCREEN:
				// When the footer is pushed past its own height, the header slides over 250 ms to
				// half its height above its resting place.
				if (mBottomReturnView.getTranslationY() > mBottomReturnHeight) {
					animsHeader = ValueAnimator.ofFloat(mQuickReturnView.getTranslationY(), -mQuickReturnHeight / 2);
					animsHeader.setDuration((long) 250);
					animsHeader.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							Float animProgress = (Float) animation.getAnimatedValue();
							mQuickReturnView.setTranslationY(animProgress.intValue());
						}
					});
					animsHeader.start();
				}
				break;
			case STATE_RETURNING:
				Float toValueForFooter;
				Float toValueForHeader;
				Float toValueFullyVisible = 0f;
				// mostly visible: show entirely, otherwise hide
				if (mQuickReturnView.getTranslationY() > mQuickReturnHeight * -1 / 4) {
					toValueForFooter = (Float) mBottomReturnView.getTranslationY();
					toValueForHeader = (Float) mQuickReturnView.getTranslationY();
					animsFooter = ValueAnimator.ofFloat(toValueForFooter, toValueFullyVisible);
					animsHeader = ValueAnimator.ofFloat(toValueForHeader, toValueFullyVisible);
				} else {
					toValueForFooter = (Float) mBottomReturnView.getTranslationY();
					toValueForHeader = (Float) mQuickReturnView.getTranslationY();
					animsFooter = ValueAnimator.ofFloat(toValueForFooter, (float) mBottomReturnHeight);
					animsHeader = ValueAnimator.ofFloat(toValueForHeader, (float) (-mQuickReturnHeight / 2));
				}

				animsFooter.setDuration((long) 300);
				animsFooter.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Float animProgress = (Float) animation.getAnimatedValue();
						mBottomReturnView.setTranslationY(animProgress.intValue());
					}
				});

				animsHeader.setDuration(250);
				animsHeader.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Float animProgress = (Float) animation.getAnimatedValue();
						mQuickReturnView.setTranslationY(animProgress.intValue());
					}
				});
				animsFooter.start();
				animsHeader.start();
				break;

			default:
				break;
			}

		} else if (scrollState == SCROLL_STATE_FLING) {
			// A fling enables translation in the same way a touch does.
			this.isReady = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only reacts once the first visible item is beyond index 1.
		if (firstVisibleItem > 1) {

			int mScrollY = 0;
			int translationY = 0;

			if (mListView.scrollYIsComputed()) {
				mScrollY = mListView.getComputedScrollY();
			}

			// Placeholder top minus the scroll offset, clamped to the scrollable range. With a
			// 3000 px range, a 1000 px list and a 2500 px scroll, min(2000, 2500) subtracts 2000.
			int rawY = mPlaceHolder.getTop()
					- Math.min(mCachedVerticalScrollRange - mListView.getHeight(), mScrollY);

			switch (mState) {
			case STATE_ONSCREEN:
				// The header goes off screen once the placeholder rises above the header height,
				// and that position becomes the first anchor.
				if (rawY < mQuickReturnHeight) {
					mState = STATE_OFFSCREEN;
					mMinRawY = rawY;
				}

				translationY = rawY;
				break;

			case STATE_OFFSCREEN:
				// While off screen, the anchor follows the lowest position; any move back down
				// switches to returning.
				if (rawY <= mMinRawY) {
					mMinRawY = rawY;
				} else {
					mState = STATE_RETURNING;
				}
				translationY = rawY;
				break;

			case STATE_RETURNING:

				// Shows how far the list has come back since the anchor, minus the header height.
				// With an 80 px header and an anchor of -500, a rawY of -460 gives -40, half
				// shown. A rawY of -400 gives 20, which is capped to 0 and re-anchors at -480.
				translationY = (rawY - mMinRawY) - mQuickReturnHeight;
				if (translationY > 0) {
					translationY = 0;
					mMinRawY = rawY - mQuickReturnHeight;
				}

				if (rawY > 0) {
					mState = STATE_ONSCREEN;
					translationY = rawY;
				}

				// Scrolling up again past a full header height drops back to off screen with a new
				// anchor.
				if (translationY < -mQuickReturnHeight) {
					mState = STATE_OFFSCREEN;
					mMinRawY = rawY;
				}

				break;
			}

			if (isReady) {
				// The header only follows translations strictly between minus half its height and
				// 0. The footer moves down by the same amount times the multiplier, so -30 with a
				// multiplier of 2 moves it 60 px.
				if (translationY > -mQuickReturnHeight / 2 && translationY < 0) {
					mQuickReturnView.setTranslationY(translationY);
				}

				if (-translationY > 0) {
					mBottomReturnView.setTranslationY(-translationY * mTranslationMultiplier);
				}
			}
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Start text fades by 0.02 per step, so progress 25 gives alpha 0.5 and progress 50 gives
		// 0.
		mStartText.setAlpha(1.0f - progress * 0.02f);
		// Near the end, the thumb is held at 98 and the "on" drawables are shown. Below 2 it is
		// pinned at 2. Anywhere in between, the workout buttons are hidden.
		if (progress > 95) {
			seekBar.setProgress(98);
			seekBar.setThumb(sliderThumbOn);
			seekBar.setBackgroundDrawable(sliderBGOn);
		} else if (progress < 2) {
			seekBar.setProgress(2);
		} else {
			mButtonLayout.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The return animation is built from the current progress down to 2 before the branch, but
		// it only starts when the slider is released short of the end.
		anims = ValueAnimator.ofInt(seekBar.getProgress(), 2);
		// Releasing past 95 keeps the slider at 98 and reveals the run, walk and cycle buttons in
		// place of the text.
		if (seekBar.getProgress() > 95) {
			seekBar.setProgress(98);
			mButtonLayout.setVisibility(View.VISIBLE);
			mStartText.setVisibility(View.GONE);
		} else {
			mStartText.setVisibility(View.VISIBLE);
			mButtonLayout.setVisibility(View.GONE);
			// Otherwise the "off" drawables come back and the thumb slides to 2 over 500 ms, with
			// onAnimationUpdate applying each frame.
			seekBar.setThumb(sliderThumbOff);
			seekBar.setBackgroundDrawable(sliderBGOff);
			anims.setInterpolator(new LinearInterpolator());
			anims.setDuration(500);
			anims.addUpdateListener(this);
			anims.start();
		}
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// This fragment is registered as an update listener only on the slider return animator;
		// the header and footer animators use their own listeners.
		int animProgress = ((Integer) animation.getAnimatedValue()).intValue();
		mStartWorkout.setProgress(animProgress);
	}

	/**
	 * Handles responses from mCustomListenerForPull. Unlike onCompleted, it caches every
	 * friend-activity response and replaces the list rather than appending to it.
	 */
	private class PullRefresh implements IRespControlListener {

		@Override
		public void onCompleted(Object obj, String tag) {
			if (tag.equals("REQUEST_GET_FRIEND_ACTIVITY")) {
				DataSharedPreferencesProvider.getInstance().setHomeTimeline(gson.toJson(obj));
				TimelineResponse friendsActivity = ((TimelineResponse) obj);
				// When present, the response list becomes the held list, replacing it outright, so
				// earlier pages are dropped.
				if (friendsActivity.getData() != null) {
					mTimeline = (ArrayList<TimelineModel>) friendsActivity.getData();
				}
				mTimelineAdapter.clear();
				ArrayList<TimelineModel> temp = new ArrayList<TimelineModel>();
				for (TimelineModel f : mTimeline) {
					if (f.getContent() == null) {
						temp.add(f);
					}
				}
				for (TimelineModel f : temp) {
					mTimeline.remove(f);
				}
				temp.clear();
				mTimelineAdapter.addAll(mTimeline);

				for (TimelineModel f : mTimeline) {
					f.setTimeAgo(Utils.millisToLongDHMS(getActivity().getApplicationContext(), f.getTimestamp()));
				}
				mTimelineAdapter.notifyDataSetChanged();

				if (mTimeline.size() > 0) {
					layoutInviteFriend.setVisibility(View.GONE);
				}
				// Ends the pull indicator, moves the header and footer back to 0, and restarts the
				// paging cursor at the current time.
				mListView.onRefreshComplete();
				resetPosition();
				activityTimestamp = System.currentTimeMillis();
				Analytics.startAnalytics(mActivity, this.getRefreshParams(), "REFRESH_HOME_PAGE");
			}
		}

		private Map<String, String> getRefreshParams() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("MODE", "PULL_TO_REFRESH");
			return params;
		}

		@Override
		public void onError(Object obj, String tag) {
			Utils.handleError(obj, mActivity, tag);

			// Failed refreshes still close the pull indicator, so the list is not left in the
			// refreshing state.
			mListView.onRefreshComplete();

		}

		@Override
		public Activity getActivity() {
			// Supplies the activity captured in onAttach to the control that reports here.
			return mActivity;
		}

	}

	
	/**
	 * Stores the best value for each workout type and sums every summary into the total fields.
	 * Pace is averaged at the end: paces of 300 and 360 give 660 / 2 = 330.
	 */
	private void calculateTotalSummary(List<UserWorkoutSummary> summaries) {
		for (UserWorkoutSummary summary : summaries) {
			if ("RUN".equals(summary.getType())) {
				myUser.setUserBestRun(summary.getBestDistance());
			} else if ("CYCLE".equals(summary.getType())) {
				myUser.setUserBestCycling(summary.getBestDistance());
			} else if ("WALK".equals(summary.getType())) {
				myUser.setUserBestWalking(summary.getBestStep());
			}
			
			totalDistance += Float.valueOf(summary.getDistance());
			totalStep += summary.getStep();
			totalDuration += summary.getDuration();
			totalAvgPace += summary.getPace();
			totalCalorie += summary.getCalorie();
			totalFrequency += summary.getFrequency();
		}
		// For an empty list, the float division 0/0 gives NaN, and casting NaN to long gives 0.
		totalAvgPace = (long)((float)totalAvgPace / (float)summaries.size());
	}
	
	private void reinitializeSummary() {
		// No null checks here, unlike initHome, because onCompleted has just stored every one of
		// these values.
		mTvDistance.setText(myUser.getUserTotalDistance());
		mTvCalorie.setText(String.valueOf(myUser.getUserTotalCalorie()));
		mTvPace.setText(Utils.getHourTimer(myUser.getTotalPace()));
		mTvStep.setText(myUser.getUserTotalStep());
		mTvDuration.setText(Utils.getDurationBreakdown(myUser.getTotalDuration()));
		mTvRun.setText(myUser.getTotalFrequency());
	}
	
	private boolean checkNotNull(String val) {
		return val != null;
	}
	
	private void resetPosition() {
		// Puts the sticky header and footer back at their resting place after a refresh.
		this.mQuickReturnView.setTranslationY(0);
		this.mBottomReturnView.setTranslationY(0);
	}
	
	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the stored totals into the summary views whenever the
			// "com.dorbetec.ende.profile" broadcast arrives while the fragment is started.
			initHome();
		}
		
	}
}
