/*
 * Binds each FriendListModel of a TagFriend to a row with the friend's name and rounded profile
 * picture. getCount guards against a missing TagFriend or list. getItem and getView read the list
 * directly, so they rely on being called only for positions below that count. The picture is
 * requested through the shared Volley ImageLoader and drawn only if the row's image view is still
 * tagged with the same URL.
 */
package com.dorbetec.ende.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorbetec.ende.R;
import com.dorbetec.ende.model.FriendListModel;
import com.dorbetec.ende.model.TagFriend;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.network.ApplicationController;

/**
 * The friends tagged in a workout, in the order of TagFriend.getData(): DetailTaggedFriendsActivity
 * opens the profile at the tapped position of that list.
 */
public class DetailTaggedFriendsAdapter extends BaseAdapter {

	private Context mContext;
	private TagFriend mTagFriend;

	public DetailTaggedFriendsAdapter(final Context context, final TagFriend tagFriend) {
		this.mContext = context;
		this.mTagFriend = tagFriend;
	}

	@Override
	public int getCount() {
		// The activity passes null when it was started without tagged friends.
		if (mTagFriend == null || mTagFriend.getData() == null) {
			return 0;
		}
		return mTagFriend.getData().size();
	}

	@Override
	public Object getItem(final int position) {
		return mTagFriend.getData().get(position);
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// Looked up on every call, though it is needed only when a row is inflated.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = convertView;
		final ViewHolder holder;

		if (rowView == null) {
			rowView = inflater.inflate(R.layout.row_list_detail_tagged_friend, parent, false);
			holder = new ViewHolder();
			holder.mProfileImage = (ImageView) rowView.findViewById(R.id.iv_row_list_detail_tagged_friend_picture_profile);
			holder.mProfileName = (TextView) rowView.findViewById(R.id.tv_row_list_detail_tagged_friend_name);
			rowView.setTag(R.string.tag_view, holder);
		} else {
			holder = (ViewHolder) rowView.getTag(R.string.tag_view);
		}

		final FriendListModel item = mTagFriend.getData().get(position);
		holder.mProfileName.setText(item.getName());
		// The default picture goes in first, so a recycled row never shows the previous friend
		// while the new picture loads.
		holder.mProfileImage.setImageResource(R.drawable.profile_default);
		// The tag marks the URL this row now wants. A null URL tags the view with null, and no
		// request is made.
		holder.mProfileImage.setTag(item.getPicUrl());

		if (item.getPicUrl() != null) {
			ApplicationController.getInstance().getImageLoader().get(item.getPicUrl(), new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
					// Volley may answer at once without a bitmap. The tag check drops replies for
					// rows that were rebound to another URL.
					if (img.getBitmap() != null && item.getPicUrl().equals(holder.mProfileImage.getTag())) {
						Drawable d = mContext.getResources().getDrawable(R.drawable.profile_default);
						holder.mProfileImage.setImageBitmap(ImageMasker.getRoundedBitmap(ImageMasker.getResizedBitmap(img.getBitmap(),
								d.getIntrinsicHeight(), d.getIntrinsicWidth())));
					}
				}
			});
		}
		return rowView;
	}

	private static class ViewHolder {
		ImageView mProfileImage;
		TextView mProfileName;
	}
}
