/*
 * Reuses CallerListAdapter's row filling for BlockLogInfo items and adds the time of the block.
 * Deletes go to the log table instead of the blacklist.
 */
package com.calmeno.callblacklistadfree.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmeno.callblacklistadfree.R;
import com.calmeno.callblacklistadfree.db.DBHelper;
import com.calmeno.callblacklistadfree.pojo.BlockLogInfo;

import java.text.DateFormat;
import java.util.List;

/**
 * Rows of the block log: the entry's title, number and date; delete_img deletes the log entry.
 */
public class BlockCallLogListAdapter extends CallerListAdapter {

	public BlockCallLogListAdapter(Context context, DBHelper dbHelper, List<BlockLogInfo> list, int layout) {
		super(context, dbHelper, list, layout);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent has already set the title, the number and the delete tag, so only the date is
		// added here; the cast holds because the constructor accepts only BlockLogInfo lists.
		View row = super.getView(position, convertView, parent);
		BlockLogInfo log = (BlockLogInfo) getItem(position);
		((TextView) row.findViewById(R.id.date_text)).setText(DateFormat.getDateTimeInstance().format(log.getDate()));
		return row;
	}

	@Override
	protected void delete(int id) {
		dbHelper.deleteLog(id);
	}
}
