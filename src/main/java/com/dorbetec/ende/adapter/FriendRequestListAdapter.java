/*
 * Binds each FriendRequestModel to a row with a name, a rounded picture, and accept and reject
 * icons. getView stores the sender's user id under R.string.tag_userid on the row container and on
 * both icons. onClick reads that id from whichever view was tapped. It then either sends an
 * approve or reject answer through FriendListControl, or opens the sender's profile. The adapter
 * never changes its own list after answering.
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
import com.dorbetec.ende.control.FriendListControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.model.FriendRequestModel;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.util.List;

/**
 * Incoming friend requests, each with accept and reject icons. The answer goes through
 * FriendListControl, whose reply reaches the listener given here; tapping the rest of the row
 * opens the sender's profile.
 */
public class FriendRequestListAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private List<FriendRequestModel> mList;
	/**
	 * One control per adapter, built with the caller's listener, so answers from every row report
	 * to it.
	 */
	private FriendListControl mFriendControl;

	public FriendRequestListAdapter(final Context context, final List<FriendRequestModel> list,
			final IRespControlListener listener) {
		this.mContext = context;
		this.mList = list;
		this.mFriendControl = new FriendListControl(listener);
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

		if (rowView == null) {
			rowView = inflater.inflate(R.layout.row_list_friend_request, parent, false);
			holder = new ViewHolder();
			holder.mLinearLayout = (LinearLayout) rowView.findViewById(R.id.ll_row_list_friend_request_container);
			holder.mProfileImage = (ImageView) rowView.findViewById(R.id.iv_row_list_friend_request_picture_profile);
			holder.mProfileName = (TextView) rowView.findViewById(R.id.tv_row_list_friend_request_name);
			holder.mAcceptRequest = (ImageView) rowView.findViewById(R.id.iv_row_list_friend_request_accept);
			holder.mRejectRequest = (ImageView) rowView.findViewById(R.id.iv_row_list_friend_request_reject);
			// Three views share this adapter as their listener, and it is attached once per
			// inflated row.
			holder.mLinearLayout.setOnClickListener(this);
			holder.mAcceptRequest.setOnClickListener(this);
			holder.mRejectRequest.setOnClickListener(this);
			rowView.setTag(R.string.tag_view, holder);
		} else {
			holder = (ViewHolder) rowView.getTag(R.string.tag_view);
		}

		final FriendRequestModel item = mList.get(position);
		// The user id travels in the tags, re-set on every bind for recycled rows.
		holder.mLinearLayout.setTag(R.string.tag_userid, item.getUserId());
		holder.mAcceptRequest.setTag(R.string.tag_userid, item.getUserId());
		holder.mRejectRequest.setTag(R.string.tag_userid, item.getUserId());
		holder.mProfileName.setText(item.getName());
		// The default picture goes in first, so a recycled row drops the previous sender's
		// picture. No request is made when the URL is null.
		holder.mProfileImage.setImageResource(R.drawable.profile_default);

		if (item.getPicUrl() != null) {
			ApplicationController.getInstance().getImageLoader().get(item.getPicUrl(), new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
					// Volley may answer at once without a bitmap. A late reply is drawn only while
					// the container's tag still holds this sender's id, with both sides compared
					// as String.valueOf text.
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
		// All three clickable views carry the id, so it is read once before the switch. toString
		// gives the text form that both FriendListControl and Utils.gotoProfile take.
		String userId = v.getTag(R.string.tag_userid).toString();
		switch (v.getId()) {
		case R.id.iv_row_list_friend_request_accept:
			// Accept and reject differ only in the word passed to createConfirmationJson:
			// "APPROVE" here and "REJECT" below.
			mFriendControl.confirmFriend(userId, FriendListControl.createConfirmationJson("APPROVE"));
			break;
		case R.id.iv_row_list_friend_request_reject:
			mFriendControl.confirmFriend(userId, FriendListControl.createConfirmationJson("REJECT"));
			break;
		case R.id.ll_row_list_friend_request_container:
			Utils.gotoProfile(mContext, userId);
			break;
		}
	}

	private static class ViewHolder {
		LinearLayout mLinearLayout;
		ImageView mProfileImage;
		TextView mProfileName;
		ImageView mAcceptRequest;
		ImageView mRejectRequest;
	}
}
