/*
 * Builds KangAnalyticsEvent objects for UmengAnalyser.onEvent(Context, KangAnalyticsEvent). Each
 * object's event_type code tells that method which report call to make: 0 for a plain id, 1 for an
 * id with one label, 2 for an id with a label map, and 4 for an id with a label and a duration.
 * Callers pass a constant from one of the four enums to the matching static getter, which maps it
 * to a fixed id string and one of the private builders. UmengAnalyser also reads EVENT_LOAD_PAGES
 * to turn a page name into a plain page-load event. The deprecated getters set the same fields by
 * hand on a no-arg instance.
 */
package com.talmelia.analytics;

import com.talmelia.activity.FriendsListActivity;
import com.talmelia.activity.HealthDataChartActivity;
import com.talmelia.activity.HealthTipsActivity;
import com.talmelia.activity.UserInfoActivity;

import frame.fragment.MeasureFragment;
import frame.fragment.NotifyFragment;
import frame.fragment.SettingFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟服务统计参数工厂，用于常见统计参数的快速产生
 */
public class KangAnalyticsEventFactory {
    /**
     * These are event id strings. The getters pass these fields, not the enum constants with the
     * same names, to the builders. Inside this class an unqualified name used as an expression
     * resolves to the String field, while a case label inside an enum switch resolves to the enum
     * constant.
     */
    public static final String MAIN_PAGE_AD = "main_page_ad";
    public static final String SONG_EVENT = "health_songs_detail";
    public static final String REPORT_VIEW = "report_view";
    public static final String BOTTOM_PAGE_AD = "main_page_footer_ad";
    public static final String HEALTH_NEWS_DETAIL = "health_news_detail";
    /**
     * This field is private, so outside code reaches the "share" id only through
     * MULTI_LABEL_EVENT.SHARE.
     */
    private static final String SHARE = "share";

    /**
     * Maps a page name to the id of a plain event that is sent each time that page starts.
     * UmengAnalyser.onPageStart strips any A_, F_ or V_ prefix before the lookup. Keys come from
     * getSimpleName() for classes imported here and from literal strings otherwise, so a literal
     * key must be kept matching by hand. Example: onFragmentResume("SettingFragment") starts
     * "F_SettingFragment", which is stripped to "SettingFragment" and sends "setting_center". A
     * name with no entry sends nothing.
     */
    public static final Map<String, String> EVENT_LOAD_PAGES = new HashMap<String, String>() {
        {
            put(MeasureFragment.class.getSimpleName(), "blood_press_measure");
            put(HealthDataChartActivity.class.getSimpleName(), "health_data_chart");
            put("ReportView", "health_data_report");
            put("DoctorDiagnoseActivity", "doctor_diagnose");
            put(FriendsListActivity.class.getSimpleName(), "friends_manage");
            put(UserInfoActivity.class.getSimpleName(), "user_info");
            put(SettingFragment.class.getSimpleName(), "setting_center");
            put(NotifyFragment.class.getSimpleName(), "notification_manage");
            put(HealthTipsActivity.class.getSimpleName(), "health_news");
            put("MusicPage", "health_songs");
        }
    };

    /**
     * These events carry only an id. getNomalEvent maps each constant to an id string that differs
     * from the constant's name; for example, HealthData becomes "left_menu_health_data".
     */
    public static enum NORMAL_EVENT {BloodPressureManage, HealthData, RelativeManage, UserInfo, Notification, SettingCenter,//导航的六个按钮
        HealthNews, MenuButton,//导航的健康资讯按钮和菜单按钮
        VitalCapacity, DeviceMeasure, ManualMeasure,//主界面的肺活量，设备测量和手动测量的进入
        DeviceMeasureStart, //设备测量界面的开始测量按钮
        DeviceMeasureSave,  //设备测量界面的保存按钮
        ManualMeasureConfirm, //手动测量界面的确定按钮
        ManualMeasureSave,  //手动测量界面保存提交按钮
        VitalCapacityStart, //进入肺活量界面的开始按钮
        MusicPlay, //音乐界面的播放按钮
        VitalCapacityRetry, //肺活量的重试按钮
        MusicChange, //音乐界面的切换按钮
        PedometerOpen, //今日里程查看按钮
        MainPageAd, //主页Ad的进入
        LineChart, //图表界面图表查看
        Timeline, //图表界面时间轴查看
        SwitchRelatives, //切换亲友按钮
        WeekReport, //查看周报
        MothReport, //查看月报
        RelativesAdd, //新增亲友
        RelativesAssociation, //亲友关联
        UserInfoSave, //用户信息保存
        NotificationMeasureOpen, //测量提醒列表的测量编辑进入之一
        NotificationMeasureAdd, //编辑中的新增一条测量提醒
        NotificationMeasureSave, //编辑中的保存按钮
        NotificationMedicineOpen, //药物提醒列表的药物编辑进入
        NotificationMedicineAdd, //药物提醒编辑中的新增一条药物提醒
        NotificationMedicineSave, //药物提醒的保存
        NotificationRelativesOpen, //亲友提醒列表的亲友提醒编辑进入
        NotificationRelativesAdd, //亲友提醒编辑中新增一条亲友提醒
        HealthNewsDetail, //健康资讯的文章查看
        FeedbackSubmit, //意见反馈的提交按钮
        CheckUpdate, //检查更新检查更新按钮
        EnterOfficalSite, //进入官网
        VoiceReport,//语音播报
        UserLogin, //用户登录
        UserLoginQQ, //QQ登录
        UserRegistration, //普通用户注册
        UserQuickLogin, //快速登录
        UserPasswordRetrieve, //密码找回
    }

