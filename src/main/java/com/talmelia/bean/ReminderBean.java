/*
 * Describes one reminder row, either for medicine or for measurement, with its schedule, on/off
 * state, call and contact targets, local row id and server id. Equality and hashing cover _id and
 * every reminder field but leave out _serverId and the two offline flags. So a row that only gains
 * a server id or an offline mark still equals its earlier copy and keeps its slot in a HashSet or
 * HashMap. toString leaves out the ids and flags as well.
 */
package com.talmelia.bean;

import java.io.Serializable;

public class ReminderBean implements Serializable {
	private static final long serialVersionUID = -1881202523206372117L;
	/**
	 * 提醒类型 -1.吃药提醒 -2.测量提醒
	 */
	private int reminder_type;
	/**
	 * 用户表主键
	 */
	private String user_name;
	/**
	 * 目标人名字(使用者名字)
	 */
	private String person_name;
	/**
	 * 药物名字
	 */
	private String medicine_name;
	/**
	 * 剂量(已废弃)
	 */
	private String reminder_count;
	/**
	 * 次数(已废弃)
	 */
	private String times;
	/**
	 * 重复周次
	 */
	private String weeks;
	/**
	 * 提醒时间
	 */
	private String reminder_time;
	/**
	 * 提醒状态 0.提醒开启 1.提醒关闭
	 */
	private int reminder_state;
	/**
	 * 语音电话，提醒人电话号码，逗号分隔
	 */
	private String voice_remind_phonenumber;
	/**
	 * 提醒到通讯录好友电话，逗号分隔("-1"代表第一个用户 "-2"代表第二个用户")
	 */
	private String friend_remind_phonenumber;
	/**
	 * 行主键
	 */
	private int _id;
	
	/**
	 * 行id，若该数据在缓存在本地数据库，后期服务器转正后，更新该id
	 */
	private int _serverId = -1;	
	/**
	 * The offline flags start at 0 and are outside equals, hashCode and toString. They are plain
	 * ints with no range check, so any value can be stored.
	 */
	private int isOfflineDelete=0;
	private int isOfflineUpdate=0;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getIsOfflineDelete() {
		return isOfflineDelete;
	}

	public void setIsOfflineDelete(int isOfflineDelete) {
		this.isOfflineDelete = isOfflineDelete;
	}

	public int getIsOfflineUpdate() {
		return isOfflineUpdate;
	}

	public void setIsOfflineUpdate(int isOfflineUpdate) {
		this.isOfflineUpdate = isOfflineUpdate;
	}

	public int get_serverId() {
		return _serverId;
	}

	public void set_serverId(int _serverId) {
		this._serverId = _serverId;
	}

	public int getReminder_type() {
		return reminder_type;
	}

