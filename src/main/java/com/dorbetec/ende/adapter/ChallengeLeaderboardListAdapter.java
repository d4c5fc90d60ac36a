/*
 * Binds each ChallengeLeaderboardData to a row with a rank icon or text, a profile picture, a name
 * and a total. The total's format depends on the shared ChallengeDetail. getView reads the
 * detail's goal type on every bind, so after updateDetail rows already on screen change format
 * only once they are rebound, for example after notifyDataSetChanged. setRanker chooses between
 * the rank icon and the rank text. Profile pictures come from the shared Volley ImageLoader and
 * are resized to the default picture's size and rounded.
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
import com.dorbetec.ende.model.ChallengeDetail;
import com.dorbetec.ende.model.ChallengeLeaderboardData;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.util.List;

/**
 * A challenge's leaderboard, in the rows of the other leaderboards. The total is read by the
 * challenge's goal type: a "DURATION" (fastest wins) total is the best time in ms, any other a
 * distance in km. The list is kept by reference, so the caller refills it and calls
 * notifyDataSetChanged; the detail is replaced through updateDetail.
 */
public class ChallengeLeaderboardListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ChallengeLeaderboardData> mList;
    /**
     * getView reads its goal type, so it must not be null once rows are bound.
     */
    private ChallengeDetail mChallengeDetail;

    public ChallengeLeaderboardListAdapter(Context context, List<ChallengeLeaderboardData> list,
            ChallengeDetail challengeDetail) {
        this.mContext = context;
        this.mList = list;
        this.mChallengeDetail = challengeDetail;
    }

    /**
     * This only swaps the reference; existing rows are reformatted on their next bind.
     */
    public void updateDetail(ChallengeDetail challengeDetail) {
        this.mChallengeDetail = challengeDetail;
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

        // Unlike the adapters that use R.string.tag_view, this one keeps the holder under the
        // view's plain tag, and the recycled branch reads it back the same way.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_list_leaderboard, parent, false);
            holder = new ViewHolder();
            holder.mLinearLayout = (LinearLayout) rowView.findViewById(R.id.ll_row_list_leaderboard_with_bg);
            holder.mRankText = (TextView) rowView.findViewById(R.id.row_list_leaderboard_tv_rank_text);
            holder.mRankImage = (ImageView) rowView.findViewById(R.id.row_list_leaderboard_iv_leaderboard_rank);
            holder.mProfileImage = (ImageView) rowView.findViewById(R.id.row_list_leaderboard_iv_user_profile);
            holder.mName = (TextView) rowView.findViewById(R.id.row_list_leaderboard_tv_name);
            holder.mTotal = (TextView) rowView.findViewById(R.id.row_list_leaderboard_tv_hour);
            holder.mHourIcon = (ImageView) rowView.findViewById(R.id.iv_row_list_leaderboard_hour);
            holder.mUnitDistance = (TextView) rowView.findViewById(R.id.row_list_leaderboard_tv_unit_distance);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        ChallengeLeaderboardData item = mList.get(position);
        // Runs on every bind, so both rank views are reset for recycled rows.
        setRanker(holder, item.getRank());

        // For DURATION the total must parse as a whole number of milliseconds. For example,
        // "3723000" reaches Utils.getDuration as 3723000, while "12.5" makes Long.parseLong throw
        // NumberFormatException.
        if ("DURATION".equalsIgnoreCase(mChallengeDetail.getGoalType())) {
            // The hour icon and the distance unit are toggled in both branches, so a recycled row
            // never shows both.
            holder.mHourIcon.setVisibility(View.VISIBLE);
            holder.mUnitDistance.setVisibility(View.GONE);
            holder.mTotal.setText(Utils.getDuration(Long.parseLong(item.getTotal())));
        } else {
            holder.mHourIcon.setVisibility(View.GONE);
            holder.mUnitDistance.setVisibility(View.VISIBLE);
            holder.mTotal.setText(Utils.stringToDecimal(item.getTotal()));
        }

        // The current user is shown as "you" and highlighted, as in the other leaderboards.
        boolean isSelf = String.valueOf(item.getUserId()).equals(UserSharedPreferencesProvider.getInstance().getUserId());
        // The saved id is a String, so the numeric user id is compared through String.valueOf; an
        // id of 42 matches "42".
        if (isSelf) {
            holder.mName.setText(mContext.getResources().getString(R.string.label_you_capital));
            // The background is set in both branches so that a recycled row does not keep the
            // highlight.
            holder.mLinearLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_challenger_red_on));
        } else {
            holder.mName.setText(item.getName());
            holder.mLinearLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_timeline));
        }

        // The picture is reset to the default before each load, so a recycled row does not show
        // the previous user while the new picture loads. When the URL is null, the default stays.
        holder.mProfileImage.setImageResource(R.drawable.profile_default);
        final String picUrl = item.getPicUrl();
        // The tag records which URL this row now wants; the image callback checks against it.
        holder.mProfileImage.setTag(picUrl);
        if (picUrl != null) {
            ApplicationController.getInstance().getImageLoader().get(picUrl, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
                    // Volley may call this at once without a bitmap when the picture is not
                    // cached. The tag check drops replies for rows that were rebound to another
                    // URL in the meantime.
                    if (img.getBitmap() != null && picUrl.equals(holder.mProfileImage.getTag())) {
                        Drawable d = mContext.getResources().getDrawable(R.drawable.profile_default);
                        holder.mProfileImage.setImageBitmap(ImageMasker.getRoundedBitmap(ImageMasker.getResizedBitmap(img.getBitmap(),
                                d.getIntrinsicHeight(), d.getIntrinsicWidth())));
                    }
                }
            });
        }
        return rowView;
    }

    /**
     * Ranks "1" to "3" get an icon, "0" (no result yet) a dash, any other rank its number.
     */
    private void setRanker(ViewHolder holder, String rank) {
        // The icon is shown and the text hidden by default; the last branch swaps them.
        holder.mRankImage.setVisibility(View.VISIBLE);
        holder.mRankText.setVisibility(View.GONE);
        // Ranks are compared as strings, so "01" or " 1" fall through and are shown as text.
        if ("1".equals(rank)) {
            holder.mRankImage.setImageResource(R.drawable.rank_1_listdetail_ic);
        } else if ("2".equals(rank)) {
            holder.mRankImage.setImageResource(R.drawable.rank_2_listdetail_ic);
        } else if ("3".equals(rank)) {
            holder.mRankImage.setImageResource(R.drawable.rank_3_listdetail_ic);
        } else {
            holder.mRankImage.setVisibility(View.GONE);
            holder.mRankText.setVisibility(View.VISIBLE);
            // A null rank gets the dash as well.
            if (rank == null || "0".equals(rank)) {
                holder.mRankText.setText(mContext.getResources().getString(R.string.label_dash));
            } else {
                holder.mRankText.setText(rank);
            }
        }
    }

    private static class ViewHolder {
        LinearLayout mLinearLayout;
        TextView mRankText;
        ImageView mRankImage;
        ImageView mProfileImage;
        TextView mName;
        TextView mTotal;
        ImageView mHourIcon;
        TextView mUnitDistance;
    }
}