    /**
     * These events are sent with one string label and built with type 1.
     */
    public static enum SINGLE_LABEL_EVENT {
        MAIN_PAGE_AD,
        BOTTOM_PAGE_AD,
    }


    /**
     * These events are sent with a map of labels and built with type 2. The (type, name) getter
     * fills a fixed pair of keys for each constant.
     */
    public static enum MULTI_LABEL_EVENT {
        REPORT_VIEW,
        SHARE
    }

    /**
     * These events are sent with a label and a duration and built with type 4.
     */
    public static enum DURATION_SINGLE_LABEL_EVENT {
        SONG_EVENT
    }


    /**
     * The constructor arguments are, in order: id, type, single label, duration and label map.
     * Builders pass -1L as the duration for types 0, 1 and 2. UmengAnalyser reads duration only
     * for types 3 and 4, so that value is never reported.
     */
    private static KangAnalyticsEvent normalEvent(String event_id) {//一般的只有event code的用这个
        return new KangAnalyticsEvent(event_id, 0, null, -1L, null);
    }

    private static KangAnalyticsEvent singleLabelEvent(String event_id, String event_label) {
        return new KangAnalyticsEvent(event_id, 1, event_label, -1L, null);
    }

    /**
     * The raw labels map goes to the constructor as the event's label map. UmengAnalyser later
     * passes it to onEvent(Context, String, HashMap).
     */
    private static KangAnalyticsEvent multiLabelEvent(String event_id, HashMap labels) {
        return new KangAnalyticsEvent(event_id, 2, null, -1L, labels);
    }

    /**
     * UmengAnalyser sends type 4 through onEventDuration with the label. The duration passes
     * through here without any unit conversion.
     */
    private static KangAnalyticsEvent durationSingleLabelEvent(String event_id, String label, long duration) {
        return new KangAnalyticsEvent(event_id, 4, label, duration, null);
    }

    /**
     * This sets only id, label and type on a no-arg instance.
     * getSingleLabelEvent(SINGLE_LABEL_EVENT.MAIN_PAGE_AD, url) gives the same id, label and type.
     */
    @Deprecated
    public static KangAnalyticsEvent getMainADEvent(String url) {//开始界面的广告
        KangAnalyticsEvent kang_event = new KangAnalyticsEvent();
        kang_event.event_id = MAIN_PAGE_AD;
        kang_event.event_label = url;
        kang_event.event_type = 1;
        return kang_event;
    }

    /**
     * It matches getSingleLabelEvent(SINGLE_LABEL_EVENT.BOTTOM_PAGE_AD, url) in id, label and
     * type.
     */
    @Deprecated
    public static KangAnalyticsEvent getBottomADEvent(String url) {//宣传动态的广告
        KangAnalyticsEvent kang_event = new KangAnalyticsEvent();
        kang_event.event_id = BOTTOM_PAGE_AD;
        kang_event.event_label = url;
        kang_event.event_type = 1;
        return kang_event;
    }

    /**
     * It uses the same id and label keys as getMultiLabelEvent(REPORT_VIEW, type, name).
     */
    @Deprecated
    public static KangAnalyticsEvent getReportViewEvent(String type, String name) {
        KangAnalyticsEvent kang_event = new KangAnalyticsEvent();
        kang_event.event_id = REPORT_VIEW;
        kang_event.labels = new HashMap<String, String>() {
            {
                put("report_type", type);
                put("report_name", name);
            }
        };
        kang_event.event_type = 2;
        return kang_event;
    }

