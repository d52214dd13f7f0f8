/*
 * Serializable bean for one community post, filled by CommunityUtil.parseCommunityInfos from one
 * "bbsList" JSON entry and then kept in the merged list that the caller shows and DBManager
 * stores. Of its fields, that parser sets the post's server id (into questionId), author,
 * counters, recommend and hot flags, title, content, header image, current-user comment and insert
 * time. It also sets two list-position values, pageNum and tag. The parser never sets id, isRead,
 * freshTime, attachAdress or commentList, so those stay at their defaults unless other code sets
 * them.
 */
package com.talmelia.community.bean;

import java.io.Serializable;
import java.util.List;

public class CommunityInfo implements Serializable {

	/**
	 * Kept fixed so serialized copies still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * parseCommunityInfos puts the JSON "id" into questionId, not here, so this stays 0 for parsed
	 * posts.
	 */
	private int id;
	private int userId;
	/**
	 * CommunityUtil.getlist compares this value against the head of the current list to detect a
	 * refresh that overlaps it.
	 */
	private int questionId;
	private String headerImage;
	private String questionTitle;
	private String questionContent;
	private int agreeCount;
	private int commentCount;
	private int isRead;
	private String real_name;
	private int isRecommend;
	private int isHot;
	/**
	 * Receives the pageIndex argument of parseCommunityInfos, so it records which requested page
	 * the post came from.
	 */
	private int pageNum;
	private String freshTime;
	private String insertTime;
	private String attachAdress;
	/**
	 * Filled from the JSON key "comment", not "curUserComment".
	 */
	private String curUserComment;
	private List<BbsReplyBean> commentList;
	/**
	 * Starts at 0, and parseCommunityInfos overwrites it with its nextPage argument.
	 */
	private int tag = 0;
		

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}
	
	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	
	public String getCurUserComment() {
		return curUserComment;
	}

	public void setCurUserComment(String curUserComment) {
		this.curUserComment = curUserComment;
	}

	public String getAttachAdress() {
		return attachAdress;
	}

	public void setAttachAdress(String attachAdress) {
		this.attachAdress = attachAdress;
	}
	
	public void setCommentList(List<BbsReplyBean> commentList) {
		this.commentList = commentList;
	}

	public List<BbsReplyBean> getCommentList() {
		return commentList;
	}

	public String getQuestionContent() {
		return questionContent;
	}

	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	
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

	public int getAgreeCount() {
		return agreeCount;
	}

	public void setAgreeCount(int agreeCount) {
		this.agreeCount = agreeCount;
	}
	
	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	
	public String getHeaderImage() {
		return headerImage;
	}

	public void setHeaderImage(String headerImage) {
		this.headerImage = headerImage;
	}

	public String getQuestionTitle() {
		return questionTitle;
	}

	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}	

	public int getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}

	public int getIsHot() {
		return isHot;
	}

	public void setIsHot(int isHot) {
		this.isHot = isHot;
	}

	public String getFreshTime() {
		return freshTime;
	}

	public void setFreshTime(String freshTime) {
		this.freshTime = freshTime;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}	
	
	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	/**
	 * Prints every field, including commentList, which is rendered through each element's own
	 * toString.
	 */
	@Override
	public String toString() {
		return "CommunityInfo [id=" + id + ", userId=" + userId
				+ ", questionId=" + questionId + ", headerImage=" + headerImage
				+ ", questionTitle=" + questionTitle + ", questionContent="
				+ questionContent + ", agreeCount=" + agreeCount
				+ ", commentCount=" + commentCount + ", isRead=" + isRead
				+ ", real_name=" + real_name + ", isRecommend=" + isRecommend
				+ ", isHot=" + isHot + ", pageNum=" + pageNum + ", freshTime="
				+ freshTime + ", insertTime=" + insertTime + ", attachAdress="
				+ attachAdress + ", curUserComment=" + curUserComment
				+ ", commentList=" + commentList + ", tag=" + tag + "]";
	}
	
}