	/**
	 * Any int is accepted. Nothing here limits it to the two values listed on the field comment.
	 */
	public void setReminder_type(int reminder_type) {
		this.reminder_type = reminder_type;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getPerson_name() {
		return person_name;
	}

	public void setPerson_name(String person_name) {
		this.person_name = person_name;
	}

	public String getMedicine_name() {
		return medicine_name;
	}

	public void setMedicine_name(String medicine_name) {
		this.medicine_name = medicine_name;
	}

	public String getReminder_count() {
		return reminder_count;
	}

	public void setReminder_count(String reminder_count) {
		this.reminder_count = reminder_count;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getWeeks() {
		return weeks;
	}

	public void setWeeks(String weeks) {
		this.weeks = weeks;
	}

	public String getReminder_time() {
		return reminder_time;
	}

	public void setReminder_time(String reminder_time) {
		this.reminder_time = reminder_time;
	}

	public int getReminder_state() {
		return reminder_state;
	}

	public void setReminder_state(int reminder_state) {
		this.reminder_state = reminder_state;
	}

	public String getVoice_remind_phonenumber() {
		return voice_remind_phonenumber;
	}

	public void setVoice_remind_phonenumber(String voice_remind_phonenumber) {
		this.voice_remind_phonenumber = voice_remind_phonenumber;
	}

	public String getFriend_remind_phonenumber() {
		return friend_remind_phonenumber;
	}

	public void setFriend_remind_phonenumber(String friend_remind_phonenumber) {
		this.friend_remind_phonenumber = friend_remind_phonenumber;
	}

	/**
	 * Starts at 1 and, for each field in turn, multiplies by 31 and adds the field's hash, using 0
	 * for a null String and the raw value for an int. For example, with _id = 2 and all else null
	 * or 0, the first step gives 31*1+2 = 33, and each of the eleven later steps multiplies by 31,
	 * wrapping silently on int overflow. The field set must stay the same as in equals so that
	 * equal beans get equal hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + _id;
		result = prime
				* result
				+ ((friend_remind_phonenumber == null) ? 0
						: friend_remind_phonenumber.hashCode());
		result = prime * result
				+ ((medicine_name == null) ? 0 : medicine_name.hashCode());
		result = prime * result
				+ ((person_name == null) ? 0 : person_name.hashCode());
		result = prime * result
				+ ((reminder_count == null) ? 0 : reminder_count.hashCode());
		result = prime * result + reminder_state;
		result = prime * result
				+ ((reminder_time == null) ? 0 : reminder_time.hashCode());
		result = prime * result + reminder_type;
		result = prime * result + ((times == null) ? 0 : times.hashCode());
		result = prime * result
				+ ((user_name == null) ? 0 : user_name.hashCode());
		result = prime
				* result
				+ ((voice_remind_phonenumber == null) ? 0
						: voice_remind_phonenumber.hashCode());
		result = prime * result + ((weeks == null) ? 0 : weeks.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Checks identity, null and exact class first, so an instance of a subclass never equals a
		// ReminderBean. It then compares the fields in the same order hashCode uses and returns
		// false at the first difference.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ReminderBean other = (ReminderBean) obj;
		if (_id != other._id)
			return false;
		if (friend_remind_phonenumber == null) {
			if (other.friend_remind_phonenumber != null)
				return false;
		} else if (!friend_remind_phonenumber
				.equals(other.friend_remind_phonenumber))
			return false;
		if (medicine_name == null) {
			if (other.medicine_name != null)
				return false;
		} else if (!medicine_name.equals(other.medicine_name))
			return false;
		if (person_name == null) {
			if (other.person_name != null)
				return false;
		} else if (!person_name.equals(other.person_name))
			return false;
		if (reminder_count == null) {
			if (other.reminder_count != null)
				return false;
		} else if (!reminder_count.equals(other.reminder_count))
			return false;
		// Int fields are compared with != directly. Each String branch first handles null on this
		// side, so equals is never called on a null value, and null matches only null.
		if (reminder_state != other.reminder_state)
			return false;
		if (reminder_time == null) {
			if (other.reminder_time != null)
				return false;
		} else if (!reminder_time.equals(other.reminder_time))
			return false;
		if (reminder_type != other.reminder_type)
			return false;
		if (times == null) {
			if (other.times != null)
				return false;
		} else if (!times.equals(other.times))
			return false;
		if (user_name == null) {
			if (other.user_name != null)
				return false;
		} else if (!user_name.equals(other.user_name))
			return false;
		if (voice_remind_phonenumber == null) {
			if (other.voice_remind_phonenumber != null)
				return false;
		} else if (!voice_remind_phonenumber
				.equals(other.voice_remind_phonenumber))
			return false;
		if (weeks == null) {
			if (other.weeks != null)
				return false;
		} else if (!weeks.equals(other.weeks))
			return false;
		return true;
	}

	/**
	 * Leaves out _id, _serverId and the offline flags, so two beans can print the same text while
	 * equals still tells them apart by _id.
	 */
	@Override
	public String toString() {
		return "person_name="+person_name+",medicine_name="+medicine_name+",reminder_count="+reminder_count
				+",times="+times+",weeks="+weeks+",reminder_time="+reminder_time
				+",reminder_type="+reminder_type+",reminder_state="+reminder_state
				+",user_name="+user_name+",voice_remind_phonenumber="+voice_remind_phonenumber
				+",friend_remind_phonenumber="+friend_remind_phonenumber;
	}
	
	
}
