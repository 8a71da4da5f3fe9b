/*
 * A screen visit as stored in activities. SessionManage.onPause fills actv_name with the screen's
 * class name and duration with the text of the elapsedRealtime milliseconds between resume and
 * pause.
 */
package com.zalsalin.statistics.database.table;

/**
 * One row of the activities table.
 */
public class ActivitiesTable extends BaseTable {

	private String actv_name;
	private String session_id;
	private String duration;

	public String getActv_name() {
		return actv_name;
	}

	public void setActv_name(String actv_name) {
		this.actv_name = actv_name;
	}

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
}
