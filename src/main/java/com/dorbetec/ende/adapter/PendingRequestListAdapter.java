/*
 * Lists pending friend requests in rows of R.layout.row_list_friend_pending_request with a name
 * and a profile picture, and opens a user's profile when that row's container is tapped. The
 * adapter itself is the click listener. It is attached once to each inflated container, and each
 * bind rewrites the container's user id tag, so a recycled row always opens the profile of the
 * item it currently shows.
 */
package com.dorbetec.ende.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorbetec.ende.R;
import com.dorbetec.ende.model.FriendPendingRequestModel;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.util.List;

public class PendingRequestListAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context mContext;
	/**
	 * Read directly on every call; positions go straight to List.get, so getItem and getView throw
	 * for indexes outside the list.
	 */
	private List<FriendPendingRequestModel> mList;

	public PendingRequestListAdapter(final Context context,
			final List<FriendPendingRequestModel> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(final int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = convertView;
		ViewHolder viewHolder = null;

		if (rowView == null) {
			rowView = inflater.inflate(R.layout.row_list_friend_pending_request,
					parent, false);

			viewHolder = new ViewHolder();
			viewHolder.mProfileImage = (ImageView) rowView
					.findViewById(R.id.iv_row_list_friend_pending_request_friend_profile);
			viewHolder.mProfileName = (TextView) rowView
					.findViewById(R.id.textFriendName);
			viewHolder.mLinearLayout = (LinearLayout) rowView
					.findViewById(R.id.ll_row_list_friend_pending_request_container);
			viewHolder.mLinearLayout.setOnClickListener(this);

			// Stored under a resource-id key, as View.setTag(int, Object) requires; the container
			// keeps the user id under a second key, R.string.tag_userid.
			rowView.setTag(R.string.tag_view, viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag(R.string.tag_view);
		}

		final FriendPendingRequestModel item = this.mList.get(position);

		viewHolder.mLinearLayout.setTag(R.string.tag_userid, item.getUserId());

		// A null name leaves the recycled row's previous name.
		if (item.getName() != null)
			viewHolder.mProfileName.setText(item.getName());

		viewHolder.mProfileImage.setImageResource(R.drawable.profile_default);
		// The holder remembers the URL of its current item; the listener below compares against it
		// so that a picture arriving after the row was rebound to another item is discarded.
		viewHolder.mPicUrl = item.getPicUrl();

		if (item.getPicUrl() != null) {
			final ViewHolder holder = viewHolder;
			final String picUrl = item.getPicUrl();
			ApplicationController.getInstance().getImageLoader()
					.get(item.getPicUrl(), new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
							// The bitmap is resized to profile_default's intrinsic height and
							// width, then rounded. A null bitmap or a failed request leaves the
							// default picture set above.
							if (arg0.getBitmap() != null && picUrl.equals(holder.mPicUrl)) {
								Drawable drawable = PendingRequestListAdapter.this.mContext
										.getResources().getDrawable(
												R.drawable.profile_default);
								holder.mProfileImage
										.setImageBitmap(ImageMasker
												.getRoundedBitmap(ImageMasker
														.getResizedBitmap(arg0
																.getBitmap(),
																drawable.getIntrinsicHeight(),
																drawable.getIntrinsicWidth())));
							}
						}
					});
		}

		return rowView;
	}

	private static class ViewHolder {
		LinearLayout mLinearLayout;
		ImageView mProfileImage;
		TextView mProfileName;
		String mPicUrl;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.ll_row_list_friend_pending_request_container:
			// The tag set during bind is converted with toString and trimmed before it is passed
			// as the profile id, so a user id of 42 becomes "42".
			String userId = v.getTag(R.string.tag_userid).toString();
			userId = userId.trim();
			Utils.gotoProfile(this.mContext, userId);
			break;
		}
	}
}
