/*
 * Fills a reused row view for each position of a list holding HealthProvider or Healthtips items,
 * choosing the layout of the row by each item's runtime type. getView inflates a row once, keeps
 * its four views in a ViewHolder stored as the row's tag, then writes the text and a default
 * picture and starts an asynchronous image load through the shared Volley ImageLoader. The image
 * URL is also stored as the ImageView's tag, so a reply that arrives after the row was reused for
 * another item is dropped.
 */
package com.dorbetec.ende.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorbetec.ende.R;
import com.dorbetec.ende.model.HealthProvider;
import com.dorbetec.ende.model.Healthtips;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.util.List;

/**
 * Rows of the health tips screen, for either list: a provider (category) shows its picture, name,
 * description and last update; an article its thumbnail, title and date. The list is kept by
 * reference, so the caller refills it and calls notifyDataSetChanged.
 */
public class HealthtipsAdapter<T> extends ArrayAdapter<T> {

    private final Context context;

    public HealthtipsAdapter(Context context, List<T> list) {
        // The same layout id is inflated by getView, which builds every row itself instead of
        // using ArrayAdapter's default text view.
        super(context, R.layout.row_list_healthtips, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final ViewHolder holder;

        // A null convertView means there is no row to recycle; the findViewById lookups happen
        // only here, once per row, and the stored holder lets later calls skip them.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_list_healthtips, parent, false);
            holder = new ViewHolder();
            holder.mImage = (ImageView) rowView.findViewById(R.id.iv_row_list_healthtips_image);
            holder.mTitle = (TextView) rowView.findViewById(R.id.tv_row_list_healthtips_title);
            holder.mDescription = (TextView) rowView.findViewById(R.id.tv_row_list_healthtips_description);
            holder.mDate = (TextView) rowView.findViewById(R.id.tv_row_list_healthtips_date);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        T item = getItem(position);
        String imageUrl;
        // Any item that is not a HealthProvider is cast to Healthtips. Articles hide the
        // description view, so a recycled article row must have it made visible again here when it
        // becomes a provider row.
        if (item instanceof HealthProvider) {
            HealthProvider provider = (HealthProvider) item;
            holder.mTitle.setText(provider.getCategoryName());
            holder.mDescription.setText(provider.getProviderDescription());
            holder.mDescription.setVisibility(View.VISIBLE);
            holder.mDate.setText(context.getString(R.string.healthtips_last_update,
                    Utils.getRunningDate(provider.getLastUpdate())));
            imageUrl = provider.getCategoryImage();
        } else {
            Healthtips article = (Healthtips) item;
            holder.mTitle.setText(article.getNewsTitle());
            holder.mDescription.setVisibility(View.GONE);
            holder.mDate.setText(article.getCreatedDated());
            imageUrl = article.getFeaturedThumbnail();
        }

        // The default picture is set before loading, so a recycled row never shows the previous
        // item's image while the new one is fetched; with a null URL it simply stays.
        holder.mImage.setImageResource(R.drawable.healthtips_ic);
        holder.mImage.setTag(imageUrl);
        if (imageUrl != null) {
            ApplicationController.getInstance().getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
                // On a failed load the default picture set above remains.
                @Override
                public void onErrorResponse(VolleyError arg0) {
                }

                // Volley may call this once right away with a null bitmap when the image is not
                // cached, and again when it arrives; the tag comparison skips replies for a URL
                // this row no longer shows.
                @Override
                public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {
                    // Scaled to the default picture's size.
                    if (img.getBitmap() != null && imageUrl.equals(holder.mImage.getTag())) {
                        Drawable d = context.getResources().getDrawable(R.drawable.healthtips_ic);
                        holder.mImage.setImageBitmap(ImageMasker.getResizedBitmap(img.getBitmap(), d.getIntrinsicHeight(),
                                d.getIntrinsicWidth()));
                    }
                }
            });
        }
        return rowView;
    }

    private static class ViewHolder {
        ImageView mImage;
        TextView mTitle;
        TextView mDescription;
        TextView mDate;
    }
}
