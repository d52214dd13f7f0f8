/*
 * Serializable record of a logged-in account: user name, password, token pair, third-party login
 * fields and a registration flag, all in public fields that callers read and write directly. The
 * string constants are key names kept beside those fields. Each constructor fills only the subset
 * it takes and leaves the rest null or zero.
 */
package com.talmelia.auth;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginUser implements Serializable {
	public  static final int  NORMAL_LOGIN   = 0;
	public  static final int  AUTO_LOGIN     = 1;
	public  static final String USER_NAME    = "user_name";
	public  static final String USER_PASSWORD   = "user_password";
	public  static final String TOKEN        = "token";
	public  static final String TOKEN_SECRET = "tokenSecret";
	public  static final String ID           = "_id";
	public  static final String USER_TYPE    = "userType";
	public  static final String OPEN_ID    = "openId";
	public  static final String NICK_NAME    = "nickName";
	public  static final String EXPIRES_IN    = "expires_in";
	public  static final String ACCESS_TOKEN    = "access_token";
	public  static final String HASREGISTER = "hasRegister";
	
	/**
	 * Builds a one-line dump of most fields; nickName and headUrl are left out.
	 */
	public String toString(){
		return "LoginUser [_id=" + _id + ", user_name=" + user_name
				+ ", user_password=" + user_password + ", login_state="
				+ login_state + ", lastModifiedDate=" + lastModifiedDate
				+ ", strModifiedDate=" + strModifiedDate + ", token=" + token
				+ ", token_secret=" + token_secret + ",userType=" + userType 
				+ ",openId=" + openId + ",expires_in=" + expires_in
				+ ",access_token=" + access_token
				+ ",hasRegister=" + hasRegister + "]";
	}
	public int _id;
	public String user_name;
	public String user_password;
	public String token;
	public String token_secret;
	public int login_state;
	public Date lastModifiedDate;
	public String strModifiedDate;
	public String userType;
	public String openId;
	public String nickName;
	public String headUrl;
	public String expires_in;
	public String access_token;
	public int hasRegister;
	
	public LoginUser(){
		super();
	}
	
	public LoginUser(String user_name, String user_password, int login_state,
			Date lastModifiedDate) {
		super();
		this.user_name = user_name;
		this.user_password = user_password;
		this.login_state = login_state;
		this.lastModifiedDate = lastModifiedDate;
	}

	/**
	 * Unlike the four-argument constructor, which takes a date, this one stamps lastModifiedDate
	 * with the current time.
	 */
	public LoginUser(String user_name, String user_password,
			int login_state) {
		super();
		this.user_name = user_name;
		this.user_password = user_password;
		this.login_state = login_state;
		this.lastModifiedDate = new Date();
	}
     
	/**
	 * Leaves login_state at 0 and lastModifiedDate null.
	 */
	public LoginUser(String user_name, String user_password, String token,
			String token_secret) {
		super();
		this.user_name = user_name;
		this.user_password = user_password;
		this.token = token;
		this.token_secret = token_secret;
	}
	/**
	 * Adds the third-party fields; nickName, headUrl and hasRegister still stay at their defaults.
	 */
	public LoginUser(String user_name, String user_password, String token,
			String token_secret, String userType, String access_token,
			String expires_in, String openId) {
		super();
		this.user_name = user_name;
		this.user_password = user_password;
		this.token = token;
		this.token_secret = token_secret;
		this.userType = userType;
		this.access_token = access_token;
		this.expires_in = expires_in;
		this.openId = openId;
	}

	/**
	 * Formats the current system time, not lastModifiedDate, as year-month-day hour:minute:second.
	 * A new SimpleDateFormat is made on each call, so no formatter is shared between threads.
	 */
	public String getModifiedDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 设置日期格式
		 return df.format(new Date());// new Date()为获取当前系统时间
	}
	

}