    /**
     * Each NORMAL_EVENT constant has a case, so any non-null argument gives a non-null event. A
     * null argument makes the switch throw NullPointerException. A constant added to the enum
     * without a case here returns null, and UmengAnalyser.onEvent ignores null events. Navigation
     * ids start with left_menu_ and main-page entry ids start with main_page_.
     */
    public static KangAnalyticsEvent getNomalEvent(NORMAL_EVENT event) {
        KangAnalyticsEvent kangAnalyticsEvent = null;
        switch (event) {
            case BloodPressureManage:
                kangAnalyticsEvent = normalEvent("left_menu_blood_pressure_management");
                break;
            case HealthData:
                kangAnalyticsEvent = normalEvent("left_menu_health_data");
                break;
            case RelativeManage:
                kangAnalyticsEvent = normalEvent("left_menu_relative_management");
                break;
            case UserInfo:
                kangAnalyticsEvent = normalEvent("left_menu_user_info");
                break;
            case Notification:
                kangAnalyticsEvent = normalEvent("left_menu_notification");
                break;
            case SettingCenter:
                kangAnalyticsEvent = normalEvent("left_menu_setting_center");
                break;
            case HealthNews:
                kangAnalyticsEvent = normalEvent("left_menu_health_news");
                break;
            case MenuButton:
                kangAnalyticsEvent = normalEvent("left_menu_btn");
                break;
            case VitalCapacity:
                kangAnalyticsEvent = normalEvent("main_page_vital_capacity");
                break;
            case DeviceMeasure:
                kangAnalyticsEvent = normalEvent("main_page_device_measure");
                break;
            case ManualMeasure:
                kangAnalyticsEvent = normalEvent("main_page_manual_measure");
                break;
            case DeviceMeasureStart:
                kangAnalyticsEvent = normalEvent("device_measure_start");
                break;
            case DeviceMeasureSave:
                kangAnalyticsEvent = normalEvent("device_measure_save");
                break;
            case ManualMeasureConfirm:
                kangAnalyticsEvent = normalEvent("manual_measure_confirm");
                break;
            case ManualMeasureSave:
                kangAnalyticsEvent = normalEvent("manual_measure_save");
                break;
            case VitalCapacityStart:
                kangAnalyticsEvent = normalEvent("vital_capacity_start");
                break;
            case VitalCapacityRetry:
                kangAnalyticsEvent = normalEvent("vital_capacity_retry");
                break;
            case MusicPlay:
                kangAnalyticsEvent = normalEvent("music_play");
                break;
            case MusicChange:
                kangAnalyticsEvent = normalEvent("music_change");
                break;
            case PedometerOpen:
                kangAnalyticsEvent = normalEvent("pedometer_open");
                break;
            // This plain id "main_page_ad_click" is distinct from "main_page_ad", which
            // getSingleLabelEvent sends with a label.
            case MainPageAd:
                kangAnalyticsEvent = normalEvent("main_page_ad_click");
                break;
            case LineChart:
                kangAnalyticsEvent = normalEvent("view_line_chart");
                break;
            case Timeline:
                kangAnalyticsEvent = normalEvent("view_timeline");
                break;
            case SwitchRelatives:
                kangAnalyticsEvent = normalEvent("switch_relatives");
                break;
            case WeekReport:
                kangAnalyticsEvent = normalEvent("view_week_report");
                break;
            case MothReport:
                kangAnalyticsEvent = normalEvent("view_moth_report");
                break;
            case RelativesAdd:
                kangAnalyticsEvent = normalEvent("relatives_add");
                break;
            case RelativesAssociation:
                kangAnalyticsEvent = normalEvent("relatives_association");
                break;
            case UserInfoSave:
                kangAnalyticsEvent = normalEvent("user_info_save");
                break;
            case NotificationMeasureOpen:
                kangAnalyticsEvent = normalEvent("notification_measure_open");
                break;
            case NotificationMeasureAdd:
                kangAnalyticsEvent = normalEvent("notification_measure_add");
                break;
            case NotificationMeasureSave:
                kangAnalyticsEvent = normalEvent("notification_measure_save");
                break;
            case NotificationMedicineOpen:
                kangAnalyticsEvent = normalEvent("notification_medicine_open");
                break;
            case NotificationMedicineAdd:
                kangAnalyticsEvent = normalEvent("notification_medicine_add");
                break;
            case NotificationMedicineSave:
                kangAnalyticsEvent = normalEvent("notification_medicine_save");
                break;
            case NotificationRelativesOpen:
                kangAnalyticsEvent = normalEvent("notification_relatives_open");
                break;
            case NotificationRelativesAdd:
                kangAnalyticsEvent = normalEvent("notification_relatives_add");
                break;
            // This id is the same string as the HEALTH_NEWS_DETAIL field.
            case HealthNewsDetail:
                kangAnalyticsEvent = normalEvent("health_news_detail");
                break;
            case FeedbackSubmit:
                kangAnalyticsEvent = normalEvent("feedback_submit");
                break;
            case CheckUpdate:
                kangAnalyticsEvent = normalEvent("check_update");
                break;
            case EnterOfficalSite:
                kangAnalyticsEvent = normalEvent("enter_offical_site");
                break;
            case VoiceReport:
                kangAnalyticsEvent = normalEvent("voice_report");
                break;
            case UserLogin: //用户登录
                kangAnalyticsEvent = normalEvent("user_login");
                break;
            case UserLoginQQ:
                kangAnalyticsEvent = normalEvent("user_login_qq");
                break;
            case UserRegistration: //新用户注册
                kangAnalyticsEvent = normalEvent("user_registration");
                break;
            case UserQuickLogin: //快速登录
                kangAnalyticsEvent = normalEvent("user_quick_login");
                break;
            case UserPasswordRetrieve: //密码找回
                kangAnalyticsEvent = normalEvent("user_password_retrieve");
                break;
        }
        return kangAnalyticsEvent;
    }

