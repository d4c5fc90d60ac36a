/*
 * Turns each incoming push message into one status-bar notification. onHandleIntent checks that
 * the intent carries extras and routes send-error, deleted and regular message types to
 * sendNotification, then always releases the wake lock from GcmBroadcastReceiver. sendNotification
 * parses the JSON in the "content" extra to get a type, an actor name and an object title. It
 * picks the screen to open from the type and asks messageBuilder for the text. messageBuilder maps
 * each known type to a localized string and falls back to a generic unknown-notification string.
 */
package com.dorbetec.ende.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorbetec.ende.EventActivity;
import com.dorbetec.ende.HomeActivity;
import com.dorbetec.ende.R;

import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
    private static final String TAG = GcmIntentService.class.getSimpleName();

    /**
     * JSON keys read from the "content" extra: notificationType and the nested actor.name and
     * object.title.
     */
    private static final String KEY_CONTENT = "content";
    private static final String KEY_NOTIFICATION_TYPE = "notificationType";
    private static final String KEY_ACTOR = "actor";
    private static final String KEY_OBJECT = "object";
    private static final String KEY_NAME = "name";
    private static final String KEY_TITLE = "title";

    /**
     * Every notification is posted with this same id, so a new push replaces the one already shown
     * instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Any other message type, and a bundle with no extras, produces no notification, but the
        // wake lock below is still released.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification(extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification(extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(TAG, "Received: " + extras.toString());
                sendNotification(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);

    }

    private void sendNotification(Bundle bundle) {
        String notificationType = "";
        String actorName = "";
        String objTitle = "";
        // The fields are read in order, so a failure keeps the earlier values. If "actor" is
        // missing, notificationType is kept but actorName and objTitle stay empty, and unparsable
        // content leaves all three empty, which leads to the unknown-message text and
        // HomeActivity.
        try {
            Log.i(TAG, "Received: " + bundle.getString(KEY_CONTENT));
            JSONObject json = new JSONObject(bundle.getString(KEY_CONTENT));
            notificationType = json.getString(KEY_NOTIFICATION_TYPE);
            JSONObject json_actor = json.getJSONObject(KEY_ACTOR);

            actorName = json_actor.getString(KEY_NAME);

            JSONObject json_object = json.getJSONObject(KEY_OBJECT);
            objTitle = json_object.getString(KEY_TITLE);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }

        Intent intent = new Intent();
        // Only the two event types, compared ignoring case, open EventActivity. Every other type,
        // including an empty one, opens HomeActivity with NOTIFICATION_FROM_PUSH set to true.
        if (notificationType.equalsIgnoreCase("EVENT_STARTED") || notificationType.equalsIgnoreCase("EVENT_FINISHED")) {
            intent.setClass(this, EventActivity.class);
        } else {
            intent.setClass(this, HomeActivity.class);
            intent.putExtra("NOTIFICATION_FROM_PUSH", true);
        }

        // Request code 0 and no flags make every notification share one PendingIntent slot for an
        // equal target intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
        String msg = messageBuilder(notificationType, actorName, objTitle);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.s_health)
                .setContentTitle(getApplicationContext().getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setContentText(msg);
        mBuilder.setContentIntent(contentIntent);
        // Auto-cancel removes the notification once the user taps it and opens the chosen
        // activity.
        mBuilder.setAutoCancel(true);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Matching here is case-sensitive, unlike the routing in sendNotification, so "event_started"
     * opens EventActivity but shows the unknown-notification text.
     */
    private String messageBuilder(String notificationType, String actorName, String objTitle) {
        String pushMsg = getApplicationContext().getResources().getString(R.string.unknown_push_notification);

        // Some types put the actor name in front of a fixed phrase. For LIKE_ACTIVITY with actor
        // "A" the message is "A " followed by the like_your_activity string.
        if (notificationType.equals("LIKE_ACTIVITY")) {
            pushMsg = actorName + " " + getResources().getString(R.string.like_your_activity);
        } else if (notificationType.equals("COMMENT_ACTIVITY")) {
            pushMsg = String.format(getResources().getString(R.string.comment_on_your_activity), actorName);
        } else if (notificationType.equals("ADD_FRIEND")) {
            pushMsg = actorName + " " + getResources().getString(R.string.request_to_be_your_friend);
        } else if (notificationType.equals("APPROVE_FRIEND")) {
            pushMsg = actorName + " " + getResources().getString(R.string.accepted_your_friend_request);
        } else if (notificationType.equals("CHALLENGE_INVITE")) {
            pushMsg = actorName + " " + getResources().getString(R.string.ask_you_to_join_challenge);
        } else if (notificationType.equals("CHALLENGE_ACCEPT")) {
            pushMsg = actorName + " " + getResources().getString(R.string.accepted_your_challenge);
        } else if (notificationType.equals("CHALLENGE_STARTED")) {
            // CHALLENGE_STARTED uses the object title rather than the actor, so the message starts
            // with the challenge title.
            pushMsg = objTitle + " " + getResources().getString(R.string.challenge_start);
        } else if (notificationType.equals("CHALLENGE_COMMENT")) {
            pushMsg = actorName + " " + getResources().getString(R.string.comment_on_your_challenge);
        } else if (notificationType.equals("TAG_ACTIVITY")) {
            // The String.format cases expect the resource to contain placeholders. TAG_ACTIVITY
            // fills two of them with the actor name and then the object title, in that order.
            pushMsg = String.format(getResources().getString(R.string.user_tag_you_on), actorName, objTitle);
        } else if (notificationType.equals("EVENT_CREATED")) {
            pushMsg = String.format(getResources().getString(R.string.join_sfit_new_event), objTitle);
        } else if (notificationType.equals("EVENT_STARTED")) {
            pushMsg = String.format(getResources().getString(R.string.is_already_started_now), objTitle);
        } else if (notificationType.equals("EVENT_FINISHED")) {
            pushMsg = String.format(getResources().getString(R.string.is_finished), objTitle);
        }else if (notificationType.equals("NO_RECENT_ACTIVITY")){
            pushMsg = String.format(getResources().getString(R.string.has_no_recent_activity), actorName);
        }else if (notificationType.equals("BADGE_ACHIEVED")){
            pushMsg = String.format(getResources().getString(R.string.congratulation_you_got_badge_2), objTitle);
        }
        return pushMsg;
    }
}
