/*
 * Entry screen that lists blacklisted callers and links to the add, logs and settings screens.
 * onCreate starts BlockCallService, wires the views and, on first launch, shows an info dialog.
 * onResume then reloads the caller list each time through LoadCallersAsyncTask, which reads
 * dbHelper.getAll() in the background and binds a CallerListAdapter on the UI thread. A long press
 * on a row asks for confirmation, then deletes the caller from both the adapter and the database
 * using the id stored in the row's tag. The first-launch state lives in default SharedPreferences
 * under "ISSHOWN".
 */
package com.calmeno.callblacklistadfree.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeno.callblacklistadfree.R;
import com.calmeno.callblacklistadfree.adapters.CallerListAdapter;
import com.calmeno.callblacklistadfree.db.DBHelper;
import com.calmeno.callblacklistadfree.pojo.CallerInfo;
import com.calmeno.callblacklistadfree.services.BlockCallService;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener{

	/**
	 * Replaced on every load; long-click deletes act on whichever adapter was built last.
	 */
	private CallerListAdapter mCallerListAdapter;
	private ListView mCallerListView;
	private ProgressBar loadingProgressBar;
	private DBHelper dbHelper;
	private ImageView add_img;
	/**
	 * Assigned in onCreate before openDialog reads it.
	 */
	private SharedPreferences prefs = null;
	
	private LinearLayout logs_layout,settings_layout;
	
	private void initialize(){
		dbHelper = new DBHelper(getApplicationContext());
		initViews();
	}
	
	private void loadCallersInAsyncTask(){
     	new LoadCallersAsyncTask().execute();
    }

	public void bindCallerListToView(){
		mCallerListView.setAdapter(mCallerListAdapter);
		mCallerListView.setFocusable(true);
		mCallerListView.setClickable(true);
	}
	
	@Override
    public void onClick(View v) {
    	// Disabling the view guards against a double tap starting the target twice. This screen
    	// does not finish, so it stays on the back stack beneath the one it opens.
    	v.setClickable(false);
    	if(v == add_img){
    		Intent add = new Intent(this, CallerAddOptionsDialogActivity.class);
    		startActivity(add);
    	}else if(v == logs_layout){
    		Intent logs = new Intent(this, LogsActivity.class);
    		startActivity(logs);
    	}else if(v == settings_layout){
    		Intent settings = new Intent(this, SettingsActivity.class);
    		startActivity(settings);
    	}
    	v.setClickable(true);
    }
	
	private void initViews(){
		logs_layout = (LinearLayout)findViewById(R.id.logs_layout);
		logs_layout.setOnClickListener(this);
		settings_layout = (LinearLayout)findViewById(R.id.settings_layout);
		settings_layout.setOnClickListener(this);
		
        mCallerListView = (ListView) findViewById(R.id.callers_listview);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        add_img = (ImageView) findViewById(R.id.add_img);
        add_img.setOnClickListener(this);
        
        mCallerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				RelativeLayout delete_img = (RelativeLayout)view.findViewById(R.id.delete_img);
			    // Reads the caller id that the row's delete_img tag carries; a tag that is not an
			    // integer string makes parseInt throw.
			    final int callerId = Integer.parseInt(delete_img.getTag().toString());
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("Delete?")
		           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   // The same id goes to the adapter and the database, then
		            	   // notifyDataSetChanged redraws the list without reloading it.
		            	   mCallerListAdapter.remove(callerId);
		            	   dbHelper.delete(callerId);
		            	   mCallerListAdapter.notifyDataSetChanged();
		               }
		           })
		           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		               }
		           });
				builder.create().show();
				return false;
			}
		});
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_main);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        Intent serviceIntent = new Intent(this, BlockCallService.class);
        // Runs on each creation of this activity. Starting a service that is already running calls
        // its onStartCommand again rather than creating a second instance.
        startService(serviceIntent);
        initialize();
        // Called after prefs is assigned, since openDialog reads it.
        openDialog();
    }	
	
	@Override
	protected void onResume() {
		super.onResume();
		loadCallersInAsyncTask();
	}

	// shown only on the first start
	private void openDialog(){
		// The flag defaults to false, so a fresh install shows the dialog.
		boolean isShown = prefs.getBoolean("ISSHOWN", false);
		if(!isShown){
			LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.ratedialogtext, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(layout);
			// The flag is saved before the dialog appears, so leaving the app without pressing a
			// button still counts as shown and the dialog does not return. commit writes
			// synchronously.
			prefs.edit().putBoolean("ISSHOWN", true).commit();
			AlertDialog dialog = builder.create();
			TextView linkText = (TextView) layout.findViewById(R.id.websiteText);
			linkText.setTextColor(Color.rgb(23, 86, 157));
	        linkText.setOnClickListener(new View.OnClickListener(){
	        	public void onClick(View view) {
	        		try {
	        			
	        			Intent i = new Intent(Intent.ACTION_VIEW,
	        					Uri.parse("http://developer-site.example/"));
	        			// startActivity throws when no app can handle the view intent; the empty
	        			// catch turns that into a tap that does nothing.
	        			startActivity(i);
	        		
	        		} 
	        		catch (Exception e) {}
	        		}
	        	});
	        linkText.setMovementMethod(LinkMovementMethod.getInstance());
	        // Back and outside taps cannot dismiss the dialog, so the user must pick one of its
	        // three buttons.
	        dialog.setCancelable(false);
	        // setButton, setButton3 and setButton2 fill the positive, neutral and negative slots;
	        // each closes the dialog after its handler runs.
	        dialog.setButton("More Apps", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		showMoreApps();
	        	}
	        });
	        dialog.setButton3("Help", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		try {
	        			Intent i = new Intent(Intent.ACTION_VIEW,
	        					Uri.parse("http://developer-site.example/support/"));
	        			startActivity(i);
	        		} 
	        		catch (Exception e) {}
	        	}
	        });
	        dialog.setButton2("Close", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); 
	        	}
	        });
	        dialog.show();
			
		}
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
	
	private class LoadCallersAsyncTask extends AsyncTask<Void, Void, List<CallerInfo>> {
        @Override
        protected void onPreExecute() {
            loadingProgressBar.setVisibility(View.VISIBLE);
            mCallerListView.setVisibility(View.GONE);
        }
        @Override
        protected List<CallerInfo> doInBackground(Void... params) {
            List<CallerInfo> info = new ArrayList<CallerInfo>();
            try {
            	// On failure the error is logged and info stays empty, so an empty adapter is
            	// still built and bound.
            	info = dbHelper.getAll();
            } catch (Throwable t) {
                Log.e("ERROR", t.getMessage(), t);
            }
            // Built on the background thread and stored in the field; onPostExecute then binds it
            // on the UI thread through bindCallerListToView.
            mCallerListAdapter = new CallerListAdapter(MainActivity.this,dbHelper,info, R.layout.callers_list_item);
            return info;
        }
        @Override
        protected void onPostExecute(List<CallerInfo> callers) {
            if (callers != null) {
                bindCallerListToView();
            }
            mCallerListView.setVisibility(View.VISIBLE);
            loadingProgressBar.setVisibility(View.GONE);
        }
    }
	
}
