/*
 * Binds each CommentData to a row with a picture, name, text, formatted time and a delete link.
 * The delete link is shown only for the user's own comments. Clicks on the picture and on the
 * delete link go to onClick, which reads the user id or comment id that getView stored in the
 * tapped view's tags. Pictures are fetched with the shared Volley ImageLoader. The holder
 * remembers the URL it last asked for, so a reply arriving after the row was rebound is ignored.
 */
package com.dorbetec.ende.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorbetec.ende.R;
import com.dorbetec.ende.model.CommentData;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.util.List;

/**
 * The comments of a timeline entry or a challenge, whose id is given here. The user's own
 * comments can be deleted: after a confirmation the local broadcast "DeleteComment" carries that
 * id as "CategoryId" and the comment's id as "CommentId" (both Strings) to the screen, which
 * sends the request. Tapping a picture opens the writer's profile. The list is kept by
 * reference, so the caller refills it and calls notifyDataSetChanged.
 */
public class CommentListAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity mActivity;
	private List<CommentData> mList;
	/**
	 * Sent with every delete broadcast so the receiver knows which entry the comment belongs to.
	 */
	private long mCategoryId;

	public CommentListAdapter(Activity activity, List<CommentData> list, long categoryId) {
		this.mActivity = activity;
		this.mList = list;
		this.mCategoryId = categoryId;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final ViewHolder holder;

		// Listeners are set only when the row is inflated; the tags below change on each bind.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_list_comment, parent, false);
			holder = new ViewHolder();
			holder.mProfileImage = (ImageView) rowView.findViewById(R.id.iv_row_list_comment_picture_profile);
			holder.mName = (TextView) rowView.findViewById(R.id.tv_row_list_comment_name);
			holder.mContent = (TextView) rowView.findViewById(R.id.tv_row_list_comment_content);
			holder.mTime = (TextView) rowView.findViewById(R.id.tv_row_list_comment_time);
			holder.mDelete = (TextView) rowView.findViewById(R.id.tv_row_list_comment_delete);
			holder.mProfileImage.setOnClickListener(this);
			holder.mDelete.setOnClickListener(this);
			rowView.setTag(R.string.tag_view, holder);
		} else {
			holder = (ViewHolder) rowView.getTag(R.string.tag_view);
		}

		CommentData item = mList.get(position);
		// Re-tagged on every bind, so a recycled row acts on the comment it now shows.
		holder.mProfileImage.setTag(R.string.tag_userid, item.getUserId());
		// The comment id uses the plain tag, while the user id uses R.string.tag_userid. onClick
		// reads each one back from the same key.
		holder.mDelete.setTag(item.getCommentId());
		holder.mName.setText(item.getName());
		holder.mContent.setText(item.getContent());
		holder.mTime.setText(Utils.millisToLongDHMS(mActivity, item.getTimestamp()));

		// The delete link appears only when the writer's id, as a string, equals the saved user
		// id. Both branches set visibility, so recycled rows are reset.
		if (String.valueOf(item.getUserId()).equals(UserSharedPreferencesProvider.getInstance().getUserId())) {
			holder.mDelete.setVisibility(View.VISIBLE);
		} else {
			holder.mDelete.setVisibility(View.GONE);
		}

		holder.mProfileImage.setImageResource(R.drawable.profile_default);
		// Set even when null, so a pending reply for the row's previous picture no longer matches
		// and is dropped.
		holder.mPicUrl = item.getPicUrl();
		if (item.getPicUrl() != null) {
			final String picUrl = item.getPicUrl();
			ApplicationController.getInstance().getImageLoader().get(picUrl, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
					// Volley may answer at once with no bitmap when the picture is not cached. The
					// check against the holder's URL keeps late replies off rows that were
					// rebound.
					if (img.getBitmap() != null && picUrl.equals(holder.mPicUrl)) {
						Drawable d = mActivity.getResources().getDrawable(R.drawable.profile_default);
						holder.mProfileImage.setImageBitmap(ImageMasker.getRoundedBitmap(ImageMasker.getResizedBitmap(img.getBitmap(),
								d.getIntrinsicHeight(), d.getIntrinsicWidth())));
					}
				}
			});
		}
		return rowView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_row_list_comment_picture_profile:
			// toString turns the tagged id into the text form that Utils.gotoProfile takes.
			Utils.gotoProfile(mActivity, v.getTag(R.string.tag_userid).toString());
			break;
		case R.id.tv_row_list_comment_delete:
			// Read when the link is tapped, so the dialog acts on the comment shown at that
			// moment, even if the row is rebound before the user confirms.
			final String commentId = v.getTag().toString();
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
			alertDialog.setMessage(mActivity.getResources().getString(R.string.comment_delete_question));
			alertDialog.setPositiveButton(mActivity.getResources().getString(R.string.button_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Nothing is deleted here. Only a receiver registered with
							// LocalBroadcastManager for this action string gets the intent.
							Intent intent = new Intent("DeleteComment");
							intent.putExtra("CategoryId", String.valueOf(mCategoryId));
							intent.putExtra("CommentId", commentId);
							LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
						}
					});
			alertDialog.setNegativeButton(mActivity.getResources().getString(R.string.button_no), null);
			alertDialog.create().show();
			break;
		}
	}

	private static class ViewHolder {
		ImageView mProfileImage;
		TextView mName;
		TextView mContent;
		TextView mTime;
		TextView mDelete;
		/**
		 * The URL last requested for this row, which the image callback compares against.
		 */
		String mPicUrl;
	}
}
