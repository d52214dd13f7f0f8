package com.talmelia.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 亲友：comonUserId(即fid)为亲友的用户id
 */
public class FriendsDataBean implements IComonUserBean {

	public static final Parcelable.Creator<FriendsDataBean> CREATOR = new Parcelable.Creator<FriendsDataBean>() {
		@Override
		public FriendsDataBean createFromParcel(Parcel source) {
			FriendsDataBean item = new FriendsDataBean();
			item.comonUserId = source.readString();
			item.userName = source.readString();
			item.nickname = source.readString();
			item.mobile = source.readString();
			item.headImg = source.readString();
			item.validateCode = source.readString();
			item.accountId = source.readString();
			item.accountName = source.readString();
			item.userType = source.readInt();
			return item;
		}

		@Override
		public FriendsDataBean[] newArray(int size) {
			return new FriendsDataBean[size];
		}
	};

	private String comonUserId;
	private String userName;
	private String nickname;
	private String mobile;
	private String headImg;
	private Bitmap headImgCache;
	private String validateCode;
	private String accountId;
	private String accountName;
	/** 4是亲友类型 */
	private int userType = 4;

	public String getFid() {
		return comonUserId;
	}

	public void setFid(String fid) {
		this.comonUserId = fid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

	@Override
	public String getAccountId() {
		return accountId;
	}

	@Override
	public void setAccountId(String fid) {
		this.accountId = fid;
	}

	@Override
	public String getComonUserId() {
		return comonUserId;
	}

	@Override
	public void setComonUserId(String userId) {
		this.comonUserId = userId;
	}

	@Override
	public String getName() {
		return userName;
	}

	@Override
	public void setName(String userame) {
		this.userName = userame;
	}

	@Override
	public String geAccountName() {
		return accountName;
	}

	@Override
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	@Override
	public String getHeadImg() {
		return headImg;
	}

	@Override
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	@Override
	public Bitmap getHeadImgCache() {
		return headImgCache;
	}

	@Override
	public void setHeadImgCache(Bitmap headImgCache) {
		this.headImgCache = headImgCache;
	}

	@Override
	public int getUserType() {
		return userType;
	}

	@Override
	public void setUserType(int userType) {
		this.userType = userType;
	}

	/** The same relative (FriendsEditActivity finds the one it was handed, a parcelled copy, in the list) */
	@Override
	public boolean equals(Object o) {
		return o instanceof FriendsDataBean && comonUserId != null && comonUserId.equals(((FriendsDataBean) o).comonUserId);
	}

	@Override
	public int hashCode() {
		return comonUserId == null ? 0 : comonUserId.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(comonUserId);
		dest.writeString(userName);
		dest.writeString(nickname);
		dest.writeString(mobile);
		dest.writeString(headImg);
		dest.writeString(validateCode);
		dest.writeString(accountId);
		dest.writeString(accountName);
		dest.writeInt(userType);
	}
}
