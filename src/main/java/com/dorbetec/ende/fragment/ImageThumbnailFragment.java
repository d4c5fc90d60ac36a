/*
 * Shows one round thumbnail for EventActivity. newInstance stores the position and image URL in
 * the arguments. onCreateView shows a rounded placeholder, bright if this position is the
 * adapter's selected index and dark otherwise. It then loads the URL through Volley's ImageLoader
 * and swaps in the rounded result, and a click passes the position to
 * EventActivity.updatePosition. onViewCreated marks the arguments with ARG_VIEW_CREATED.
 */
package com.dorbetec.ende.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorbetec.ende.EventActivity;
import com.dorbetec.ende.R;
import com.dorbetec.ende.ui.ThumbnailImageView;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.network.ApplicationController;

public class ImageThumbnailFragment extends Fragment {

	public static final String ARG_VIEW_CREATED = "view_created";

	/**
	 * The "pos" and "url" keys must match the ones read in onCreateView.
	 */
	public static Fragment newInstance(EventActivity context, int pos, String url) {
		Bundle bundle = new Bundle();
		bundle.putInt("pos", pos);
		bundle.putString("url", url);
		return Fragment.instantiate(context,
				ImageThumbnailFragment.class.getName(), bundle);
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container, no view is returned, so onViewCreated does not run and the flag is
		// not set.
		if (container == null) 
	            return null; 
		LinearLayout root = (LinearLayout) inflater.inflate(R.layout.fragment_thumbnail_event, container,
				false);

		final int pos = getArguments().getInt("pos");
		String url = getArguments().getString("url");
		
        final ThumbnailImageView ariv = (ThumbnailImageView) root.findViewById(R.id.tiv_fragment_event_activity);
        boolean selected = false;
        // The cast assumes the host is EventActivity. Selection is checked only when the view is
        // created.
        if(pos == ((EventActivity)getActivity()).getThumbAdapter().getSelectedIndex())
        {
        	selected = true;
        }

        // This rounded placeholder stays in place until the network image arrives, or for good if
        // loading fails.
        ariv.setOriginalBitmap(ImageMasker.getRoundedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.friends_on)));
        
		if(selected)
			ariv.setBrightImage();
		else
			ariv.setDarkBitmap();
		
		ariv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventActivity activity = (EventActivity)getActivity();
				activity.updatePosition(pos);
			}
		});
		
		// Volley can call onResponse first with a null bitmap before the load finishes, which is
		// why the bitmap is checked. Errors are ignored.
		ApplicationController.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer img, boolean arg1) {

				if(img.getBitmap() != null ){
					ariv.setOriginalBitmap(ImageMasker.getRoundedBitmap(img.getBitmap()));
					ariv.invalidate();
				}
			}
		}, 200, 200);
		
		return root;
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The flag is written into this fragment's argument Bundle, where any code holding the
		// arguments can read it.
		getArguments().putBoolean(ARG_VIEW_CREATED, true);
		super.onViewCreated(view, savedInstanceState);
	}	
	
	
}
