/*
 * Shows the user's own leaderboard row: the rank as a trophy or a number, a label, the distance or
 * duration score, and a rounded profile picture. The caller must pass in the Leaderboard with
 * setLeaderboard before the view is created. If none was set, the layout is still inflated, but
 * nothing is bound and the view fields stay null.
 */
package com.dorbetec.ende.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorbetec.ende.R;
import com.dorbetec.ende.model.Leaderboard;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

public class FragmentMyRank extends Fragment {

    /**
     * Set from outside through setLeaderboard and read only in onCreateView, so setting it later
     * does not update a view that already exists.
     */
    private Leaderboard leaderboard;
    private TextView fragment_my_rank_tv_name;
    private ImageView fragment_my_rank_iv_rank;
    private TextView fragment_my_rank_tv_rank_text;
    private TextView fragment_my_rank_tv_hour;
    private ImageView fragment_my_rank_iv_user_profile;
    private TextView fragment_my_rank_tv_unit_distance;
    private Activity mActivity;

    public FragmentMyRank() {
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored for the image callback, which needs resources after onCreateView has returned.
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_rank, container, false);
        if (leaderboard != null) {
            fragment_my_rank_tv_name = (TextView) v.findViewById(R.id.tv_my_rank_name);
            fragment_my_rank_iv_rank = (ImageView) v.findViewById(R.id.iv_my_rank);
            fragment_my_rank_tv_rank_text = (TextView) v.findViewById(R.id.tv_my_rank_text);
            fragment_my_rank_tv_hour = (TextView) v.findViewById(R.id.tv_my_rank_hour);
            fragment_my_rank_iv_user_profile = (ImageView) v.findViewById(R.id.iv_my_rank_user_profile);
            fragment_my_rank_tv_unit_distance = (TextView) v.findViewById(R.id.tv_my_rank_unit_distance);
            // Ranks 1 to 3 show a trophy image and hide the rank text. Any other rank shows the
            // rank as text instead, with 0 shown as "-"; for example, rank 7 shows "7".
            if (leaderboard.getRank() == 1) {
                fragment_my_rank_iv_rank.setVisibility(View.VISIBLE);
                fragment_my_rank_tv_rank_text.setVisibility(View.GONE);
                fragment_my_rank_iv_rank.setImageResource(R.drawable.trophy_1);
            } else if (leaderboard.getRank() == 2) {
                fragment_my_rank_iv_rank.setVisibility(View.VISIBLE);
                fragment_my_rank_tv_rank_text.setVisibility(View.GONE);
                fragment_my_rank_iv_rank.setImageResource(R.drawable.trophy_2);
            } else if (leaderboard.getRank() == 3) {
                fragment_my_rank_iv_rank.setVisibility(View.VISIBLE);
                fragment_my_rank_tv_rank_text.setVisibility(View.GONE);
                fragment_my_rank_iv_rank.setImageResource(R.drawable.trophy_3);
            } else {
                if (leaderboard.getRank() == 0) {
                    fragment_my_rank_tv_rank_text.setText("-");
                } else {
                    fragment_my_rank_tv_rank_text.setText(String.valueOf(leaderboard.getRank()));
                }

                fragment_my_rank_tv_rank_text.setVisibility(View.VISIBLE);
                fragment_my_rank_iv_rank.setVisibility(View.GONE);
            }
            fragment_my_rank_tv_name.setText(getResources().getString(R.string.label_you_here));
            // A DISTANCE goal, or no goal type at all, shows the distance with its unit label
            // visible. Any other goal type shows the formatted duration and hides the unit.
            if (leaderboard.getGoalType() != null) {
                if (leaderboard.getGoalType().equals("DISTANCE")) {
                    fragment_my_rank_tv_hour.setText(String.valueOf(leaderboard.getDistance()));
                    fragment_my_rank_tv_unit_distance.setVisibility(View.VISIBLE);
                } else {
                    fragment_my_rank_tv_hour.setText(String.valueOf((Utils.getDuration(leaderboard.getDuration()))));
                    fragment_my_rank_tv_unit_distance.setVisibility(View.GONE);
                }
            } else {
                fragment_my_rank_tv_hour.setText(String.valueOf(leaderboard.getDistance()));
                fragment_my_rank_tv_unit_distance.setVisibility(View.VISIBLE);
            }

            // The picture loads asynchronously through the app-wide image loader. Load errors are
            // ignored, and the ImageView keeps whatever image it already had.
            if (leaderboard.getPicUrl() != null) {
                ApplicationController.getInstance().getImageLoader()
                        .get(leaderboard.getPicUrl(), new ImageLoader.ImageListener() {
                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
                                if (img.getBitmap() != null) {
                                    // The bitmap is resized to the intrinsic size of the default
                                    // profile drawable and then rounded, so the photo takes the
                                    // placeholder's dimensions. The callback uses mActivity and
                                    // the view fields, so the fragment must have been attached and
                                    // its view created.
                                    Drawable d = mActivity.getResources().getDrawable(R.drawable.profile_default);
                                    fragment_my_rank_iv_user_profile.setImageBitmap(ImageMasker.getRoundedBitmap(ImageMasker.getResizedBitmap(img.getBitmap(), d.getIntrinsicHeight(), d.getIntrinsicWidth())));
                                }
                            }
                        });
            }
        }

        return v;
    }

    public Leaderboard getLeaderboard() {
        return leaderboard;
    }

    public void setLeaderboard(Leaderboard mMyRank) {
        leaderboard = mMyRank;
    }

}
