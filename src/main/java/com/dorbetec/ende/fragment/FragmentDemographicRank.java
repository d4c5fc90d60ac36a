/*
 * Shows the user's rank within an event's gender and age groups on two seek bars used as read-only
 * gauges. onCreateView binds the views and sets resized default profile pictures as the bar
 * thumbs. It then reads the event from the intent extras and asks EventControl for the
 * demographics. On reply, each gender or age entry sets its bar's range, position and labels. Then
 * the user's picture is fetched and, rounded, replaces both thumbs. Touch handling puts the bar
 * back to where it was when a drag began.
 */
package com.dorbetec.ende.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorbetec.ende.R;
import com.dorbetec.ende.control.EventControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.model.EventDemographic;
import com.dorbetec.ende.model.EventTimeline;
import com.dorbetec.ende.model.response.EventDemographicResponse;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.util.List;

public class FragmentDemographicRank extends Fragment implements SeekBar.OnSeekBarChangeListener,IRespControlListener {

    private SeekBar mSeekBarGender;
    private SeekBar mSeekBarAge;
    private TextView mStatusGender;
    private TextView mStatusAge;
    private TextView mMaxGender;
    private TextView mMaxAge;
    private Activity mActivity;
    private TextView mMinGender;
    private TextView mMinAge;
    private TextView mLabelGender;
    private TextView mLabelAge;
    private ImageView mIconGender;
    /**
     * The progress a bar had when the user touched it, restored on each drag step.
     */
    private int mProcessState;
    EventTimeline eventTimeline;
    EventControl mEventControl = new EventControl(this);
    /**
     * Holds the latest loaded user picture after it has been rounded.
     */
    private Bitmap bitmap;


    private static final String TAG = FragmentDemographicRank.class.toString();

