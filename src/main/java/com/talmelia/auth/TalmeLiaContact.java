/*
 * Holds a contact's name and mobile number in public fields, with two string key names kept
 * alongside them.
 */
package com.talmelia.auth;

public class TalmeLiaContact {
	public static final String USER_NAME="contact_name";
	public static final String USER_MOBILE="contact_mobile";
	public String name;
	public String mobile;

	public TalmeLiaContact() {
		super();
	}

	public TalmeLiaContact(String mName, String mMobile) {
		super();
		this.name = mName;
		this.mobile = mMobile;
	}
}
