/*
 * Row bean for launch. SessionManage writes one when it begins a session, holding the session
 * value and the start date and time from ZalsalinTools.
 */
package com.zalsalin.statistics.database.table;

/**
 * One row of the launch table.
 */
public class LaunchTable extends BaseTable {

	private String session_id;
	private String date;
	private String time;

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
