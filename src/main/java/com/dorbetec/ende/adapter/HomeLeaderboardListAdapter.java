/*
 * Binds Leaderboard items to rows of R.layout.row_list_leaderboard_layout. Each row shows a trophy
 * image or rank text, then either a distance or duration value or a "you are here" label for the
 * signed-in user's row, and a profile picture fetched asynchronously through the application's
 * Volley ImageLoader. Rows are recycled through a ViewHolder kept in the view tag, so every bind
 * sets each field it touches again. The row container's original background is saved at inflation
 * so it can be restored once a recycled row no longer belongs to the user.
 */
package com.dorbetec.ende.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorbetec.ende.R;
import com.dorbetec.ende.model.Leaderboard;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

public class HomeLeaderboardListAdapter extends ArrayAdapter<Leaderboard>{
	
	/**
	 * Used for the inflater service and for string and drawable lookups; the image callback also
	 * reads it after getView has returned.
	 */
	private final Context context;
	
	public HomeLeaderboardListAdapter(Context context) {
		super(context, R.layout.row_list_leaderboard_layout);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final ViewHolder holder;
		// reuse views
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Setup done only for a newly inflated row: child views are looked up once and the
		// container's height params are applied once, since recycled rows keep both.
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.row_list_leaderboard_layout, parent,
					false);

			// configure view holder
			holder = new ViewHolder();
			holder.leaderboard_rank_text = (TextView) rowView
					.findViewById(R.id.leaderboard_rank_text);
			holder.leaderboard_rank_image = (ImageView) rowView
					.findViewById(R.id.iv_row_list_leaderboard_layout_rank);
			holder.leaderboard_user_image = (ImageView) rowView
					.findViewById(R.id.iv_row_list_leaderboard_layout_user_image);
			holder.leaderboard_distance_text = (TextView) rowView
					.findViewById(R.id.leaderboard_distance_text);
			holder.leaderboard_row_container = (LinearLayout) rowView
					.findViewById(R.id.ll_row_list_leaderboard_layout_container_home);
			holder.leaderboard_distance_text_unit = (TextView) rowView
					.findViewById(R.id.leaderboard_distance_text_unit);
			
			holder.leaderboard_row_container.setLayoutParams(Utils
					.containerHeightParams(context));
			// Captured before any bind changes the background, so the non-user branch below can
			// put back the layout's own background on a recycled row that was previously marked
			// with bg_my_leaderboard.
			holder.leaderboard_row_background = holder.leaderboard_row_container.getBackground();

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		Leaderboard item = getItem(position);
		// Compared below with the item's user id turned into a string, so a stored id "42" matches
		// an item whose getUserId() is 42.
		String uid = UserSharedPreferencesProvider.getInstance().getUserId();

		// fill data
		holder.leaderboard_rank_image.setVisibility(View.VISIBLE);
		// Both rank views are reset first because a recycled row may still carry the other state
		// from its last item.
		holder.leaderboard_rank_text.setVisibility(View.GONE);
		if (item.getRank() == 1) {
			holder.leaderboard_rank_image
					.setImageResource(R.drawable.trophy_off_1);
		} else if (item.getRank() == 2) {
			holder.leaderboard_rank_image
					.setImageResource(R.drawable.trophy_off_2);
		} else if (item.getRank() == 3) {
			holder.leaderboard_rank_image
					.setImageResource(R.drawable.trophy_off_3);
		} else {
			holder.leaderboard_rank_image.setVisibility(View.GONE);
			holder.leaderboard_rank_text.setVisibility(View.VISIBLE);

			// Rank 0 is shown as "-"; any other rank outside 1 to 3, negative ones included, is
			// printed as its number, e.g. rank 7 gives "7".
			if(item.getRank() == 0)
				holder.leaderboard_rank_text.setText("-");
			else
				holder.leaderboard_rank_text.setText(String.valueOf(item
					.getRank()));
		}

		// The signed-in user's row replaces the value with a label and hides the unit; the other
		// branch must undo both for recycled rows.
		if (uid.equals(String.valueOf(item.getUserId()))) {
			holder.leaderboard_row_container
					.setBackgroundResource(R.drawable.bg_my_leaderboard);
			holder.leaderboard_distance_text.setText(context.getResources().getString(R.string.label_you_are_here));
			holder.leaderboard_distance_text_unit.setVisibility(View.GONE);
		} else {
			holder.leaderboard_row_container.setBackgroundDrawable(holder.leaderboard_row_background);
			holder.leaderboard_distance_text_unit.setVisibility(View.VISIBLE);
			// A null goal type falls back to distance, and any goal type other than "DISTANCE"
			// shows the duration formatted by Utils.getDuration. A distance of 12 gives the text
			// "12 " with a trailing space.
			if(item.getGoalType() != null) {
				if(item.getGoalType().equals("DISTANCE")) {
					holder.leaderboard_distance_text.setText(String.valueOf(item
							.getDistance() + " "));
				} else {
					holder.leaderboard_distance_text.setText(String.valueOf(Utils
							.getDuration(item.getDuration())));
				}
			} else {
				holder.leaderboard_distance_text.setText(String.valueOf(item
						.getDistance() + " "));
			}
		}
		
		// With no picture URL the image view shows the default profile picture.
		holder.leaderboard_user_image.setImageResource(R.drawable.profile_default);
		// The URL is stored as the view's tag so the asynchronous callback can check the row still
		// shows this item; if the row has been rebound to another URL meanwhile, the late bitmap
		// is dropped.
		holder.leaderboard_user_image.setTag(item.getPicUrl());
		if(item.getPicUrl() != null){
			ApplicationController.getInstance().getImageLoader()
					.get(item.getPicUrl(), new ImageLoader.ImageListener() {
						// Failed requests are ignored, leaving the default picture in place.
						@Override
						public void onErrorResponse(VolleyError arg0) {
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
							// Volley can call back immediately with a null bitmap while the image
							// is still loading, so only a real bitmap is used. It is resized to
							// the intrinsic height and width of profile_default, then passed
							// through ImageMasker.getRoundedBitmap before display.
							if (arg0.getBitmap() != null && arg0.getRequestUrl()
									.equals(holder.leaderboard_user_image.getTag())) {
								Drawable drawable = context.getResources().getDrawable(R.drawable.profile_default);
								holder.leaderboard_user_image
										.setImageBitmap(ImageMasker
												.getRoundedBitmap(com.dorbetec.ende.utils.ImageMasker
												.getResizedBitmap(arg0
														.getBitmap(), drawable
														.getIntrinsicHeight(),
														drawable
																.getIntrinsicWidth())));
							}
						}
					});
		}
		
		return rowView;
	}

	private static class ViewHolder {
		LinearLayout leaderboard_row_container;
		TextView leaderboard_rank_text;
		ImageView leaderboard_rank_image;
		ImageView leaderboard_user_image;
		TextView leaderboard_distance_text;
		TextView leaderboard_distance_text_unit;
		/**
		 * The container's background as inflated, reused on every non-user bind of this row.
		 */
		Drawable leaderboard_row_background;
	}
}
