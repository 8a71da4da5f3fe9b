/*
 * Row bean for feedback; all fields are text. ZalsalinClickAgent.feedback fills only content, date
 * and time before FeedbackDao takes the row. user_id, user_name, type, qq, email, phone and other
 * stay null there, while DatabaseManager writes and reads all ten columns by these names.
 */
package com.zalsalin.statistics.database.table;

/**
 * One row of the feedback table.
 */
public class FeedbackTable extends BaseTable {

	private String user_id;
	private String user_name;
	private String type;
	private String content;
	private String qq;
	private String email;
	private String phone;
	private String other;
	/**
	 * time and date come from ZalsalinTools, so they follow the server-adjusted clock.
	 */
	private String time;
	private String date;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
