/*
 * Serializable holder for one reminder's settings, with public fields for the user, medicine name
 * and count, weekdays, times, type and state. It has no behavior of its own: the full constructor
 * fills the main fields, while id, reminder_count and rowNo start at -1 until assigned.
 */
package com.talmelia.alarm;

import java.io.Serializable;

/**
 * 提醒模块的每一个提醒项，要和数据库中的各项对应。
 * 
 */
public class ReminderItem implements Serializable {
    /**
     * Fixed so that serialized instances stay readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    // 用户名
    public String user_name;
    /**
     * 提醒ID
     */
    public int id = -1;

    /**
     * 服药数量，检测提醒项无此项
     */
    public int reminder_count = -1;
    /**
     * 置是否定时提醒。一个逗号分隔的时间集，该时间集中，每个时间都是24小时，如8:30。 该项为一个总的提醒时间集，项如8:30,12:00。不考虑周几。
     */
    public String reminder_time = null;

    /**
     * 将时间转换为24小时制表达方式
     */
    public String reminder_time_24_hour;

    /**
     * 设置药品名，检查提醒项无此项
     */
    public String name;

    public static final int CLOSE_REMINDER = 0;
    public static final int OPEN_REMINDER = 1;
    /**
     * 提醒项类型。检测提醒项为1，药物提醒项为0
     */
    public int reminder_type;

    public int reminder_state;
    /**
     * 当页请求的行
     */
    public int rowNo = -1;

    public String weeks;
    public boolean isExpand = false;

    /**
     * Leaves every field at its declared default, for callers that assign the public fields one by
     * one.
     */
    public ReminderItem() {

    }
    
    /**一天中，快速设置几个时间点
     * @param name
     * @param reminder_count
     * @param weeks
     * @param reminder_time
     * @param reminder_type
     * @param reminder_state
     */
    public ReminderItem(String name, int reminder_count, String weeks,String reminder_time,
            int reminder_type, int reminder_state) {
        this.name = name;
        this.reminder_count = reminder_count;
        this.weeks = weeks;
        this.reminder_time = reminder_time;
        this.reminder_type = reminder_type;
        this.reminder_state = reminder_state;
    }

    
}
