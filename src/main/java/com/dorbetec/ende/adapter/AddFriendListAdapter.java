/*
 * Binds suggested users to rows and answers taps on them. getView inflates a row only when none is
 * handed back for reuse, keeps its child views in a ViewHolder, and writes the user's id into the
 * tags of the row container and the add button. onClick reads that id back to send a friend
 * request or open a profile. It also writes the static REQUESTED_ID of SearchFriendListAdapter,
 * which other screens read.
 */
package com.dorbetec.ende.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorbetec.ende.R;
import com.dorbetec.ende.control.FriendListControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.model.FriendListModel;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.util.List;

/**
 * Suggested users to befriend. A "NOT FRIEND" row shows an add button, a "PENDING" row the
 * request-sent marker. Adding goes through FriendListControl, whose reply reaches the listener
 * given here; tapping the rest of the row opens the user's profile.
 */
public class AddFriendListAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private List<FriendListModel> mList;
	/**
	 * One control serves all rows, so every request from this list is answered through the
	 * listener given to the constructor.
	 */
	private FriendListControl mFriendControl;

	public AddFriendListAdapter(final Context context, final List<FriendListModel> list,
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
		// Every row reports id 0; rows are told apart by the user id held in their view tags, not
		// by this value.
		return 0;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = convertView;
		final ViewHolder holder;

		if (rowView == null) {
			rowView = inflater.inflate(R.layout.row_list_add_friend, parent, false);
			holder = new ViewHolder();
			holder.mLinearLayout = (LinearLayout) rowView.findViewById(R.id.ll_row_list_add_friend_container);
			holder.mProfileImage = (ImageView) rowView.findViewById(R.id.iv_row_list_add_friend_picture_profile);
			holder.mProfileName = (TextView) rowView.findViewById(R.id.tv_row_list_add_friend_name);
			holder.mRequestSent = (TextView) rowView.findViewById(R.id.tv_row_list_add_friend_request_sent);
			holder.btnAdd = (ImageButton) rowView.findViewById(R.id.ib_row_list_add_friend_add);
			holder.mLinearLayout.setOnClickListener(this);
			holder.btnAdd.setOnClickListener(this);
			// The holder goes under a keyed tag, so the row's child views can carry the user id
			// under a different key.
			rowView.setTag(R.string.tag_view, holder);
		} else {
			holder = (ViewHolder) rowView.getTag(R.string.tag_view);
		}

		final FriendListModel item = mList.get(position);
		// The user id travels in the tags, re-set on every bind for recycled rows.
		holder.mLinearLayout.setTag(R.string.tag_userid, item.getUserId());
		holder.btnAdd.setTag(R.string.tag_userid, item.getUserId());
		holder.mProfileName.setText(item.getName());

		// The status is matched ignoring case. Any other status, null included, shows the add
		// button, which is enabled again because a reused row may have been disabled by an earlier
		// tap.
		if ("PENDING".equalsIgnoreCase(item.getStatus())) {
			holder.btnAdd.setVisibility(View.GONE);
			holder.mRequestSent.setVisibility(View.VISIBLE);
		} else {
			holder.btnAdd.setVisibility(View.VISIBLE);
			holder.btnAdd.setEnabled(true);
			holder.mRequestSent.setVisibility(View.GONE);
		}

		// The default picture is set before loading, so a reused row never shows the previous
		// user's face; it also stays when the load fails, since onErrorResponse does nothing.
		holder.mProfileImage.setImageResource(R.drawable.profile_default);
		if (item.getPicUrl() != null) {
			ApplicationController.getInstance().getImageLoader().get(item.getPicUrl(), new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
					// The answer may arrive after the row has been bound to another user; the
					// bitmap is used only if the container's tag still holds this item's id, both
					// compared as strings.
					if (img.getBitmap() != null && String.valueOf(item.getUserId())
							.equals(String.valueOf(holder.mLinearLayout.getTag(R.string.tag_userid)))) {
						// The bitmap is scaled to the default picture's intrinsic height and
						// width, so it fills the same space before being rounded.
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
		String userId = v.getTag(R.string.tag_userid).toString();
		switch (v.getId()) {
		case R.id.ib_row_list_add_friend_add:
			// AddFriendsActivity reads the requested id from SearchFriendListAdapter for its
			// analytics, whichever list sent the request. Disabled at once against double taps.
			SearchFriendListAdapter.REQUESTED_ID = userId;
			mFriendControl.requestFriend(userId);
			// It stays disabled until the row is bound again, when getView shows either the
			// request-sent marker or an enabled button.
			v.setEnabled(false);
			break;
		case R.id.ll_row_list_add_friend_container:
			Utils.gotoProfile(mContext, userId);
			break;
		}
	}

	/**
	 * Caches the row's child views, so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		LinearLayout mLinearLayout;
		ImageView mProfileImage;
		TextView mProfileName;
		TextView mRequestSent;
		ImageButton btnAdd;
	}
}
