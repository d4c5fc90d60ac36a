/*
 * Shows one event notification page: a title containing a count, and a background image downloaded
 * from a URL. Both values come from the fragment's arguments under the keys "url" and "icount",
 * which must be set before the view is created.
 */
package com.dorbetec.ende.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorbetec.ende.R;
import com.dorbetec.ende.utils.network.ApplicationController;

public class FragmentNotification extends Fragment {

    /**
     * Read from the arguments in onCreateView and then used by updateBackground.
     */
    String url;
    int icount = 0;

    private LinearLayout mEventLayout;
    private TextView txtTitle;

    public FragmentNotification() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_notification, container,
                false);

        // The arguments are read without a null check, so the fragment needs an arguments Bundle.
        // A missing icount reads as 0.
        url = getArguments().getString("url");
        icount = getArguments().getInt("icount");
        mEventLayout = (LinearLayout)view.findViewById(R.id.ll_notification);
        txtTitle =(TextView)view.findViewById(R.id.ct_title);

        updateBackground();
        return view;
    }


    private void updateBackground() {

        txtTitle.setText(String.format(getResources().getString(R.string.label_event_notification), icount));

        ApplicationController
                .getInstance()
                .getImageLoader()
                .get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }

                    @Override
                    public void onResponse(final ImageLoader.ImageContainer img, boolean arg1) {

                        // The bitmap is applied on the UI thread and only while the fragment still
                        // has an activity, so a reply that arrives after detach is dropped. Load
                        // errors are ignored, and the layout keeps its own background.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                @SuppressLint("NewApi")
                                public void run() {
                                    if (img.getBitmap() != null) {
                                        BitmapDrawable bg = new BitmapDrawable(getResources(), img.getBitmap());
                                        mEventLayout.setBackgroundDrawable(bg);
                                    }
                                }
                            });
                        }
                    }
                });


    }

}
