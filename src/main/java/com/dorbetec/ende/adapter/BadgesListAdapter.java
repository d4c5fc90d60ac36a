/*
 * Binds each Badges item to a grid cell with a name, an optional count and a picture. getView
 * reuses the ViewHolder stored under the R.string.tag_view key and fills in the text right away.
 * It then shows the placeholder badge and asks the shared Volley ImageLoader for the real picture.
 * The image view is tagged with the requested URL, so a late reply is drawn only if the cell still
 * shows that badge.
 */
package com.dorbetec.ende.adapter;

import android.app.Activity;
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
import com.dorbetec.ende.model.Badges;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.util.List;

/**
 * The badge grid: picture, name and how many times the badge was won. The list is kept by
 * reference, so the caller refills it and calls notifyDataSetChanged.
 */
public class BadgesListAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<Badges> mList;

	public BadgesListAdapter(final Activity activity, final List<Badges> list) {
		this.mActivity = activity;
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

	/**
	 * The badge id: BadgeActivity sends the tapped item's id to the detail screen as "BadgeId".
	 */
	@Override
	public long getItemId(final int position) {
		return mList.get(position).getId();
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// The inflater is looked up on every call, but it is only used when no recycled cell is
		// passed in.
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cellView = convertView;
		final ViewHolder holder;

		// A new cell is inflated with attachToRoot false because the grid attaches the returned
		// view itself. Its child views are looked up once here and kept in the holder.
		if (cellView == null) {
			cellView = inflater.inflate(R.layout.grid_item_badge, parent, false);
			holder = new ViewHolder();
			holder.mImage = (ImageView) cellView.findViewById(R.id.iv_grid_item_badge_image);
			holder.mName = (TextView) cellView.findViewById(R.id.tv_grid_item_badge_name);
			holder.mAmount = (TextView) cellView.findViewById(R.id.tv_grid_item_badge_amount);
			cellView.setTag(R.string.tag_view, holder);
		} else {
			holder = (ViewHolder) cellView.getTag(R.string.tag_view);
		}

		final Badges item = mList.get(position);
		holder.mName.setText(item.getName());
		// Shown as "x3" like the badge detail screen; no total hides it.
		if (item.getBadgeAmount() != null) {
			holder.mAmount.setText("x" + item.getBadgeAmount());
			holder.mAmount.setVisibility(View.VISIBLE);
		} else {
			holder.mAmount.setVisibility(View.GONE);
		}

		// The placeholder is set before each load so a recycled cell never keeps the previous
		// badge's picture. When the URL is null, the placeholder simply stays.
		holder.mImage.setImageResource(R.drawable.badge_sample_1);
		holder.mImage.setTag(item.getImageUrl());
		if (item.getImageUrl() != null) {
			ApplicationController.getInstance().getImageLoader().get(item.getImageUrl(), new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
					// Scaled to the placeholder badge's size.
					if (img.getBitmap() != null && item.getImageUrl().equals(holder.mImage.getTag())) {
						Drawable d = mActivity.getResources().getDrawable(R.drawable.badge_sample_1);
						holder.mImage.setImageBitmap(ImageMasker.getResizedBitmap(img.getBitmap(), d.getIntrinsicHeight(),
								d.getIntrinsicWidth()));
					}
				}
			});
		}
		return cellView;
	}

	private static class ViewHolder {
		ImageView mImage;
		TextView mName;
		TextView mAmount;
	}
}
