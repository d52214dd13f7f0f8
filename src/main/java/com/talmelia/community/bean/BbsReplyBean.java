package com.talmelia.community.bean;

import java.io.Serializable;

/**
 * 帖子的一条回复
 */
public class BbsReplyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int userId;
	private String comment;
	private String headerImage;
	private String insertTime;
	private String real_name;
	private int agreeCount;
	private int reportCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getHeaderImage() {
		return headerImage;
	}

	public void setHeaderImage(String headerImage) {
		this.headerImage = headerImage;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public void setAgreeCount(int agreeCount) {
		this.agreeCount = agreeCount;
	}

	public void setReportCount(int reportCount) {
		this.reportCount = reportCount;
	}
}
