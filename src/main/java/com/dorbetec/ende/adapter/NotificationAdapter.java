/*
 * Turns a list of NotificationModel entries into list rows. Each entry's notification type string
 * picks one of fourteen row kinds, and the row's text, timestamp and remotely loaded picture are
 * bound into a layout that is reused through view holders. getView asks getItemViewType for the
 * kind, inflates the matching layout only when the list offers no recycled view, then calls the
 * matching bind method. Friend and challenge rows can send replies through FriendListControl and
 * ChallengeControl, whose results come back to this adapter's onCompleted or onError; a successful
 * reply reloads the notifications through InitDrawer. Callers fill the list with clearData and
 * setOrAppendData and must notify the list themselves.
 */
package com.dorbetec.ende.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorbetec.ende.BadgeActivity;
import com.dorbetec.ende.ChallengeCommentActivity;
import com.dorbetec.ende.CommentActivity;
import com.dorbetec.ende.EventActivity;
import com.dorbetec.ende.R;
import com.dorbetec.ende.control.ChallengeControl;
import com.dorbetec.ende.control.FriendListControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.model.NotificationModel;
import com.dorbetec.ende.model.response.BasicResponse;
import com.dorbetec.ende.model.response.FriendRequestConfirmationResponse;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.InitDrawer;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter for notifications that is also the response listener of the two controls it
 * creates, so replies to accept and decline taps land in this class. Its context is cast to
 * Activity in getActivity and onError, so it has to be built with an Activity context.
 */
