/*
 * Binds each Challenge to a row with its activity icon, a title built from the challenged name and
 * goal type, and the comment count. Each row also shows either a rank medal or a forfeit icon, or
 * neither. The row container, the comment icon and the forfeit icon all use this adapter as their
 * click listener. getView tags each of them with the row's Challenge, and onClick reads it back
 * from the tapped view to open ChallengeCommentActivity or to confirm a forfeit. Forfeits go
 * through the ChallengeControl made in the constructor, so every request from this adapter reports
 * to the same listener.
 */
package com.dorbetec.ende.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbetec.ende.ChallengeCommentActivity;
import com.dorbetec.ende.R;
import com.dorbetec.ende.control.ChallengeControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.model.Challenge;
import com.dorbetec.ende.utils.Utils;

import java.util.Date;
import java.util.List;

/**
 * The user's challenges. Tapping a row opens the challenge screen on its leaderboard, the comment
 * icon opens it on the comments. A running challenge the user has joined can be forfeited from
 * its row; the reply reaches the listener given here. The list is kept by reference.
 */
public class ChallageListAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity mActivity;
	private List<Challenge> mList;
	/**
	 * Made once per adapter, and used by the forfeit of every row.
	 */
	private ChallengeControl mChallengeControl;

	public ChallageListAdapter(Activity activity, List<Challenge> list, IRespControlListener listener) {
		this.mActivity = activity;
		this.mList = list;
		this.mChallengeControl = new ChallengeControl(listener);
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
		ViewHolder holder;

		// Listeners are attached only when the row is inflated. A recycled row keeps them, and
		// only the tags set below change per item.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_list_challenge, parent, false);
			holder = new ViewHolder();
			holder.mContainer = (LinearLayout) rowView.findViewById(R.id.ll_row_list_challenge_container);
			holder.mIconActivity = (ImageView) rowView.findViewById(R.id.row_list_challenge_iv_icon_activity);
			holder.mTitle = (TextView) rowView.findViewById(R.id.row_list_challenge_tv_title);
			holder.mBadge = (ImageView) rowView.findViewById(R.id.row_list_challenge_iv_icon_badge);
			holder.mForfeit = (ImageView) rowView.findViewById(R.id.row_list_challenge_iv_forfeit);
			holder.mComment = (ImageView) rowView.findViewById(R.id.row_list_challenge_iv_comment_button);
			holder.mCommentCounter = (TextView) rowView.findViewById(R.id.row_list_challenge_tv_comment_counter);
			holder.mContainer.setOnClickListener(this);
			holder.mComment.setOnClickListener(this);
			holder.mForfeit.setOnClickListener(this);
			rowView.setTag(R.string.tag_view, holder);
		} else {
			holder = (ViewHolder) rowView.getTag(R.string.tag_view);
		}

		Challenge item = mList.get(position);
		// The challenge travels in the tags, re-set on every bind for recycled rows.
		holder.mContainer.setTag(item);
		holder.mComment.setTag(item);
		holder.mForfeit.setTag(item);

		// Icons as on the challenge screen: any type other than CYCLE or RUN is a walk.
		if ("CYCLE".equalsIgnoreCase(item.getActivityType())) {
			holder.mIconActivity.setImageResource(R.drawable.challenge_cycling_ic);
		} else if ("RUN".equalsIgnoreCase(item.getActivityType())) {
			holder.mIconActivity.setImageResource(R.drawable.challenge_run_ic);
		} else {
			holder.mIconActivity.setImageResource(R.drawable.walking_ic);
		}

		// Stays empty for goal types other than DISTANCE and DURATION, so the title is then
		// formatted with an empty type.
		String type = "";
		if ("DISTANCE".equalsIgnoreCase(item.getGoalType())) {
			type = mActivity.getResources().getString(R.string.farthest_win);
		} else if ("DURATION".equalsIgnoreCase(item.getGoalType())) {
			type = mActivity.getResources().getString(R.string.fastest_win);
		}
		// The format string takes the challenged name first and the type text second.
		holder.mTitle.setText(String.format(mActivity.getResources().getString(R.string.challenge_comment_title),
				item.getChallengedName(), type));
		holder.mCommentCounter.setText(item.getCommentCount());

		// A finished challenge shows the user's medal for places 1 to 3; a running one that the
		// user has joined can be forfeited.
		holder.mBadge.setVisibility(View.GONE);
		// Both icons start hidden on every bind, so a recycled row drops the medal or forfeit icon
		// of its previous challenge.
		holder.mForfeit.setVisibility(View.GONE);
		// Only a result of 1 from Utils.compareDate, given now and the finish time, counts as
		// finished. Any other result is treated as still running.
		boolean isFinished = Utils.compareDate(new Date(), new Date(item.getFinishTime())) == 1;
		// A finished challenge whose status is FORFEIT shows no medal.
		if (isFinished && !"FORFEIT".equalsIgnoreCase(item.getStatus())) {
			// Ranks outside 1 to 3, such as 0 or 4, match no case and leave the medal hidden.
			switch (item.getUserRank()) {
			case 1:
				holder.mBadge.setImageResource(R.drawable.rank_1);
				holder.mBadge.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.mBadge.setImageResource(R.drawable.rank_2);
				holder.mBadge.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.mBadge.setImageResource(R.drawable.rank_3);
				holder.mBadge.setVisibility(View.VISIBLE);
				break;
			}
		} else if (!isFinished && "JOIN".equalsIgnoreCase(item.getStatus())) {
			// A running challenge whose status is anything other than JOIN shows neither icon.
			holder.mForfeit.setVisibility(View.VISIBLE);
		}
		return rowView;
	}

	@Override
	public void onClick(View v) {
		// getView tagged every clickable view with its row's Challenge, so this cast holds for all
		// three ids handled below.
		final Challenge item = (Challenge) v.getTag();
		switch (v.getId()) {
		// The row and the comment icon share one path. The extras carry the challenge id, its
		// activity type and its status.
		case R.id.ll_row_list_challenge_container:
		case R.id.row_list_challenge_iv_comment_button:
			Intent i = new Intent(mActivity, ChallengeCommentActivity.class);
			i.putExtra("TIMELINE_ID", item.getChallengeId());
			i.putExtra("WORKOUT", item.getActivityType());
			i.putExtra("STATUS", item.getStatus());
			// The "comment" extra opens the challenge screen on its comments.
			if (v.getId() == R.id.row_list_challenge_iv_comment_button) {
				i.putExtra("comment", true);
			}
			mActivity.startActivity(i);
			break;
		case R.id.row_list_challenge_iv_forfeit:
			// The same warning as on the challenge screen.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity, R.style.AppDialogBaseTheme);
			alertDialog.setTitle(mActivity.getResources().getString(R.string.label_warning));
			alertDialog.setMessage(mActivity.getResources().getString(R.string.label_forfeit_challenge_warning));
			// Only the yes button sends the forfeit, and no just closes the dialog. The adapter's
			// list is not changed here either way.
			alertDialog.setPositiveButton(mActivity.getResources().getString(R.string.button_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The challenge was taken from the tag when the icon was tapped, so a
							// rebind while the dialog is open does not change which challenge is
							// forfeited.
							mChallengeControl.forfeitChallenge(item.getChallengeId());
						}
					});
			alertDialog.setNegativeButton(mActivity.getResources().getString(R.string.button_no), null);
			alertDialog.create().show();
			break;
		}
	}

	private static class ViewHolder {
		LinearLayout mContainer;
		ImageView mIconActivity;
		TextView mTitle;
		ImageView mBadge;
		ImageView mForfeit;
		ImageView mComment;
		TextView mCommentCounter;
	}
}
