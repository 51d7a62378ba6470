/*
 * Id, title and number of one caller, fixed at construction; lists read from the phone use id 0,
 * while CallerListAdapter passes the id to DBHelper to delete.
 */
package com.calmeno.callblacklistadfree.pojo;

public class CallerInfo {
	private int id;
	private String title;
	private String number;

	public CallerInfo(int id, String title, String number) {
		this.id = id;
		this.title = title;
		this.number = number;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getNumber() {
		return number;
	}
}
