/*
 * Feeds a ListView with CallerInfo rows and handles every row's delete icon itself. A tap reads
 * the id back from the icon's tag, deletes it from the database through delete, drops it from the
 * list with remove and redraws, so the database and the screen stay in step. Subclasses override
 * only delete to target another table.
 */
package com.calmeno.callblacklistadfree.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeno.callblacklistadfree.R;
import com.calmeno.callblacklistadfree.db.DBHelper;
import com.calmeno.callblacklistadfree.pojo.CallerInfo;

import java.util.Iterator;
import java.util.List;

/**
 * Rows of blacklist entries. Each row's delete_img carries the entry's id as a decimal string and
 * deletes the entry when tapped.
 */
public class CallerListAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	protected DBHelper dbHelper;
	/**
	 * The caller's list is stored as given, so remove also changes the list that was passed in.
	 */
	private List<? extends CallerInfo> list;
	private int layout;

	public CallerListAdapter(Context context, DBHelper dbHelper, List<? extends CallerInfo> list, int layout) {
		this.context = context;
		this.dbHelper = dbHelper;
		this.list = list;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CallerInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Recycled rows are refilled completely, tag and listener included, so a reused row never
		// carries an older entry's id.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		CallerInfo caller = getItem(position);
		((TextView) row.findViewById(R.id.title_text)).setText(caller.getTitle());
		((TextView) row.findViewById(R.id.number_text)).setText(caller.getNumber());
		View delete_img = row.findViewById(R.id.delete_img);
		delete_img.setTag(String.valueOf(caller.getId()));
		delete_img.setOnClickListener(this);
		return row;
	}

	@Override
	public void onClick(View delete_img) {
		int id = Integer.parseInt(delete_img.getTag().toString());
		delete(id);
		remove(id);
		notifyDataSetChanged();
	}

	protected void delete(int id) {
		dbHelper.delete(id);
	}

	public void remove(int id) {
		Iterator<? extends CallerInfo> iterator = list.iterator();
		while (iterator.hasNext()) {
			// Every entry with that id is removed, not only the first; removing through the
			// iterator avoids a ConcurrentModificationException.
			if (iterator.next().getId() == id) {
				iterator.remove();
			}
		}
	}
}
