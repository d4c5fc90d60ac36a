/*
 * Builds and controls two sliding drawers attached to a HomeActivity: a left navigation menu half
 * the screen wide and a right notification drawer four fifths wide. The constructor does all setup
 * only for HomeActivity; for any other activity the drawers, adapter, control and listener stay
 * null, so the other methods need a HomeActivity host. Menu taps go through MenuClickListener to
 * the show methods, which either start a screen or, when the stored session id is "101", show
 * Utils.newSkipLoginAlert. Notifications are fetched in pages through NotificationControl, whose
 * replies come back through onCompleted and onError into mNotificationData and the adapter, and
 * mIsLoadingNotification allows one request at a time. The open, opened and closed callbacks stop
 * the notification drawer from being swiped while the left menu is shown.
 */
package com.dorbetec.ende.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.costum.android.widget.LoadMoreListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dorbetec.ende.ChallengeActivity;
import com.dorbetec.ende.EditUserProfileActivity;
import com.dorbetec.ende.EventActivity;
import com.dorbetec.ende.FriendsActivity;
import com.dorbetec.ende.HealthtipsActivity;
import com.dorbetec.ende.HomeActivity;
import com.dorbetec.ende.LeaderboardV2Activity;
import com.dorbetec.ende.MyUserActivity;
import com.dorbetec.ende.R;
import com.dorbetec.ende.SettingActivity;
import com.dorbetec.ende.UserProfileActivity;
import com.dorbetec.ende.adapter.NotificationAdapter;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.NotificationControl;
import com.dorbetec.ende.fragment.FragmentNotificationEvent;
import com.dorbetec.ende.model.NotificationModel;
import com.dorbetec.ende.model.SessionData;
import com.dorbetec.ende.model.response.NotificationResponse;
import com.dorbetec.ende.model.response.RegisterResponse;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.util.ArrayList;
import java.util.List;

