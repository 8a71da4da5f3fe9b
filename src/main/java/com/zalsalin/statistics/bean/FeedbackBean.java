package com.zalsalin.statistics.bean;

/**
 * What the user gives as feedback; ZalsalinClickAgent.feedback sends it.
 */
public class FeedbackBean {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
