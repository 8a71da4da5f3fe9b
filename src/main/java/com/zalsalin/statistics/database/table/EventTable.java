/*
 * Row bean for event; all fields are text. recordEvent stores acc and du as the text of their
 * numbers, so a plain onEvent row holds acc "1" and du "0", and label stays null when none is
 * given.
 */
package com.zalsalin.statistics.database.table;

/**
 * One row of the event table.
 */
public class EventTable extends BaseTable {

	private String session_id;
	private String tag;
	private String date;
	private String time;
	private String acc;
	private String label;
	/**
	 * When the row comes from onEventEnd, this holds the elapsedRealtime milliseconds since the
	 * begin.
	 */
	private String du;

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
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

	public String getAcc() {
		return acc;
	}

	public void setAcc(String acc) {
		this.acc = acc;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDu() {
		return du;
	}

	public void setDu(String du) {
		this.du = du;
	}
}