public class InitDrawer implements IRespControlListener,
        SlidingMenu.OnOpenListener, SlidingMenu.OnOpenedListener,
        SlidingMenu.OnClosedListener, LoadMoreListView.OnLoadMoreListener {
    public static final String TAG = InitDrawer.class.getSimpleName();
    /**
     * Tag compared in onCompleted; a completed request with this tag only shows the
     * challenge-created toast.
     */
    public static final String REQUEST_CREATE_CHALLENGE = "REQUEST_CREATE_CHALLENGE";
    private MenuClickListener mListener;
    private Activity mActivity;
    private LoadMoreListView mNotificationListView;
    private ProgressBar mProgressBar;
    private TextView mNoNotificationLayout,userNameTextView;
    private SlidingMenu mSlidingMenu, mNotificationDrawer;
    private NotificationAdapter mNotificationAdapter;
    private List<NotificationModel> mNotificationData;
    private NotificationControl mNotificationControl;
    /**
     * Set before each notification request and cleared in onCompleted or onError for the
     * notification tag; while true, retrieveNotification does nothing and onLoadMore only ends the
     * footer.
     */
    private boolean mIsLoadingNotification = false;
    private FragmentNotificationEvent mEventFragment;
    /**
     * The host activity as a response listener, passed to the skip-login alert; stays null when
     * the host is not a HomeActivity.
     */
    private IRespControlListener homeIResp = null;
    private ImageView userImageView;
    /**
     * userPictUrl holds the picture URL read by initUserPicture, so onOpen can tell whether the
     * stored URL has changed since then.
     */
    private String userPictUrl, userName;

    public InitDrawer(final Activity activities) {
        mActivity = activities;
        // The cast and all drawer setup happen only for HomeActivity; initDrawer uses the drawers,
        // adapter, control and listener created above, so it must run last.
        if (mActivity instanceof HomeActivity) {

            homeIResp = (HomeActivity) mActivity;
            mSlidingMenu = new SlidingMenu(mActivity);
            mNotificationDrawer = new SlidingMenu(mActivity);
            mNotificationAdapter = new NotificationAdapter(this, mActivity);
            mNotificationControl = new NotificationControl(this);
            mNotificationData = new ArrayList<NotificationModel>();
            mListener = new MenuClickListener();

            initDrawer();
        }
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    @SuppressWarnings("deprecation")
    private final void initDrawer() {
        // Both drawer widths are derived from the display width in pixels read here.
        final Display display = getActivity().getWindowManager()
                .getDefaultDisplay();

        final Point size = new Point();

        display.getSize(size);

        final int width = size.x;

        final View menu = mActivity.getLayoutInflater().inflate(
                R.layout.drawer_menu, null, false);

        final View notification = mActivity.getLayoutInflater().inflate(
                R.layout.drawer_notification, null, false);

        mSlidingMenu.setMode(SlidingMenu.LEFT);
        // For a 1080-pixel-wide display the menu is 540 pixels wide and the notification drawer
        // below is 1080 * 4 / 5 = 864; integer division rounds down.
        mSlidingMenu.setBehindWidth(width / 2); // 1/2 width

        // With no touch mode above, the menu cannot be swiped open and opens only through toggle
        // calls.
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        mSlidingMenu.attachToActivity(mActivity, SlidingMenu.SLIDING_CONTENT);
        mSlidingMenu.setMenu(menu);

        // All three callbacks come back to this class: onOpen refreshes the picture, and onOpened
        // and onClosed switch swiping of the notification drawer off and on.
        mSlidingMenu.setOnOpenListener(this);
        mSlidingMenu.setOnOpenedListener(this);
        mSlidingMenu.setOnClosedListener(this);

        mNotificationDrawer.setMode(SlidingMenu.RIGHT);
        mNotificationDrawer.setBehindWidth(width * 4 / 5);
        // Starts with swiping disabled; it only becomes swipeable after the left menu has closed
        // once and onClosed sets margin mode.
        mNotificationDrawer.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        mNotificationDrawer
                .attachToActivity(mActivity, SlidingMenu.SLIDING_CONTENT);
        mNotificationDrawer.setMenu(notification);
        // Only the opened listener is set here, so opening the notification drawer also runs
        // onOpened, which disables its own swipe and clears its background.
        mNotificationDrawer.setOnOpenedListener(this);

        // initUserPicture below writes into both of these views, so it must come after these
        // lookups.
        userImageView = (ImageView) mActivity.findViewById(R.id.iv_drawer_menu_profile);
        userNameTextView = (TextView) mActivity.findViewById(R.id.tv_drawer_menu_profile);
        initUserPicture();

        // Every menu entry shares the one MenuClickListener, which dispatches on the view id.
        TextView menuEventLayout = (TextView) menu
                .findViewById(R.id.ll_drawer_menu_events);
        menuEventLayout.setOnClickListener(mListener);

        TextView menuSettingLayout = (TextView) menu
                .findViewById(R.id.ll_drawer_menu_settings);
        menuSettingLayout.setOnClickListener(mListener);

        TextView menuFriendsLayout = (TextView) menu
                .findViewById(R.id.ll_drawer_menu_friend);
        menuFriendsLayout.setOnClickListener(mListener);

	    LinearLayout menuMyUserProfileLayout = (LinearLayout) menu
			    .findViewById(R.id.ll_drawer_menu_profile);
	    menuMyUserProfileLayout.setOnClickListener(mListener);

        TextView menuMyLeaderboardProfileLayout = (TextView) menu
                .findViewById(R.id.ll_drawer_menu_leaderboard);
        menuMyLeaderboardProfileLayout.setOnClickListener(mListener);

        TextView menuMyUserActivity = (TextView) menu
                .findViewById(R.id.ll_drawer_menu_my_activity);
        menuMyUserActivity.setOnClickListener(mListener);

        TextView menuChallenge = (TextView) menu
                .findViewById(R.id.ll_drawer_menu_challenge);
        menuChallenge.setOnClickListener(mListener);

        TextView menuHealthtips = (TextView) menu
                .findViewById(R.id.ll_drawer_menu_health_tips);
        menuHealthtips.setOnClickListener(mListener);

        /* Notification Drawer */
        final FragmentManager manager = mActivity.getFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();

        mEventFragment = new FragmentNotificationEvent();

        // Places a new FragmentNotificationEvent in the notification layout's container under
        // "TAG_DEFAULT"; commit schedules the transaction rather than running it at once, and
        // showNotificationEvent calls into this instance.
        transaction.replace(R.id.fg_drawer_notification_listFragment,
                mEventFragment, "TAG_DEFAULT");
        transaction.commit();

        mNotificationListView = (LoadMoreListView) notification
                .findViewById(R.id.ll_drawer_notification_list);
        mNotificationListView.setAdapter(mNotificationAdapter);

        // Scrolling to the end of the list calls onLoadMore, which asks for the next page.
        mNotificationListView.setOnLoadMoreListener(this);

        mProgressBar = (ProgressBar) notification
                .findViewById(R.id.pb_drawer_notification_loading);

        // Shown by onCompleted only when a reply has no data and nothing is loaded yet; each
        // retrieveNotification hides it again.
        mNoNotificationLayout = (TextView) notification
                .findViewById(R.id.ll_drawer_notification_no_notification);

        // userName was already set by initUserPicture above, so this repeats that text.
        userNameTextView.setText(userName);
        userNameTextView.setSelected(true);

        Analytics.startAnalytics(mActivity, null, InitDrawer.class.getName());
    }

    public void closeDrawer() {
        // Closes without animation and only when the left menu is showing; the notification drawer
        // is left as it is.
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.toggle(false);
        }
    }

   /**
    * Reads the name and picture URL from UserSharedPreferencesProvider and fills the menu header;
    * it can be called again to refresh the header.
    */
   public final void initUserPicture() {
        final UserSharedPreferencesProvider myUser = UserSharedPreferencesProvider
                .getInstance();

        userName = myUser.getUsername();

        // A null name falls back to the "My Profile" label; an empty name is shown as it is.
        if (userName == null)
            userName = "My Profile";

        userNameTextView.setText(userName);

        userPictUrl = myUser.getUserPictUrl();

        // A null or empty URL shows the default drawable; any other URL is loaded through the
        // Volley ImageLoader, and the listener sets the image when it arrives.
        if (userPictUrl == null || "".equals(userPictUrl)) {
            userImageView
                    .setImageResource(R.drawable.profile_default);
        } else {

            ApplicationController.getInstance().getImageLoader()
                    .get(userPictUrl, new ImageLoader.ImageListener() {

                        // Load errors are ignored, leaving whatever image the view already had.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer img,
                                               boolean isImmediate) {

                            // ImageLoader can call onResponse with a null bitmap while the request
                            // is still pending, so only a real bitmap is rounded by ImageMasker
                            // and shown.
                            if (img.getBitmap() != null) {
                                userImageView
                                        .setImageBitmap(ImageMasker
                                                .getRoundedBitmap(img
                                                        .getBitmap()));

                            }

                        }
                    });
        }
    }

    /**
     * Routes taps by view id to the show methods, and ids not listed do nothing; the header-menu
     * case toggles the left menu with animation.
     */
    private class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_header_menu:
                    mSlidingMenu.toggle(true);
                    break;
                case R.id.ll_drawer_menu_events:
                    showEventActivity();
                    break;
                case R.id.ll_drawer_menu_friend:
                    showFriendActivity();
                    break;
                case R.id.ll_drawer_menu_profile:
                    showProfileActivity();
                    break;
		    	case R.id.ll_drawer_menu_leaderboard:
			    	showLeaderboardV2Activity();
				    break;
                case R.id.ll_drawer_menu_my_activity:
                    showHistoryActivity();
                    break;
                case R.id.ll_drawer_menu_challenge:
                    showChallengeActivity();
                    break;
                case R.id.ll_drawer_menu_health_tips:
                    showHealthtipsActivity();
                    break;
                case R.id.ll_drawer_menu_settings:
                    showSettingActivity();
                    break;
                default:
                    break;
            }
        }
    }

    private void showFriendActivity() {
        // Like every show method below, a stored session id of "101" shows Utils.newSkipLoginAlert
        // with the host listener instead of opening the screen.
        if(UserSharedPreferencesProvider.getInstance().getSessionId().equals("101")){
            Utils.newSkipLoginAlert(getActivity(), homeIResp);
        } else {
            final Intent friend = new Intent(mActivity, FriendsActivity.class);
            mActivity.startActivity(friend);
        }
    }

    private void showEventActivity() {
        if(UserSharedPreferencesProvider.getInstance().getSessionId().equals("101")){
            Utils.newSkipLoginAlert(getActivity(), homeIResp);
        } else {
            final Intent event = new Intent(mActivity, EventActivity.class);
            mActivity.startActivity(event);
        }
    }

    private void showProfileActivity() {
        if(UserSharedPreferencesProvider.getInstance().getSessionId().equals("101")){
            Utils.newSkipLoginAlert(getActivity(), homeIResp);
        } else {
            Intent mIntent = new Intent(mActivity, UserProfileActivity.class);
            // The user-profile request code lets the host activity recognise the result from the
            // profile screen in onActivityResult.
            mActivity.startActivityForResult(mIntent, AppConstant.ACTIVITY_USER_PROFILE);
        }
    }

    private void showHistoryActivity() {
        if(UserSharedPreferencesProvider.getInstance().getSessionId().equals("101")){
            Utils.newSkipLoginAlert(getActivity(), homeIResp);
        } else {
            Intent mIntent = new Intent(mActivity, MyUserActivity.class);
            mActivity.startActivity(mIntent);
        }
    }

    private void showSettingActivity() {
        if(UserSharedPreferencesProvider.getInstance().getSessionId().equals("101")){
            Utils.newSkipLoginAlert(getActivity(), homeIResp);
        } else {
            final Intent setting = new Intent(mActivity, SettingActivity.class);
            // The logout request code identifies the settings result in the host activity.
            mActivity.startActivityForResult(setting, AppConstant.ACTIVITY_REQUEST_LOGOUT);
        }
    }

    private void showChallengeActivity() {
        if(UserSharedPreferencesProvider.getInstance().getSessionId().equals("101")){
            Utils.newSkipLoginAlert(getActivity(), homeIResp);
        } else {
            Intent mIntent = new Intent(mActivity, ChallengeActivity.class);
            mActivity.startActivity(mIntent);
        }
    }
    private void showLeaderboardV2Activity() {
        if(UserSharedPreferencesProvider.getInstance().getSessionId().equals("101")){
            Utils.newSkipLoginAlert(getActivity(), homeIResp);
        } else {
            Intent mIntent = new Intent(mActivity, LeaderboardV2Activity.class);
            mActivity.startActivity(mIntent);
        }
    }

    private void showHealthtipsActivity() {
        if(UserSharedPreferencesProvider.getInstance().getSessionId().equals("101")){
            Utils.newSkipLoginAlert(getActivity(), homeIResp);
        } else {
            Intent mIntent = new Intent(mActivity, HealthtipsActivity.class);
            mActivity.startActivity(mIntent);
        }
    }

    /**
     * Reloads from the first page: clears both the local list and the adapter, scrolls to the top
     * and requests with timestamp 0; a call made while a request runs is dropped.
     */
    public void retrieveNotification() {
        if (!mIsLoadingNotification) {
            mProgressBar.setVisibility(View.VISIBLE);
            mNoNotificationLayout.setVisibility(View.GONE);
            mIsLoadingNotification = true;

            mNotificationListView.setSelection(0);

            mNotificationData.clear();
            mNotificationAdapter.clearData();
            mNotificationControl.getNotification(0L);
        }
    }

    /**
     * Delegates to the fragment instance created in initDrawer.
     */
    public void showNotificationEvent() {
        mEventFragment.getEvent();
    }

    @SuppressWarnings("deprecation")
    public void setSlidingMenuBackground() {
        // View.setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable; onOpened later clears this background.
        if (Build.VERSION.SDK_INT < 16) {
            mNotificationDrawer.setBackgroundDrawable(mActivity.getResources()
                    .getDrawable(R.drawable.drawer_bg));
        } else
            mNotificationDrawer.setBackground(mActivity.getResources()
                    .getDrawable(R.drawable.drawer_bg));
    }

    /**
     * Pages by timestamp, using the last loaded item as the cursor; if a request is already
     * running or nothing is loaded yet, the footer is ended at once instead.
     */
    @Override
    public void onLoadMore() {
        /*
         * Load more notification data
		 */
        if (!mIsLoadingNotification && mNotificationData.size() > 0) {
            mIsLoadingNotification = true;

            // For example, if the last loaded item has timestamp 1500, the next request is
            // getNotification(1500).
            long lastTimestamp = mNotificationData.get(
                    mNotificationData.size() - 1).getTimestamp();
            mNotificationControl.getNotification(lastTimestamp);
        } else
            mNotificationListView.onLoadMoreComplete();
    }

    @Override
    public void onCompleted(Object obj, String tag) {
        // Notification replies append the new page to both mNotificationData and the adapter;
        // onLoadMore takes its cursor from the list copy.
        if (tag.equals("REQUEST_GET_NOTIFICATION")) {
            mIsLoadingNotification = false;
            mProgressBar.setVisibility(View.GONE);

            NotificationResponse notificationResponse = (NotificationResponse) obj;
            // A null or empty page shows the empty notice only when nothing was loaded before; an
            // empty later page just ends loading.
            if (notificationResponse.getData() != null
                    && notificationResponse.getData().size() > 0) {
                List<NotificationModel> newData = new ArrayList<NotificationModel>();
                newData.addAll(notificationResponse.getData());

                mNotificationData.addAll(newData);
                mNotificationAdapter.setOrAppendData(newData);
                mNotificationAdapter.notifyDataSetChanged();
            } else {
                if (mNotificationData.size() <= 0) {
                    mNoNotificationLayout.setVisibility(View.VISIBLE);
                }
            }

            // Ends the load-more footer after first and later pages alike.
            mNotificationListView.onLoadMoreComplete();
        }else if (tag.equals("REQUEST_LOGIN_ACCESS")) {

            // A login reply stores the user data, then opens profile editing if any profile field
            // is missing, and otherwise restarts HomeActivity.
            RegisterResponse regResponse = (RegisterResponse) obj;

            SessionData sessionData = regResponse.getSessionData();

            UserSharedPreferencesProvider userProvider = UserSharedPreferencesProvider
                    .getInstance();

            /*
             * Save User Data to Shared preferences
             */
            Utils.initUserData(regResponse, sessionData);
            // Checked after Utils.initUserData so that it reads the values just saved.
            boolean isGoToProfile = setIsGoToProfile(userProvider);

            if (isGoToProfile) {
                final Intent intent = new Intent(mActivity.getApplicationContext(),
                        EditUserProfileActivity.class);
                // The current activity stays open in this branch; EditUserProfileActivity receives
                // "Edit" under the COMPLETE_PROFILE key.
                intent.putExtra("COMPLETE_PROFILE", "Edit");
                mActivity.startActivity(intent);
            }

            else {
                // Finishing first replaces the current screen with a fresh HomeActivity rather
                // than stacking a second one.
                mActivity.finish();
                final Intent intent = new Intent(mActivity.getApplicationContext(),
                        HomeActivity.class);
                mActivity.startActivity(intent);
            }
            // Clears the shared expiry flag after both branches.
            Utils.isExpired = false;
        } else if(tag.equals(REQUEST_CREATE_CHALLENGE)){
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.challenge_created), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True when any stored profile field is empty, when weight, height or phone is "0", when the
     * birthday is 0, or when the phone is null; each isEmpty and equals("") pair tests the same
     * thing.
     */
    private boolean setIsGoToProfile(UserSharedPreferencesProvider userProvider) {
        return userProvider.getUsername().isEmpty()
                || userProvider.getUsername().equals("")
                || userProvider.getUserPictUrl().isEmpty()
                || userProvider.getUserPictUrl().equals("")
                || userProvider.getUserGender().isEmpty()
                || userProvider.getUserGender().equals("")
                || userProvider.getUserWeight().isEmpty()
                || userProvider.getUserWeight().equals("")
                || userProvider.getUserWeight().equals("0")
                || userProvider.getUserHeight().isEmpty()
                || userProvider.getUserHeight().equals("")
                || userProvider.getUserHeight().equals("0")
                || userProvider.getUserBirthday() == 0
                || userProvider.getUserEmail().isEmpty()
                || userProvider.getUserEmail().equals("")
                || userProvider.getUserphone() == null
                || userProvider.getUserphone().isEmpty()
                || userProvider.getUserphone().equals("")
                || userProvider.getUserphone().equals("0");

    }

    @Override
    public void onError(Object obj, String tag) {
        // Every error goes to Utils.handleError first; for the notification tag the loading flag,
        // spinner and footer are also reset so that later requests can run.
        Utils.handleError(obj, getActivity(), tag);

        if (tag.equals("REQUEST_GET_NOTIFICATION")) {
            mIsLoadingNotification = false;
            mProgressBar.setVisibility(View.GONE);

            mNotificationListView.onLoadMoreComplete();
        }
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onOpen() {
        final String currentPictUrl = UserSharedPreferencesProvider.getInstance().getUserPictUrl();
        // Reloads the header picture only when a URL was read before and the stored one now
        // differs, ignoring case; a URL stored after an initial null is not picked up here.
        if (userPictUrl != null && currentPictUrl != null && !currentPictUrl.equalsIgnoreCase(userPictUrl)) {

      /*
       * Update user ImageView icon
	 */

            ApplicationController.getInstance().getImageLoader()
                    .get(currentPictUrl, new ImageLoader.ImageListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer img,
                                               boolean isImmediate) {

                            if (img.getBitmap() != null) {
                                userImageView
                                        .setImageBitmap(ImageMasker
                                                .getRoundedBitmap(img
                                                        .getBitmap()));

                            }
                        }
                    });

        }

    }

    public SlidingMenu getNotificationDrawer() {
        return mNotificationDrawer;
    }

    public SlidingMenu getActiveDrawer() {
        // Returns the notification drawer whenever the left menu is not showing, even when neither
        // drawer is open.
        return mSlidingMenu.isMenuShowing() ? mSlidingMenu
                : mNotificationDrawer;
    }

    public void toggleMenuDrawer() {
        mSlidingMenu.toggle();
    }

    public void toggleNotificationDrawer() {
        mNotificationDrawer.toggle();
    }

    @Override
    public void onClosed() {
        // Enable Notification drawer
        mNotificationDrawer.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    }

    /**
     * Runs when either drawer opens, since both register it; it stops the notification drawer from
     * being swiped and removes the background set by setSlidingMenuBackground.
     */
    @Override
    public void onOpened() {
        // Disable Notification drawer
        mNotificationDrawer.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        /*
         * Clear background drawable
         */
        if (Build.VERSION.SDK_INT < 16) {
            mNotificationDrawer.setBackgroundDrawable(null);
        } else
            mNotificationDrawer.setBackground(null);
    }

}
