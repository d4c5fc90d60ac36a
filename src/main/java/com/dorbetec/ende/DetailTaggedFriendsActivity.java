/*
 * Lists the friends tagged on an item. They arrive as a JSON string under "TAGGED_FRIENDS" and
 * Gson parses them into a TagFriend. The parsed object feeds both the adapter and the click
 * handler: tapping row N opens the profile of entry N in its data list, so row order must match
 * that list.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dorbetec.ende.adapter.DetailTaggedFriendsAdapter;
import com.dorbetec.ende.model.TagFriend;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.Utils;

public class DetailTaggedFriendsActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TagFriend taggedFriend;
	private String jsonMyObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_tagged_friends);
		getTaggedFriend();
		DetailTaggedFriendsAdapter mAdapter = new DetailTaggedFriendsAdapter(getBaseContext(), taggedFriend);
		ListView mListView = (ListView) findViewById(R.id.lv_detail_tag_friend_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setSelector(R.drawable.btn_tag_friend);
		Utils.setListViewHeightBasedOnChildrenInTaggedFriend(mListView);
	}

	/**
	 * If the extra is missing, jsonMyObject stays null, and Gson's fromJson returns null for a
	 * null string, which leaves taggedFriend null.
	 */
	private void getTaggedFriend() {
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			jsonMyObject = extra.getString("TAGGED_FRIENDS");
		}
		taggedFriend = new Gson().fromJson(jsonMyObject, TagFriend.class);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
		// Marks the row selected so the selector drawable shows, then passes the user id as a
		// string to Utils.gotoProfile.
		convertView.setSelected(true);
		Utils.gotoProfile(getBaseContext(), String.valueOf(taggedFriend.getData().get(position).getUserId()));
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		Analytics.startFlurry(getApplicationContext());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Analytics.stopAnalytics(getApplicationContext());
	}
}
