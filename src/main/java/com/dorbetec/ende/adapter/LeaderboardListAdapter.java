/*
 * Binds Leaderboard items to rows of R.layout.row_list_leaderboard for the detailed list. Each row
 * shows the rank through setRanker (a medal image for 1 to 3, text otherwise), the value column as
 * a distance with a unit or as a duration with an hour icon, the name or a "you" label for the
 * signed-in user, an asynchronously loaded profile picture, and a background that marks the user's
 * own row. A ViewHolder in the row tag lets recycled rows skip lookups. Each bind therefore resets
 * every visibility, image and background that an earlier item could have changed.
 */
package com.dorbetec.ende.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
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

public class LeaderboardListAdapter extends ArrayAdapter<Leaderboard> {

    /**
     * Context for inflation and resources; the image listener captures it and uses it after
     * getView has returned.
     */
    private final Context context;

    public LeaderboardListAdapter(Context context) {
        super(context, R.layout.row_list_leaderboard);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final ViewHolder holder;

        // reuse views
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only new rows look up their child views; recycled rows take the holder from their tag.
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.row_list_leaderboard, parent,
                    false);

            // configure view holder
            holder = new ViewHolder();
            holder.row_list_leaderboard_ll = (LinearLayout) rowView
                    .findViewById(R.id.ll_row_list_leaderboard_with_bg);
            holder.row_list_leaderboard_tv_rank_text = (TextView) rowView
                    .findViewById(R.id.row_list_leaderboard_tv_rank_text);
            holder.row_list_leaderboard_iv_leaderboard_rank = (ImageView) rowView
                    .findViewById(R.id.row_list_leaderboard_iv_leaderboard_rank);
            holder.row_list_leaderboard_iv_user_profile = (ImageView) rowView
                    .findViewById(R.id.row_list_leaderboard_iv_user_profile);
            holder.row_list_leaderboard_tv_name = (TextView) rowView
                    .findViewById(R.id.row_list_leaderboard_tv_name);
            holder.row_list_leaderboard_tv_hour = (TextView) rowView
                    .findViewById(R.id.row_list_leaderboard_tv_hour);
            holder.row_list_leaderboard_iv_distance = (ImageView) rowView
                    .findViewById(R.id.iv_row_list_leaderboard_distance);
            holder.row_list_leaderboard_iv_hour = (ImageView) rowView
                    .findViewById(R.id.iv_row_list_leaderboard_hour);
            holder.row_list_leaderboard_tv_unit_distance = (TextView) rowView
                    .findViewById(R.id.row_list_leaderboard_tv_unit_distance);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        Leaderboard item = getItem(position);
        setRanker(holder, item.getRank());

        // Each of the three branches sets all three value-related visibilities, so a recycled row
        // never keeps an icon from a previous item's goal type. A null goal type is handled like
        // "DISTANCE": the raw distance is shown, e.g. 12 as "12", with the unit label visible and
        // both icons gone. Any other goal type shows Utils.getDuration of the duration, with the
        // hour icon and no unit.
        if (item.getGoalType() != null) {
            if (item.getGoalType().equals("DISTANCE")) {
                holder.row_list_leaderboard_iv_distance.setVisibility(View.GONE);
                holder.row_list_leaderboard_iv_hour.setVisibility(View.GONE);
                holder.row_list_leaderboard_tv_hour.setText(String
                        .valueOf(item.getDistance()));
                holder.row_list_leaderboard_tv_unit_distance
                        .setVisibility(View.VISIBLE);
            } else {
                holder.row_list_leaderboard_iv_distance.setVisibility(View.GONE);
                holder.row_list_leaderboard_iv_hour.setVisibility(View.VISIBLE);
                holder.row_list_leaderboard_tv_hour.setText(String
                        .valueOf(Utils.getDuration(item.getDuration())));
                holder.row_list_leaderboard_tv_unit_distance
                        .setVisibility(View.GONE);
            }
        } else {
            holder.row_list_leaderboard_iv_distance.setVisibility(View.GONE);
            holder.row_list_leaderboard_iv_hour.setVisibility(View.GONE);
            holder.row_list_leaderboard_tv_hour.setText(String.valueOf(item
                    .getDistance()));
            holder.row_list_leaderboard_tv_unit_distance
                    .setVisibility(View.VISIBLE);
        }

        // The item's numeric user id is converted with String.valueOf and matched against the id
        // saved in UserSharedPreferencesProvider. A null name skips the whole block, so a recycled
        // row keeps its previous name text.
        if (item.getName() != null) {
            if (String
                    .valueOf(item.getUserId())
                    .equals(UserSharedPreferencesProvider.getInstance()
                            .getUserId())) {
                holder.row_list_leaderboard_tv_name.setText(context
                        .getResources().getString(R.string.label_you_capital));
            } else
                holder.row_list_leaderboard_tv_name.setText(item.getName());
        }

        Log.i("Pict URL", String.valueOf(item.getPicUrl()));

