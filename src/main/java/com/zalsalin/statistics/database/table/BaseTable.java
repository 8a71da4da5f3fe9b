package com.zalsalin.statistics.database.table;

/**
 * A stored row: its _id, as text, so that GenerLogJson can collect the ids it sent.
 */
public class BaseTable {

	private String _id;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}
}
