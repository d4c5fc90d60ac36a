/*
 * Shows the details of one badge, either the signed-in user's or another user's. onCreate reads
 * the badge id, user id and a serialized user model from the intent extras, decides isSelf by
 * comparing the user id with the stored id, shows a progress dialog and asks UserControl for the
 * detail. UserControl answers through onCompleted or onError with a request tag. On success the
 * detail feeds a list adapter, analytics start with the badge id and type, and updateData fills
 * the icon, count and a message chosen by badge type. The type helpers read mBadgeDetail and
 * mUserResponse, so they may run only after a response has set mBadgeDetail.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorbetec.ende.adapter.BadgeDetailListAdapter;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.UserControl;
import com.dorbetec.ende.model.BadgeDetail;
import com.dorbetec.ende.model.response.BadgeDetailResponse;
import com.dorbetec.ende.model.response.UserResponse;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.util.HashMap;
import java.util.Map;

public class BadgeDetailActivity extends Activity implements IRespControlListener {

    private String mBadgeId;
    private long userId;

    private UserControl mControl;
    private BadgeDetailListAdapter mAdapter;
    private BadgeDetail mBadgeDetail;
    private ProgressDialog mBar;

    private ListView mListView;
    private LinearLayout mRootLinear;

    private ImageView mBadgeIcon;
    private TextView mBadgeTotal;
    private TextView mMessage;
    private ImageView mDivider;

    private UserResponse mUserResponse;
    private boolean isSelf = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge_detail);
        // getExtras() must be non-null here, and the intent is expected to carry "BadgeId",
        // "USER_ID" and "USER_MODEL".
        mBadgeId = getIntent().getExtras().getString("BadgeId");
        // If USER_ID is absent, getLong returns 0, which selects the self request below.
        userId = getIntent().getExtras().getLong("USER_ID");

        mUserResponse = (UserResponse) getIntent().getExtras().getSerializable("USER_MODEL");
        // The stored id is a String, so the long is compared as text, e.g. 42 becomes "42"; isSelf
        // only changes message wording, not which request is sent.
        if (String.valueOf(userId).equals(UserSharedPreferencesProvider.getInstance().getUserId())) {
            isSelf = true;
        } else {
            isSelf = false;
        }

        mListView = (ListView) findViewById(R.id.lv_badge_detail);
        mRootLinear = (LinearLayout) findViewById(R.id.ll_badge_detail_root);
        // initComponent must run before the request below because it creates mControl.
        initComponent();

        mBar = new ProgressDialog(this);
        mBar.setMessage(getResources().getString(R.string.title_get_data));
        // The dialog stays up until onCompleted or onError dismisses it.
        if (!mBar.isShowing()) {
            mBar.show();
        }

        // A user id of 0 means the badge belongs to the signed-in user
        if (userId == 0) {
            mControl.getSelfUserBadgeDetail(mBadgeId);
        } else {
            mControl.getOtherUserBadgeDetail(mBadgeId, String.valueOf(userId));
        }

        Utils.setListViewHeightBasedOnChildrenInBadgeDetail(mListView);

    }

    private void initComponent() {
        // The activity is passed as listener, so request results come back through onCompleted and
        // onError.
        mControl = new UserControl(this);
        mBadgeIcon = (ImageView) findViewById(R.id.iv_badge_detail_icon);
        mBadgeTotal = (TextView) findViewById(R.id.tv_badge_detail_count);
        mMessage = (TextView) findViewById(R.id.tv_badge_detail_message);
        mDivider = (ImageView) findViewById(R.id.iv_badge_detail_divider);
    }

    @Override
    public void onCompleted(Object obj, String tag) {
        // Both tags are handled the same way; any other tag only dismisses the dialog below.
        if (tag.equals("REQUEST_GET_SELF_USER_BADGE_DETAIL")) {
            mBadgeDetail = ((BadgeDetailResponse) obj).getData();
            // Each response builds a new adapter around the single BadgeDetail.
            mAdapter = new BadgeDetailListAdapter(getBaseContext(), mBadgeDetail);
            mListView.setAdapter(mAdapter);
            mRootLinear.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            // The params are built after mBadgeDetail is set, so they include TYPE.
            Analytics.startAnalytics(this.getApplicationContext(), getBadgesDetailParams(), BadgeDetailActivity.class.getName());
            updateData();
        } else if (tag.equals("REQUEST_GET_OTHER_USER_BADGE_DETAIL")) {
            mBadgeDetail = ((BadgeDetailResponse) obj).getData();
            mAdapter = new BadgeDetailListAdapter(getBaseContext(), mBadgeDetail);
            mListView.setAdapter(mAdapter);
            mRootLinear.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            Analytics.startAnalytics(this.getApplicationContext(), getBadgesDetailParams(), BadgeDetailActivity.class.getName());
            updateData();
        }

        if (mBar.isShowing()) {
            mBar.dismiss();
        }
    }

    @Override
    public void onError(Object obj, String tag) {
        if (mBar.isShowing()) {
            mBar.dismiss();
        }
        // Hiding the root keeps a half-filled screen from showing; Utils.handleError then reports
        // the failure.
        mRootLinear.setVisibility(View.GONE);
        Utils.handleError(obj, this, tag);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    private void updateData() {
        if (mBadgeDetail.getBadgeImageUrl() != null) {
            // The icon loads asynchronously through the Volley ImageLoader; a load error is
            // ignored and the layout's own icon stays.
            ApplicationController.getInstance().getImageLoader().get(mBadgeDetail.getBadgeImageUrl(), new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
                    // Volley may first call onResponse with a null bitmap when the image is not
                    // cached, so null is skipped; the bitmap is resized to the intrinsic size of
                    // healthtips_ic.
                    if (img.getBitmap() != null) {
                        Drawable d = getResources().getDrawable(R.drawable.healthtips_ic);
                        mBadgeIcon.setImageBitmap(ImageMasker.getResizedBitmap(img.getBitmap(), d.getIntrinsicHeight(), d.getIntrinsicWidth()));
                    }
                }
            });
        }

        // A total of 0 hides the count; a total of 3 shows "x3".
        if (mBadgeDetail.getTotal() == 0) {
            mBadgeTotal.setVisibility(View.GONE);
        } else {
            mBadgeTotal.setText("x" + mBadgeDetail.getTotal());
        }

        // Types are compared case-insensitively, and any type not listed falls through to
        // forPreDefined.
        if (mBadgeDetail.getType().equalsIgnoreCase("CHALLENGE") || mBadgeDetail.getType().equalsIgnoreCase("EVENT")) {
            forTypeChallengeOrEvent();
        } else if (mBadgeDetail.getType().equalsIgnoreCase("PERSONAL_GOAL") || mBadgeDetail.getType().equalsIgnoreCase("GOAL_DISTANCE")
                || mBadgeDetail.getType().equalsIgnoreCase("GOAL_PACE") || mBadgeDetail.getType().equalsIgnoreCase("GOAL_CALORIE")
                || mBadgeDetail.getType().equalsIgnoreCase("GOAL_STEPS")) {
            forPersonalGoal();
        } else {
            forPreDefined();
        }
    }

    private void forTypeChallengeOrEvent() {
        // The goal is read as a placing: 1 first, 2 second, any other value third.
        if (mBadgeDetail.getGoal() == 1) {
            mMessage.setText(getResources().getString(R.string.label_first_winner));
        } else if (mBadgeDetail.getGoal() == 2) {
            mMessage.setText(getResources().getString(R.string.label_second_winner));
        } else {
            mMessage.setText(getResources().getString(R.string.label_third_winner));
        }
    }

    private void forPersonalGoal() {
        if (isSelf) {
            mMessage.setText(getResources().getString(R.string.label_achieved_goal));
        } else {
            // The friend message needs mUserResponse and its user, taken from the USER_MODEL
            // extra.
            mMessage.setText(String.format(getResources().getString(R.string.label_achieved_goal_friend), mUserResponse.getUser().getName()));
        }
        mDivider.setVisibility(View.VISIBLE);
    }

    private void forPreDefined() {
        // Predefined badges hide both the divider and the list; the goal fills the label's format,
        // e.g. goal 10 is inserted into the predefined text.
        mDivider.setVisibility(View.GONE);
        String goalMessage;
        if (isSelf) {
            goalMessage = String.format(getResources().getString(R.string.label_predefined_goal), mBadgeDetail.getGoal());
        } else {
            goalMessage = String.format(getResources().getString(R.string.label_predefined_goal_friend), mUserResponse.getUser().getName(),
                    mBadgeDetail.getGoal());
        }
        mMessage.setText(goalMessage);
        mListView.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.startFlurry(this.getApplicationContext());
    }

    /**
     * If called before a response, mBadgeDetail is null and TYPE is left out.
     */
    private Map<String, String> getBadgesDetailParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("BADGES_ID", mBadgeId);

        if (mBadgeDetail != null) {
            params.put("TYPE", mBadgeDetail.getType());
        }

        return params;
    }

    @Override
    protected void onStop() {
        // Analytics stop before super.onStop so they end while the activity is still stopping.
        Analytics.stopAnalytics(this.getApplicationContext());
        super.onStop();
    }
}