        // Reset to the default picture on every bind so a recycled row never shows the previous
        // item's photo while the new one loads; it stays the default when the URL is null.
        holder.row_list_leaderboard_iv_user_profile
                .setImageResource(R.drawable.profile_default);
        // Copied into a final local so both listener methods can compare it with the view's tag,
        // which a later bind of the same recycled row overwrites with its own URL.
        final String picUrl = item.getPicUrl();
        holder.row_list_leaderboard_iv_user_profile.setTag(picUrl);
        if (item.getPicUrl() != null) {
            ApplicationController.getInstance().getImageLoader()
                    .get(item.getPicUrl(), new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            // Restores the default only when the failed request is still the one
                            // this row is waiting for; a stale failure leaves a row that now shows
                            // another item untouched.
                            if (picUrl.equals(holder.row_list_leaderboard_iv_user_profile.getTag())) {
                                holder.row_list_leaderboard_iv_user_profile
                                        .setImageResource(R.drawable.profile_default);
                            }
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
                            // Volley may call back with a null bitmap before the image is ready.
                            // Only a real bitmap whose URL still matches the tag is shown, resized
                            // to profile_default's intrinsic height and width and then rounded by
                            // ImageMasker.
                            if (arg0.getBitmap() != null
                                    && picUrl.equals(holder.row_list_leaderboard_iv_user_profile.getTag())) {
                                Drawable drawable = context.getResources()
                                        .getDrawable(R.drawable.profile_default);
                                holder.row_list_leaderboard_iv_user_profile
                                        .setImageBitmap(ImageMasker
                                                .getRoundedBitmap(com.dorbetec.ende.utils.ImageMasker
                                                        .getResizedBitmap(
                                                                arg0.getBitmap(),
                                                                drawable.getIntrinsicHeight(),
                                                                drawable.getIntrinsicWidth())));
                            }
                        }
                    });
        }

        // Matched ignoring case, unlike the equals check on the name above. The background is set
        // in both branches, so recycled rows switch correctly between bg_challenger_red_on and
        // btn_timeline.
        if (UserSharedPreferencesProvider.getInstance().getUserId()
                .equalsIgnoreCase(String.valueOf(item.getUserId()))) {
            holder.row_list_leaderboard_ll.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_challenger_red_on));
        } else {
            holder.row_list_leaderboard_ll.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_timeline));
        }

        return rowView;
    }

    /**
     * Child views of one row, looked up once at inflation and kept in the row's tag.
     */
    private static class ViewHolder {
        LinearLayout row_list_leaderboard_ll;
        TextView row_list_leaderboard_tv_rank_text;
        ImageView row_list_leaderboard_iv_leaderboard_rank;
        ImageView row_list_leaderboard_iv_user_profile;
        TextView row_list_leaderboard_tv_name;
        TextView row_list_leaderboard_tv_hour;
        ImageView row_list_leaderboard_iv_distance;
        ImageView row_list_leaderboard_iv_hour;
        TextView row_list_leaderboard_tv_unit_distance;
    }

    /**
     * The rank image is made visible and the text hidden first, because a recycled row may hold
     * either state. Rank 0 then shows the label_dash string, ranks 1 to 3 set the matching
     * rank_N_listdetail_ic drawable, and any other value, negatives included, prints the number,
     * e.g. 15 gives "15".
     */
    private void setRanker(ViewHolder viewHolder, int ranker) {
        viewHolder.row_list_leaderboard_iv_leaderboard_rank
                .setVisibility(View.VISIBLE);
        viewHolder.row_list_leaderboard_tv_rank_text.setVisibility(View.GONE);
        switch (ranker) {
            case 0:
                viewHolder.row_list_leaderboard_iv_leaderboard_rank
                        .setVisibility(View.GONE);
                viewHolder.row_list_leaderboard_tv_rank_text
                        .setVisibility(View.VISIBLE);
                viewHolder.row_list_leaderboard_tv_rank_text.setText(context
                        .getResources().getString(R.string.label_dash));
                break;
            case 1:
                viewHolder.row_list_leaderboard_iv_leaderboard_rank
                        .setImageResource(R.drawable.rank_1_listdetail_ic);
                break;
            case 2:
                viewHolder.row_list_leaderboard_iv_leaderboard_rank
                        .setImageResource(R.drawable.rank_2_listdetail_ic);
                break;
            case 3:
                viewHolder.row_list_leaderboard_iv_leaderboard_rank
                        .setImageResource(R.drawable.rank_3_listdetail_ic);
                break;
            default:
                viewHolder.row_list_leaderboard_iv_leaderboard_rank
                        .setVisibility(View.GONE);
                viewHolder.row_list_leaderboard_tv_rank_text
                        .setVisibility(View.VISIBLE);
                viewHolder.row_list_leaderboard_tv_rank_text.setText(String
                        .valueOf(ranker));
                break;
        }
    }
}
