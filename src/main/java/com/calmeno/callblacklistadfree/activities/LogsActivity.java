/*
 * Shows the stored block log as a list and lets the user delete entries or switch to the blacklist
 * or settings screens. On every onResume a LoadLogsAsyncTask hides the list behind a progress bar.
 * It reads dbHelper.getAllLogs() off the UI thread and builds the adapter, then onPostExecute
 * binds it and swaps the visibility back. Deleting a long-pressed row removes the entry from both
 * the adapter and the database, using the id held in the row's tag.
 */
package com.calmeno.callblacklistadfree.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calmeno.callblacklistadfree.R;
import com.calmeno.callblacklistadfree.adapters.BlockCallLogListAdapter;
import com.calmeno.callblacklistadfree.db.DBHelper;
import com.calmeno.callblacklistadfree.pojo.BlockLogInfo;

import java.util.ArrayList;
import java.util.List;

public class LogsActivity extends Activity implements View.OnClickListener{

	private BlockCallLogListAdapter mLogListAdapter;
	private ListView mLogListView;
	private ProgressBar loadingProgressBar;
	/**
	 * Created in initialize during onCreate. The background load and the delete dialog both rely
	 * on it being set before onResume starts the first load.
	 */
	private DBHelper dbHelper;
	
	private LinearLayout blacklist_layout,settings_layout;
	
	private void initialize(){
		dbHelper = new DBHelper(getApplicationContext());
		initViews();
	}
	
	private void loadLogsInAsyncTask(){
     	new LoadLogsAsyncTask().execute();
    }

	public void bindLogListToView(){
		mLogListView.setAdapter(mLogListAdapter);
		mLogListView.setFocusable(true);
		mLogListView.setClickable(true);
	}
	
	@Override
    public void onClick(View v) {
    	// Disabling the view for the duration stops a second tap from launching the target twice
    	// while this runs.
    	v.setClickable(false);
    	if(v == blacklist_layout){
    		// Finishing before starting the other screen keeps this one off the back stack, so
    		// Back does not return here.
    		finish();
    		Intent main = new Intent(this, MainActivity.class);
    		startActivity(main);
    	}else if(v == settings_layout){
    		finish();
    		Intent settings = new Intent(this, SettingsActivity.class);
    		startActivity(settings);
    	}
    	v.setClickable(true);
    }
	
	private void initViews(){
		blacklist_layout = (LinearLayout)findViewById(R.id.blacklist_layout);
		blacklist_layout.setOnClickListener(this);
		settings_layout = (LinearLayout)findViewById(R.id.settings_layout);
		settings_layout.setOnClickListener(this);
		
        mLogListView = (ListView) findViewById(R.id.logs_listview);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        mLogListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				RelativeLayout delete_img = (RelativeLayout)view.findViewById(R.id.delete_img);
			    // The row's delete_img tag carries the log id as text; it must parse as an int, or
			    // parseInt throws NumberFormatException.
			    final int logId = Integer.parseInt(delete_img.getTag().toString());
				AlertDialog.Builder builder = new AlertDialog.Builder(LogsActivity.this);
				builder.setTitle("Delete?")
		           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   // The adapter and the database are updated with the same id, then
		            	   // notifyDataSetChanged redraws the list without a reload.
		            	   mLogListAdapter.remove(logId);
		            	   dbHelper.deleteLog(logId);
		            	   mLogListAdapter.notifyDataSetChanged();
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
        
        setContentView(R.layout.activity_logs);
        initialize();
        
    }	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the list each time the screen returns to
		// the foreground.
		loadLogsInAsyncTask();
	}
	
	private class LoadLogsAsyncTask extends AsyncTask<Void, Void, List<BlockLogInfo>> {
        @Override
        protected void onPreExecute() {
            loadingProgressBar.setVisibility(View.VISIBLE);
            mLogListView.setVisibility(View.GONE);
        }
        @Override
        protected List<BlockLogInfo> doInBackground(Void... params) {
            List<BlockLogInfo> info = new ArrayList<BlockLogInfo>();
            try {
            	// If reading fails, the error is logged and info stays an empty list, so an empty
            	// adapter is still built and shown.
            	info = dbHelper.getAllLogs();
            } catch (Throwable t) {
                Log.e("ERROR", t.getMessage(), t);
            }
            mLogListAdapter = new BlockCallLogListAdapter(LogsActivity.this,dbHelper,info, R.layout.logs_list_item);
            return info;
        }
        @Override
        protected void onPostExecute(List<BlockLogInfo> logs) {
            // The shown doInBackground never returns null; this check matters only if getAllLogs
            // itself returns null.
            if (logs != null) {
                bindLogListToView();
            }
            mLogListView.setVisibility(View.VISIBLE);
            loadingProgressBar.setVisibility(View.GONE);
        }
    }
	
}
