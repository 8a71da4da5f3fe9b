/*
 * Row bean for terminate. SessionManage creates it when a session begins, with duration "0", the
 * launch date and time, and dntr and uptr set to the two values SettingUtility.getUidRTxBytes
 * returns. updataTerminate later rewrites duration, date and time by session_id.
 */
package com.zalsalin.statistics.database.table;

/**
 * One row of the terminate table.
 */
public class TerminateTable extends BaseTable {

	private String session_id;
	private String duration;
	private String date;
	private String time;
	private String dntr;
	private String uptr;

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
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

	public String getDntr() {
		return dntr;
	}

	public void setDntr(String dntr) {
		this.dntr = dntr;
	}

	public String getUptr() {
		return uptr;
	}

	public void setUptr(String uptr) {
		this.uptr = uptr;
	}
}
