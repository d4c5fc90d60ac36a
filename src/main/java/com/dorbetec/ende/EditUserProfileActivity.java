package com.dorbetec.ende;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorbetec.ende.control.DateDialogFragmentListener;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.UserControl;
import com.dorbetec.ende.fragment.FragmentDialogDate;
import com.dorbetec.ende.model.User;
import com.dorbetec.ende.model.response.UserResponse;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.AppConstant;
import com.dorbetec.ende.utils.ImageMasker;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.image.CropOption;
import com.dorbetec.ende.utils.network.ApplicationController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Edits the signed-in user's profile: picture (camera or gallery, then cropped), name, gender,
 * weight, height, birthday, email and phone, all required. Saved through UserControl, then read
 * back into UserSharedPreferencesProvider. Started with COMPLETE_PROFILE "Edit" it completes a new
 * user's profile and goes on to the tutorial or home; otherwise it returns RESULT_OK.
 */
public class EditUserProfileActivity extends Activity implements IRespControlListener,
    View.OnClickListener, DateDialogFragmentListener {

  /**
   * Request codes that tell the results apart in onActivityResult. CROP_FROM_CAMERA also marks the
   * crop of a gallery picture.
   */
  private static final int PICK_FROM_CAMERA = 1;
  private static final int CROP_FROM_CAMERA = 2;
  private static final int PICK_FROM_FILE = 3;
  
  /**
   * Implicit crop action. Whether any app answers it is checked in doCrop, and there may be none.
   */
  private static final String CROP_ACTION = "com.android.camera.action.CROP";
  
  /** Side in pixels of the square picture the crop returns. */
  private static final int PICTURE_SIZE = 200;
  
  private ImageView ivPicture;
  private EditText etName, etWeight, etHeight, etEmail, etPhone;
  private RadioButton rbMale, rbFemale;
  private TextView tvBirthday;
  
  private UserSharedPreferencesProvider myUser = UserSharedPreferencesProvider.getInstance();
  
  private UserControl mUserControl;
  
  private ProgressDialog mBar;
  
  private boolean isCompleteProfile;
  
  /** Birthday in ms at local midnight; 0 when none is known. */
  private long mBirthday;
  
  /** The picture being picked: the camera's output file, or the gallery item. */
  private Uri mImageCaptureUri;
  
  /** The newly chosen picture; null keeps the stored picture URL. */
  private Bitmap mPicture;

  /**
   * {@inheritDoc}.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_user_profile);
    
    // Only the exact value "Edit" means completing a new profile. A missing or other value means a
    // plain edit.
    isCompleteProfile = "Edit".equals(getIntent().getStringExtra("COMPLETE_PROFILE"));
    
    mBar = new ProgressDialog(this);
    mBar.setMessage(getString(R.string.title_update_data));
    mBar.setCancelable(false);
    
    ivPicture = (ImageView) findViewById(R.id.iv_edit_user_profile_photo);
    etName = (EditText) findViewById(R.id.et_edit_user_profile_name);
    rbMale = (RadioButton) findViewById(R.id.rb_edit_user_profile_male);
    rbFemale = (RadioButton) findViewById(R.id.rb_edit_user_profile_female);
    etWeight = (EditText) findViewById(R.id.et_edit_user_profile_weight);
    etHeight = (EditText) findViewById(R.id.et_edit_user_profile_height);
    tvBirthday = (TextView) findViewById(R.id.tv_edit_user_profile_birthday);
    etEmail = (EditText) findViewById(R.id.et_edit_user_profile_email);
    etPhone = (EditText) findViewById(R.id.et_edit_user_profile_phone);
    
    ivPicture.setOnClickListener(this);
    tvBirthday.setOnClickListener(this);
    findViewById(R.id.ib_edit_user_profile_back).setOnClickListener(this);
    findViewById(R.id.btn_edit_user_profile_save).setOnClickListener(this);
    
    mUserControl = new UserControl(this);
    
    // Runs before the restore below, so a restored birthday and picture override the stored ones.
    initWidget();
    
    // A camera or crop app may outlive this screen; its result then needs the picking state back.
    if (savedInstanceState != null) {
      mImageCaptureUri = savedInstanceState.getParcelable("IMAGE_CAPTURE_URI");
      // With no saved value, the birthday read by initWidget is kept.
      mBirthday = savedInstanceState.getLong("BIRTHDAY", mBirthday);
      showBirthday();
      Bitmap picture = savedInstanceState.getParcelable("PICTURE");
      if (picture != null) {
        setPicture(picture);
      }
    }
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("IMAGE_CAPTURE_URI", mImageCaptureUri);
    outState.putLong("BIRTHDAY", mBirthday);
    outState.putParcelable("PICTURE", mPicture);
  }
  
  /**
   * Fills the form from the stored profile. "0" is what a missing weight, height or phone is
   * stored as, so it is shown as empty.
   */
  private void initWidget() {
    etName.setText(myUser.getUsername());
    
    // With no stored gender neither button is checked, and saving is refused until one is.
    String gender = myUser.getUserGender() == null ? "" : myUser.getUserGender().toUpperCase();
    // Stored as "Male"/"Female" by the profile screen, or as the server's "M"/"F" after login.
    if (gender.startsWith("M")) {
      rbMale.setChecked(true);
    } else if (gender.startsWith("F")) {
      rbFemale.setChecked(true);
    }
    
    // The form takes whole numbers, as the profile shows them: "72.5" is shown as "72".
    etWeight.setText(wholeNumber(myUser.getUserWeight()));
    etHeight.setText(wholeNumber(myUser.getUserHeight()));
    
    mBirthday = myUser.getUserBirthday();
    showBirthday();
    
    etEmail.setText(myUser.getUserEmail());
    if (!"0".equals(myUser.getUserphone())) {
      etPhone.setText(myUser.getUserphone());
    }
    
    if (!TextUtils.isEmpty(myUser.getUserPictUrl())) {
      ApplicationController.getInstance().getImageLoader()
          .get(myUser.getUserPictUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer img, boolean status) {
              // A picture chosen meanwhile is not replaced by the stored one.
              if (img.getBitmap() != null && mPicture == null)
                ivPicture.setImageBitmap(ImageMasker.getRoundedBitmap(img.getBitmap()));
            }
          });
    }
  }
  
  /**
   * Drops everything from the first dot and shows "0" as empty, e.g. "72.5" gives "72", "0.0"
   * gives "" and null gives "".
   */
  private String wholeNumber(String value) {
    String whole = value == null ? "" : value.replaceAll("\\..*", "");
    return "0".equals(whole) ? "" : whole;
  }
  
  private void showBirthday() {
    // 0 stands for no birthday and shows as an empty field.
    tvBirthday.setText(mBirthday == 0 ? "" : Utils.getRunningDate(mBirthday));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ib_edit_user_profile_back:
        finish();
        break;
        
      case R.id.iv_edit_user_profile_photo:
        choosePicture();
        break;
        
      case R.id.tv_edit_user_profile_birthday:
        // Opens on the stored birthday, or on today while none is set.
        FragmentDialogDate.newInstance(mBirthday != 0 ? mBirthday : System.currentTimeMillis())
            .show(getFragmentManager(), "DATE");
        break;
        
      case R.id.btn_edit_user_profile_save:
        saveProfile();
        break;
        
      default:
        break;
    }
  }

  @Override
  public void dateDialogFragmentDateSet(Calendar date) {
    mBirthday = date.getTimeInMillis();
    showBirthday();
  }
  
  /**
   * Asks for the picture's source: index 0 of edit_profile_picture_options is the camera, 1 the
   * gallery.
   */
  private void choosePicture() {
    new AlertDialog.Builder(this)
        .setTitle(R.string.edit_profile_picture)
        .setItems(R.array.edit_profile_picture_options, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
              // The camera writes the full-size photo to this file, which the crop then reads.
              File dir = new File(AppConstant.FILE.MAIN_PATH);
              dir.mkdirs();
              // Always the same file name, so each camera shot replaces the last one.
              mImageCaptureUri = Uri.fromFile(new File(dir, "profile_picture.jpg"));
              Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
              // With EXTRA_OUTPUT the photo goes to this file. So the camera's result is read from
              // mImageCaptureUri, not from the returned intent.
              intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
              startActivityForResult(intent, PICK_FROM_CAMERA);
            } else {
              Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
              intent.setType(AppConstant.IMAGE_CONTENT_TYPE);
              startActivityForResult(Intent.createChooser(intent,
                  getString(R.string.edit_profile_picture)), PICK_FROM_FILE);
            }
          }
        }).show();
  }
  
  /**
   * Crops mImageCaptureUri to a square. With several crop apps the user picks one; with none the
   * picture is taken as it is, scaled down.
   */
  private void doCrop() {
    Intent intent = new Intent(CROP_ACTION);
    intent.setDataAndType(mImageCaptureUri, AppConstant.IMAGE_CONTENT_TYPE);
    // The installed apps that answer the crop action. With none the picture is taken uncropped.
    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
    
    if (list.isEmpty()) {
      try {
        // A null thumbnail leaves the current picture as it is.
        Bitmap picture = Utils.getThumbnail(this, mImageCaptureUri);
        if (picture != null) {
          setPicture(picture);
        }
      } catch (IOException e) {
        Toast.makeText(this, getString(R.string.failed_to_retrieve_data), Toast.LENGTH_SHORT).show();
      }
      return;
    }
    
    // Asks for a square 200 px picture. With return-data the crop sends the bitmap back in the
    // "data" extra read for CROP_FROM_CAMERA.
    intent.putExtra("outputX", PICTURE_SIZE);
    intent.putExtra("outputY", PICTURE_SIZE);
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);
    intent.putExtra("scale", true);
    intent.putExtra("return-data", true);
    
    if (list.size() == 1) {
      ResolveInfo res = list.get(0);
      intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
      startActivityForResult(intent, CROP_FROM_CAMERA);
    } else {
      final List<CropOption> cropOptions = new ArrayList<CropOption>();
      for (ResolveInfo res : list) {
        CropOption option = new CropOption();
        option.title = getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
        option.icon = getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
        // Each option gets its own copy of the intent, so setting its component leaves the others
        // unchanged.
        option.appIntent = new Intent(intent);
        option.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
        cropOptions.add(option);
      }
      
      ArrayAdapter<CropOption> adapter = new ArrayAdapter<CropOption>(this,
          android.R.layout.select_dialog_item, android.R.id.text1, cropOptions) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          // The root of select_dialog_item is the text1 TextView, so the cast holds. The row shows
          // the app's label and icon rather than CropOption's toString.
          TextView row = (TextView) super.getView(position, convertView, parent);
          row.setText(getItem(position).title);
          row.setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, null, null, null);
          return row;
        }
      };
      
      new AlertDialog.Builder(this)
          .setTitle(R.string.edit_profile_crop_with)
          .setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              startActivityForResult(cropOptions.get(which).appIntent, CROP_FROM_CAMERA);
            }
          }).show();
    }
  }
  
  private void setPicture(Bitmap picture) {
    mPicture = picture;
    ivPicture.setImageBitmap(ImageMasker.getRoundedBitmap(picture));
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled pick or crop leaves the picture unchanged.
    if (resultCode != RESULT_OK) {
      return;
    }
    
    switch (requestCode) {
      case PICK_FROM_FILE:
        // The gallery item takes the place of any earlier camera file as the picture to crop.
        mImageCaptureUri = data.getData();
        doCrop();
        break;
        
      case PICK_FROM_CAMERA:
        // The camera has written to mImageCaptureUri, which was set before launch and is restored
        // if this screen was recreated.
        doCrop();
        break;
        
      case CROP_FROM_CAMERA:
        Bundle extras = data == null ? null : data.getExtras();
        // A crop that returns no bitmap keeps the previous picture.
        if (extras != null && extras.getParcelable("data") != null) {
          setPicture((Bitmap) extras.getParcelable("data"));
        }
        break;
        
      default:
        break;
    }
  }
  
  /**
   * Refuses the form while a field is empty, in the order and with the rules of the profile
   * check after login: weight, height and phone may not be "0", the birthday not 0. Then sends it.
   */
  private void saveProfile() {
    String name = etName.getText().toString().trim();
    String weight = etWeight.getText().toString().trim();
    String height = etHeight.getText().toString().trim();
    String email = etEmail.getText().toString().trim();
    String phone = etPhone.getText().toString().trim();
    
    int missing = 0;
    if (name.isEmpty()) {
      missing = R.string.edit_profile_name;
    } else if (mPicture == null && TextUtils.isEmpty(myUser.getUserPictUrl())) {
      missing = R.string.edit_profile_picture;
    } else if (!rbMale.isChecked() && !rbFemale.isChecked()) {
      missing = R.string.edit_profile_gender;
    } else if (weight.isEmpty() || weight.matches("0+")) {
      missing = R.string.profile_label_weight;
    } else if (height.isEmpty() || height.matches("0+")) {
      missing = R.string.profile_label_height;
    } else if (mBirthday == 0) {
      missing = R.string.edit_profile_birthday;
    } else if (email.isEmpty()) {
      missing = R.string.edit_profile_email;
    } else if (phone.isEmpty() || phone.equals("0")) {
      missing = R.string.edit_profile_phone;
    }
    
    if (missing != 0) {
      Toast.makeText(this, getString(R.string.label_field_required, getString(missing)),
          Toast.LENGTH_SHORT).show();
      return;
    }
    
    // A new picture goes as Base64 JPEG, as the app sends files; otherwise the stored URL is sent.
    String picture = myUser.getUserPictUrl();
    if (mPicture != null) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // JPEG at quality 90. The crop keeps the bitmap near 200 x 200, which keeps the string
      // short.
      mPicture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
      // NO_WRAP keeps the encoded string on one line, with no line breaks inside it.
      picture = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }
    
    mBar.show();
    // The server takes "M"/"F" and the birthday in ms, as it returns them.
    mUserControl.updateMyProfile(name, email, weight, height, picture,
        rbMale.isChecked() ? "M" : "F", String.valueOf(mBirthday), phone);
  }
  
  @Override
  public void onCompleted(Object obj, String tag) {
    // The progress dialog stays up across both requests. It closes only after the profile is read
    // back, or on an error.
    if (UserControl.REQUEST_UPDATE_MY_PROFILE.equals(tag)) {
      // The reply holds no profile, so the saved one (with the new picture's URL) is read back.
      mUserControl.getMyProfile();
    } else if (UserControl.REQUEST_GET_MY_PROFILE.equals(tag)) {
      if (mBar.isShowing()) mBar.dismiss();
      
      // Stored as the profile screen stores them, which the profile checks then read.
      User user = ((UserResponse) obj).getUser();
      myUser.setUsername(user.getName());
      myUser.setUserPictUrl(user.getPictUrl());
      // The age is derived from the birthday the server returns, not from the one entered here.
      myUser.setUserAge(Utils.getAge(user.getBirthDay()));
      myUser.setUserBirthday(user.getBirthDay());
      myUser.setUserEmail(user.getEmail());
      // Any gender other than "M", null included, is stored as "Female".
      myUser.setUserGender("M".equalsIgnoreCase(user.getGender()) ? "Male" : "Female");
      // A null height or weight is stored as "0", the missing marker that initWidget shows as
      // empty and the checks refuse.
      myUser.setUserHeight(user.getHeight() == null ? "0" : user.getHeight());
      myUser.setUserWeight(user.getWeight() == null ? "0" : user.getWeight());
      myUser.setUserphone(user.getPhoneNumber());
      
      if (isCompleteProfile) {
        // The screen that opened this one has finished, so the way on is started here, as
        // LoginActivity does for a complete profile: the tutorial until it has been seen, else
        // home. Clearing the task also replaces a home screen still open under this one.
        boolean tutorialShow = getSharedPreferences("TUTORIAL_CHOICE", Context.MODE_PRIVATE)
            .getBoolean("TUTORIAL_CHOICE", true);
        Intent intent = new Intent(getApplicationContext(),
            tutorialShow ? TutorialActivity.class : HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
      } else {
        setResult(RESULT_OK);
      }
      finish();
    }
  }

  @Override
  public void onError(Object obj, String tag) {
    if (mBar.isShowing()) mBar.dismiss();
    Utils.handleError(obj, this, tag);
  }

  @Override
  public Activity getActivity() {
    return this;
  }
  
  @Override
  protected void onStart() {
    Analytics.startFlurry(getApplicationContext());
    Analytics.startAnalytics(getApplicationContext(), null, EditUserProfileActivity.class.getName());
    super.onStart();
  }
  
  @Override
  protected void onStop() {
    super.onStop();
    Analytics.stopAnalytics(getApplicationContext());
  }
}
