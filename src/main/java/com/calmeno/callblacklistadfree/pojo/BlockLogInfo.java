/*
 * A block log entry: a CallerInfo plus the date that BlockCallLogListAdapter shows in each row.
 */
package com.calmeno.callblacklistadfree.pojo;

import java.util.Date;

public class BlockLogInfo extends CallerInfo {
	private Date date;

	public BlockLogInfo(int id, String title, String number, Date date) {
		super(id, title, number);
		this.date = date;
	}

	public Date getDate() {
		return date;
	}
}
