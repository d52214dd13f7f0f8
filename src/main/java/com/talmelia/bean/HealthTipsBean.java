/*
 * Holds one tip's display data, two per-user flags (favorite and read) and the page number stored
 * with it. It is Serializable, so a tip can be passed whole between components.
 */
package com.talmelia.bean;

import java.io.Serializable;

public class HealthTipsBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String source;
	private String headerImage;
	private boolean inMyFav;
	/**
	 * The accessors are isRead and setRead, the usual bean naming for a boolean field whose name
	 * already starts with "is".
	 */
	private boolean isRead;
	private int pageNo;
	private String tipTime;


	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public String getTipTime() {
		return tipTime;
	}

	public void setTipTime(String tipTime) {
		this.tipTime = tipTime;
	}
	/**
	 * Lists every field, so a tip can be logged in full.
	 */
	@Override
	public String toString() {
		return "HealthTipsBean [id=" + id + ", pageNo=" + pageNo + ", title="
				+ title + ", source=" + source + ", headerImage=" + headerImage
				+ ", tipTime=" + tipTime + ", inMyFav=" + inMyFav + ", isRead="
				+ isRead + "]";
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getHeaderImage() {
		return headerImage;
	}
	public void setHeaderImage(String headerImage) {
		this.headerImage = headerImage;
	}
	public boolean isInMyFav() {
		return inMyFav;
	}
	public void setInMyFav(boolean b) {
		this.inMyFav = b;
	}

}
