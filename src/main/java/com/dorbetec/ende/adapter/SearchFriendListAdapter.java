/*
 * Backs a friend-search result list in which each row shows a user's name, a profile picture from
 * the app's Volley image loader, and controls chosen by that user's friendship status. Rows are
 * recycled through a ViewHolder stored under the R.string.tag_view key. Each bind re-tags the
 * clickable views with the row's user id, so the click handlers read the id from the clicked view
 * rather than from a position. Add clicks go to FriendListControl.requestFriend, accept and reject
 * clicks go to confirmFriend, and a tap on the row container opens the user's profile.
 */
package com.dorbetec.ende.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorbetec.ende.R;
import com.dorbetec.ende.control.FriendListControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.model.FriendSearchModel;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.util.List;

public class SearchFriendListAdapter extends ArrayAdapter<FriendSearchModel> implements View.OnClickListener {

    /**
     * Holds the caller's list by reference. The super constructor gets no list, so getCount,
     * getItem and getView read rows from here and not from ArrayAdapter's own storage.
     */
    private List<FriendSearchModel> mList;
    private Context mContext;
    /**
     * Static, so one value is shared by every instance; the add handler overwrites it with the
     * trimmed id of the user whose add button was clicked last.
     */
    public static String REQUESTED_ID = "";
    /**
     * Built once from the constructor's listener; every request and confirm call in this adapter
     * goes through this one control.
     */
    private FriendListControl mFriendControl;

    public SearchFriendListAdapter(Context context, List<FriendSearchModel> list, IRespControlListener listener) {
        super(context, R.layout.row_list_friend_search);
        mList = list;
        mContext = context;
        mFriendControl = new FriendListControl(listener);
    }

    public int getCount() {
        return mList.size();
    }