    public FragmentDemographicRank() {
    }

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_demografic_rank, container, false);
        initView(v);

        // Input comes from the activity's intent. Without extras or an "EVENT" entry, no request
        // is sent.
        Bundle bundle = mActivity.getIntent().getExtras();

        if (bundle != null) {
            eventTimeline = (EventTimeline) bundle.getSerializable("EVENT");
            if (eventTimeline != null) {
                // The event id is passed through Long.valueOf before being sent.
                mEventControl.getEventDemographic(Long.valueOf(eventTimeline.getEventId()));
            }
        }
        return v;
    }

    @Override
    public void onCompleted(Object obj, String tag) {
        EventDemographicResponse eventDemographicResponse = (EventDemographicResponse) obj;
        List<EventDemographic> eventDemographics = eventDemographicResponse.getEventDemographicList();
        // Updates are skipped entirely while the activity is finishing, including the picture
        // fetch.
        if (!mActivity.isFinishing()) {
            for (EventDemographic eventDemographic : eventDemographics) {
                // The type is matched case-insensitively. Entries of any other type are ignored.
                if (eventDemographic.getType().equalsIgnoreCase("gender")) {
                    mMaxGender.setText(String.valueOf(eventDemographic.getTotalUser()));
                    mMinGender.setText(mActivity.getResources().getString(R.string.label_1));
                    mSeekBarGender.setMax(eventDemographic.getTotalUser());
                    // Progress is total minus rank, so a better rank sits further right. For
                    // example, with 200 users, rank 1 gives 199 and rank 200 gives 0.
                    mSeekBarGender.setProgress(eventDemographic.getTotalUser() - eventDemographic.getMyRank());
                    mStatusGender.setText(String.valueOf(eventDemographic.getMyRank()));

                    // Only the title "m" shows the male icon and label. Any other title shows the
                    // female ones.
                    if (eventDemographic.getTitle().equalsIgnoreCase("m")) {
                        mIconGender.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.male_icon));
                        mIconGender.setVisibility(View.VISIBLE);
                        mLabelGender.setText(mActivity.getResources().getString(R.string.label_male));
                    } else {
                        mIconGender.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.female_icon));
                        mLabelGender.setText(mActivity.getResources().getString(R.string.label_female));
                        mIconGender.setVisibility(View.VISIBLE);
                    }

                } else if (eventDemographic.getType().equalsIgnoreCase("age")) {
                    mMaxAge.setText(String.valueOf(eventDemographic.getTotalUser()));
                    mMinAge.setText(mActivity.getResources().getString(R.string.label_1));
                    mSeekBarAge.setMax(eventDemographic.getTotalUser());
                    mSeekBarAge.setProgress(eventDemographic.getTotalUser() - eventDemographic.getMyRank());
                    // The label reads as the age text, a space, then the server's title for the
                    // group.
                    StringBuilder ageBuilder = new StringBuilder(mActivity.getResources().getString(R.string.label_age) + " ");
                    ageBuilder.append(eventDemographic.getTitle());
                    mStatusAge.setText(String.valueOf(eventDemographic.getMyRank()));
                    // If the reply has several age entries, the last one processed sets the bar
                    // and labels.
                    mLabelAge.setText(ageBuilder.toString());
                }
            }
            //userIcon
            getUserThumb();
        }
    }

    @Override
    public void onError(Object obj, String tag) {
        Utils.handleError(obj, mActivity, tag);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The bars only display a rank; undo any drag by the user
        if (fromUser) {
            // A programmatic setProgress reports fromUser as false, so this reset does not call
            // itself again.
            seekBar.setProgress(mProcessState);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Saved at the start of each touch so onProgressChanged knows which value to restore.
        mProcessState = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void initView(View v) {
        mSeekBarGender = (SeekBar) v.findViewById(R.id.seekbar_gender);
        mSeekBarGender.setOnSeekBarChangeListener(this);
        mSeekBarAge = (SeekBar) v.findViewById(R.id.seekbar_age);
        mSeekBarAge.setOnSeekBarChangeListener(this);
        mLabelGender = (TextView) v.findViewById(R.id.text_gender);
        mLabelAge = (TextView) v.findViewById(R.id.text_age);
        mStatusGender = (TextView) v.findViewById(R.id.rank_gender);
        mStatusAge = (TextView) v.findViewById(R.id.rank_age);
        mMaxAge = (TextView) v.findViewById(R.id.total_user_age);
        mMaxGender = (TextView) v.findViewById(R.id.total_user_gender);
        mMinAge = (TextView) v.findViewById(R.id.min_user_age);
        mMinGender = (TextView) v.findViewById(R.id.min_user_gender);
        mIconGender = (ImageView) v.findViewById(R.id.iv_demographic_rank_gender_icon);

        // Two separate drawables are made so that each bar gets its own thumb object.
        Drawable imageThumbGender = mActivity.getResources().getDrawable(R.drawable.profile_default);
        Drawable imageThumbAge = mActivity.getResources().getDrawable(R.drawable.profile_default);

        imageThumbGender = resize(imageThumbGender);
        imageThumbAge = resize(imageThumbAge);
        mSeekBarGender.setThumb(imageThumbGender);
        mSeekBarAge.setThumb(imageThumbAge);
    }

    /**
     * Scales to a square whose sides come from rank_image_bubble. The input must be a
     * BitmapDrawable, or the cast throws.
     */
    private Drawable resize(Drawable image) {
        Bitmap bitmap = ((BitmapDrawable) image).getBitmap();

        int width = (int) mActivity.getResources().getDimension(R.dimen.rank_image_bubble);
        int height = (int) mActivity.getResources().getDimension(R.dimen.rank_image_bubble);

        // False turns off filtering, so scaling is done without smoothing.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, width, height, false);
        return new BitmapDrawable(mActivity.getResources(), bitmapResized);
    }

    /**
     * Does nothing when no picture URL is stored or it is empty, leaving the default thumbs.
     */
    private void getUserThumb(){
        String userPictUrl = UserSharedPreferencesProvider.getInstance().getUserPictUrl();
        if (userPictUrl!=null && !"".equals(userPictUrl)) {
            ApplicationController.getInstance().getImageLoader().get(userPictUrl,new ImageLoader.ImageListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                    Drawable drawableGender,drawableAge;
                    // Volley's ImageLoader may call this at once with a null bitmap on a cache
                    // miss and again when loading finishes, so a null bitmap is skipped.
                    if (imageContainer.getBitmap()!=null){
                        bitmap = imageContainer.getBitmap();
                        Drawable drawable = new BitmapDrawable(mActivity.getResources(), bitmap);
                        // Resized to the bubble size first, and only then masked round.
                        drawable = resize(drawable);

                        bitmap =  ImageMasker.getRoundedBitmap(((BitmapDrawable) drawable).getBitmap());

                        // One rounded bitmap is shared by two drawables, so each bar has its own
                        // thumb.
                        drawableGender = new BitmapDrawable(mActivity.getResources(), bitmap);
                        drawableAge = new BitmapDrawable(mActivity.getResources(), bitmap);

                        mSeekBarGender.setThumb(drawableGender);
                        mSeekBarAge.setThumb(drawableAge);
                    }
                }
            });
        }
    }
}
