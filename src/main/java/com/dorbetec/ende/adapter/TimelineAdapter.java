/*
 * Binds a list of activity timeline entries to rows and handles taps on each row's profile
 * picture, like counter, comment counter and body. getView reuses row views through ViewHolder and
 * stores each entry's timeline id, liked state, type and user id as view tags, so the click
 * handlers read everything they need from the tapped view. A like tap updates the counter at once,
 * disables the counter and parks it in mClickedView until LikeTimelineControl reports back. The
 * like listener built in the constructor then re-enables that view and logs analytics. Taps on the
 * row body go through DoubleClickListener: one tap opens the comment screen and two taps within
 * 250 ms press the like counter.
 */
package com.dorbetec.ende.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorbetec.ende.CommentActivity;
import com.dorbetec.ende.HomeActivity;
import com.dorbetec.ende.R;
import com.dorbetec.ende.control.ILikeRespControlListener;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.LikeTimelineControl;
import com.dorbetec.ende.model.TimelineModel;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TimelineAdapter extends ArrayAdapter<TimelineModel> implements View.OnClickListener {

	private Context mContext;
	/**
	 * Passed as the step count in the running and cycling finish texts; only walking passes the
	 * entry's real step count.
	 */
	private static final String ZERO_STEP = "0";
	private LikeTimelineControl mLikeTimelineControl;
	/**
	 * Entries are added in onClick when a like or unlike request is sent and removed by either
	 * id-based response callback, which re-enables the stored view.
	 */
	private Map<Long, View> mClickedView; //like buttons waiting for a response, keyed by timeline id
	/**
	 * Set from the tapped counter's type tag on every like tap and read by whichever like response
	 * completes next, so it holds the type of the most recent tap.
	 */
	private String type = "";

	/**
	 * The listener passed in receives every like response after this adapter has handled it; its
	 * getActivity is also passed through unchanged.
	 */
	public TimelineAdapter(Context context, final IRespControlListener iRespListener) {
		super(context, R.layout.row_list_timeline);

		this.mContext = context;

		// Wraps the caller's listener and adds the bookkeeping for pending like buttons before
		// handing each result on.
		ILikeRespControlListener mLikeRespListener = new ILikeRespControlListener() {

			@Override
			public void onError(Object caller, String message) {
				iRespListener.onError(caller, message);
			}

			// The outer listener's onCompleted declares UnsupportedEncodingException, so it is
			// caught here, printed and not passed on.
			@Override
			public void onCompleted(Object caller, String message) {
				try {
					iRespListener.onCompleted(caller, message);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public Activity getActivity() {
				return iRespListener.getActivity();
			}

			// Restores the waiting counter so the user can retry; an id with no entry in the map
			// only forwards the error.
			@Override
			public void onError(Object caller, String message, long timelineId) {
				synchronized (mClickedView) {
					if(mClickedView.containsKey(timelineId)) {
						View v = mClickedView.get(timelineId);
						v.setClickable(true);
						v.setEnabled(true);

						mClickedView.remove(timelineId);
					}
				}
				iRespListener.onError(caller, message);
			}

			@Override
			public void onCompleted(Object caller, String message, long timelineId) {
				synchronized (mClickedView) {
					if(mClickedView.containsKey(timelineId)) {
						View v = mClickedView.get(timelineId);
						v.setClickable(true);
						v.setEnabled(true);

						mClickedView.remove(timelineId);
					}
				}
				// Only this exact message, compared case-insensitively, counts as an unlike; any
				// other completion message is logged as a like.
				if(message.equalsIgnoreCase("REQUEST_DELETE_UNLIKE_TIMELINE"))
				{
					Utils.analyticsUnlikeButtonTimeline(String.valueOf(timelineId), type);
				}
				else
				{
					Utils.analyticsLikeButtonTimeline(String.valueOf(timelineId), type);
				}

				try {
					iRespListener.onCompleted(caller, message);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		};
		mLikeTimelineControl = new LikeTimelineControl(mLikeRespListener);
		// Responses that use mClickedView can only arrive after onClick sends a request, which is
		// after construction finishes.
		mClickedView = Collections.synchronizedMap(new HashMap<Long, View>());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		ViewHolder viewHolder;
		// Listeners and holder lookups are set only when a row is first inflated, because a
		// recycled view already carries them.
		if (rowView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_list_timeline, parent,
					false);

			viewHolder = new ViewHolder();

			/*loading the row views*/
			viewHolder.image_leaderboard_user = (ImageView) rowView.findViewById(R.id.image_leaderboard_user);
			viewHolder.activity = (TextView) rowView.findViewById(R.id.row_list_tl_tv_activity);
			viewHolder.text_leaderboard_distance = (TextView) rowView.findViewById(R.id.row_list_tl_tv_hour_mark);
			viewHolder.mLinearLayout = (LinearLayout) rowView.findViewById(R.id.row_list_timeline_container);
			viewHolder.commentCounter = (TextView) rowView.findViewById(R.id.row_list_tl_tv_comment_counter);
			viewHolder.likeCounter = (TextView) rowView.findViewById(R.id.row_list_tl_tv_like_counter);
			viewHolder.imageWorkType = (ImageView) rowView.findViewById(R.id.row_list_tl_iv_icon_activity);

			viewHolder.image_leaderboard_user.setOnClickListener(this);
			viewHolder.likeCounter.setOnClickListener(this);
			viewHolder.commentCounter.setOnClickListener(this);

			// Tags are keyed by string resource ids. The container keeps a reference to its like
			// counter so a double tap can press it.
			rowView.setTag(R.string.tag_view, viewHolder);
			viewHolder.mLinearLayout.setTag(R.string.tag_likebtn, viewHolder.likeCounter);
			viewHolder.mLinearLayout.setOnClickListener(mClickListener);
		} else {
			viewHolder = (ViewHolder) rowView.getTag(R.string.tag_view);
		}

		TimelineModel activityFriends = getItem(position);

		// Rows whose content is null have their counters and timeline id tags cleared, so a
		// recycled view does not act on its previous entry.
		if (activityFriends.getContent() != null) {
			// Counts are shown as plain numbers; the like tap handler later parses this text to
			// adjust it.
			viewHolder.likeCounter.setText(""+activityFriends.getContent().getLikes().getCount());
			viewHolder.commentCounter.setText(""+activityFriends.getContent().getComments().getCount());
			viewHolder.text_leaderboard_distance.setText(activityFriends.getTimeAgo());

			// The click handlers read the id, liked flag, type and holder back from these tags
			// instead of looking up the model.
			viewHolder.likeCounter.setTag(R.string.tag_timelineid, String.valueOf(activityFriends.getTimelineId()));
			viewHolder.likeCounter.setTag(R.string.tag_liked, String.valueOf(activityFriends.getContent().getLikes().isLiked()));
			viewHolder.likeCounter.setTag(R.string.tag_type, String.valueOf(activityFriends.getContent().getType()));
			viewHolder.likeCounter.setTag(R.string.tag_view, viewHolder);
			// The pressed state marks a liked entry, and onClick flips it along with the tag.
			if(activityFriends.getContent().getLikes().isLiked())
			{
				viewHolder.likeCounter.setPressed(true);//pressed
			}
			else
			{
				viewHolder.likeCounter.setPressed(false);//rest
			}
			viewHolder.commentCounter.setTag(R.string.tag_timelineid, String.valueOf(activityFriends.getTimelineId()));
			viewHolder.mLinearLayout.setTag(R.string.tag_timelineid, String.valueOf(activityFriends.getTimelineId()));
			// The user id is stored as returned by the model and converted to a string only when
			// the picture is tapped.
			viewHolder.image_leaderboard_user.setTag(R.string.tag_userid,activityFriends.getContent().getUserId());
			viewHolder.image_leaderboard_user.setTag(R.string.tag_timelineid, String.valueOf(activityFriends.getTimelineId()));
			final String imgurl = activityFriends.getContent().getPicUrl();
			final ViewHolder holder = viewHolder;
			final String rowTimelineId = String.valueOf(activityFriends.getTimelineId());
			// Reset on every bind so a recycled row does not keep the previous entry's picture
			// while the new one loads.
			holder.image_leaderboard_user.setImageResource(R.drawable.profile_default);
			// A cache miss starts an asynchronous load into this holder. The default picture is
			// shown until then, and a load that returns after the view was rebound to another
			// entry is only cached.
			if(imgurl != null && ApplicationController.getInstance().getImageCache().get(imgurl) == null) {
				ApplicationController.getInstance().getImageLoader()
						.get(activityFriends.getContent().getPicUrl(),
								new ImageLoader.ImageListener() {

									@Override
									public void onErrorResponse(
											VolleyError error) {
										if (rowTimelineId.equals(holder.image_leaderboard_user.getTag(R.string.tag_timelineid))) {
											holder.image_leaderboard_user.setImageResource(R.drawable.profile_default);
										}
									}

									@Override
									public void onResponse(
											ImageLoader.ImageContainer img,
											boolean arg1) {
										if (img.getBitmap() != null) {
											// The loaded bitmap is resized to the intrinsic height
											// and width of the placeholder and then rounded, so it
											// takes the placeholder's size in the row.
											Drawable d = mContext.getResources()
													.getDrawable(R.drawable.profile_default);
											if (rowTimelineId.equals(holder.image_leaderboard_user.getTag(R.string.tag_timelineid))) {
												holder.image_leaderboard_user
														.setImageBitmap(ImageMasker.getRoundedBitmap(
														ImageMasker.getResizedBitmap(img.getBitmap(), d.getIntrinsicHeight(), d.getIntrinsicWidth())));
											}

											ApplicationController.getInstance().getImageCache().put(imgurl, ImageMasker.getRoundedBitmap(
													ImageMasker.getResizedBitmap(img.getBitmap(), d.getIntrinsicHeight(), d.getIntrinsicWidth())));
										}
									}
								});
			} else if(imgurl != null && ApplicationController.getInstance().getImageCache().get(imgurl) != null) {
				holder.image_leaderboard_user.setImageBitmap(ApplicationController.getInstance().getImageCache().get(imgurl));
			}

			setViewContent(viewHolder, activityFriends);
		} else {
			viewHolder.likeCounter.setText("");
			viewHolder.commentCounter.setText("");
			viewHolder.likeCounter.setTag(R.string.tag_timelineid, null);
			viewHolder.commentCounter.setTag(R.string.tag_timelineid, null);
			viewHolder.mLinearLayout.setTag(R.string.tag_timelineid, null);
			viewHolder.image_leaderboard_user.setTag(R.string.tag_timelineid, null);
		}

		return rowView;
	}

	/**
	 * Chooses the icon by content type: "CYCLE", "RUN", or walking for any other value. START gets
	 * a short bold-name sentence and FINISH gets the full summary. Any other timeline type sets
	 * only the icon.
	 */
	private void setViewContent(ViewHolder viewHolder, TimelineModel activityFriends) {
		if (activityFriends.getContent().getType().equalsIgnoreCase("CYCLE")) {
			viewHolder.imageWorkType.setImageResource(R.drawable.cycling_ic);
			if (activityFriends.getTimelineType().equalsIgnoreCase("START")) {

				// The name is wrapped in bold tags and the text is parsed as HTML, so markup in
				// the name is rendered too.
				String content = "<b>" +activityFriends.getContent().getName()+ "</b> "
				+ mContext.getResources().getString(R.string.is_cycling);

				viewHolder.activity.setText(Html.fromHtml(content));
			} else if (activityFriends.getTimelineType().equalsIgnoreCase("FINISH")) {
				this.finishCyclingContent(activityFriends, viewHolder);
			}
		} else if (activityFriends.getContent().getType().equalsIgnoreCase("RUN")) {
			viewHolder.imageWorkType.setImageResource(R.drawable.running_ic);
			if (activityFriends.getTimelineType().equalsIgnoreCase("START")) {

				String content = "<b>" +activityFriends.getContent().getName()+ "</b> "
						+ mContext.getResources().getString(R.string.is_running);

				viewHolder.activity.setText(Html.fromHtml(content));
			} else if (activityFriends.getTimelineType().equalsIgnoreCase("FINISH")) {
				this.finishRunningContent(activityFriends, viewHolder);
			}
		} else {
			viewHolder.imageWorkType.setImageResource(R.drawable.walking_ic);
			if (activityFriends.getTimelineType().equalsIgnoreCase("START")) {

				String content = "<b>" +activityFriends.getContent().getName()+ "</b> "
						+ mContext.getResources().getString(R.string.is_walking);

				viewHolder.activity.setText(Html.fromHtml(content));
			} else if (activityFriends.getTimelineType().equalsIgnoreCase("FINISH")) {
				this.finishWalkingContent(activityFriends, viewHolder);
			}
		}
	}

	/**
	 * Distance is converted to text and then to the helper's decimal form, and the duration in
	 * milliseconds is formatted as hours, minutes and seconds.
	 */
	private void finishWalkingContent(TimelineModel activityFriends, ViewHolder viewHolder) {
		viewHolder.activity.setText(Html.fromHtml(
				Utils.timelineFinishTextHelper(mContext,
						activityFriends.getContent().getName(),
						"WALK",
						Utils.stringToDecimal(String.valueOf(activityFriends.getContent().getDistance())),
						Utils.millisToHMS(mContext, activityFriends.getContent().getDuration()),
						activityFriends.getContent().getCity(),
						String.valueOf(activityFriends.getContent().getStep()),
						activityFriends.getContent().getTags())
		));
	}

	private void finishRunningContent(TimelineModel activityFriends, ViewHolder viewHolder) {
		viewHolder.activity.setText(
				Html.fromHtml(Utils.timelineFinishTextHelper(mContext,
						activityFriends.getContent().getName(),
						"RUN",
						Utils.stringToDecimal(String.valueOf(activityFriends.getContent().getDistance())),
						Utils.millisToHMS(mContext, activityFriends.getContent().getDuration()),
						activityFriends.getContent().getCity(),
						ZERO_STEP,
						activityFriends.getContent().getTags())
		));
	}

	private void finishCyclingContent(TimelineModel activityFriends, ViewHolder viewHolder) {
		viewHolder.activity.setText(
				Html.fromHtml(Utils.timelineFinishTextHelper(mContext,
						activityFriends.getContent().getName(),
						"CYCLE",
						Utils.stringToDecimal(String.valueOf(activityFriends.getContent().getDistance())),
						Utils.millisToHMS(mContext, activityFriends.getContent().getDuration()),
						activityFriends.getContent().getCity(),
						ZERO_STEP,
						activityFriends.getContent().getTags())
		));
	}

	/**
	 * The container's tap handler, so a double tap on the row body likes or unlikes the entry and
	 * a single tap opens its comments.
	 */
	private DoubleClickListener mClickListener = new DoubleClickListener() {
		@Override
		public void onSingleClick(View v) {
			openTimelineDetail(v);
		}

		@Override
		public void onDoubleClick(View v) {
			TextView likeBtn = (TextView)v.getTag(R.string.tag_likebtn);

			// A counter that is waiting for a like response is disabled, so a double tap then
			// sends no second request.
			if (likeBtn.isEnabled()) {
				likeBtn.performClick();
			}
		}
	};

	/**
	 * Holds the row's child views so a recycled row does not need findViewById again.
	 */
	static class ViewHolder {

		ImageView image_leaderboard_user;
		TextView likeCounter;
		TextView commentCounter;
		TextView text_leaderboard_distance;
		TextView activity;
		ImageView imageWorkType;
		LinearLayout mLinearLayout;
	}

	/**
	 * Serves the picture, like counter and comment counter set up in getView. A view whose
	 * timeline id tag is null belongs to an entry without content and is ignored.
	 */
	@Override
	public void onClick(View v) {
		String mySession = UserSharedPreferencesProvider.getInstance().getSessionId();

		if(v.getTag(R.string.tag_timelineid) != null) {
		switch (v.getId()) {
			case R.id.image_leaderboard_user : {
                // When the stored session id equals "101", each action shows the login alert and
                // logs the dialog instead.
                if (UserSharedPreferencesProvider.getInstance().getSessionId().equals("101")) {
                    IRespControlListener iresp = (HomeActivity)mContext;
                    Utils.newSkipLoginAlert((HomeActivity) mContext, iresp);
                    Analytics.startAnalytics(mContext, null, "DIALOG_LOGIN");
                } else {
                    // Trimmed before use because the tag holds the raw user id value from the
                    // model.
                    String userId = v.getTag(R.string.tag_userid).toString();
                    userId = userId.trim();
                    Utils.gotoProfile(mContext, userId);
                }
			} break;

			case R.id.row_list_tl_tv_like_counter : {

				if (mySession.equals("101")) {
					IRespControlListener iresp = (HomeActivity)mContext;
					Utils.newSkipLoginAlert((HomeActivity) mContext, iresp);
					Analytics.startAnalytics(mContext, null, "DIALOG_LOGIN");
				}
				else {
					// State comes from the tapped view's tags, which getView set and earlier taps
					// updated.
					long timelineId = Long.parseLong(v.getTag(R.string.tag_timelineid).toString());
					boolean isLiked = Boolean.parseBoolean(v.getTag(R.string.tag_liked).toString());
					this.type = String.valueOf(v.getTag(R.string.tag_type));

					// Changes the counter before the response arrives: with "4" shown and not
					// liked, a tap sends requestLike, shows "5" and marks the counter liked, so
					// the next tap sends requestUnlike.
					if (isLiked == false) {
						mLikeTimelineControl.requestLike(timelineId);

						ViewHolder vh  = (ViewHolder) v.getTag(R.string.tag_view);
						vh.likeCounter.setText(String.valueOf(Integer.parseInt(vh.likeCounter.getText().toString()) + 1));
						vh.likeCounter.setTag(R.string.tag_liked, String.valueOf(true));
						vh.likeCounter.setPressed(true);
					} else {
						mLikeTimelineControl.requestUnlike(timelineId);

						ViewHolder vh  = (ViewHolder) v.getTag(R.string.tag_view);
						vh.likeCounter.setText(String.valueOf(Integer.parseInt(vh.likeCounter.getText().toString()) - 1));
						vh.likeCounter.setTag(R.string.tag_liked, String.valueOf(false));
						vh.likeCounter.setPressed(false);
					}

					// The counter stays disabled until a response callback finds it in
					// mClickedView by timeline id and enables it again.
					v.setClickable(false);
					v.setEnabled(false);
					synchronized (mClickedView) {
						mClickedView.put(timelineId, v);
					}
				}
			} break;

			case R.id.row_list_tl_tv_comment_counter : {
				if (mySession.equals("101")) {
					IRespControlListener iresp = (HomeActivity)mContext;
					Utils.newSkipLoginAlert((HomeActivity) mContext, iresp);
					Analytics.startAnalytics(mContext, null, "DIALOG_LOGIN");
				} else {
					String commentId = v.getTag(R.string.tag_timelineid).toString();
					commentId = commentId.trim();

					// Opens the comment screen with the trimmed timeline id as the "TIMELINE_ID"
					// string extra.
					Intent i = new Intent(mContext, CommentActivity.class);
					i.putExtra("TIMELINE_ID", commentId);
					mContext.startActivity(i);
				}
			} break;

			// Opens the same screen as the comment counter for the row container's id.
			case R.id.row_list_timeline_container : {
				if (mySession.equals("101")) {
					IRespControlListener iresp = (HomeActivity)mContext;
					Utils.newSkipLoginAlert((HomeActivity) mContext, iresp);
					Analytics.startAnalytics(mContext, null, "DIALOG_LOGIN");
				} else {
					String timelineId = v.getTag(R.string.tag_timelineid).toString();
					timelineId = timelineId.trim();

					Intent i = new Intent(mContext, CommentActivity.class);
					i.putExtra("TIMELINE_ID", timelineId);
					mContext.startActivity(i);
				}
			} break;
		}}
	}

	/**
	 * Reached from a single tap on a row body. Unlike onClick, the session check comes before the
	 * null-id check, so the login alert also appears on rows without content.
	 */
	private void openTimelineDetail(View v) {
		if (UserSharedPreferencesProvider.getInstance().getSessionId().equals("101")) {
			IRespControlListener iresp = (HomeActivity)mContext;
			Utils.newSkipLoginAlert((HomeActivity) mContext, iresp);
			Analytics.startAnalytics(mContext, null, "DIALOG_LOGIN");
		}
		else {
			if(v.getTag(R.string.tag_timelineid) != null) {
				String timelineId = v.getTag(R.string.tag_timelineid).toString();
				timelineId = timelineId.trim();

				Intent i = new Intent(mContext, CommentActivity.class);
				i.putExtra("TIMELINE_ID", timelineId);
				mContext.startActivity(i);
			}
		}
	}

	//FLOW: Double tap like      single tap -> comment activity
	private abstract class DoubleClickListener implements View.OnClickListener {
		/**
		 * Window after each tap in which another tap on the same listener counts as a double tap.
		 */
		private static final long DOUBLE_CLICK_TIME_DELTA = 250;//milliseconds
		private boolean firstTap = false;
		private boolean secondTap = false;
		private View view;

		/**
		 * The tap flags and the view belong to the listener, and one listener instance serves
		 * every row container.
		 */
		@Override
		public void onClick(View v) {
			view = v;
			if(!firstTap) {
				firstTap = true;
			} else
				secondTap = true;

			// Each tap schedules a check. Taps at 0 ms and 100 ms post checks for 250 ms and 350
			// ms: the first check sees both flags and fires onDoubleClick, and the second sees
			// both cleared and does nothing.
			mCheckSecondClick.postDelayed(mCheckDoubleClick, DOUBLE_CLICK_TIME_DELTA);
		}

		/**
		 * Created with the no-argument constructor while the adapter is being built, so checks run
		 * on that thread's looper.
		 */
		private Handler mCheckSecondClick = new Handler();
		private Runnable mCheckDoubleClick = new Runnable() {
			@Override
			public void run() {
				if (firstTap && secondTap) {
					onDoubleClick(view);
				} else if (firstTap) {
					onSingleClick(view);
				}

				// Both flags are cleared after each check, so the next tap starts a new sequence.
				firstTap = false;
				secondTap = false;
			}
		};

		public abstract void onSingleClick(View v);

		public abstract void onDoubleClick(View v);
	}
}