    public FriendSearchModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are told apart by the user-id tags set in getView instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Views are looked up and listeners attached only when a row is first inflated. The
        // handlers read the user id from the view's tag at click time, so they stay correct after
        // the row is reused for another position.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.row_list_friend_search, parent, false);
            holder = new ViewHolder();
            holder.mLinearLayout = (LinearLayout) rowView.findViewById(R.id.ll_row_list_friend_search_result_container);
            // The container, accept and reject views share this adapter's onClick, which
            // dispatches on the view id.
            holder.mLinearLayout.setOnClickListener(this);
            holder.mProfileImage = (ImageView) rowView.findViewById(R.id.iv_search_user);
            holder.mProfileName = (TextView) rowView.findViewById(R.id.tv_friend_name);
            holder.mRequestSentText = (TextView) rowView.findViewById(R.id.tv_request_sent);
            holder.mRequestSentImage = (ImageView) rowView.findViewById(R.id.iv_request_sent);
            holder.mAcceptRequest = (ImageView) rowView.findViewById(R.id.iv_accept_request);
            holder.mRejectRequest = (ImageView) rowView.findViewById(R.id.iv_reject_request);
            holder.btnAdd = (ImageButton) rowView.findViewById(R.id.ib_add_friends);
            holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add button carries the raw user id as its plain tag, set on each bind,
                    // unlike the other views, which use the R.string.tag_userid key.
                    String userId = v.getTag().toString();
                    userId = userId.trim();
                    REQUESTED_ID = userId;
                    mFriendControl.requestFriend(userId);
                    ((ImageButton) v).setEnabled(false);
                }
            });
            // Disabling the add button after a click blocks repeat requests from that row until a
            // later bind with status NOT FRIEND re-enables it through setFriendIcon.
            holder.mAcceptRequest.setOnClickListener(this);
            holder.mRejectRequest.setOnClickListener(this);
            rowView.setTag(R.string.tag_view, holder);
        } else {
            holder = (ViewHolder) rowView.getTag(R.string.tag_view);
        }
        // Tags are rewritten on every bind, whether the row is new or recycled, so clicks always
        // act on the user now shown.
        FriendSearchModel requestList = mList.get(position);
        holder.btnAdd.setTag(requestList.getUserId());
        holder.mLinearLayout.setTag(R.string.tag_userid, requestList.getUserId());
        holder.mAcceptRequest.setTag(R.string.tag_userid, requestList.getUserId());
        holder.mRejectRequest.setTag(R.string.tag_userid, requestList.getUserId());

        if (requestList.getName() != null) {
            holder.mProfileName.setText(requestList.getName());
        }

        final String picUrl = requestList.getPicUrl();
        // The URL tag is set before the load starts, so the callback can tell whether this view
        // has since been rebound to another user.
        holder.mProfileImage.setTag(picUrl);
        // The default picture replaces any picture left from a recycled row and stays until a
        // loaded bitmap arrives.
        holder.mProfileImage.setImageResource(R.drawable.profile_default);
        if (picUrl != null) {
            // The callback writes into the holder captured for this bind, but only while the
            // image view is still tagged with the same URL, so a recycled row keeps its own picture.
            ApplicationController.getInstance().getImageLoader().get(picUrl, new ImageLoader.ImageListener() {

                // Load errors are ignored, so the default picture remains.
                @Override
                public void onErrorResponse(VolleyError arg0) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
                    if (img.getBitmap() != null && picUrl.equals(holder.mProfileImage.getTag())) {
                        // The loaded bitmap is resized to the placeholder drawable's intrinsic
                        // height and width and then rounded, so it takes the placeholder's size.
                        Drawable d = mContext.getResources().getDrawable(R.drawable.profile_default);
                        holder.mProfileImage.setImageBitmap(ImageMasker.getRoundedBitmap(ImageMasker.getResizedBitmap(img.getBitmap(), d.getIntrinsicHeight(),
                                d.getIntrinsicWidth())));
                    }
                }
            });
        }
        setFriendIcon(holder, requestList.getStatus());
        return rowView;
    }

    @Override
    public void onClick(View v) {

        // One handler serves three view types, told apart by id; each reads and trims the
        // R.string.tag_userid tag set during the bind.
        switch (v.getId()) {
            case R.id.iv_accept_request: {
                String userId = v.getTag(R.string.tag_userid).toString();
                userId = userId.trim();
                // Accept and reject differ only in the word passed to createConfirmationJson,
                // APPROVE or REJECT.
                mFriendControl.confirmFriend(userId, FriendListControl.createConfirmationJson("APPROVE"));
                break;
            }
            case R.id.iv_reject_request: {
                String userId = v.getTag(R.string.tag_userid).toString();
                userId = userId.trim();
                mFriendControl.confirmFriend(userId, FriendListControl.createConfirmationJson("REJECT"));
                break;
            }
            case R.id.ll_row_list_friend_search_result_container: {
                if (v instanceof LinearLayout) {
                    // Marks the row's name TextView as selected before opening the profile.
                    TextView btn = (TextView) ((LinearLayout) v).findViewById(R.id.tv_friend_name);
                    btn.setSelected(true);
                }
                String userId = v.getTag(R.string.tag_userid).toString();
                userId = userId.trim();
                Utils.gotoProfile(mContext, userId);
            }
            // The break sits outside the case's braces but still ends this case.
            break;
            default:
                break;
        }

    }

    /**
     * Caches one inflated row's child views so getView does not repeat findViewById on reuse.
     */
    private static class ViewHolder {
        ImageView mProfileImage;
        TextView mProfileName;
        TextView mRequestSentText;
        ImageView mRequestSentImage;
        ImageView mAcceptRequest;
        ImageView mRejectRequest;
        ImageButton btnAdd;
        LinearLayout mLinearLayout;
    }

    /**
     * Compares the status to four values, ignoring case, and in each branch sets the visibility of
     * five views and the enabled state of the add button. Only NOT FRIEND shows and enables the
     * add button. For example, "pending" shows the request-sent text and image and hides add,
     * accept and reject. A status that matches none of the four leaves the views as they were.
     */
    private void setFriendIcon(final ViewHolder holder, final String status) {
        if (status.equalsIgnoreCase("NOT FRIEND")) {
            holder.mAcceptRequest.setVisibility(View.GONE);
            holder.mRejectRequest.setVisibility(View.GONE);
            holder.mRequestSentText.setVisibility(View.GONE);
            holder.btnAdd.setVisibility(View.VISIBLE);
            holder.btnAdd.setEnabled(true);
            holder.mRequestSentImage.setVisibility(View.GONE);

        } else if (status.equalsIgnoreCase("PENDING")) {
            holder.mAcceptRequest.setVisibility(View.GONE);
            holder.mRejectRequest.setVisibility(View.GONE);
            holder.mRequestSentText.setVisibility(View.VISIBLE);
            holder.btnAdd.setVisibility(View.GONE);
            holder.btnAdd.setEnabled(false);
            holder.mRequestSentImage.setVisibility(View.VISIBLE);
        } else if (status.equalsIgnoreCase("WAITING APPROVAL")) {
            holder.mAcceptRequest.setVisibility(View.VISIBLE);
            holder.mRejectRequest.setVisibility(View.VISIBLE);
            holder.mRequestSentText.setVisibility(View.GONE);
            holder.btnAdd.setVisibility(View.GONE);
            holder.mRequestSentImage.setVisibility(View.GONE);
            holder.btnAdd.setEnabled(false);
        } else if (status.equalsIgnoreCase("FRIEND")) {
            holder.mAcceptRequest.setVisibility(View.GONE);
            holder.mRejectRequest.setVisibility(View.GONE);
            holder.mRequestSentText.setVisibility(View.GONE);
            holder.btnAdd.setVisibility(View.GONE);
            holder.mRequestSentImage.setVisibility(View.GONE);
            holder.btnAdd.setEnabled(false);
        }
    }

}