public class NotificationAdapter extends BaseAdapter
                                 implements IRespControlListener {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Row kind codes returned by getItemViewType. They run from 0 to 13 with no gaps because the
     * list uses them as indexes into its pools of recycled views; a new kind must take the next
     * number and move TYPE_MAX_COUNT with it.
     */
    private static final int TYPE_LIKE = 0;
    private static final int TYPE_COMMENT = 1;
    private static final int TYPE_FRIEND_ASKED = 2;
    private static final int TYPE_FRIEND_ACCEPTED = 3;
    private static final int TYPE_CHALLENGE_ASKED = 4;
    private static final int TYPE_CHALLENGE_ACCEPTED = 5;
    private static final int TYPE_CHALLENGE_STARTED = 6;
    private static final int TYPE_CHALLENGE_COMMENT = 7;
    private static final int TYPE_EVENT_CREATED = 8;
    private static final int TYPE_EVENT_STARTED = 9;
    private static final int TYPE_EVENT_FINISHED = 10;
    private static final int TYPE_NO_RECENT_ACTIVITY = 11;
    private static final int TYPE_BADGE_ACHIEVED = 12;
    private static final int TYPE_TAG_ACTIVITY = 13;

    /**
     * Number of row kinds: 13 + 1 = 14, one pool of recycled views for each code from 0 through
     * 13.
     */
    private static final int TYPE_MAX_COUNT = TYPE_TAG_ACTIVITY+1;

    /**
     * Bold markers wrapped around names and titles before Html.fromHtml turns the text into styled
     * spans.
     */
    private static final String BOLD_OPEN_TAG = "<b>";
    /**
     * The closing marker carries a trailing space, so "<b>" + name + "</b> " + text renders as the
     * bold name, a space, then the text. Places that end a sentence with a bold title close it
     * with a bare "</b>" instead.
     */
    private static final String BOLD_CLOSE_TAG = "</b> ";

    /**
     * Notifications in display order; a row position indexes straight into this list. The
     * constructor creates it empty, and it is then only appended to or cleared, never replaced.
     */
    private List<NotificationModel> mData;
    /**
     * Used to inflate layouts, read resources, start activities and show toasts; cast to Activity
     * wherever an Activity is required.
     */
    private Context mContext;
    /**
     * Sends friend request confirmations and reports the outcome back to this adapter.
     */
    private FriendListControl mFriendListControl;
    /**
     * Sends challenge accept and decline requests and reports the outcome back to this adapter.
     */
    private ChallengeControl mChallengeControl;
    /**
     * Asked to reload the notifications after a friend or challenge reply comes back OK.
     */
    private InitDrawer mInitDrawer;

    /**
     * Keeps the drawer helper and context and creates both controls with this adapter as their
     * listener, so their results reach onCompleted and onError. Rows appear only after
     * setOrAppendData is called and the list is notified.
     */
    public NotificationAdapter(InitDrawer initDrawer, Context context){
        mInitDrawer = initDrawer;
        mContext = context;
        mData = new ArrayList<>();
        mFriendListControl = new FriendListControl(this);
        mChallengeControl = new ChallengeControl(this);
    }

    @Override
    public int getCount() {
        // One row per stored notification, or zero when there is no list.
        return (mData == null) ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end gives null instead of throwing.
        if(mData != null && mData.size() > position){
            return mData.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Compares the notification's type string with each known value in turn and returns the
        // matching code. For example, "CHALLENGE_COMMENT" gives 7, which getView sends to the
        // shared challenge layout.
        if(mData != null && mData.size() >= position){

            // equals is called on the type string, so every stored notification needs a non-null
            // type.
            NotificationModel notification = mData.get(position);

            if(notification.getNotificationType().equals("LIKE_ACTIVITY")){
                return TYPE_LIKE;
            }
            else if(notification.getNotificationType().equals("COMMENT_ACTIVITY")){
                return TYPE_COMMENT;
            }
            else if(notification.getNotificationType().equals("ADD_FRIEND")){
                return TYPE_FRIEND_ASKED;
            }
            else if(notification.getNotificationType().equals("APPROVE_FRIEND")){
                return TYPE_FRIEND_ACCEPTED;
            }
            else if(notification.getNotificationType().equals("CHALLENGE_INVITE")){
                return TYPE_CHALLENGE_ASKED;
            }
            else if(notification.getNotificationType().equals("CHALLENGE_ACCEPT")){
                return TYPE_CHALLENGE_ACCEPTED;
            }
            else if(notification.getNotificationType().equals("CHALLENGE_STARTED")){
                return TYPE_CHALLENGE_STARTED;
            }
            else if(notification.getNotificationType().equals("CHALLENGE_COMMENT")){
                return TYPE_CHALLENGE_COMMENT;
            }
            else if(notification.getNotificationType().equals("EVENT_CREATED")){
                return TYPE_EVENT_CREATED;
            }
            else if(notification.getNotificationType().equals("EVENT_STARTED")){
                return TYPE_EVENT_STARTED;
            }
            else if(notification.getNotificationType().equals("EVENT_FINISHED")){
                return TYPE_EVENT_FINISHED;
            }
            else if(notification.getNotificationType().equals("NO_RECENT_ACTIVITY")){
                return TYPE_NO_RECENT_ACTIVITY;
            }
            else if(notification.getNotificationType().equals("BADGE_ACHIEVED")){
                return TYPE_BADGE_ACHIEVED;
            }
            else if(notification.getNotificationType().equals("TAG_ACTIVITY")){
                return TYPE_TAG_ACTIVITY;
            }
        }
        // An unrecognised type string, or no list, ends here; getView sends -1 to its default
        // branch.
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // Tells the list to keep 14 separate recycle pools, matching codes 0 to 13.
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each branch of the switch below assigns this, the default branch included, so the method
        // never returns null.
        View viewApp = null;

        // The kind is worked out first so the switch can choose a layout. The list only hands back
        // a convertView of the same kind, which is why each binder can cast the view's tag to its
        // own holder class.
        int viewType = getItemViewType(position);

        // Read directly by position; the list only asks for views at positions below getCount.
        final NotificationModel data = mData.get(position);

        switch (viewType){
            case TYPE_LIKE :
                // A fresh row is inflated only when there is nothing to recycle. A recycled view
                // already carries its holder in its tag and only needs rebinding, which the call
                // after the if does in both cases.
                if(convertView == null){
                    viewApp = createViewTypeLike(parent);
                }
                else{
                    viewApp = convertView;
                }
                setViewTypeLike(data,viewApp, position);
                break;
            case TYPE_COMMENT :
                if(convertView == null){
                    viewApp = createViewTypeComment(parent);
                }
                else{
                    viewApp = convertView;
                }
                setViewTypeComment(data,viewApp, position);
                break;
            // Friend requests and accepted friendships share one layout and one binder; the binder
            // picks the text and decides whether to show the buttons from the status.
            case TYPE_FRIEND_ASKED :
                if(convertView == null){
                    viewApp = createViewTypeAddFriend(parent);
                }
                else{
                    viewApp = convertView;
                }
                setViewTypeAddFriend(data, viewApp, position);
                break;
            // Same layout and binder as a friend request, so a recycled friend row of either kind
            // fits.
            case TYPE_FRIEND_ACCEPTED :
                if(convertView == null){
                    viewApp = createViewTypeAddFriend(parent);
                }
                else{
                    viewApp = convertView;
                }
                setViewTypeAddFriend(data,viewApp, position);
                break;
            // All four challenge kinds share the challenge layout and one binder, which tells them
            // apart by status, activity type, comment id and notification type.
            case TYPE_CHALLENGE_ASKED :
                if(convertView == null){
                    viewApp = createViewTypeChallenge(parent);
                }
                else{
                    viewApp = convertView;
                }
                setViewTypeChallenge(data, viewApp, position);
                break;
            case TYPE_CHALLENGE_ACCEPTED :
                if(convertView == null){
                    viewApp = createViewTypeChallenge(parent);
                }
                else{
                    viewApp = convertView;
                }
                setViewTypeChallenge(data, viewApp, position);
                break;
            case TYPE_CHALLENGE_STARTED :
                if(convertView == null){
                    viewApp = createViewTypeChallenge(parent);
                }
                else{
                    viewApp = convertView;
                }
                setViewTypeChallenge(data, viewApp, position);
                break;
            case TYPE_CHALLENGE_COMMENT :
                if(convertView == null){
                    viewApp = createViewTypeChallenge(parent);
                }
                else{
                    viewApp = convertView;
                }
                setViewTypeChallenge(data, viewApp, position);
                break;
            // The event kinds, no recent activity and tag activity each have their own create
            // method, but all of them inflate the same event layout.
            case TYPE_EVENT_CREATED:
                if(convertView == null){
                    viewApp = createViewTypeEventCreated(parent);
                }
                else{
                    viewApp = convertView;
                }
                setViewTypeEventCreated(data, viewApp, position);
                break;
            case TYPE_EVENT_STARTED:
                if(convertView == null){
                    viewApp = createViewTypeEventStarted(parent);
                }
                else{
                    viewApp = convertView;
                }
                setViewTypeEventStarted(data, viewApp, position);
                break;
            case TYPE_EVENT_FINISHED:
                if(convertView == null){
                    viewApp = createViewTypeEventFinished(parent);
                }
                else{
                    viewApp = convertView;
                }
                setViewTypeEventFinished(data, viewApp, position);
                break;
            case TYPE_NO_RECENT_ACTIVITY:
                if(convertView == null){
                    viewApp = createViewTypeNoRecentActivity(parent);
                }
                else{
                    viewApp = convertView;
                }
                setViewTypeNoRecentActivity(data, viewApp, position);
                break;
            // Badge rows are the only kind besides likes, comments, friends and challenges with a
            // layout of their own.
            case TYPE_BADGE_ACHIEVED:
                if(convertView == null){
                    viewApp = createViewTypeBadgeAchieved(parent);
                }
                else{
                    viewApp = convertView;
                }
                setViewTypeBadgeAchieved(data, viewApp, position);
                break;
            case TYPE_TAG_ACTIVITY:
                if(convertView == null){
                    viewApp = createViewTypeTagActivity(parent);
                }
                else{
                    viewApp = convertView;
                }
                setViewTypeTagActivity(data, viewApp, position);
                break;
            // Unknown kinds get an empty View, so an unrecognised notification takes up a row with
            // no content instead of failing the list.
            default:
                if(convertView == null){
                    viewApp = new View(mContext);
                }
                else{
                    viewApp = convertView;
                }
                break;
        }

        return viewApp;

    }

    /**
     * Empties the list in place. The screen changes only after the caller notifies the list, for
     * example with notifyDataSetChanged.
     */
    public void clearData(){
        mData.clear();
    }

    /**
     * Adds the entries after the existing ones rather than replacing them, so a full refresh needs
     * clearData first; duplicates are kept. As with clearData, the caller must notify the list.
     */
    public void setOrAppendData(List<NotificationModel> data){
        mData.addAll(data);
    }

    /**
     * Holds the views every row kind has: picture, main text and timestamp. It is stored in the
     * row's tag at inflation, so rebinding a recycled row skips the findViewById lookups.
     */
    private class ViewHolderTypeLike {
        protected ImageView profileImage;
        protected TextView content;
        protected TextView timestamp;
    }

    /**
     * Adds no fields; it exists so the comment binder can cast the tag to its own type.
     */
    private class ViewHolderTypeComment extends ViewHolderTypeLike{
    }

    /**
     * Adds the accept and decline buttons that friend request rows show while a request is
     * pending.
     */
    private class ViewHolderTypeAddFriend extends ViewHolderTypeLike{
        protected ImageView acceptButton;
        protected ImageView declineButton;
    }

    /**
     * Adds the start-to-end time label that challenge rows show alongside the two buttons.
     */
    private class ViewHolderTypeChallenge extends ViewHolderTypeAddFriend{
        protected TextView startEndTime;
    }

    /**
     * Event rows carry the time label but no buttons. The no-recent-activity, badge and tag rows
     * reuse this holder and never set startEndTime, so for them it stays null.
     */
    private class ViewHolderTypeEvent extends ViewHolderTypeLike{
        protected TextView startEndTime;
    }

    /**
     * Inflates the like layout against parent without attaching it, because the list attaches rows
     * itself. It then fills a new holder and stores it in the view's tag for setViewTypeLike.
     */
    private View createViewTypeLike(ViewGroup parent){

        final ViewHolderTypeLike viewHolder = new ViewHolderTypeLike();

        View view = null;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.notification_like, parent, false);
        view.setTag(viewHolder);

        viewHolder.profileImage = (ImageView) view.findViewById(R.id.iv_notification_like_profile_image);
        viewHolder.content = (TextView) view.findViewById(R.id.notification_like_content);
        viewHolder.timestamp = (TextView) view.findViewById(R.id.notification_like_timestamp);

        return view;

    }

    /**
     * Fills a like row: the liker's picture, a sentence about the liked activity, the short
     * timestamp, and a tap action that opens the comments for that timeline entry.
     */
    private void setViewTypeLike(final NotificationModel model, View view, final int position){

        final ViewHolderTypeLike viewHolder = (ViewHolderTypeLike) view.getTag();
        // The image view's tag records which URL this row wants now. An image response can arrive
        // after the row has been recycled for another notification; comparing the request URL with
        // this tag drops such late responses.
        viewHolder.profileImage.setTag(model.getContent().getPicUrl());

        // Volley's ImageLoader can call onResponse at once with a null bitmap when the image is
        // not yet cached, and again when it arrives, hence the null check. Errors are ignored, and
        // the view keeps whatever picture it already showed.
        if(model.getContent().getPicUrl() != null) {
            ApplicationController.getInstance().getImageLoader().get(model.getContent().getPicUrl(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {}

                @Override
                public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
                    if (img.getBitmap() != null && img.getRequestUrl().equals(viewHolder.profileImage.getTag())) {
                        // The default profile drawable only supplies a target size. The loaded
                        // bitmap is scaled to that drawable's intrinsic height and width and then
                        // rounded, so remote pictures come out the same size as the placeholder.
                        Drawable d = mContext.getResources().getDrawable(R.drawable.profile_default);
                        viewHolder.profileImage.setImageBitmap(ImageMasker.getRoundedBitmap(ImageMasker.getResizedBitmap(img.getBitmap(), d.getIntrinsicHeight(), d.getIntrinsicWidth())));
                    }
                }
            });
        }

        String content = null;

        // The helper builds the sentence from the activity's type, activity type, the liker's
        // name, distance, duration, location and tags. Distance passes through String.valueOf and
        // Utils.stringToDecimal, and duration through millisToHMS. The 0 is the code passed for
        // likes; the comment binder passes 1.
        if(model.getContent().getObject() != null) {
            content = Utils.notificationContentTextHelper(mContext, 0, model.getContent().getObject().getType()
                    , model.getContent().getObject().getActivityType(), model.getContent().getName(), Utils.stringToDecimal(String.valueOf(model.getContent().getObject().getDistance()))
                    , Utils.millisToHMS(mContext, model.getContent().getObject().getDuration()), model.getContent().getObject().getLocation(), model.getContent().getObject().getTags());
        }

        // Fallback used when there is no activity object or the helper returns null: the bold name
        // followed by the "liked" text.
        if(content == null){
            content = BOLD_OPEN_TAG+model.getContent().getName()+BOLD_CLOSE_TAG+ApplicationController.getContexts().getResources().getString(R.string.liked_started_workout);
        }
        // Html.fromHtml turns the <b> markers into bold spans.
        viewHolder.content.setText(Html.fromHtml(content));

        // The long day, hour, minute and second form is shortened by replaceStringDHMS before
        // display.
        viewHolder.timestamp.setText(replaceStringDHMS(Utils.millisToLongDHMS(mContext, model.getTimestamp())));

        // The listener is set on every bind, replacing the one from the notification this row
        // showed before being recycled.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timeline id is sent as a string extra named TIMELINE_ID.
                String timelineId = String.valueOf(model.getContent().getTimelineId());
                timelineId = timelineId.trim();
                Intent i = new Intent(mContext, CommentActivity.class);
                i.putExtra("TIMELINE_ID",timelineId);
                mContext.startActivity(i);
            }
        });

    }

    /**
     * Same inflation steps as the like row, but with the comment layout and its ids.
     */
    private View createViewTypeComment(ViewGroup parent){

        final ViewHolderTypeComment viewHolder = new ViewHolderTypeComment();

        View view = null;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.notification_comment, parent, false);
        view.setTag(viewHolder);

        viewHolder.profileImage = (ImageView) view.findViewById(R.id.iv_notification_comment_profile_image);
        viewHolder.content = (TextView) view.findViewById(R.id.notification_comment_content);
        viewHolder.timestamp = (TextView) view.findViewById(R.id.notification_comment_timestamp);

        return view;

    }

    /**
     * Fills a comment row the same way as a like row, with the comment code and text. The tap
     * action also opens the timeline entry's comments.
     */
    private void setViewTypeComment(final NotificationModel model, View view, final int position){

        final ViewHolderTypeComment viewHolder = (ViewHolderTypeComment) view.getTag();
        viewHolder.profileImage.setTag(model.getContent().getPicUrl());

        if(model.getContent().getPicUrl() != null) {
            ApplicationController.getInstance().getImageLoader().get(model.getContent().getPicUrl(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {}

                @Override
                public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
                    if (img.getBitmap() != null && img.getRequestUrl().equals(viewHolder.profileImage.getTag())) {
                        Drawable d = mContext.getResources().getDrawable(R.drawable.profile_default);
                        viewHolder.profileImage.setImageBitmap(ImageMasker.getRoundedBitmap(ImageMasker.getResizedBitmap(img.getBitmap(), d.getIntrinsicHeight(), d.getIntrinsicWidth())));
                    }
                }
            });
        }

        String content = null;

        if(model.getContent().getObject() != null) {
            // The code 1 selects the comment wording in the helper; the arguments are otherwise
            // the same as for likes.
            content = Utils.notificationContentTextHelper(mContext, 1, model.getContent().getObject().getType()
                    , model.getContent().getObject().getActivityType(), model.getContent().getName(), Utils.stringToDecimal(String.valueOf(model.getContent().getObject().getDistance()))
                    , Utils.millisToHMS(mContext, model.getContent().getObject().getDuration()), model.getContent().getObject().getLocation(), model.getContent().getObject().getTags());
        }

        // Fallback when there is no activity object or the helper returns null: the bold name
        // followed by the "commented" text.
        if(content == null){
            content = BOLD_OPEN_TAG+model.getContent().getName()+BOLD_CLOSE_TAG+ApplicationController.getContexts().getResources().getString(R.string.commented_started_workout);
        }
        viewHolder.content.setText(Html.fromHtml(content));

        viewHolder.timestamp.setText(replaceStringDHMS(Utils.millisToLongDHMS(mContext, model.getTimestamp())));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String timelineId = String.valueOf(model.getContent().getTimelineId());
                timelineId = timelineId.trim();
                Intent i = new Intent(mContext, CommentActivity.class);
                i.putExtra("TIMELINE_ID",timelineId);
                mContext.startActivity(i);
            }
        });

    }

    /**
     * Inflates the friend layout and looks up the two buttons as well as the common views; both
     * friend kinds use it.
     */
    private View createViewTypeAddFriend(ViewGroup parent){

        final ViewHolderTypeAddFriend viewHolder = new ViewHolderTypeAddFriend();

        View view = null;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.notification_add_friend, parent, false);
        view.setTag(viewHolder);

        viewHolder.profileImage = (ImageView) view.findViewById(R.id.iv_notification_add_friend_profile_image);
        viewHolder.content = (TextView) view.findViewById(R.id.notification_add_friend_content);
        viewHolder.timestamp = (TextView) view.findViewById(R.id.notification_add_friend_timestamp);
        viewHolder.acceptButton = (ImageView) view.findViewById(R.id.iv_notification_add_friend_accept_button);
        viewHolder.declineButton = (ImageView) view.findViewById(R.id.iv_notification_add_friend_decline_button);

        return view;

    }

    /**
     * Fills a friend row. The text and the visibility of the accept and decline buttons come from
     * the status, and the buttons send the reply through FriendListControl.
     */
    private void setViewTypeAddFriend(final NotificationModel model, View view, final int position){

        final ViewHolderTypeAddFriend viewHolder = (ViewHolderTypeAddFriend) view.getTag();
        // Same stale-image guard as the other rows: the view's tag holds the URL this bind asked
        // for.
        viewHolder.profileImage.setTag(model.getContent().getPicUrl());

        if(model.getContent().getPicUrl() != null) {
            ApplicationController.getInstance().getImageLoader().get(model.getContent().getPicUrl(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
                    if (img.getBitmap() != null && img.getRequestUrl().equals(viewHolder.profileImage.getTag())) {
                        Drawable d = mContext.getResources().getDrawable(R.drawable.profile_default);
                        viewHolder.profileImage.setImageBitmap(ImageMasker.getRoundedBitmap(ImageMasker.getResizedBitmap(img.getBitmap(), d.getIntrinsicHeight(), d.getIntrinsicWidth())));
                    }
                }
            });
        }

        viewHolder.timestamp.setText(replaceStringDHMS(Utils.millisToLongDHMS(mContext, model.getTimestamp())));

        // Both buttons are hidden first because a recycled row may have come from a pending
        // request; only a PENDING status shows them again.
        viewHolder.acceptButton.setVisibility(View.GONE);
        viewHolder.declineButton.setVisibility(View.GONE);

        // Placeholder kept only when the status is non-null but none of PENDING, FRIEND or NOT
        // FRIEND.
        String content = "friend";

        // A missing status is shown with the same "is now your friend" wording as FRIEND.
        if(model.getContent().getStatus() != null) {
            if (model.getContent().getStatus().equals("PENDING")) {

                viewHolder.acceptButton.setVisibility(View.VISIBLE);
                viewHolder.declineButton.setVisibility(View.VISIBLE);

                viewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Sends an approval for the requesting user's id. The reply reaches
                        // onCompleted under the friend confirmation tag, and an OK there reloads
                        // the notifications.
                        mFriendListControl.confirmFriend(String.valueOf(model.getContent().getUserId()), FriendListControl.createConfirmationJson("APPROVE"));
                    }
                });

                viewHolder.declineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends a rejection for the same user; it is handled in onCompleted or
                        // onError in the same way as an approval.
                        mFriendListControl.confirmFriend(String.valueOf(model.getContent().getUserId()),FriendListControl.createConfirmationJson("REJECT"));
                    }
                });

                content = BOLD_OPEN_TAG + model.getContent().getName() + BOLD_CLOSE_TAG + mContext.getResources().getString(R.string.wants_to_be_your_friend);

            } else if (model.getContent().getStatus().equals("FRIEND")) {
                content = BOLD_OPEN_TAG + model.getContent().getName() + BOLD_CLOSE_TAG + mContext.getResources().getString(R.string.is_now_your_friend);
            } else if (model.getContent().getStatus().equals("NOT FRIEND")){
                // The %s receives the name through String.format, giving "declined <b>name's</b> "
                // followed by the friend request text.
                content = "declined <b>%s's</b> "+mContext.getResources().getString(R.string.friend_request);
                content = String.format(content,model.getContent().getName());
            }
        }
        else{
            content = BOLD_OPEN_TAG + model.getContent().getName() + BOLD_CLOSE_TAG + mContext.getResources().getString(R.string.is_now_your_friend);
        }

        viewHolder.content.setText(Html.fromHtml(content));

    }

    /**
     * Inflates the challenge layout, including the time label and both buttons; all four challenge
     * kinds use it.
     */
    private View createViewTypeChallenge(ViewGroup parent){

        final ViewHolderTypeChallenge viewHolder = new ViewHolderTypeChallenge();

        View view = null;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.notification_challenge, parent, false);
        view.setTag(viewHolder);

        viewHolder.profileImage = (ImageView) view.findViewById(R.id.iv_notification_challenge_profile_image);
        viewHolder.content = (TextView) view.findViewById(R.id.notification_challenge_content);
        viewHolder.startEndTime = (TextView) view.findViewById(R.id.notification_challenge_start_end_time);
        viewHolder.timestamp = (TextView) view.findViewById(R.id.notification_challenge_timestamp);
        viewHolder.acceptButton = (ImageView) view.findViewById(R.id.iv_notification_challenge_accept_button);
        viewHolder.declineButton = (ImageView) view.findViewById(R.id.iv_notification_challenge_decline_button);

        return view;

    }

    /**
     * Fills a challenge row. The branches below choose the text, the button visibility and the tap
     * action; the picture and timestamp are handled first, in the same way as for the other kinds.
     */
    private void setViewTypeChallenge(final NotificationModel model, View view, final int position){

        final ViewHolderTypeChallenge viewHolder = (ViewHolderTypeChallenge) view.getTag();
        viewHolder.profileImage.setTag(model.getContent().getPicUrl());

        if(model.getContent().getPicUrl() != null) {

            ApplicationController.getInstance().getImageLoader().get(model.getContent().getPicUrl(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
                    if (img.getBitmap() != null && img.getRequestUrl().equals(viewHolder.profileImage.getTag())) {
                        Drawable d = mContext.getResources().getDrawable(R.drawable.profile_default);
                        viewHolder.profileImage.setImageBitmap(ImageMasker.getRoundedBitmap(ImageMasker.getResizedBitmap(img.getBitmap(), d.getIntrinsicHeight(), d.getIntrinsicWidth())));
                    }
                }
            });
        }
        viewHolder.timestamp.setText(replaceStringDHMS(Utils.millisToLongDHMS(mContext, model.getTimestamp())));

        // The time label is written only when a start time exists. A CHALLENGE_STARTED row shows
        // the "now" label up to the finish time; other kinds show start time to finish time, each
        // formatted by getStartEndChallenge.
        if(model.getContent().getStartTime() != 0){
            if(model.getNotificationType().equals("CHALLENGE_STARTED")){
                viewHolder.startEndTime.setText(mContext.getResources().getString(R.string.label_now)+" - "+Utils.getStartEndChallenge(model.getContent().getFinishTime()));
            }
            else {
                viewHolder.startEndTime.setText(Utils.getStartEndChallenge(model.getContent().getStartTime()) + " - " + Utils.getStartEndChallenge(model.getContent().getFinishTime()));
            }
        }

        // Buttons are hidden first so a recycled invitation row does not keep them; only an
        // INVITED status shows them again.
        viewHolder.acceptButton.setVisibility(View.GONE);
        viewHolder.declineButton.setVisibility(View.GONE);

        // Placeholder kept only when the status is non-null but matches none of the four handled
        // values.
        String content = "challenge";

        // Branches are tried in order: status first, then activity type, then comment id, then
        // notification type, then a default. A notification with any status never reaches the
        // later branches, whatever its type.
        if(model.getContent().getStatus() != null) {
            if (model.getContent().getStatus().equals("INVITED")) {

                viewHolder.acceptButton.setVisibility(View.VISIBLE);
                viewHolder.declineButton.setVisibility(View.VISIBLE);

                viewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Sends the challenge id to be accepted and logs a CHALLENGE_REQUEST
                        // analytics event with ACTION set to ACCEPT. On an OK reply, onCompleted
                        // reloads the notifications.
                        mChallengeControl.acceptChallenge(String.valueOf(model.getContent().getChallengeId()));
                        Analytics.startAnalytics(mContext, getAcceptChallengeParams(), "CHALLENGE_REQUEST");
                    }
                });

                viewHolder.declineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends a decline for the same challenge id and logs the event with ACTION
                        // set to REJECT.
                        mChallengeControl.declineChallenge(String.valueOf(model.getContent().getChallengeId()));
                        Analytics.startAnalytics(mContext, getRejectChallengeParams(), "CHALLENGE_REQUEST");
                    }
                });

                content = BOLD_OPEN_TAG + model.getContent().getName() + BOLD_CLOSE_TAG + mContext.getResources().getString(R.string.invite_you_to_join) +
                        " " + BOLD_OPEN_TAG + model.getContent().getChallengeName() + BOLD_CLOSE_TAG + mContext.getResources().getString(R.string.label_challenge);

                // Row taps are cleared for invitations so only the buttons act; otherwise a
                // recycled row would keep its previous tap action.
                view.setOnClickListener(null);

            }
            else if(model.getContent().getStatus().equals("JOIN")){

                // For a JOIN status the sentence reads as the "accepted" label, the bold name and
                // the challenge request text, then the bold challenge name.
                content = mContext.getResources().getString(R.string.label_accepted)+" "+BOLD_OPEN_TAG +
                        model.getContent().getName() + BOLD_CLOSE_TAG +mContext.getResources().getString(R.string.challenge_request)
                        +" "+BOLD_OPEN_TAG +model.getContent().getChallengeName() + "</b>";

                // Joined challenges open the leaderboard when tapped.
                view.setOnClickListener(createOpenChallengeLeaderboard(model.getContent().getChallengeId()));
            }
            else if(model.getContent().getStatus().equals("DECLINE")){

                content = mContext.getResources().getString(R.string.label_declined)+" "+BOLD_OPEN_TAG+ model.getContent().getName() + BOLD_CLOSE_TAG +
                        mContext.getResources().getString(R.string.challenge_request)+" "+BOLD_OPEN_TAG+model.getContent().getChallengeName() + "</b>";

                // Declined invitations have no tap action.
                view.setOnClickListener(null);
            }
            else if(model.getContent().getStatus().equals("FORFEIT")){

                // The forfeited label is lowercased so it reads inside the sentence.
                content = mContext.getResources().getString(R.string.label_forfeited).toLowerCase()+" "+BOLD_OPEN_TAG+ model.getContent().getName() + BOLD_CLOSE_TAG +
                        mContext.getResources().getString(R.string.challenge_request)+" "+BOLD_OPEN_TAG+model.getContent().getChallengeName() + "</b>";

                view.setOnClickListener(null);
            }
        }
        else if(model.getContent().getActivityType() != null){
            if(model.getContent().getActivityType().equals("WALK")){
                viewHolder.profileImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.walking_challenge_ic));
            }
            else if(model.getContent().getActivityType().equals("RUN")){
                viewHolder.profileImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.running_challenge_ic));
            }
            else if(model.getContent().getActivityType().equals("CYCLE")){
                viewHolder.profileImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cycling_challenge_ic));
            }

            content = BOLD_OPEN_TAG + model.getContent().getChallengeName() + BOLD_CLOSE_TAG + mContext.getResources().getString(R.string.started_now);

            view.setOnClickListener(null);
        }
        else if(model.getContent().getCommentId() != 0){
            content = BOLD_OPEN_TAG + model.getContent().getName()+ BOLD_CLOSE_TAG+mContext.getResources().getString(R.string.commented_on_challenge)
                    + " " + BOLD_OPEN_TAG + model.getContent().getChallengeName() + "</b>";

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String challengeId = String.valueOf(model.getContent().getChallengeId());
                    challengeId = challengeId.trim();
                    Intent i = new Intent(mContext, ChallengeCommentActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                    // Activity; every challenge screen launch in this class adds it.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The challenge id travels under the TIMELINE_ID key, the same key the like
                    // and comment rows use for timeline ids.
                    i.putExtra("TIMELINE_ID", challengeId);
                    i.putExtra("comment", true);
                    mContext.startActivity(i);
                }
            });
        }
        else if(model.getNotificationType().equals("CHALLENGE_STARTED")){

            content = BOLD_OPEN_TAG+model.getContent().getChallengeName()+BOLD_CLOSE_TAG+
                    mContext.getResources().getString(R.string.challenge_start);

            view.setOnClickListener(createOpenChallengeLeaderboard(model.getContent().getChallengeId()));
        }
        else{

            content = BOLD_OPEN_TAG+model.getContent().getName()+BOLD_CLOSE_TAG+mContext.getResources().getString(R.string.accepted_challenge)
                    + " "+ BOLD_OPEN_TAG+model.getContent().getChallengeName()+"</b>";

            view.setOnClickListener(createOpenChallengeLeaderboard(model.getContent().getChallengeId()));
        }


        // Each branch above sets content, so the text always reflects the current notification
        // even on a recycled row.
        viewHolder.content.setText(Html.fromHtml(content));

    }

    /**
     * Analytics parameters for an accepted invitation; each call builds a new map.
     */
    private Map<String, String> getAcceptChallengeParams() {
        Map<String, String> oParams = new HashMap<String, String>();
        oParams.put("ACTION", "ACCEPT");
        return oParams;
    }

    /**
     * Analytics parameters for a declined invitation, built the same way.
     */
    private Map<String, String> getRejectChallengeParams() {
        Map<String, String> oParams = new HashMap<String, String>();
        oParams.put("ACTION", "REJECT");
        return oParams;
    }

    /**
     * Inflates the shared event layout with its time label; no buttons are looked up.
     */
    private View createViewTypeEventCreated(ViewGroup parent){

        final ViewHolderTypeEvent viewHolder = new ViewHolderTypeEvent();

        View view = null;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.notification_event, parent, false);
        view.setTag(viewHolder);

        viewHolder.profileImage = (ImageView) view.findViewById(R.id.iv_notification_event_profile_image);
        viewHolder.content = (TextView) view.findViewById(R.id.notification_event_content);
        viewHolder.startEndTime = (TextView) view.findViewById(R.id.notification_event_start_end_time);
        viewHolder.timestamp = (TextView) view.findViewById(R.id.notification_event_timestamp);

        return view;

    }

    /**
     * Fills an event-created row with the event thumbnail, time range, a created or updated
     * sentence and a tap that opens EventActivity.
     */
    private void setViewTypeEventCreated(final NotificationModel model, View view, final int position){

        final ViewHolderTypeEvent viewHolder = (ViewHolderTypeEvent) view.getTag();
        // Event rows load the event thumbnail instead of a person's picture, with the same
        // stale-response check.
        viewHolder.profileImage.setTag(model.getContent().getThumbnailUrl());

        if(model.getContent().getThumbnailUrl() != null) {
            ApplicationController.getInstance().getImageLoader().get(model.getContent().getThumbnailUrl(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
                    if (img.getBitmap() != null && img.getRequestUrl().equals(viewHolder.profileImage.getTag())) {
                        Drawable d = mContext.getResources().getDrawable(R.drawable.profile_default);
                        viewHolder.profileImage.setImageBitmap(ImageMasker.getRoundedBitmap(ImageMasker.getResizedBitmap(img.getBitmap(), d.getIntrinsicHeight(), d.getIntrinsicWidth())));
                    }
                }
            });
        }

        viewHolder.timestamp.setText(replaceStringDHMS(Utils.millisToLongDHMS(mContext, model.getTimestamp())));

        // A zero start time leaves the label untouched.
        if(model.getContent().getStartTime() != 0) {
            viewHolder.startEndTime.setText(Utils.getStartEndChallenge(model.getContent().getStartTime()) + " - " + Utils.getStartEndChallenge(model.getContent().getFinishTime()));
        }

        // Default text without the event name, kept when the status is missing or is neither
        // CREATED nor UPDATED.
        String content = mContext.getResources().getString(R.string.event_created);

        if(model.getContent().getStatus() != null) {
            if (model.getContent().getStatus().equals("CREATED")) {

                content = BOLD_OPEN_TAG+model.getContent().getEventName()+BOLD_CLOSE_TAG+" "
                        + mContext.getResources().getString(R.string.event_created);

            } else if (model.getContent().getStatus().equals("UPDATED")) {

                content = BOLD_OPEN_TAG+model.getContent().getEventName()+BOLD_CLOSE_TAG+" "+
                        mContext.getResources().getString(R.string.event_updated);
            }
        }
        else if(model.getContent().getActivityType() != null){
            if(model.getContent().getActivityType().equals("WALK")){
                viewHolder.profileImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.walking_challenge_ic));
            }
            else if(model.getContent().getActivityType().equals("RUN")){
                viewHolder.profileImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.running_challenge_ic));
            }
            else if(model.getContent().getActivityType().equals("CYCLE")){
                viewHolder.profileImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cycling_challenge_ic));
            }
        }
        viewHolder.content.setText(Html.fromHtml(content));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getActivity casts mContext, so this tap needs the adapter to have been built
                // with an Activity. The intent carries no extras.
                Intent i = new Intent(getActivity().getApplicationContext(),EventActivity.class);
                getActivity().startActivity(i);
            }
        });
    }

    /**
     * Same inflation as for created events, kept as a separate method for this kind.
     */
    private View createViewTypeEventStarted(ViewGroup parent){

        final ViewHolderTypeEvent viewHolder = new ViewHolderTypeEvent();

        View view = null;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.notification_event, parent, false);
        view.setTag(viewHolder);

        viewHolder.profileImage = (ImageView) view.findViewById(R.id.iv_notification_event_profile_image);
        viewHolder.content = (TextView) view.findViewById(R.id.notification_event_content);
        viewHolder.startEndTime = (TextView) view.findViewById(R.id.notification_event_start_end_time);
        viewHolder.timestamp = (TextView) view.findViewById(R.id.notification_event_timestamp);

        return view;

    }

    /**
     * Fills an event-started row: thumbnail, time range, a sentence built from the bold event
     * name, and a tap that opens EventActivity.
     */
    private void setViewTypeEventStarted(final NotificationModel model, View view, final int position){

        final ViewHolderTypeEvent viewHolder = (ViewHolderTypeEvent) view.getTag();
        viewHolder.profileImage.setTag(model.getContent().getThumbnailUrl());

        if(model.getContent().getThumbnailUrl() != null) {
            ApplicationController.getInstance().getImageLoader().get(model.getContent().getThumbnailUrl(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
                    if (img.getBitmap() != null && img.getRequestUrl().equals(viewHolder.profileImage.getTag())) {
                        Drawable d = mContext.getResources().getDrawable(R.drawable.profile_default);
                        viewHolder.profileImage.setImageBitmap(ImageMasker.getRoundedBitmap(ImageMasker.getResizedBitmap(img.getBitmap(), d.getIntrinsicHeight(), d.getIntrinsicWidth())));
                    }
                }
            });
        }

        viewHolder.timestamp.setText(replaceStringDHMS(Utils.millisToLongDHMS(mContext, model.getTimestamp())));

        if(model.getContent().getStartTime() != 0) {
            viewHolder.startEndTime.setText(Utils.getStartEndChallenge(model.getContent().getStartTime()) + " - " + Utils.getStartEndChallenge(model.getContent().getFinishTime()));
        }

        // The bold event name is passed to String.format as the argument for the resource's format
        // placeholder.
        String content = String.format(mContext.getResources().getString(R.string.is_already_started_now),BOLD_OPEN_TAG+model.getContent().getEventName()+BOLD_CLOSE_TAG);
        viewHolder.content.setText(Html.fromHtml(content));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity().getApplicationContext(),EventActivity.class);
                getActivity().startActivity(i);
            }
        });
    }

    /**
     * Same event layout and holder setup as the other event kinds.
     */
    private View createViewTypeEventFinished(ViewGroup parent){

        final ViewHolderTypeEvent viewHolder = new ViewHolderTypeEvent();

        View view = null;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.notification_event, parent, false);
        view.setTag(viewHolder);

        viewHolder.profileImage = (ImageView) view.findViewById(R.id.iv_notification_event_profile_image);
        viewHolder.content = (TextView) view.findViewById(R.id.notification_event_content);
        viewHolder.startEndTime = (TextView) view.findViewById(R.id.notification_event_start_end_time);
        viewHolder.timestamp = (TextView) view.findViewById(R.id.notification_event_timestamp);

        return view;

    }

    /**
     * Fills an event-finished row, which differs from a started row only in its time label and
     * wording.
     */
    private void setViewTypeEventFinished(final NotificationModel model, View view, final int position){

        final ViewHolderTypeEvent viewHolder = (ViewHolderTypeEvent) view.getTag();
        viewHolder.profileImage.setTag(model.getContent().getThumbnailUrl());

        if(model.getContent().getThumbnailUrl() != null) {
            ApplicationController.getInstance().getImageLoader().get(model.getContent().getThumbnailUrl(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
                    if (img.getBitmap() != null && img.getRequestUrl().equals(viewHolder.profileImage.getTag())) {
                        Drawable d = mContext.getResources().getDrawable(R.drawable.profile_default);
                        viewHolder.profileImage.setImageBitmap(ImageMasker.getRoundedBitmap(ImageMasker.getResizedBitmap(img.getBitmap(), d.getIntrinsicHeight(), d.getIntrinsicWidth())));
                    }
                }
            });
        }

        viewHolder.timestamp.setText(replaceStringDHMS(Utils.millisToLongDHMS(mContext, model.getTimestamp())));

        // Finished events show only the finish time, and only when it is non-zero.
        if(model.getContent().getFinishTime() != 0) {
            viewHolder.startEndTime.setText(Utils.getStartEndChallenge(model.getContent().getFinishTime()));
        }

        String content = String.format(mContext.getResources().getString(R.string.is_finished),BOLD_OPEN_TAG+model.getContent().getEventName()+BOLD_CLOSE_TAG);
        viewHolder.content.setText(Html.fromHtml(content));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity().getApplicationContext(),EventActivity.class);
                getActivity().startActivity(i);
            }
        });
    }

    /**
     * Uses the event layout but looks up no time label, so the holder's startEndTime stays null;
     * the binder never reads it.
     */
    private View createViewTypeNoRecentActivity(ViewGroup parent){

        final ViewHolderTypeEvent viewHolder = new ViewHolderTypeEvent();

        View view = null;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.notification_event, parent, false);
        view.setTag(viewHolder);

        viewHolder.profileImage = (ImageView) view.findViewById(R.id.iv_notification_event_profile_image);
        viewHolder.content = (TextView) view.findViewById(R.id.notification_event_content);
        viewHolder.timestamp = (TextView) view.findViewById(R.id.notification_event_timestamp);

        return view;

    }

    /**
     * Fills a no-recent-activity row with a fixed icon and a sentence giving the last activity
     * time. There is no image request and no tap action.
     */
    private void setViewTypeNoRecentActivity(final NotificationModel model, View view, final int position){

        final ViewHolderTypeEvent viewHolder = (ViewHolderTypeEvent) view.getTag();

        // The fixed icon is read through getActivity, so this bind also needs an Activity context.
        viewHolder.profileImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.running_icon));

        viewHolder.timestamp.setText(replaceStringDHMS(Utils.millisToLongDHMS(mContext, model.getTimestamp())));

        // The last activity time is formatted by millisToLongDHMS but not passed through
        // replaceStringDHMS, so the sentence keeps the long unit words, unlike the timestamp
        // above.
        String content = String.format(mContext.getResources().getString(R.string.has_no_activity_since), Utils.millisToLongDHMS(mContext, model.getContent().getLastActivity()));
        viewHolder.content.setText(Html.fromHtml(content));
    }

    /**
     * Inflates the badge layout, which has its own ids; the event holder is reused because only
     * the common views are needed.
     */
    private View createViewTypeBadgeAchieved(ViewGroup parent){

        final ViewHolderTypeEvent viewHolder = new ViewHolderTypeEvent();

        View view = null;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.notification_badge, parent, false);
        view.setTag(viewHolder);

        viewHolder.profileImage = (ImageView) view.findViewById(R.id.iv_notification_badge_profile_image);
        viewHolder.content = (TextView) view.findViewById(R.id.notification_badge_content);
        viewHolder.timestamp = (TextView) view.findViewById(R.id.notification_badge_timestamp);

        return view;

    }

    /**
     * Fills a badge row with the badge image, a congratulation sentence with the badge name, and a
     * tap that opens BadgeActivity.
     */
    private void setViewTypeBadgeAchieved(final NotificationModel model, View view, final int position){

        final ViewHolderTypeEvent viewHolder = (ViewHolderTypeEvent) view.getTag();
        // The badge image URL drives both the stale-response tag and the request.
        viewHolder.profileImage.setTag(model.getContent().getBadgeImageUrl());

        if(model.getContent().getBadgeImageUrl() != null) {
            ApplicationController.getInstance().getImageLoader().get(model.getContent().getBadgeImageUrl(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
                    if (img.getBitmap() != null && img.getRequestUrl().equals(viewHolder.profileImage.getTag())) {
                        Drawable d = mContext.getResources().getDrawable(R.drawable.profile_default);
                        viewHolder.profileImage.setImageBitmap(ImageMasker.getRoundedBitmap(ImageMasker.getResizedBitmap(img.getBitmap(), d.getIntrinsicHeight(), d.getIntrinsicWidth())));
                    }
                }
            });
        }

        viewHolder.timestamp.setText(replaceStringDHMS(Utils.millisToLongDHMS(mContext, model.getTimestamp())));

        // The badge name is passed to String.format as the argument for the resource's format
        // placeholder.
        String content = String.format(mContext.getResources().getString(R.string.congratulation_you_got_badge_notification)
                ,model.getContent().getBadgeName());
        viewHolder.content.setText(Html.fromHtml(content));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity().getApplicationContext(),BadgeActivity.class);
                // BadgeActivity receives the stored user id, converted with Long.valueOf, under
                // USER_ID.
                i.putExtra("USER_ID",Long.valueOf(UserSharedPreferencesProvider.getInstance().getUserId()));
                getActivity().startActivity(i);
            }
        });
    }

    /**
     * Inflates the event layout for tag notifications, with no time label lookup.
     */
    private View createViewTypeTagActivity(ViewGroup parent){

        final ViewHolderTypeEvent viewHolder = new ViewHolderTypeEvent();

        View view = null;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.notification_event, parent, false);
        view.setTag(viewHolder);

        viewHolder.profileImage = (ImageView) view.findViewById(R.id.iv_notification_event_profile_image);
        viewHolder.content = (TextView) view.findViewById(R.id.notification_event_content);
        viewHolder.timestamp = (TextView) view.findViewById(R.id.notification_event_timestamp);

        return view;

    }

    /**
     * Fills a tag row with the tagging user's picture and a sentence built from that user's name.
     * There is no tap action.
     */
    private void setViewTypeTagActivity(final NotificationModel model, View view, final int position){

        final ViewHolderTypeEvent viewHolder = (ViewHolderTypeEvent) view.getTag();
        viewHolder.profileImage.setTag(model.getContent().getPicUrl());

        if(model.getContent().getPicUrl() != null) {
            ApplicationController.getInstance().getImageLoader().get(model.getContent().getPicUrl(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
                    if (img.getBitmap() != null && img.getRequestUrl().equals(viewHolder.profileImage.getTag())) {
                        Drawable d = mContext.getResources().getDrawable(R.drawable.profile_default);
                        viewHolder.profileImage.setImageBitmap(ImageMasker.getRoundedBitmap(ImageMasker.getResizedBitmap(img.getBitmap(), d.getIntrinsicHeight(), d.getIntrinsicWidth())));
                    }
                }
            });
        }

        viewHolder.timestamp.setText(replaceStringDHMS(Utils.millisToLongDHMS(mContext, model.getTimestamp())));

        String content = String.format(mContext.getResources().getString(R.string.user_tag_you)
                , model.getContent().getName());
        viewHolder.content.setText(Html.fromHtml(content));
    }

    // Shortens the time unit words for the compact timestamp label.
    private String replaceStringDHMS(String timestamp){
        // Replacements run in this order so that "seconds" is turned into "s" before "second" is
        // tried; "45 seconds" therefore becomes "45 s" and not "45 ss". String.replace matches
        // literally, so "day(s)" is matched with its parentheses.
        timestamp = timestamp.replace("day(s)","d");
        timestamp = timestamp.replace("hour","h");
        timestamp = timestamp.replace("minute","m");
        timestamp = timestamp.replace("seconds","s");
        timestamp = timestamp.replace("second","s");

        return timestamp;
    }

    /**
     * Results from both controls arrive here and are told apart by their tag; the payload is cast
     * to the response type used for that tag. Only a data value of "OK" triggers a reload through
     * InitDrawer, and other tags are ignored.
     */
    @Override
    public void onCompleted(Object obj, String tag) {

        if(tag.equals("REQUEST_POST_FRIEND_REQUEST_CONFIRMATION")){
            FriendRequestConfirmationResponse friendRequestConfirmationResponse = (FriendRequestConfirmationResponse) obj;
            if(friendRequestConfirmationResponse.getData().equals("OK")){
                mInitDrawer.retrieveNotification();
            }
        }
        else if(tag.equals("REQUEST_ACCEPT_CHALLENGE")
                || tag.equals("REQUEST_DECLINE_CHALLENGE")){
            BasicResponse response = (BasicResponse) obj;
            if(response.getData().equals("OK")){
                mInitDrawer.retrieveNotification();
            }
        }
    }

    @Override
    public void onError(Object obj, String tag) {
        // The shared error handler runs first, with mContext cast to Activity. A long toast
        // follows for every tag, and its message stays empty for tags other than the three named
        // below.
        Utils.handleError(obj, (Activity) mContext, tag);

        String str = "";

        if(tag.equals("REQUEST_POST_FRIEND_REQUEST_CONFIRMATION")){
            str = "Failed to respond friend request";
        }
        else if(tag.equals("REQUEST_ACCEPT_CHALLENGE")
                || tag.equals("REQUEST_DECLINE_CHALLENGE")){
            str = "Failed to respond challenge request";
        }

        Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
    }

    @Override
    public Activity getActivity() {
        // Gives the listener interface its Activity by casting mContext; a context that is not an
        // Activity makes this throw ClassCastException.
        return (Activity) mContext;
    }

    /**
     * Builds the tap action that opens ChallengeCommentActivity with the challenge id under
     * TIMELINE_ID and leaderboard set to true. It is used by joined, started and default challenge
     * rows.
     */
    private View.OnClickListener createOpenChallengeLeaderboard(final long id){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String challengeId = String.valueOf(id);
                challengeId = challengeId.trim();
                Intent i = new Intent(mContext, ChallengeCommentActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("TIMELINE_ID", challengeId);
                i.putExtra("leaderboard", true);
                mContext.startActivity(i);
            }
        };
    }


}
