/*
 * Backs a friend list in which the user ticks friends to tag, with a Filter that narrows the rows
 * by name prefix. The selection lives in the static selectedIds and selectedNames, which every
 * instance shares. The check click handler appends or removes an id and a name together, and
 * getView reads the ids to set each row's check. getFilter searches mOriginalList and swaps its
 * result into mList, which getCount, getItem and getView read. Profile pictures load through the
 * app's Volley image loader and are rounded and sized to the default picture.
 */
package com.dorbetec.ende.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorbetec.ende.R;
import com.dorbetec.ende.model.FriendListModel;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class TagFriendListAdapter extends BaseAdapter implements Filterable {
    /**
     * Static and shared by every instance. Entries line up by position with selectedNames: each
     * click appends to both or removes from both at the same index.
     */
    public static List<Long> selectedIds = new ArrayList<Long>();
    public static JSONArray selectedNames = new JSONArray();
    /**
     * Both fields start as the caller's list. Filtering replaces mList with the matching rows,
     * while mOriginalList stays the full list that every filter pass searches.
     */
    private List<FriendListModel> mList, mOriginalList;
    private Context mContext;
    private static boolean[] itemToggled;
    private static final List<String> ITEM_TEXTS = Arrays.asList(
            "0", "1", "2", "3", "4", "5", "6",
            "7", "8", "9", "10", "11", "12", "13");

    public TagFriendListAdapter(Context context, List<FriendListModel> list) {
        this.mContext = context;
        this.mList = list;
        this.mOriginalList = list;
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
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        View rowView = view;
        if (itemToggled == null) {
            itemToggled = new boolean[ITEM_TEXTS.size()];
        }
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.row_list_tag_friend, parent, false);
            holder = new ViewHolder();

            holder.mProfileImage = (ImageView) rowView.findViewById(R.id.iv_row_list_tag_friend_picture_profile);
            holder.mProfileName = (TextView) rowView.findViewById(R.id.tv_row_list_tag_friend_user_name);
            holder.mCheck = (ImageView) rowView.findViewById(R.id.iv_row_list_tag_friend_check);
            rowView.setTag(R.string.tag_view, holder);

        } else {
            holder = (ViewHolder) rowView.getTag(R.string.tag_view);
        }
        FriendListModel requestList = mList.get(position);

        final long uId = requestList.getUserId();
        final String name = requestList.getName();
        if (requestList.getName() != null) {
            holder.mProfileName.setText(requestList.getName());
        }

        if (requestList.getName() != null) {
            holder.mProfileName.setText(requestList.getName());
        }

        // Checks whether this row's user is currently selected. The check is cleared first, so a
        // recycled row does not keep its previous check state.
        holder.mCheck.setActivated(false);
        // Linear scan of the selected ids; uId is boxed to a Long, so Long.equals compares the
        // values.
        for (Long userId : selectedIds) {
            if (userId.equals(uId)) {
                holder.mCheck.setActivated(true);
                break;
            } else {
                holder.mCheck.setActivated(false);
            }
        }

        holder.mProfileName.setSelected(true);

        // A final copy lets the anonymous listener capture the holder. The listener is set again
        // on every bind, so a recycled check view always acts for the current row's uId and name.
        final ViewHolder fHolder = holder;

        // Toggles this friend in the selected ids and names
        fHolder.mCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isRemoved = false;
                int index = 0;
                // The index counts only ids that do not match, so it lands on the matching id's
                // position for the name removal. For example, with ids [5, 9] and names [A, B],
                // clicking 9's check passes 5 (index 1), removes 9 and the name at index 1, and
                // leaves [5] and [A]. Clicking 7's check finds no match and appends 7 and its
                // name.
                Iterator<Long> iterator = selectedIds.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().equals(uId)) {
                        iterator.remove();
                        selectedNames = Utils.removeJSONArray(selectedNames, index);

                        isRemoved = true;
                        fHolder.mCheck.setActivated(false);
                    } else {
                        index++;
                    }
                }
                if (!isRemoved) {
                    selectedIds.add(uId);
                    selectedNames.put(name);
                    fHolder.mCheck.setActivated(true);
                }
            }
        });

        // The default picture is set first and the view is then tagged with the URL. The callback
        // only writes when that tag still equals the URL it loaded.
        fHolder.mProfileImage.setImageResource(R.drawable.profile_default);
        final String picUrl = requestList.getPicUrl();
        fHolder.mProfileImage.setTag(picUrl);
        if (requestList.getPicUrl() != null) {
            ApplicationController.getInstance().getImageLoader().get(requestList.getPicUrl(), new ImageLoader.ImageListener() {

                // Load errors are ignored, so the default picture remains.
                @Override
                public void onErrorResponse(VolleyError arg0) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer mImage, boolean arg1) {

                    // scale down the image
                    if (mImage.getBitmap() != null && picUrl.equals(fHolder.mProfileImage.getTag())) {
                        // The bitmap is resized to the placeholder drawable's intrinsic height and
                        // width and then rounded.
                        Drawable d = mContext.getResources().getDrawable(R.drawable.profile_default);
                        fHolder.mProfileImage.setImageBitmap(ImageMasker.getRoundedBitmap(ImageMasker.getResizedBitmap(mImage.getBitmap(),
                                d.getIntrinsicHeight(), d.getIntrinsicWidth())));
                    }
                }
            });
        }
        return rowView;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter. Android runs performFiltering on a worker thread and
        // publishResults on the UI thread, which is where mList is replaced.
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                    FilterResults results) {
                // When no name matches, mList keeps its previous rows and the adapter only reports
                // its data as invalidated.
                if (results.count == 0) {
                    notifyDataSetInvalidated();
                } else {
                    mList = (List<FriendListModel>) results.values;
                    notifyDataSetChanged();
                }

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                // A null or empty constraint restores the full original list, which is how the
                // list comes back after the search text is cleared.
                if (constraint != null && constraint.length() != 0) {
                    ArrayList<FriendListModel> flModel = new ArrayList<FriendListModel>();
                    for (FriendListModel f : mOriginalList) {
                        // Matches names that start with the typed text, ignoring case under the
                        // default locale. For example "an" matches "Andi" but not "Dian". A null
                        // name never matches.
                        if (f.getName() != null && f.getName().toLowerCase(Locale.getDefault()).startsWith(constraint.toString().toLowerCase(Locale.getDefault()))) {
                            flModel.add(f);
                        }
                    }
                    result.values = flModel;
                    result.count = flModel.size();
                } else {
                    result.values = mOriginalList;
                    result.count = mOriginalList.size();
                }
                return result;

            }
        };
    }

    /**
     * Caches one inflated row's picture, name and check views for reuse.
     */
    private static class ViewHolder {

        ImageView mProfileImage;
        TextView mProfileName;
        ImageView mCheck;
    }

}
