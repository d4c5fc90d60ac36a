/*
 * Shows the signed-in user's profile, workout totals and badges, using the shared-preferences
 * singleton as the store the views are filled from. onCreate binds the views and, when online,
 * calls takesDataFromInternet, which asks UserControl for the profile and shows a progress dialog.
 * Results come back through onCompleted, chosen by tag. The profile response is copied into myUser
 * and its workout summaries are summed by calculateTotalSummary. initWidget then fills the views
 * from myUser and requests the badge list, whose response adds up to five badge images. A
 * successful return from the edit screen fetches the profile again.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.UserControl;
import com.dorbetec.ende.model.Badges;
import com.dorbetec.ende.model.User;
import com.dorbetec.ende.model.UserWorkoutSummary;
import com.dorbetec.ende.model.response.BadgeResponse;
import com.dorbetec.ende.model.response.UserResponse;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.AppConstant;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.util.List;

public class UserProfileActivity extends Activity implements IRespControlListener,View.OnClickListener {
  
  private ImageView ivUserProfile;
  private TextView tvName, tvEmail, tvphone, tvFriends, tvGenderAge, tvTotalBadges, tvWeight, tvHeight;
  private TextView tvTotalDistance, tvTotalStep, tvTotalDuration, tvAvgPace, tvTotalCalorie, tvBestWalking, tvBestCycling, tvBestRunning;
  private LinearLayout llBadgesTitle;
  private RelativeLayout llBadgesRow;
  
  /**
   * Shared store that initWidget reads from; values written in onCompleted stay there, so a failed
   * fetch can still show earlier values.
   */
  private UserSharedPreferencesProvider myUser = UserSharedPreferencesProvider.getInstance();
  
  private UserControl mUserControl;
  
  private ProgressDialog mBar;
  
  private String mUsername = "";
  
  /**
   * Running totals are reset and filled by calculateTotalSummary, then copied into myUser by
   * onCompleted.
   */
  private float totalDistance = 0;
  
  private int totalStep = 0;
  
  private long totalDuration = 0;
  
  /**
   * Holds the sum of paces during the loop in calculateTotalSummary and the average after it.
   */
  private long totalAvgPace = 0;
  
  private long totalCalorie = 0;
  
  private int totalFrequency = 0;

  /**
   * {@inheritDoc}.
   */  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_view_user_profile);
    
    mBar = new ProgressDialog(this);
    
    ivUserProfile = (ImageView) findViewById(R.id.iv_activity_user_profile_photo);
    tvName = (TextView) findViewById(R.id.tv_activity_user_profile_username);
    tvGenderAge = (TextView) findViewById(R.id.tv_activity_user_profile_age_page);
    tvEmail = (TextView) findViewById(R.id.tv_activity_user_profile_email);
    tvphone = (TextView) findViewById(R.id.tv_activity_user_profile_phone);
    tvTotalBadges = (TextView) findViewById(R.id.tv_total_badges);
    tvWeight = (TextView) findViewById(R.id.ct_activity_user_profile_weight);
    tvHeight = (TextView) findViewById(R.id.ct_activity_user_profile_height);
    tvFriends = (TextView) findViewById(R.id.cv_activity_user_profile_friends);
    llBadgesTitle = (LinearLayout) findViewById(R.id.ll_user_public_achievement_badges);
    llBadgesRow = (RelativeLayout) findViewById(R.id.ll_row_user_badges);
    llBadgesRow.setOnClickListener(this);
    llBadgesTitle.setOnClickListener(this);
    
    tvBestWalking = (TextView) findViewById(R.id.tv_user_summary_best_walking_value);
    tvBestCycling = (TextView) findViewById(R.id.tv_user_summary_best_cycling_value);
    tvBestRunning = (TextView) findViewById(R.id.tv_user_summary_best_run_value);
    tvTotalDistance = (TextView) findViewById(R.id.tv_user_summary_distance_value);
    tvTotalStep = (TextView) findViewById(R.id.tv_user_summary_step_value);
    tvTotalDuration = (TextView) findViewById(R.id.tv_user_summary_duration_value);
    tvAvgPace = (TextView) findViewById(R.id.tv_user_summary_avg_pace_value);
    tvTotalCalorie = (TextView) findViewById(R.id.tv_user_summary_calorie_value);
    
    initHeader();
    
    // When offline nothing is fetched and initWidget is not called, so the views keep their layout
    // defaults.
    if (Utils.isNetworkAvailable(this)) {
      takesDataFromInternet();
    } else {
      Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    }
  }
  
  private void initHeader(){
    ImageButton mEdit = (ImageButton) findViewById(R.id.ib_user_profile_edit);
    mEdit.setOnClickListener(this);
    
    ImageButton HeaderMenu = (ImageButton) findViewById(R.id.ib_user_profile_btn_back);
    HeaderMenu.setOnClickListener(this);
  }
  
  private void takesDataFromInternet() {
    // UserControl is created here, or in onActivityResult when the network was not available in
    // onCreate.
    mUserControl = new UserControl(this);
    // The reply arrives later through onCompleted or onError, and both of them dismiss this
    // dialog.
    mUserControl.getMyProfile();
    mBar.setMessage(getString(R.string.retrieving_data));
    if(!mBar.isShowing()){
      mBar.show();
    }
    // Not cancelable, so only those callbacks can close it.
    mBar.setCancelable(false);
  }
  
  /**
   * Initialize the widget contents with latest data.
   */
  private void initWidget() {
    initUserProfileImage();
    tvName.setText(myUser.getUsername());
    tvName.setSelected(true);
    tvGenderAge.setText(myUser.getUserAge() + ", "+ myUser.getUserGender());
    tvEmail.setText(myUser.getUserEmail());
    tvphone.setText(myUser.getUserphone());
    String weight = myUser.getUserWeight();
    StringBuilder myBuilder = new StringBuilder();
    int i = 0;
    // Copies characters up to the first '.', which drops the decimal part by truncation rather
    // than rounding: "72.9" becomes "72". A value with no dot is copied whole. onCompleted stores
    // "0" for a missing weight, so this loop gets a string after a successful fetch.
    while(i < weight.length()) {
      if(weight.charAt(i) != '.')
        myBuilder.append(weight.charAt(i));
      else
        break;
      i ++;
    }
  
    String unCommaWeight = myBuilder.toString();
    tvWeight.setText(unCommaWeight);
    
    // Same truncation for height, e.g. "170.5" becomes "170".
    String height = myUser.getUserHeight();
    StringBuilder myHeight = new StringBuilder();
    i = 0;
    while(i < height.length()) {
      if(height.charAt(i) != '.')
        myHeight.append(height.charAt(i));
      else
        break;
      i ++;
    }
  
    String unCommaHeight = myHeight.toString();
    tvHeight.setText(unCommaHeight);
    
    tvFriends.setText(myUser.getUserFriends());
    
    tvBestWalking.setText(myUser.getUserBestWalking());
    // Cycling, running, distance and steps are set only when stored; best walking is set
    // unconditionally.
    if(myUser.getUserBestCycling() != null){
      tvBestCycling.setText(Utils.stringToDecimal(myUser.getUserBestCycling()));
    }
    
    if(myUser.getUserBestRun() != null){
      tvBestRunning.setText(Utils.stringToDecimal(myUser.getUserBestRun()));
    }
    
    if(myUser.getUserTotalDistance() != null){
      tvTotalDistance.setText(Utils.stringToDecimal(myUser.getUserTotalDistance()));
    }
    if(myUser.getUserTotalStep() != null){
      tvTotalStep.setText(myUser.getUserTotalStep());
    }
    
    tvTotalDuration.setText(Utils.getDurationBreakdown(myUser.getTotalDuration()));
    tvAvgPace.setText(Utils.getHourTimer(myUser.getTotalPace()));
    tvTotalCalorie.setText(String.valueOf(myUser.getUserTotalCalorie()));
    
    // Badges are requested only after the profile is shown; the reply comes to onCompleted with
    // the tag REQUEST_GET_SELF_USER_BADGE.
    mUserControl.getSelfUserBadge();
  }

  /**
   * Retrieves & initialize user profile's image.
   */
  private void initUserProfileImage() {
    // Loads nothing when the URL is null or empty; on a load error the image view is left
    // unchanged.
    if (myUser.getUserPictUrl() != null && !"".equals(myUser.getUserPictUrl())) {
      ApplicationController.getInstance().getImageLoader()
          .get(myUser.getUserPictUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer img, boolean status) {
              // The bitmap is masked to a rounded shape before display.
              if (img.getBitmap() != null)
                ivUserProfile.setImageBitmap(ImageMasker
                    .getRoundedBitmap(img.getBitmap()));
            }
          });
    }
  }
  
  @Override
  public void onCompleted(Object obj, String tag) {
    
    // Dispatches on the request tag; a null obj skips both branches and only dismisses the dialog.
    if(obj != null && tag.equals("REQUEST_GET_MY_PROFILE")){
      
      UserResponse response = (UserResponse) obj;
      User user = response.getUser();
      myUser.setUsername(user.getName());
      myUser.setUserPictUrl(user.getPictUrl());
      myUser.setUserAge(Utils.getAge(user.getBirthDay()));
      myUser.setUserBirthday(user.getBirthDay());
      myUser.setUserEmail(user.getEmail());
      // Missing friends, height and weight default to "0", so the character loops in initWidget
      // get a string.
      myUser.setUserFriends(user.getTotalFriends() == null ? "0" : user.getTotalFriends());
      // Any gender other than "M" (case-insensitive), including null, is stored as "Female".
      myUser.setUserGender("M".equalsIgnoreCase(user.getGender()) ? "Male" : "Female");
      myUser.setUserHeight(user.getHeight() == null ? "0" : user.getHeight());
      myUser.setUserWeight(user.getWeight() == null ? "0" : user.getWeight());
      
      // Distance, duration and pace set here are replaced a few lines below by the totals summed
      // from the workout summaries.
      myUser.setUserTotalDistance(user.getDistance());
      myUser.setTotalDuration(user.getDuration());
      myUser.setTotalPace(user.getPace());
      myUser.setUserphone(user.getPhoneNumber());
      myUser.setUserBestDistance(user.getBestDistance());
      
      // Also stores the best run, cycling and walking values in myUser.
      calculateTotalSummary(user.getWorkoutSummary());
      myUser.setTotalFrequency(String.valueOf(totalFrequency));
      
      myUser.setUserTotalDistance(Utils.stringToDecimal(String.valueOf(totalDistance)));
      myUser.setUserTotalStep(String.valueOf(totalStep));
      myUser.setTotalDuration(totalDuration);
      myUser.setTotalPace(totalAvgPace);
      myUser.setUserTotalCalorie(totalCalorie);
      initWidget();
    } else if(obj != null && tag.equals("REQUEST_GET_SELF_USER_BADGE")){
      BadgeResponse response = (BadgeResponse) obj;
      // The count covers every badge, even though at most five are drawn below.
      tvTotalBadges.setText(""+response.getData().size());
      
      ((LinearLayout)findViewById(R.id.ll_user_badges)).removeAllViews();
      
      // Draws at most the first five badges into the cleared row.
      for(int i = 0 ; i < response.getData().size() && i < 5; i ++){
        ((LinearLayout)findViewById(R.id.ll_user_badges)).addView(createBadgeView(response.getData().get(i).getImageUrl()));
      }
      
      
      // Hides the badge title and row when the user has no badges.
      if(response.getData().size() > 0){
        llBadgesTitle.setVisibility(View.VISIBLE);
        llBadgesRow.setVisibility(View.VISIBLE);
      } else {
        llBadgesTitle.setVisibility(View.GONE);
        llBadgesRow.setVisibility(View.GONE);
      }
    }

    
    // Runs for every tag, including a null obj, so the dialog never stays up after a reply.
    if(mBar.isShowing()) mBar.dismiss();
  }
  
  /**
   * Builds a square badge view sized from resources, using the same values for margins and
   * padding. The view is returned at once and its image is filled in asynchronously, with a
   * bundled drawable on error.
   */
  private ImageView createBadgeView(String url){
    final ImageView badge = new ImageView(this);
    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams((int)getResources().getDimension(R.dimen.badge_profile_max_size), (int)getResources().getDimension(R.dimen.badge_profile_max_size));
    float marginLeft = getResources().getDimension(R.dimen.user_profile_row_summary_badge_margin_left);
    float marginRight = getResources().getDimension(R.dimen.user_profile_row_summary_badge_margin_right);
    
    params.setMargins(Math.round(marginLeft), 0, Math.round(marginRight), 0);
    badge.setLayoutParams(params);
    badge.setPadding(Math.round(marginLeft), 0, Math.round(marginRight), 0);

    ApplicationController.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        badge.setImageResource(R.drawable.badge_sample_1);
      }

      @Override
      public void onResponse(ImageLoader.ImageContainer img, boolean status) {
        if (img.getBitmap() != null) {
          badge.setImageBitmap(img.getBitmap());
          badge.setAdjustViewBounds(true);
          badge.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
      }
    }); 
    return badge;
  }
  
  /**
   * Sums distance, steps, duration, pace, calories and frequency over all summaries and averages
   * the pace. Example: paces 300 and 360 sum to 660, giving an average of 330. For an empty list,
   * 0f/0 is NaN and casting NaN to long yields 0, so the average is 0.
   */
  private void calculateTotalSummary(List<UserWorkoutSummary> summaries){
    // Start from zero so a reloaded profile does not add to the previous totals
    totalDistance = 0;
    totalStep = 0;
    totalDuration = 0;
    totalAvgPace = 0;
    totalCalorie = 0;
    totalFrequency = 0;
    for(UserWorkoutSummary summary : summaries){
      // When several summaries share a type, the last one's best value wins; summaries of other
      // types still add to the totals.
      if("RUN".equals(summary.getType())){
        myUser.setUserBestRun(summary.getBestDistance());
      } else if("CYCLE".equals(summary.getType())){
        myUser.setUserBestCycling(summary.getBestDistance());
      } else if("WALK".equals(summary.getType())){
        myUser.setUserBestWalking(summary.getBestStep());
      }
      
      // Distance arrives as a string and is parsed with Float.valueOf before being added.
      totalDistance += Float.valueOf(summary.getDistance());
      totalStep += summary.getStep();
      totalDuration += summary.getDuration();
      totalAvgPace += summary.getPace();
      totalCalorie += summary.getCalorie();
      totalFrequency += summary.getFrequency();
    }
    totalAvgPace = (long) ((float) totalAvgPace/summaries.size());
  }
  
  @Override
  public void onError(Object obj, String tag) {
    // Only a failed profile request shows a toast, and it still renders whatever myUser already
    // holds; a failed badge request just closes the dialog.
    if(tag.equals("REQUEST_GET_MY_PROFILE")){
      Toast.makeText(this, getString(R.string.failed_to_retrieve_data), Toast.LENGTH_SHORT).show();
      initWidget();
    }
    if(mBar.isShowing()) mBar.dismiss();
  }

  @Override
  public Activity getActivity() {
    return this;
  }

  /**
   * Gets the username.
   * @return the username
   */
  public String getUsername() {
    return mUsername;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ib_user_profile_btn_back :
        Intent returnIntent = new Intent();
        // Returns AppConstant.ACTIVITY_USER_PROFILE as the result code with an empty intent.
        setResult(AppConstant.ACTIVITY_USER_PROFILE,returnIntent);
        finish();
      break;
      
      case R.id.ib_user_profile_edit:
        openEditMode();
        break;
        
      case R.id.ll_row_user_badges:
      // Both the badge row and its title open BadgeActivity with the stored user id parsed to a
      // Long.
      case R.id.ll_user_public_achievement_badges: {
        Intent badgesIntent = new Intent(this, BadgeActivity.class);
        badgesIntent.putExtra("USER_ID", Long.valueOf(UserSharedPreferencesProvider.getInstance().getUserId()));
        startActivity(badgesIntent);
      }
      break;
    
    default:
      break;
    }
  }
  private void openEditMode() {
    Intent friend = new Intent(this, EditUserProfileActivity.class);
    // Request code 1 is the code matched in onActivityResult.
    startActivityForResult(friend,1);
  }
  /**
   * {@inheritDoc}
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  
    if(requestCode == 1){
       if(resultCode == Activity.RESULT_OK){
          if(mUserControl == null){
            mUserControl = new UserControl(this);
          }
          // The profile is fetched again without showing the progress dialog; its reply still goes
          // to onCompleted and refreshes the views.
          mUserControl.getMyProfile();
       }
    }
  }//onActivityResult 
  
  
  @Override
  protected void onStart() {
    // Analytics are started before super.onStart and stopped after super.onStop.
    Analytics.startFlurry(getApplicationContext());
    Analytics.startAnalytics(getApplicationContext(), null, UserProfileActivity.class.getName());
    super.onStart();
  }
  
  @Override
  protected void onStop() {
    super.onStop();
    Analytics.stopAnalytics(getApplicationContext());
  }
}
