/*
 * Defines the user fields that a Parcelable user object must expose. Because it extends
 * Parcelable, every implementation must also supply describeContents and writeToParcel.
 */
package com.talmelia.bean;

import android.graphics.Bitmap;
import android.os.Parcelable;

public interface IComonUserBean extends Parcelable {

    public String getAccountId();
    
    public void setAccountId(String fid);
    
    public String getComonUserId();

    public void setComonUserId(String userId);
    
    public String getHeadImg();

    public void setHeadImg(String photo);
    
    /**
     * The Bitmap accessors sit beside the headImg string, so an implementation can keep a loaded
     * image apart from its source value.
     */
    public Bitmap getHeadImgCache();

    public void setHeadImgCache(Bitmap photo); 
    
    public String getName();

    public void setName(String userame);

    public String geAccountName();

    public void setAccountName(String accountName);

    public int getUserType();

    public void setUserType(int userType);

}
