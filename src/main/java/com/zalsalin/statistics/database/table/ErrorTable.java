/*
 * Row bean for error. CrashHandler puts the uncaught throwable's text from
 * AppLogger.getThrowableStr in context, along with the date and time it was caught.
 */
package com.zalsalin.statistics.database.table;

/**
 * One row of the error table.
 */
public class ErrorTable extends BaseTable {

	private String context;
	private String date;
	private String time;

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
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
