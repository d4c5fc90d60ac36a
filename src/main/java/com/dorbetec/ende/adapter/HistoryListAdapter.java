package com.dorbetec.ende.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbetec.ende.R;
import com.dorbetec.ende.model.SelfHistory;
import com.dorbetec.ende.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Finished workouts, one row each: type icon, date, distance and duration.
 */
public class HistoryListAdapter extends ArrayAdapter<SelfHistory> {

    private final Context context;

    /**
     * The rows are a copy of the given list: FragmentHistory clears this adapter and then adds
     * its own list again, which would empty that list if the adapter wrapped it.
     */
    public HistoryListAdapter(Context context, List<SelfHistory> list) {
        super(context, R.layout.row_list_history, new ArrayList<SelfHistory>(list));
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old holder, so every field below is set again on each bind.
        View rowView = convertView;
        ViewHolder holder;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_list_history, parent, false);
            holder = new ViewHolder();
            holder.mIcon = (ImageView) rowView.findViewById(R.id.iv_row_list_history_icon_activity);
            holder.mDate = (TextView) rowView.findViewById(R.id.tv_row_list_history_date);
            holder.mDistance = (TextView) rowView.findViewById(R.id.tv_row_list_history_distance);
            holder.mDuration = (TextView) rowView.findViewById(R.id.tv_row_list_history_duration);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // "CYCLE" and "RUN" match in any case. A null type is a walk, since equalsIgnoreCase(null)
        // is false.
        SelfHistory item = getItem(position);
        // Any type other than CYCLE or RUN is a walk.
        if ("CYCLE".equalsIgnoreCase(item.getType())) {
            holder.mIcon.setImageResource(R.drawable.cycling_ic);
        } else if ("RUN".equalsIgnoreCase(item.getType())) {
            holder.mIcon.setImageResource(R.drawable.running_ic);
        } else {
            holder.mIcon.setImageResource(R.drawable.walking_ic);
        }
        holder.mDate.setText(Utils.getRunningDate(item.getFinishTime()));
        // The duration must parse as a long; a null or non-numeric value throws
        // NumberFormatException while the row is drawn.
        holder.mDistance.setText(Utils.stringToDecimal(item.getDistance()));
        // The duration is a String holding ms, as FragmentHistory reads it too.
        holder.mDuration.setText(Utils.getStringTimer(Long.parseLong(item.getDuration())));

        return rowView;
    }

    private static class ViewHolder {
        ImageView mIcon;
        TextView mDate;
        TextView mDistance;
        TextView mDuration;
    }
}
