package com.talmelia.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 家庭成员：fid为成员id(即IComonUserBean的用户id)，userId为所属帐号(即帐号id)
 */
public class FamilyDataBean implements IComonUserBean {

	public static final Parcelable.Creator<FamilyDataBean> CREATOR = new Parcelable.Creator<FamilyDataBean>() {
		@Override
		public FamilyDataBean createFromParcel(Parcel source) {
			FamilyDataBean item = new FamilyDataBean();
			item.fid = source.readString();
			item.userId = source.readString();
			item.familyName = source.readString();
			item.accountName = source.readString();
			item.birthday = source.readString();
			item.height = source.readString();
			item.weight = source.readString();
			item.bmi = source.readString();
			item.createDate = source.readString();
			item.headImg = source.readString();
			item.sex = source.readInt();
			item.age = source.readInt();
			item.userType = source.readInt();
			return item;
		}

		@Override
		public FamilyDataBean[] newArray(int size) {
			return new FamilyDataBean[size];
		}
	};

	private String fid;
	private String userId;
	private String familyName;
	private String accountName;
	private String birthday;
	private String height;
	private String weight;
	private String bmi;
	private String createDate;
	private String headImg;
	private Bitmap headImgCache;
	private int sex;
	private int age;
	/** 0访客 1本人 2家庭成员 3添加家庭成员 */
	private int userType = 2;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getBmi() {
		return bmi;
	}

	public void setBmi(String bmi) {
		this.bmi = bmi;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	@Override
	public String getAccountId() {
		return userId;
	}

	@Override
	public void setAccountId(String fid) {
		this.userId = fid;
	}

	@Override
	public String getComonUserId() {
		return fid;
	}

	@Override
	public void setComonUserId(String userId) {
		this.fid = userId;
	}

	@Override
	public String getName() {
		return familyName;
	}

	@Override
	public void setName(String userame) {
		this.familyName = userame;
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fid);
		dest.writeString(userId);
		dest.writeString(familyName);
		dest.writeString(accountName);
		dest.writeString(birthday);
		dest.writeString(height);
		dest.writeString(weight);
		dest.writeString(bmi);
		dest.writeString(createDate);
		dest.writeString(headImg);
		dest.writeInt(sex);
		dest.writeInt(age);
		dest.writeInt(userType);
	}
}
