/*
 * Shows one health tip that HealthtipsActivity passes in as JSON: its title, date and content,
 * plus the featured image when one is present, loaded through the shared Volley image loader. The
 * share button captures the root layout as an image file and sends it, with text and a hashtag,
 * through the system chooser. The parsed article also feeds the analytics parameters in onStart,
 * so it must be set in onCreate first, which the activity lifecycle ensures.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.dorbetec.ende.model.Healthtips;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HealthtipsDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Parsed from the DETAIL extra in onCreate and read again in onStart for the analytics
     * parameters.
     */
    private Healthtips article;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_healthtips_detail);


        Gson gson = new Gson();
        // The extra must hold a Healthtips JSON object, because every field read below and in
        // getHealthTipsParams depends on it.
        article = gson.fromJson(getIntent().getStringExtra("DETAIL"), Healthtips.class);

        final ImageView image = (ImageView) findViewById(R.id.iv_activity_health_tips_detail);
        adjustImageSize(image);
        TextView title = (TextView)findViewById(R.id.tv_activity_health_tips_detail_title);
        TextView date = (TextView)findViewById(R.id.tv_activity_health_tips_detail_date);
        TextView content = (TextView)findViewById(R.id.tv_activity_health_tips_detail_content);

        findViewById(R.id.ib_healthtips_detail_menu_back).setOnClickListener(this);
        findViewById(R.id.iv_healthtips_detail_share).setOnClickListener(this);

        title.setText(article.getNewsTitle());
        date.setText(article.getCreatedDated());
        content.setText(article.getContent());
        // The check is on the thumbnail and the featured image, and the image loaded is the
        // featured image; a null thumbnail or featured image leaves the layout's default image.
        if(article.getFeaturedThumbnail() != null && article.getFeaturedImage() != null){
            ApplicationController.getInstance().getImageLoader().get(article.getFeaturedImage(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A failed download falls back to the generic health tips icon.
                    image.setImageResource(R.drawable.healthtips_ic);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                    // Volley's ImageLoader can call onResponse with no bitmap yet, as on the
                    // immediate call for an uncached image, so the current image is kept until a
                    // real bitmap arrives.
                    if(imageContainer.getBitmap() != null){
                        image.setImageBitmap(imageContainer.getBitmap());
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ib_healthtips_detail_menu_back:
                // Uses the base back behaviour, which finishes this screen and returns to the tips
                // list.
                super.onBackPressed();
                break;
            case R.id.iv_healthtips_detail_share:
                share();
                break;
        }
    }

    private void adjustImageSize(ImageView image) {
        // Replaces the layout params from XML with full width, a height wrapping the bitmap, and
        // placement below the header; RelativeLayout params assume the image's parent is a
        // RelativeLayout.
        android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.header_activity_health_tips_detail);
        image.setLayoutParams(params);
    }

    private void share() {
        Intent intentShare = new Intent(android.content.Intent.ACTION_SEND);
        intentShare.setType("image/*");
        intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Utils.takeScreen captures the root layout and returns a file path, which is wrapped as a
        // file URI for the stream extra.
        Uri uri = Uri.fromFile(new File(Utils.takeScreen(this, findViewById(R.id.ll_healthtips_detail_root))));
        intentShare.putExtra(Intent.EXTRA_STREAM, uri);
        // The hashtag is read from a static field of HomeActivity and appended after the # sign.
        intentShare.putExtra(Intent.EXTRA_TEXT, "I'm doing workout using S Fit. Get it at http://www.workout-app.example #" + HomeActivity.globalHashtag);
        startActivity(Intent.createChooser(intentShare, getString(R.string.title_share_chooser)));
    }

    @Override
    protected void onStart() {
        // As in the list screen, tracking starts before super.onStart and stops after
        // super.onStop, but here the session carries the article's details.
        Analytics.startFlurry(getApplicationContext());
        Analytics.startAnalytics(getApplicationContext(), getHealthTipsParams(), HealthtipsDetailActivity.class.getName());
        super.onStart();
    }

    private Map<String, String> getHealthTipsParams(){
        // Event parameters describing the opened article; a null title, category, date or creator
        // is stored as a null value, which HashMap allows.
        Map<String, String> event = new HashMap<String, String>();
        event.put("NEWS_ID", String.valueOf(article.getNewsId()));
        event.put("NEWS_TITLE", article.getNewsTitle());
        event.put("NEWS_CATEGORY", article.getNewsCategory());
        event.put("CREATED_DATE", article.getCreatedDated());
        event.put("CREATED_BY", article.getCreatedBy());
        return event;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.stopAnalytics(getApplicationContext());
    }
}
