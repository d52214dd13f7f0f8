/*
 * Carries a user's account and profile data and moves it between Android components through a
 * Parcel. writeToParcel writes five strings and then the user type, and the CREATOR reads them
 * back in the same order into a fresh instance. The in-memory avatar Bitmap is never written, so a
 * copy built from a parcel has it null and must get it again from headImg.
 */
package com.talmelia.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ComonUserBean implements IComonUserBean {
	@Override
    public String toString() {
        return "ComonUserBean [accountId=" + accountId + ", accountName=" + accountName + ", userId=" + userId
            + ", userName=" + userName + ", headImg=" + headImg + ", headImgCache=" + headImgCache + ", userType=" + userType + "]";
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side but not the other shifts every later value.
     */
    public static final Parcelable.Creator<ComonUserBean> CREATOR = new Parcelable.Creator<ComonUserBean>() {
        @Override
        public ComonUserBean createFromParcel(Parcel source) {

            ComonUserBean item = new ComonUserBean();
            item.accountId = source.readString();
            item.accountName = source.readString();
            item.userId = source.readString();
            item.userName = source.readString();
            item.headImg = source.readString();
            item.userType = source.readInt();

            return item;
        }

        @Override
        public ComonUserBean[] newArray(int size) {
            return new ComonUserBean[size];
        }
    };
	private String accountId;
	private String accountName;
	private String userId;
	private String userName;
	private String headImg;
	private Bitmap headImgCache;

	/**
	 * Starts at -1 until setUserType is called. The int is written and read back unchanged, so it
	 * survives a parcel round trip.
	 */
	private int userType = -1;

	@Override
	public String geAccountName() {
		return accountName;
	}

	@Override
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	@Override
	public int getUserType() {
		return userType;
	}

	@Override
	public void setUserType(int userType) {
		this.userType = userType;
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
		return userId;
	}

	@Override
	public void setComonUserId(String userId) {
		this.userId = userId;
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
	public int describeContents() {
		// Returns 0 because none of the written fields is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel desparcel, int flags) {
		desparcel.writeString(accountId);
		desparcel.writeString(accountName);
		desparcel.writeString(userId);
		desparcel.writeString(userName);
		desparcel.writeString(headImg);
		desparcel.writeInt(userType);
	}

}
