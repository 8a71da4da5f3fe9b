/*
 * Row bean for ekv; all fields are text. ZalsalinClickAgent fills session_id, id with the event
 * tag, date, time, and map_kv with the map's toString. DatabaseManager.addEkv writes every field,
 * so a field left unset goes in as NULL.
 */
package com.zalsalin.statistics.database.table;

/**
 * One row of the ekv table.
 */
public class EkvTable extends BaseTable {

	private String session_id;
	private String id;
	private String du;
	private String date;
	private String time;
	private String map_kv;

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDu() {
		return du;
	}

	public void setDu(String du) {
		this.du = du;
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

	public String getMap_kv() {
		return map_kv;
	}

	public void setMap_kv(String map_kv) {
		this.map_kv = map_kv;
	}
}
