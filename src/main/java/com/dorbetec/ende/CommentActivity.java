/*
 * Shows one timeline entry (a cycling, running or walking activity) with its like and comment
 * counts and its comment list, and lets the user post comments, delete comments and like or unlike
 * the entry. onCreate reads the timeline id from the intent, shows a blocking progress dialog and
 * asks CommentControl for the timeline detail. Each server result comes back through onCompleted
 * with a string tag: REQUEST_DETAIL_TIMELINE fills the header and list, and the post, delete, like
 * and unlike tags each start another detail fetch, so the screen always re-renders from server
 * data. Like requests go through LikeTimelineControl and come back through the three-argument
 * callbacks, which re-enable the like button held in mClickedView and then hand off to the
 * two-argument ones. activityFriends stays null until the first detail response arrives.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.costum.android.widget.PullToRefreshListView;
import com.costum.android.widget.PullToRefreshListView.OnRefreshListener;
import com.google.gson.Gson;
import com.dorbetec.ende.adapter.CommentListAdapter;
import com.dorbetec.ende.control.CommentControl;
import com.dorbetec.ende.control.ILikeRespControlListener;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.LikeTimelineControl;
import com.dorbetec.ende.model.CommentData;
import com.dorbetec.ende.model.TagFriend;
import com.dorbetec.ende.model.TimelineDetailModel;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class CommentActivity extends Activity implements OnClickListener, IRespControlListener, ILikeRespControlListener {
    /**
     * Passed as the step count in the cycling and running finish text; only the walking text
     * passes the real step count.
     */
    private static final String ZERO_STEP = "0";

    private ImageView ivUserProfile;
    private TextView timeline, commentCounter, likeCounter, tvDescription;
    private EditText etComment;
    /**
     * Shown while the first detail request runs; the first onCompleted or onError of any tag
     * dismisses it.
     */
    private ProgressDialog mBar;
    private ImageButton btnSendComment;
    private LinearLayout btnTaggedFriends;
    private ImageView icRun, likeBtn;
    private String timelineId, type;
    private BroadcastReceiver mMessageReceiver;
    private CommentControl mCommentControl;
    private LikeTimelineControl mLikeTimelineControl;
    /**
     * Detail model from the latest REQUEST_DETAIL_TIMELINE response; null until then.
     */
    private TimelineDetailModel activityFriends;
    private PullToRefreshListView lvCommentList;
    /**
     * Owned by this activity and shared with the adapter; it is cleared and refilled in place so
     * the adapter keeps seeing the same list object.
     */
    private List<CommentData> mCommentList;
    private CommentListAdapter mCommentListAdapter;
    /**
     * Maps a timeline id to the like button that is disabled while its like or unlike request is
     * pending; the check, get and remove sequence in the callbacks runs under this map's lock so
     * it acts as one step.
     */
    private Map<Long, View> mClickedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        Bundle bundle = getIntent().getExtras();
        // Without extras, timelineId stays null, and every later Long conversion of it depends on
        // it being set here.
        if (bundle != null) {
            timelineId = bundle.getString("TIMELINE_ID");
        }
        TextView titleBarTextView = (TextView) findViewById(R.id.tv_header_title_back);
        titleBarTextView.setText(getResources().getString(R.string.title_comment));

        ivUserProfile = (ImageView) findViewById(R.id.image_leaderboard_user);
        icRun = (ImageView) findViewById(R.id.row_list_tl_iv_icon_activity);
        etComment = (EditText) findViewById(R.id.et_comment_input_comment);
        tvDescription = (TextView) findViewById(R.id.row_list_tl_tv_activity);
        commentCounter = (TextView) findViewById(R.id.row_list_tl_tv_comment_counter);
        likeCounter = (TextView) findViewById(R.id.row_list_tl_tv_like_counter);
        timeline = (TextView) findViewById(R.id.row_list_tl_tv_hour_mark);
        btnTaggedFriends = (LinearLayout) findViewById(R.id.ll_comment_up_ll_timeline_info);
        likeBtn = (ImageView) findViewById(R.id.row_list_tl_iv_like_button);

        likeBtn.setOnClickListener(this);
        ImageButton HeaderMenu = (ImageButton) findViewById(R.id.ib_header_menu_back);
        HeaderMenu.setOnClickListener(this);

        mBar = new ProgressDialog(this);
        mBar.setMessage(getResources().getString(R.string.title_get_data));
        if (!mBar.isShowing())
            mBar.show();
        // Not cancelable, so the user cannot dismiss the dialog before the detail arrives or
        // fails.
        mBar.setCancelable(false);

        mCommentControl = new CommentControl(this);
        // The result arrives in onCompleted with the tag REQUEST_DETAIL_TIMELINE.
        mCommentControl.getDetailTimeline(timelineId);

        btnSendComment = (ImageButton) findViewById(R.id.ib_comment_send_comment_button);
        btnSendComment.setOnClickListener(this);

        mLikeTimelineControl = new LikeTimelineControl(this);
        mClickedView = Collections.synchronizedMap(new HashMap<Long, View>());

        lvCommentList = (PullToRefreshListView) findViewById(R.id.lv_comment_list);

        OnRefreshListener mCommentRefreshListener = new OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reuses the detail request; onCompleted calls onRefreshComplete
                // to end the refresh state.
                mCommentControl.getDetailTimeline(timelineId);
            }
        };

        lvCommentList.setOnRefreshListener(mCommentRefreshListener);

        // add adapter
        mCommentList = new LinkedList<CommentData>();
        // The adapter receives the id as a Long, so timelineId must be numeric here.
        mCommentListAdapter = new CommentListAdapter(CommentActivity.this, mCommentList, Long.valueOf(timelineId));
        lvCommentList.setAdapter(mCommentListAdapter);

        // registered in onResume
        mMessageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // This local timelineId shadows the field and comes from the broadcast's
                // "CategoryId" extra; the delete result comes back tagged REQUEST_DELETE_COMMENT.
                String timelineId = intent.getStringExtra("CategoryId");
                String commentId = intent.getStringExtra("CommentId");
                mCommentControl.deleteCommend(Long.valueOf(timelineId), Long.valueOf(commentId));
            }
        };

        // Send comment when enter button is pressed
        etComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Routing the IME send action through performClick means the empty-text check in
                // onClick also applies to the keyboard path.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    btnSendComment.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so "DeleteComment" broadcasts are handled
        // only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver((mMessageReceiver), new IntentFilter("DeleteComment"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private void initProfileImage() {
        // When there is no picture URL, the image view keeps whatever the layout gives it.
        if (activityFriends.getData().getContent().getPicUrl() != null) {
            ApplicationController.getInstance().getImageLoader()
                    .get(activityFriends.getData().getContent().getPicUrl(), new ImageListener() {

                        @Override
                        public void onResponse(ImageContainer img, boolean arg1) {
                            // Volley's ImageLoader can call onResponse with a null bitmap before
                            // the image is loaded, so only a real bitmap replaces the view's
                            // image.
                            if (img.getBitmap() != null) {
                                Drawable d = getApplicationContext().getResources().getDrawable(
                                        R.drawable.profile_default);
                                // The loaded photo is resized to the intrinsic size of the default
                                // profile drawable, so it takes the placeholder's size, and is
                                // then rounded.
                                ivUserProfile.setImageBitmap(ImageMasker.getRoundedBitmap(ImageMasker.getResizedBitmap(
                                        img.getBitmap(), d.getIntrinsicHeight(), d.getIntrinsicWidth())));
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                        }
                    });
        }
    }

    private void setTaggedFriendsOnClickListener() {
        // The tagged-friends row becomes clickable only when the entry has at least one tag;
        // otherwise onClick never receives its id.
        if (activityFriends.getData().getContent().getTags().getCount() != 0) {
            btnTaggedFriends.setOnClickListener(this);
        }
    }

    /**
     * Picks the icon by content type (CYCLE, RUN, anything else is treated as walking), then the
     * text by timeline type. START gets a short "name is doing X" line, FINISH gets the full
     * summary, and any other timeline type leaves the description unchanged. Only the FINISH
     * branches enable the tagged-friends click.
     */
    private void Description() {
        if (activityFriends.getData().getContent().getType().equalsIgnoreCase("CYCLE")) {
            icRun.setImageResource(R.drawable.cycling_ic);
            if (activityFriends.getData().getTimelineType().equalsIgnoreCase("START")) {
                // The name is bolded through HTML, e.g. "<b>NAME</b> " followed by the is_cycling
                // string, then rendered by Html.fromHtml.
                String content = "<b>" + activityFriends.getData().getContent().getName() + "</b> "
                        + getApplicationContext().getResources().getString(R.string.is_cycling);

                tvDescription.setText(Html.fromHtml(content));
            } else if (activityFriends.getData().getTimelineType().equalsIgnoreCase("FINISH")) {
                finishCyclingContent(activityFriends);
            }
        } else if (activityFriends.getData().getContent().getType().equalsIgnoreCase("RUN")) {
            icRun.setImageResource(R.drawable.running_ic);
            if (activityFriends.getData().getTimelineType().equalsIgnoreCase("START")) {
                String content = "<b>" + activityFriends.getData().getContent().getName() + "</b> "
                        + getApplicationContext().getResources().getString(R.string.is_running);

                tvDescription.setText(Html.fromHtml(content));
            } else if (activityFriends.getData().getTimelineType().equalsIgnoreCase("FINISH")) {
                finishRunningContent(activityFriends);
            }
        } else {
            icRun.setImageResource(R.drawable.walking_ic);
            if (activityFriends.getData().getTimelineType().equalsIgnoreCase("START")) {
                String content = "<b>" + activityFriends.getData().getContent().getName() + "</b> "
                        + getApplicationContext().getResources().getString(R.string.is_walking);

                tvDescription.setText(Html.fromHtml(content));
            } else if (activityFriends.getData().getTimelineType().equalsIgnoreCase("FINISH")) {
                finishWalkingContent(activityFriends);
            }
        }
    }

    private void finishCyclingContent(TimelineDetailModel activityFriends) {
        setTaggedFriendsOnClickListener();
        // The distance goes through String.valueOf and Utils.stringToDecimal, and the duration in
        // millis through Utils.millisToHMS, before the helper builds the HTML summary.
        tvDescription.setText(Html.fromHtml(Utils.timelineFinishTextHelper(getApplicationContext(), activityFriends
                .getData().getContent().getName(), "CYCLE", Utils.stringToDecimal(String.valueOf(activityFriends
                .getData().getContent().getDistance())), Utils.millisToHMS(getApplicationContext(), activityFriends
                .getData().getContent().getDuration()), activityFriends.getData().getContent().getCity(),
                ZERO_STEP, activityFriends.getData().getContent().getTags())));
    }

    private void finishRunningContent(TimelineDetailModel activityFriends) {
        setTaggedFriendsOnClickListener();
        tvDescription.setText(Html.fromHtml(Utils.timelineFinishTextHelper(getApplicationContext(), activityFriends
                .getData().getContent().getName(), "RUN", Utils.stringToDecimal(String.valueOf(activityFriends
                .getData().getContent().getDistance())), Utils.millisToHMS(getApplicationContext(), activityFriends
                .getData().getContent().getDuration()), activityFriends.getData().getContent().getCity(), ZERO_STEP,
                activityFriends.getData().getContent().getTags())));
    }

    private void finishWalkingContent(TimelineDetailModel activityFriends) {
        setTaggedFriendsOnClickListener();
        // Unlike the cycling and running versions, this passes the entry's real step count as a
        // string.
        tvDescription.setText(Html.fromHtml(Utils.timelineFinishTextHelper(getApplicationContext(), activityFriends
                .getData().getContent().getName(), "WALK", Utils.stringToDecimal(String.valueOf(activityFriends
                .getData().getContent().getDistance())), Utils.millisToHMS(getApplicationContext(), activityFriends
                .getData().getContent().getDuration()), activityFriends.getData().getContent().getCity(),
                String.valueOf(activityFriends.getData().getContent().getStep()), activityFriends.getData()
                        .getContent().getTags())));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_comment_up_ll_timeline_info:
                Intent intent = new Intent(CommentActivity.this, DetailTaggedFriendsActivity.class);
                // The tag data is sent to the next screen as a Gson JSON string, because the
                // intent extra carries a String.
                TagFriend taggedFriend = activityFriends.getData().getContent().getTags();
                intent.putExtra("TAGGED_FRIENDS", new Gson().toJson(taggedFriend));
                startActivity(intent);
                break;

            case R.id.ib_header_menu_back:
                finish();
                break;

            case R.id.row_list_tl_iv_like_button:

                // The liked tag is set only once the detail has loaded, so clicks before that are
                // ignored.
                if (v.getTag(R.string.tag_liked) == null) {
                    break;
                }

                // The tag holds the string "true" or "false", written in onCompleted from the
                // model's isLiked.
                boolean isLiked = Boolean.parseBoolean(v.getTag(R.string.tag_liked).toString());

                if (!isLiked) {
                    mLikeTimelineControl.requestLike(Long.parseLong(timelineId));
                } else {
                    mLikeTimelineControl.requestUnlike(Long.parseLong(timelineId));
                }

                // disable the button before completed
                v.setClickable(false);
                // The button stays disabled until the three-argument onCompleted or onError
                // re-enables it, which blocks a second like or unlike while one is pending.
                v.setEnabled(false);

                synchronized (mClickedView) {
                    // The key must match the long id LikeTimelineControl reports back, so both
                    // come from parsing the same timelineId.
                    mClickedView.put(Long.valueOf(timelineId), v);
                }
                break;

            case R.id.ib_comment_send_comment_button:
                // TextUtils.isEmpty checks only for null or zero length, so whitespace-only text
                // is still posted.
                if (!TextUtils.isEmpty(etComment.getText()))
                    mCommentControl.postCommend(timelineId, etComment.getText().toString());
                break;

            default:
                break;
        }
    }

    @Override
    public void onCompleted(Object obj, String tag) {
        // Dismissed on any tag's response, which also covers the first detail load.
        if (mBar != null) {
            if (mBar.isShowing())
                mBar.dismiss();
        }

        if (tag.equals("REQUEST_DETAIL_TIMELINE")) {
            activityFriends = (TimelineDetailModel) obj;
            initProfileImage();
            Description();
            // Concatenating with "" turns the numeric count into text for setText.
            commentCounter.setText(""
                    + activityFriends.getData().getContent().getComments().getCount());
            likeCounter.setText(""
                    + activityFriends.getData().getContent().getLikes().getCount());
            timeline.setText(Utils.millisToLongDHMS(getApplicationContext(), activityFriends.getData()
                    .getTimestamp()));
            // Stores the like state on the button for onClick to read.
            likeBtn.setTag(R.string.tag_liked, String.valueOf(activityFriends.getData().getContent().getLikes()
                    .isLiked()));

            // Only the liked case sets the pressed state; this branch never clears it.
            if (activityFriends.getData().getContent().getLikes().isLiked()) {
                likeBtn.setPressed(true);
            }

            // add comment list
            mCommentList.clear();
            // Replaces the list contents in place, then notifies the adapter so the ListView
            // redraws.
            mCommentList.addAll(activityFriends.getData().getContent().getComments().getData());
            mCommentListAdapter.notifyDataSetChanged();
            lvCommentList.onRefreshComplete();

        } else if (tag.equals("REQUEST_POST_COMMENT")) {

            // reset comment
            etComment.setText("");

            // when comment is succeed, refresh timeline detail
            Utils.analyticsSendCommentTimeline(timelineId, activityFriends.getData()
                    .getContent()
                    .getType());
            // Re-fetching the detail updates the counters and comment list from the server, and
            // Utils.isNeedRefresh is a shared static flag that signals the data has changed.
            mCommentControl.getDetailTimeline(timelineId);
            Utils.isNeedRefresh = true;

        } else if ("REQUEST_POST_LIKE_TIMELINE".equals(tag)
                || "REQUEST_DELETE_UNLIKE_TIMELINE".equals(tag)) {
            if ("REQUEST_POST_LIKE_TIMELINE".equals(tag)) {
                Utils.analyticsLikeButtonTimeline(timelineId, activityFriends.getData()
                        .getContent()
                        .getType());
            } else {
                Utils.analyticsUnlikeButtonTimeline(timelineId, activityFriends.getData()
                        .getContent()
                        .getType());
            }
            // refresh timeline detail
            mCommentControl.getDetailTimeline(timelineId);
            Utils.isNeedRefresh = true;

        } else if ("REQUEST_DELETE_COMMENT".equals(tag)) {

            // refresh timeline detail
            Utils.analyticsSendCommentTimeline(timelineId, activityFriends.getData()
                    .getContent()
                    .getType());

            // After a delete, the re-fetched detail rebuilds the comment list without the removed
            // comment.
            mCommentControl.getDetailTimeline(timelineId);
            Utils.isNeedRefresh = true;
        }
    }

    @Override
    public void onError(Object obj, String tag) {
        if (mBar != null) {
            if (mBar.isShowing())
                mBar.dismiss();
        }
    }

    @Override
    public Activity getActivity() {
        return null;
    }

    @Override
    public void onCompleted(Object obj, String tag, long timelineId) {
        synchronized (mClickedView) {
            if (mClickedView.containsKey(timelineId)) {
                View v = mClickedView.get(timelineId);
                v.setClickable(true);
                v.setEnabled(true);

                mClickedView.remove(Long.valueOf(timelineId));
            }
        }

        onCompleted(obj, tag);
    }

    @Override
    public void onError(Object obj, String tag, long timelineId) {
        synchronized (mClickedView) {
            if (mClickedView.containsKey(timelineId)) {
                View v = mClickedView.get(timelineId);
                v.setClickable(true);
                v.setEnabled(true);

                mClickedView.remove(Long.valueOf(timelineId));
            }
        }

        onError(obj, tag);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session starts with onStart and ends in onStop, so it covers the time the
        // screen is visible.
        Analytics.startFlurry(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.stopAnalytics(getApplicationContext());
    }
}
