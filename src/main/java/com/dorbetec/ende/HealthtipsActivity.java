/*
 * Shows health providers in one list and, once a provider is picked, that provider's tips in a
 * second list, with a ViewSwitcher flipping between the two. onCreate wires both lists to this
 * activity and asks HealthtipsControl for the providers. The control reports back through
 * onCompleted or onError, with a tag saying which request finished. A provider tap sets the header
 * and requests its tips, and their arrival switches to the tips list. A tip tap passes the article
 * as JSON to HealthtipsDetailActivity, and back from the tips list returns to the providers
 * instead of closing.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.dorbetec.ende.adapter.HealthtipsAdapter;
import com.dorbetec.ende.control.HealthtipsControl;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.model.HealthProvider;
import com.dorbetec.ende.model.Healthtips;
import com.dorbetec.ende.model.response.HealthtipsResponse;
import com.dorbetec.ende.utils.Analytics;

import java.util.ArrayList;
import java.util.List;

public class HealthtipsActivity extends Activity implements IRespControlListener, LoadMoreListView.OnLoadMoreListener, View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Backing lists handed to the adapters in onCreate; responses are copied into them in place,
     * so each adapter keeps the same list object it was built with.
     */
    private List<Healthtips> mList;
    private List<HealthProvider> mProviders;
    private HealthtipsAdapter<Healthtips> mAdapter;
    private HealthtipsAdapter<HealthProvider> mProviderAdapter;

    HealthtipsControl mControl;
    private TextView mHeaderTitle;
    private ViewSwitcher mViewSwitcher;
    private LoadMoreListView mListView;
    private LoadMoreListView mListProvider;

    /**
     * The lists are created here, before onCreate runs, so the adapters built there always receive
     * non-null lists.
     */
    public HealthtipsActivity() {
        mList = new ArrayList<Healthtips>();
        mProviders = new ArrayList<HealthProvider>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_healthtips);

        mViewSwitcher = (ViewSwitcher) findViewById(R.id.vs_activity_health_tips);
        mHeaderTitle = (TextView) findViewById(R.id.tv_healthtips_title_);

        mAdapter = new HealthtipsAdapter<Healthtips>(this, mList);
        mListView = (LoadMoreListView) findViewById(R.id.lv_activity_health_tips);
        mListView.setOnLoadMoreListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

        mProviderAdapter = new HealthtipsAdapter<HealthProvider>(this, mProviders);
        mListProvider = (LoadMoreListView) findViewById(R.id.lv_activity_health_tips_provider);
        mListProvider.setOnLoadMoreListener(this);
        mListProvider.setOnItemClickListener(this);
        mListProvider.setAdapter(mProviderAdapter);

        findViewById(R.id.ib_healthtips_menu_back).setOnClickListener(this);

        // Providers are the first data loaded; tips are requested only later, from onItemClick
        // when a provider is tapped.
        mControl = new HealthtipsControl(this);
        mControl.getHealthProvider();
    }

    @Override
    public void onCompleted(Object object, String tag) {
        // The tag decides which response type the object is cast to; clearing before addAll
        // replaces the old items, so repeating a request shows no duplicates.
        if(tag.equals("REQUEST_HEALTHTIPS")){
            mList.clear();
            mList.addAll(((HealthtipsResponse) object).getData());

            // showNext moves the switcher on from the provider list, and onBackPressed relies on
            // this leaving the tips list displayed.
            mViewSwitcher.showNext();
            mAdapter.notifyDataSetChanged();
            mListView.onLoadMoreComplete();
        } else if(tag.equals("REQUEST_HEALTHTIPS_PROVIDER")){
            mProviders.clear();
            mProviders.addAll(((HealthtipsControl.HealthProviderResponse)object).getData());

            mProviderAdapter.notifyDataSetChanged();
            mListProvider.onLoadMoreComplete();
        }
    }

    @Override
    public void onError(Object object, String tag) {
        mListView.onLoadMoreComplete();
        // Only a failed tips request shows a message; a failed provider request leaves the
        // provider list as it was.
        if(tag.equals("REQUEST_HEALTHTIPS")){

            Toast.makeText(getApplicationContext(), R.string.no_healthy_tips, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onLoadMore() {
        // Paging is not supported: the footer is closed straight away, on whichever list asked.
        mListView.onLoadMoreComplete();
        mListProvider.onLoadMoreComplete();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.ib_healthtips_menu_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // From the tips list, go back to the provider list instead of leaving
        if(getDisplayedView().equals(mListView)){
            mViewSwitcher.showPrevious();
            mHeaderTitle.setText(R.string.menu_healthtips);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        // Both lists share this handler, so the parent's id tells which list was tapped.
        switch (parent.getId()){
            case R.id.lv_activity_health_tips_provider:
                HealthProvider provider = (HealthProvider)parent.getItemAtPosition(i);
                // A null item is ignored, so a tap that maps to no provider neither changes the
                // header nor sends a request.
                if(provider != null){
                    mHeaderTitle.setText(provider.getCategoryName());
                    mControl.getNewsList(provider.getProviderId());
                }
                break;

            case R.id.lv_activity_health_tips:
                // The article crosses to the detail screen as a JSON string under the DETAIL key,
                // which HealthtipsDetailActivity parses back with Gson.
                Gson gson = new Gson();
                Healthtips article = (Healthtips)parent.getItemAtPosition(i);
                Intent intent = new Intent(this, HealthtipsDetailActivity.class);
                intent.putExtra("DETAIL", gson.toJson(article).toString());
                startActivity(intent);
                break;
        }
    }

    /**
     * Maps the switcher's current child to the matching list field by view id, so onBackPressed
     * can compare it with mListView; any other child is returned as is.
     */
    private View getDisplayedView(){
        switch (mViewSwitcher.getCurrentView().getId()){
            case R.id.lv_activity_health_tips_provider:
                return mListProvider;
            case R.id.lv_activity_health_tips:
                return mListView;
            default:
                return mViewSwitcher.getCurrentView();
        }
    }

    @Override
    protected void onStart() {
        // Analytics starts before super.onStart and stops after super.onStop, so the tracked
        // session spans the whole visible period.
        Analytics.startFlurry(getApplicationContext());
        Analytics.startAnalytics(getApplicationContext(), null, HealthtipsActivity.class.getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.stopAnalytics(getApplicationContext());
    }
}
