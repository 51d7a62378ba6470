/*
 * Settings screen whose checkboxes mirror the AppSettings flags for blocking private numbers, all
 * calls, SMS and all SMS, and for showing notifications. initialize copies each flag into its
 * checkbox, and onClick writes a checkbox's new state back as soon as it is tapped, so there is no
 * separate save step. The remaining rows switch to the blacklist or logs screen, open a store
 * search, or send a share intent.
 */
package com.calmeno.callblacklistadfree.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.calmeno.callblacklistadfree.AppSettings;
import com.calmeno.callblacklistadfree.R;

public class SettingsActivity extends Activity implements View.OnClickListener{

	private CheckBox block_private_number_cb,block_all_call_cb,block_sms_cb,block_all_sms_cb,show_notifications_cb;
	private LinearLayout more_apps_layout,share_app_layout,blacklist_layout,logs_layout;
	
	/**
	 * Created in initialize before the checkboxes are filled, since each setChecked call queries
	 * it.
	 */
	private AppSettings appSettings;
	
	private void initialize(){
		appSettings = new AppSettings(getApplicationContext());
		block_private_number_cb = (CheckBox)findViewById(R.id.block_private_number_cb);
		block_all_call_cb = (CheckBox)findViewById(R.id.block_all_call_cb);
		block_sms_cb = (CheckBox)findViewById(R.id.block_sms_cb);
		block_all_sms_cb = (CheckBox)findViewById(R.id.block_all_sms_cb);
		show_notifications_cb = (CheckBox)findViewById(R.id.show_notifications_cb);
		block_private_number_cb.setOnClickListener(this);
		block_all_call_cb.setOnClickListener(this);
		block_sms_cb.setOnClickListener(this);
		block_all_sms_cb.setOnClickListener(this);
		show_notifications_cb.setOnClickListener(this);
		
		// Setting the checked state in code does not fire the OnClickListener, so these lines do
		// not write the values back.
		block_private_number_cb.setChecked(appSettings.isBlockPrivateNumbers());
		block_all_call_cb.setChecked(appSettings.isBlockAllCalls());
		block_sms_cb.setChecked(appSettings.isBlockSMS());
		block_all_sms_cb.setChecked(appSettings.isBlockAllSMS());
		show_notifications_cb.setChecked(appSettings.isShowNotifications());
		
		logs_layout = (LinearLayout)findViewById(R.id.logs_layout);
		logs_layout.setOnClickListener(this);
		blacklist_layout = (LinearLayout)findViewById(R.id.blacklist_layout);
		blacklist_layout.setOnClickListener(this);
		more_apps_layout = (LinearLayout)findViewById(R.id.more_apps_layout);
		more_apps_layout.setOnClickListener(this);
		share_app_layout = (LinearLayout)findViewById(R.id.share_app_layout);
		share_app_layout.setOnClickListener(this);
	}
	
	private void showMoreApps(){
		try {
	        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
	            Uri.parse("market://search?q=pub:\"Sample Publisher\""));
	        startActivity(marketIntent);
	        
	    } 
	    catch (Exception e) {
	    }
	}

	private void shareWithFriends(){
		try {
	        // Wrapping a plain-text send in a chooser lets the user pick any sharing app; the
	        // empty catch ignores a failure to start it.
	        Intent i = new Intent(Intent.ACTION_SEND);
	        i.setType("text/plain");
	        i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.calmeno.callblacklistadfree");
	        startActivity(Intent.createChooser(i, "Share with your friends!"));
	    } 
	    catch (Exception e) {
	    }
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_settings);
        initialize();
        
    }	
	
	@Override
    public void onClick(View v) {
    	if(v == blacklist_layout){
    		// Finishing first keeps Settings off the back stack when switching screens.
    		finish();
    		Intent main = new Intent(this, MainActivity.class);
    		startActivity(main);
    	}else if(v == logs_layout){
    		finish();
    		Intent logs = new Intent(this, LogsActivity.class);
    		startActivity(logs);
    	}else if(v == more_apps_layout){
    		showMoreApps();
    	}else if(v == share_app_layout){
    		shareWithFriends();
    	}else if(v == block_private_number_cb){
    		// A CheckBox has already toggled by the time its click listener runs, so isChecked
    		// returns the new value to store.
    		appSettings.setBlockPrivateNumbers(block_private_number_cb.isChecked());
    	}else if(v == block_all_call_cb){
    		appSettings.setBlockAllCalls(block_all_call_cb.isChecked());
    	}else if(v == block_sms_cb){
    		appSettings.setBlockSMS(block_sms_cb.isChecked());
    	}else if(v == block_all_sms_cb){
    		appSettings.setBlockAllSMS(block_all_sms_cb.isChecked());
    	}else if(v == show_notifications_cb){
    		appSettings.setShowNotifications(show_notifications_cb.isChecked());
    	}
    }
}
