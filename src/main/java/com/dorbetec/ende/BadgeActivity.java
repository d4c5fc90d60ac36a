/*
 * Shows a grid of a user's badges, using the user id and user model passed in the launching
 * intent. If the id matches the signed-in user stored in UserSharedPreferencesProvider, own badges
 * are requested and a share button appears; otherwise the other user's badges are requested.
 * Either reply replaces the grid contents. A tapped badge opens BadgeDetailActivity, and sharing
 * sends a screenshot of the screen.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbetec.ende.adapter.BadgesListAdapter;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.UserControl;
import com.dorbetec.ende.model.Badges;
import com.dorbetec.ende.model.response.BadgeResponse;
import com.dorbetec.ende.model.response.UserResponse;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BadgeActivity extends Activity implements IRespControlListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private List<Badges> mBadgesList;
	private BadgesListAdapter mAdapter;
	private UserResponse mUserResponse;
	/**
	 * Stays 0 when the intent has no extras, and Bundle.getLong also yields 0 for a missing key.
	 */
	private long userId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mBadgesList = new ArrayList<Badges>();

		setContentView(R.layout.activity_badges);

		GridView gridView = (GridView) findViewById(R.id.gv_badges);
		// The adapter keeps this list, so replies must refill it in place rather than assign a new
		// list.
		mAdapter = new BadgesListAdapter(this, mBadgesList);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);

		mAdapter.notifyDataSetChanged();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			userId = bundle.getLong("USER_ID");
			mUserResponse = (UserResponse)bundle.getSerializable("USER_MODEL");
		}
		
		final ImageView backButton = (ImageView) findViewById(R.id.iv_header_back_button);
		backButton.setOnClickListener(this);
		final ImageView shareButton = (ImageView) findViewById(R.id.iv_header_right_button);
		shareButton.setOnClickListener(this);
		final TextView title = (TextView) findViewById(R.id.tv_header_title);
		title.setText(getApplicationContext().getResources().getString(R.string.label_badges));
		UserControl mUserControl = new UserControl(this);
		 // The stored id is parsed as a long and compared by value after unboxing.
		 if(userId == Long.valueOf(UserSharedPreferencesProvider.getInstance().getUserId())){
			 mUserControl.getSelfUserBadge();
			 shareButton.setVisibility(View.VISIBLE);
		 }else{
			 shareButton.setVisibility(View.GONE);
			 mUserControl.getOtherUserBadge(String.valueOf(userId));
		 }
	}

	@Override
	public void onCompleted(Object obj, String tag) {
		if(tag.equals("REQUEST_GET_SELF_USER_BADGE")){
			BadgeResponse badgeResponse =  (BadgeResponse)obj;
			mBadgesList.clear();
			// Clear followed by addAll keeps the list object the adapter holds; both tags are
			// handled the same way.
			mBadgesList.addAll(badgeResponse.getData());
			mAdapter.notifyDataSetChanged();
		}else if(tag.equals("REQUEST_GET_OTHER_USER_BADGE")){
			BadgeResponse badgeResponse =  (BadgeResponse)obj;
			mBadgesList.clear();
			mBadgesList.addAll(badgeResponse.getData());
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onError(Object obj, String tag) {

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(BadgeActivity.this, BadgeDetailActivity.class);
		intent.putExtra("USER_ID", userId);
		// The adapter's item id is sent as a string under BadgeId, along with the same user id and
		// model this screen received.
		intent.putExtra("BadgeId", ""+id);
		intent.putExtra("USER_MODEL", mUserResponse);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_back_button:
			finish();
			break;
            case R.id.iv_header_right_button:

                showShareDialog();

                break;
		default:
			break;
		}
	}
	
	private void showShareDialog() {

        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setType("image/*");
        // For a file in shared storage.  For data in private storage, use a
        // ContentProvider.

        intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Utils.takeScreen returns a file path for a capture of the root layout, which is turned
        // into a file URI for the share intent.
        Uri imageUri = Uri.fromFile(new File(Utils.takeScreen(this, findViewById(R.id.rl_badges_root))));
        intentShare.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The message ends with a hashtag read from HomeActivity.globalHashtag at the moment of
        // sharing.
        intentShare.putExtra(Intent.EXTRA_TEXT, "I'm doing workout using S Fit. Get it at http://www.workout-app.example #"+HomeActivity.globalHashtag);
        startActivity(Intent.createChooser(intentShare,
                getString(R.string.title_share_chooser)));
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.startFlurry(this.getApplicationContext());
		// The analytics session is named after this class and is ended in onStop.
		Analytics.startAnalytics(this.getApplicationContext(),null,
				BadgeActivity.class.getName());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Analytics.stopAnalytics(this.getApplicationContext());
	}

}
