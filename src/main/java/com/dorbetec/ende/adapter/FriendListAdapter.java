/*
 * Binds each FriendListModel to a row with the friend's name and a rounded profile picture, and
 * makes the whole row open that friend's profile. getView stores the user id in the container's
 * tag under R.string.tag_userid. onClick reads it back, and the image callback compares against
 * it, so both follow the row's current friend after recycling.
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
import com.dorbetec.ende.model.FriendListModel;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.util.List;

/**
 * The user's friends; tapping a row opens that friend's profile. The list is kept by reference,
 * so the caller refills it and calls notifyDataSetChanged.
 */
public class FriendListAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private List<FriendListModel> mList;

	public FriendListAdapter(final Context context, final List<FriendListModel> list) {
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
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = convertView;
		final ViewHolder holder;

		// The click listener is attached only when the row is inflated. The tag set below tells
		// onClick which friend was tapped.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.row_list_friend, parent, false);
			holder = new ViewHolder();
			holder.mLinearLayout = (LinearLayout) rowView.findViewById(R.id.ll_row_list_friend_container);
			holder.mProfileImage = (ImageView) rowView.findViewById(R.id.iv_row_list_friend_picture_profile);
			holder.mProfileName = (TextView) rowView.findViewById(R.id.tv_row_list_friend_name);
			holder.mLinearLayout.setOnClickListener(this);
			rowView.setTag(R.string.tag_view, holder);
		} else {
			holder = (ViewHolder) rowView.getTag(R.string.tag_view);
		}

		final FriendListModel item = mList.get(position);
		// Re-tagged on every bind, so a recycled row opens the user it now shows.
		holder.mLinearLayout.setTag(R.string.tag_userid, item.getUserId());
		holder.mProfileName.setText(item.getName());
		// Reset to the default so a recycled row drops the previous friend's picture. No request
		// is made when the URL is null.
		holder.mProfileImage.setImageResource(R.drawable.profile_default);

		if (item.getPicUrl() != null) {
			ApplicationController.getInstance().getImageLoader().get(item.getPicUrl(), new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
					// Volley may answer at once without a bitmap. A reply is drawn only while the
					// container's tag still holds this friend's id, with both sides compared as
					// String.valueOf text, for example 7 and "7".
					if (img.getBitmap() != null && String.valueOf(item.getUserId())
							.equals(String.valueOf(holder.mLinearLayout.getTag(R.string.tag_userid)))) {
						Drawable d = mContext.getResources().getDrawable(R.drawable.profile_default);
						holder.mProfileImage.setImageBitmap(ImageMasker.getRoundedBitmap(ImageMasker.getResizedBitmap(img.getBitmap(),
								d.getIntrinsicHeight(), d.getIntrinsicWidth())));
					}
				}
			});
		}
		return rowView;
	}

	@Override
	public void onClick(final View v) {
		// Only the container has this listener, so this single case covers every click.
		switch (v.getId()) {
		case R.id.ll_row_list_friend_container:
			Utils.gotoProfile(mContext, v.getTag(R.string.tag_userid).toString());
			break;
		}
	}

	private static class ViewHolder {
		LinearLayout mLinearLayout;
		ImageView mProfileImage;
		TextView mProfileName;
	}
}
