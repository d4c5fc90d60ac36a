/*
 * Shows the demographic screen for one event by placing a rank fragment and a leaderboard fragment
 * into the layout. Both draw on the EventTimeline passed in the launching intent under "EVENT".
 * The same event object supplies the hashtag for the share button and the type and id sent to
 * analytics when the screen starts. The share button captures the content view as an image and
 * offers it through a send chooser. The header back button and the system back key both open
 * EventActivity and finish this activity.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbetec.ende.fragment.FragmentDemographicLeaderboard;
import com.dorbetec.ende.fragment.FragmentDemographicRank;
import com.dorbetec.ende.model.EventTimeline;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DemographicActivity extends Activity implements View.OnClickListener{

	
	/**
	 * Both fragments are created only when the intent carries extras, and initView runs right
	 * after that, so it expects both to be set.
	 */
	private FragmentDemographicLeaderboard fragmentDemographicLeaderboard;
	private FragmentDemographicRank fragmentDemographicRank;
	/**
	 * Set only when the intent has extras. The share handler and the analytics parameters read it
	 * without a null check, so the screen expects an "EVENT" extra.
	 */
	EventTimeline mEventTimeline;
	/**
	 * Root of the content area that is captured into the shared image.
	 */
	View mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demograpich);
        ImageButton ibHeaderMenu = (ImageButton) findViewById(R.id.ib_share_menu_back);
        ImageView ivShareMenu = (ImageView) findViewById(R.id.iv_share_btn);
		TextView title = (TextView) findViewById(R.id.tv_share_title_back);
		title.setText(R.string.label_event);

        ibHeaderMenu.setOnClickListener(this);
        ivShareMenu.setOnClickListener(this);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			mEventTimeline = (EventTimeline) bundle.getSerializable("EVENT");
			
			fragmentDemographicLeaderboard = new FragmentDemographicLeaderboard();
			fragmentDemographicRank = new FragmentDemographicRank();
			
			initView();
		}
		
		mView = findViewById(R.id.rl_demographic_content);
	}
	
	/**
	 * Queues both fragments in one transaction, each only if its container exists in the inflated
	 * layout, so a layout lacking one container still commits the other. Each replace removes any
	 * fragment already in that container. The commit is asynchronous, so the fragments attach
	 * after onCreate returns.
	 */
	public void initView() {

		FragmentManager ft = getFragmentManager();
		FragmentTransaction transaction = ft.beginTransaction();
		
		if(findViewById(R.id.ll_demographic_fragment_rank)!= null){
			transaction.replace(R.id.ll_demographic_fragment_rank, fragmentDemographicRank);
		}
		
		if(findViewById(R.id.ll_demographic_fragment_leaderboard) != null){
			transaction.replace(R.id.ll_demographic_fragment_leaderboard, fragmentDemographicLeaderboard);
		}
		
		transaction.commit();
	}
	
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()) {
		case R.id.ib_share_menu_back:
			returnToEvent();
			break;
		case R.id.iv_share_btn:
			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Utils.takeScreen returns a file path for the captured view. The path is wrapped in a
			// file URI and attached as the stream, with read permission granted to the receiving
			// app.
			String file = Utils.takeScreen(DemographicActivity.this,mView);
			Uri imageUri = Uri.fromFile(new File(file));
			String test = mEventTimeline.getHashTag();
			// An empty event hashtag falls back to HomeActivity.globalHashtag with "#" put in
			// front. A non-empty one is appended without adding "#".
			if(test.equalsIgnoreCase("")){
				intent.putExtra(Intent.EXTRA_TEXT,"I'm doing workout using S Fit. Get it at http://www.workout-share.example #"+HomeActivity.globalHashtag);
			}else{
				intent.putExtra(Intent.EXTRA_TEXT,"I'm doing workout using S Fit. Get it at http://www.workout-share.example "+test);
			}
			intent.putExtra(Intent.EXTRA_STREAM,imageUri);
			startActivity(Intent.createChooser(intent, getString(R.string.title_share_chooser)));
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.startFlurry(getApplicationContext());
		Analytics.startAnalytics(getApplicationContext(), getEventDemographicParams(),
				DemographicActivity.class.getName());
	}
	
	/**
	 * Builds the analytics parameters from the current event: TYPE is its activity type and
	 * EVENT_ID its id.
	 */
	private Map<String, String> getEventDemographicParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", mEventTimeline.getActivityType());
		params.put("EVENT_ID", mEventTimeline.getEventId());
		return params;
	}
	@Override
	protected void onStop() {
		super.onStop();
		Analytics.stopAnalytics(getApplicationContext());
	}

	@Override
	public void onBackPressed() {
		returnToEvent();
		
	}
	
	/**
	 * Starts a new EventActivity without extras and then finishes this one, so leaving this screen
	 * is a forward navigation rather than a pop of the back stack.
	 */
	private void returnToEvent(){
		Intent intent = new Intent(this,EventActivity.class);
		startActivity(intent);
		finish();
	}
}
