/*
 * Offers four ways to add entries to the blacklist kept by DBHelper: picking from contacts, from
 * the calls log or from the messages log, or typing a number. For a pick, onClick fetches
 * candidates from CallerManager and passes them to showDialog, which drops entries already stored
 * and lets the user tick several. The manual path opens a text-entry dialog instead. Both dialogs
 * write through dbHelper and finish the activity on Add/OK or Cancel, so the activity serves as
 * the host for a single dialog.
 */
package com.calmeno.callblacklistadfree.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.calmeno.callblacklistadfree.CallerManager;
import com.calmeno.callblacklistadfree.R;
import com.calmeno.callblacklistadfree.db.DBHelper;
import com.calmeno.callblacklistadfree.pojo.CallerInfo;

import java.util.ArrayList;
import java.util.List;

public class CallerAddOptionsDialogActivity extends Activity implements android.view.View.OnClickListener {

	private RelativeLayout from_calls_log_relative, from_contacts_relative,from_messages_log_relative, manually_relative;
	/**
	 * Created in initialize, before any row click can reach showDialog or the manual dialog that
	 * both use it.
	 */
	private DBHelper dbHelper;
	
	private void initialize(){
		dbHelper = new DBHelper(getApplicationContext());
		
		from_calls_log_relative = (RelativeLayout)findViewById(R.id.from_calls_log_relative);
		from_contacts_relative = (RelativeLayout)findViewById(R.id.from_contacts_relative);
		from_messages_log_relative = (RelativeLayout)findViewById(R.id.from_messages_log_relative);
		manually_relative = (RelativeLayout)findViewById(R.id.manually_relative);
        
		from_calls_log_relative.setOnClickListener(this);
		from_contacts_relative.setOnClickListener(this);
		from_messages_log_relative.setOnClickListener(this);
		manually_relative.setOnClickListener(this);
	}
	
	private void showDialog(List<CallerInfo> list, String dialogTitle){
		// Holds positions in listItems, not caller ids, in the order the user ticked them; Add
		// inserts callers in that same order.
		final List<Integer> selectedListItems = new ArrayList<Integer>(); 
		final List<CallerInfo> listItems = new ArrayList<CallerInfo>();
		int i = 0;
		List<CallerInfo> callerList = dbHelper.getAll();
		// offer only entries that are not already in the blacklist
		for(CallerInfo caller : list){
			boolean isListed = false;
			for(CallerInfo c : callerList){
				// A candidate counts as listed only when both title and number match a stored
				// entry ignoring case. For example, stored ("Bob","555") hides candidate
				// ("BOB","555") but not ("Bob","556"). Each candidate is compared against every
				// stored entry.
				if(c.getTitle().equalsIgnoreCase(caller.getTitle()) && c.getNumber().equalsIgnoreCase(caller.getNumber())){
					isListed = true;
					break;
				}
			}
			if(!isListed){
				listItems.add(caller);
			}
		}
		// titles is built from listItems in the same order, so a "which" index from the dialog is
		// also an index into listItems.
		CharSequence[] titles = new CharSequence[listItems.size()]; 
		for(CallerInfo caller : listItems){
			titles[i] = caller.getTitle(); 
			i++;
		} 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Passing null as the checked state leaves every box unticked at start, which matches
		// selectedListItems beginning empty.
		builder.setTitle(dialogTitle)
	           .setMultiChoiceItems(titles, null,
	                      new DialogInterface.OnMultiChoiceClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int which,
		                       boolean isChecked) {
		               if (isChecked) {
		                   selectedListItems.add(which);
		               } else if (selectedListItems.contains(which)) {
		                   // Integer.valueOf makes remove match by value. With ticks [0, 3],
		                   // unticking 3 through remove(int) would target index 3 and throw,
		                   // whereas this call removes the element 3.
		                   selectedListItems.remove(Integer.valueOf(which));
		               }
		           }
	           })
	           .setPositiveButton("Add", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // When nothing is ticked the loop does nothing, and Add just closes the
	            	   // dialog and the activity.
	            	   for(int pos : selectedListItems){
	            		   CallerInfo caller = listItems.get(pos);
	            		   dbHelper.insert(caller.getTitle(), caller.getNumber());
	            	   }
	            	   dialog.dismiss();
	            	   finish();
	               }
	           })
	           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   dialog.dismiss();
	                   finish();
	               }
	           });
		builder.show();
	}
	
	private void showAddManuallyDialog(){
		LayoutInflater inflater = getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.add_number_manually, null);
		final EditText phone_number_text = (EditText)dialoglayout.findViewById(R.id.phone_number_text);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   String phoneNumber = phone_number_text.getText().toString().trim();
	            	   if(phoneNumber.length() > 0){
	            		   // The typed number is stored as both title and number, so the list
	            		   // shows it by its digits. Blank or whitespace-only input skips the
	            		   // insert and does not call finish.
	            		   dbHelper.insert(phoneNumber, phoneNumber);
		            	   dialog.dismiss();
		            	   finish();
	            	   }
	               }
	           })
	            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   dialog.dismiss();
	                   finish();
	               }
	           });
		builder.setView(dialoglayout);
		builder.show();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android throws if a window feature is
        // requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.caller_add_options);
        // initialize uses findViewById, so it needs the layout set on the line before.
        initialize();
    }
	
	@Override
	public void onClick(View v) {
		if(v == from_contacts_relative){
    		 showDialog(CallerManager.getInstance(getApplicationContext()).getContacts(),"Contacts");
    	 }else if(v == from_calls_log_relative){
    		 // getCallsLog(false) is paired with the calls log row and getCallsLog(true) with the
    		 // messages log row; the flag is the only difference between the two sources.
    		 showDialog(CallerManager.getInstance(getApplicationContext()).getCallsLog(false),"Calls Log");
    	 }else if(v == from_messages_log_relative){
    		 showDialog(CallerManager.getInstance(getApplicationContext()).getCallsLog(true),"Messages Log");
    	 }else if(v == manually_relative){
    		 showAddManuallyDialog();
    	 }
	}
	
}