    /**
     * Example: MAIN_PAGE_AD with label "home" gives id "main_page_ad", type 1 and label "home".
     * Both constants have a case, so a non-null event always gives a result.
     */
    public static KangAnalyticsEvent getSingleLabelEvent(SINGLE_LABEL_EVENT event, String label) {
        KangAnalyticsEvent kangAnalyticsEvent = null;
        switch (event) {
            case MAIN_PAGE_AD:
                kangAnalyticsEvent = singleLabelEvent(MAIN_PAGE_AD, label);
                break;
            case BOTTOM_PAGE_AD:
                kangAnalyticsEvent = singleLabelEvent(BOTTOM_PAGE_AD, label);
                break;
        }
        return kangAnalyticsEvent;
    }


    /**
     * SONG_EVENT gives id "health_songs_detail" with type 4. getSongsEvent(label, duration) builds
     * the same fields.
     */
    public static KangAnalyticsEvent getDurationSingleLabelEvent(DURATION_SINGLE_LABEL_EVENT event, String label, long duration) {
        KangAnalyticsEvent kangAnalyticsEvent = null;
        switch (event) {
            case SONG_EVENT:
                kangAnalyticsEvent = durationSingleLabelEvent(SONG_EVENT, label, duration);
                break;
        }
        return kangAnalyticsEvent;
    }

    /**
     * Each call builds a new two-entry map whose key names depend on the constant: REPORT_VIEW
     * uses report_type and report_name, and SHARE uses share_type and share_name. Example: (SHARE,
     * "image", "weekly") gives id "share", type 2 and labels {share_type=image,
     * share_name=weekly}.
     */
    public static KangAnalyticsEvent getMultiLabelEvent(MULTI_LABEL_EVENT event, String type, String name) {
        HashMap<String, String> labels = null;
        KangAnalyticsEvent kangAnalyticsEvent = null;
        switch (event) {
            case REPORT_VIEW:
                // Double-brace initialisation creates an anonymous HashMap subclass that captures
                // type and name. Those parameters must therefore stay effectively final in this
                // method.
                labels = new HashMap<String, String>() {
                    {
                        put("report_type", type);
                        put("report_name", name);
                    }
                };
                kangAnalyticsEvent = multiLabelEvent(REPORT_VIEW, labels);
                break;
            case SHARE:
                labels = new HashMap<String, String>() {
                    {
                        put("share_type", type);
                        put("share_name", name);
                    }
                };
                kangAnalyticsEvent = multiLabelEvent(SHARE, labels);
                break;
        }
        return kangAnalyticsEvent;
    }


    /**
     * This overload passes the caller's map through with whatever keys it holds. The report_ and
     * share_ key names are set only by the (type, name) overload.
     */
    public static KangAnalyticsEvent getMultiLabelEvent(MULTI_LABEL_EVENT event, HashMap labels) {
        KangAnalyticsEvent kangAnalyticsEvent = null;
        switch (event) {
            case REPORT_VIEW:
                kangAnalyticsEvent = multiLabelEvent(REPORT_VIEW, labels);
                break;
            case SHARE:
                kangAnalyticsEvent = multiLabelEvent(SHARE, labels);
                break;
        }
        return kangAnalyticsEvent;
    }

    /**
     * It matches getDurationSingleLabelEvent(SONG_EVENT, name, duration) in id, label, duration
     * and type.
     */
    @Deprecated
    public static KangAnalyticsEvent getSongsEvent(String name, long duration) {
        KangAnalyticsEvent kang_event = new KangAnalyticsEvent();
        kang_event.event_id = SONG_EVENT;
        kang_event.event_label = name;
        kang_event.duration = duration;
        kang_event.event_type = 4;
        return kang_event;
    }


}
