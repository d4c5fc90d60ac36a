/*
 * Shows the app's about screen: the installed version name from the package manager, a build
 * number from a string resource, and two rows that open the terms and conditions and open source
 * license screens. The header back button and both rows share one onClick. Analytics starts in
 * onStart and stops in onStop, so it covers only the time the screen is visible.
 */
package com.dorbetec.ende;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbetec.ende.utils.Analytics;

public class AboutActivity extends Activity implements View.OnClickListener {
    String version;
    String buildnumber;
    TextView mTextviewVersion, mTextviewBuildNumber;
    TextView titleBarTextView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Title bar setting
        titleBarTextView = (TextView) findViewById(R.id.tv_header_title_back);
        titleBarTextView.setText(getResources()
                .getString(R.string.title_about));

        // Retrieve Version and BuildNumber
        mTextviewVersion = (TextView) findViewById(R.id.version_about);
        // getPackageInfo with flags 0 looks up this app's own package. If the lookup fails the
        // version stays empty, so the text is just the version label followed by a single space.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        mTextviewVersion.setText(getResources().getString(
                R.string.label_version)
                + " " + version);

        mTextviewBuildNumber = (TextView) findViewById(R.id.version_buildnumber);
        // The build number comes from resources, so it changes only when that string does, not
        // with the installed package.
        buildnumber = getResources().getString(R.string.build_number);
        mTextviewBuildNumber.setText(buildnumber);

        // Button
        final ImageButton HeaderMenu = (ImageButton) findViewById(R.id.ib_header_menu_back);
        HeaderMenu.setOnClickListener(this);

        final LinearLayout btnTc = (LinearLayout) findViewById(R.id.ll_about_terms_condition);
        btnTc.setOnClickListener(this);

        final LinearLayout btnOs = (LinearLayout) findViewById(R.id.ll_about_open_source);
        btnOs.setOnClickListener(this);

        
    }

    @Override
    public void onClick(View v) {
        // All three clickable views use this activity as their listener, so the view id picks the
        // action.
        switch (v.getId()) {
        case R.id.ll_about_terms_condition:
            Intent tc = new Intent(AboutActivity.this,
                    TermAndConditionActivity.class);
            startActivity(tc);
            break;
        case R.id.ll_about_open_source:
            Intent os = new Intent(AboutActivity.this, OpenSourceLicense.class);
            startActivity(os);
            break;
        case R.id.ib_header_menu_back:
            // Finishing returns to whichever screen launched this one; the case then falls into
            // default, which does nothing more.
            this.finish();
        default:
            break;
        }
    }
    
    
    @Override
    protected void onStart() {
        super.onStart();
        Analytics.startFlurry(this.getApplicationContext());
       
        // The analytics session is tagged with this class's full name, and stopAnalytics in onStop
        // ends it.
        Analytics.startAnalytics(this.getApplicationContext(),null,
                AboutActivity.class.getName());
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        Analytics.stopAnalytics(this.getApplicationContext());
    }
}
