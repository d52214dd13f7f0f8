/*
 * Stores app settings and small pieces of state in Android SharedPreferences. Each value has a
 * static save/get pair that opens a named preferences file in MODE_PRIVATE and writes through
 * commit(). The string constants serve as file names, as keys, or as both, and several pairs share
 * one file, such as the reminder switches in REMIND_NAME and the service flags in
 * UNICOM_REMINDERS, so a key must stay unique within its file. Each getter supplies its own
 * default, which is what callers see until the matching save has run. getLoginUser also sets
 * TalmeliaApplication.userType, and the health-record sync pair stamps and defaults dates through
 * two private date helpers.
 */
package com.talmelia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talmelia.TalmeliaApplication;
import com.talmelia.auth.TalmeLiaContact;
import com.talmelia.auth.LoginUser;
import com.talmelia.community.HypertensionQAFragment;

import frame.fragment.CenterHomeFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesUtil {
    /**
     * The constants up to UNICOM_REMINDERS are preferences file names or keys inside those files.
     * Renaming any of their string values makes the app read a different file or key, so values
     * already saved would appear missing and the getter defaults would come back.
     */
    private static final String DEVICE_INFO = "deviceinfo";
    private static final String MEASURE_MODEL = "measuremodel";
    private static final String REMIND_NAME = "saveremind";
    /**
     * Public and used as both the file name and the key for the push client id, so other classes
     * can open the same file directly.
     */
    public static final String PUSH_CLIENTID = "push_clientid";
    private static final String MEASURE_REMIND = "measureRemind";
    private static final String MEDICINE_REMIND = "medicineRemind";
    private static final String FAMILY_REMIND = "familyRemind";
    private static final String VOICE_BROADCAST = "voiceBroadcast";
    private static final String REMIND_ALARM = "remindAlarm";
    private static final String GetCodeTime = "Get_Code_Time";
    private static final String Launch_State = "Launch_State";
    private static final String Guide_State = "Guide_State";
    private static final String LOGIN_USER = "login_user";
    private static final String CONTACT = "contact_user";
    private static final String PUSH_TO_CONTACT = "pushToContact";
    private static final String PUSH_TIPS_DATA = "pushTips";
    private static final String WEATHER_INFO = "weather_info";
    private static final String HEALTH_TIPS="healthTips";
    private static final String HEALTH_TIPS_PAGE_NUM="healthTipsPageNum";
    private static final String NoRiminderAlarm="NoRiminderAlarm";
    private static final String UNICOM_REMINDERS="unicom_reminders";

    /**
     * Keys inside the UNICOM_REMINDERS file. The ISSEND keys hold int flags and the INTRODUCTION
     * keys hold strings, so one key must not be written with both types.
     */
    public static final String ISSENDSMS="isSendSms";
    public static final String ADVICESERVICEINTRODUCTION="adviceServiceIntroduction";
    public static final String ISSENDADVICE="isSendAdvice";
    public static final String ACTIVITYSERVICEINTRODUCTION="activityServiceIntroduction";
    public static final String ISSENDACTIVITY="isSendActivity";
    public static final String SMSSERVICEINTRODUCTION="smsServiceIntroduction";
    //分享URL
    public static final String SHARE_URL="shareurl";

    /**
     * Used as both the file name and the int key for the download flag. Only -1 and 1 are written
     * here.
     */
    public static final String CLOSE_DOWNLOAD="close_download";
    /**
     *保存上次使用的测量设备的型号
     * @param context
     * @param
     */
    public static void saveBefdeviceModel(Context context,String model){
        // commit() writes synchronously and its boolean result is ignored, both here and in every
        // other save method.
        SharedPreferences sp=context.getSharedPreferences(DEVICE_INFO,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(MEASURE_MODEL, model);
        editor.commit();
    }

    /**
     * 得到上次使用的测量设备的型号
     * @param context
     * @return  设备型号
     */
    public static String getBefdeviceModel(Context context){
        SharedPreferences sp=context.getSharedPreferences(DEVICE_INFO,context.MODE_PRIVATE);
        // Returns "nonedevice" rather than null when no model was saved, so callers can compare
        // strings without a null check.
        String befModel=sp.getString(MEASURE_MODEL,"nonedevice");
        return befModel;
    }




    /**
     * 设置推送ID
     * @param context
     * @param
     */
    public static void setPushClientId(Context context,String content){
        SharedPreferences sp=context.getSharedPreferences(PUSH_CLIENTID,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(PUSH_CLIENTID, content);
        editor.commit();
    }

    /**
     * 得到推送ID
     * @param context
     * @return
     */
    public static String getPushClientId(Context context){
        SharedPreferences sp=context.getSharedPreferences(PUSH_CLIENTID,context.MODE_PRIVATE);
        // Returns an empty string when no push id has been stored yet.
        String shareUrl=sp.getString(PUSH_CLIENTID,"");
        return shareUrl;
    }


    /**
     * 保存shareurl
     * @param context
     * @param
     */
    public static void saveShareUrl(Context context,String content){
        SharedPreferences sp=context.getSharedPreferences(SHARE_URL,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(SHARE_URL, content);
        editor.commit();
    }

    /**
     *得到shareurl
     * @param context
     * @return
     */
    public static String getShareUrl(Context context){
        SharedPreferences sp=context.getSharedPreferences(SHARE_URL,context.MODE_PRIVATE);
        // Falls back to a built-in download address until saveShareUrl has stored another one.
        String shareUrl=sp.getString(SHARE_URL,"http://download.example/wechat/downloadApp.do");
        return shareUrl;
    }

    /**
     * 根据网络状态初始化下载服务标志
     * @param context
     */
    public static void initDownloadService(Context context){
        // The flag depends only on whether Util.getNetworkStatus returns exactly 1. A status of 1
        // stores -1, and any other status, for example 0, stores 1, the same value that
        // killDownloadService writes.
        int netStatus=Util.getNetworkStatus(context);
        SharedPreferences sp=context.getSharedPreferences(CLOSE_DOWNLOAD,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        if(netStatus!=1){
            editor.putInt(CLOSE_DOWNLOAD, 1);
        }else{
            editor.putInt(CLOSE_DOWNLOAD, -1);
        }
        editor.commit();
    }


    /**
     * 标记关闭下载服务
     * @param context
     */
    public static void killDownloadService(Context context){
        SharedPreferences sp=context.getSharedPreferences(CLOSE_DOWNLOAD,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        // Writes 1 whatever the network state is, so the flag keeps that value until
        // initDownloadService runs again.
        editor.putInt(CLOSE_DOWNLOAD, 1);
        editor.commit();
    }

    /**
     * Used as both the file name and the int key. deleteQQLoginUserInfo writes -1 and
     * saveQQLoginUserInfo writes 0. No reader is defined in this class.
     */
    public static final String QQUSER_FIRST="qquser_first";
    /**
     * qq用户首次登陆
     * @param context
     */
    public static void deleteQQLoginUserInfo(Context context){
        SharedPreferences sp=context.getSharedPreferences(QQUSER_FIRST,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putInt(QQUSER_FIRST, -1);
        editor.commit();
    }

    /**
     * qq用户首次登陆
     * @param context
     */
    public static void saveQQLoginUserInfo(Context context){
        SharedPreferences sp=context.getSharedPreferences(QQUSER_FIRST,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putInt(QQUSER_FIRST, 0);
        editor.commit();
    }

    /**
     *保存health tipspage
     * @param context
     * @param
     */
    public static void saveHealthTipsPage(Context context,int pageNum){
        // The page number lives in the HEALTH_TIPS_PAGE_NUM file under the key HEALTH_TIPS.
        // getHealthTipsPage reads the same file and key, so the two must be changed together.
        SharedPreferences sp=context.getSharedPreferences(HEALTH_TIPS_PAGE_NUM,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putInt(HEALTH_TIPS, pageNum);
        editor.commit();
    }

    /**
     *得到healthtipspage
     * @param context
     * @return
     */
    public static int getHealthTipsPage(Context context){
        SharedPreferences sp=context.getSharedPreferences(HEALTH_TIPS_PAGE_NUM,context.MODE_PRIVATE);
        // Defaults to page 1 when nothing has been saved, so numbering starts at 1.
        int pageNum=sp.getInt(HEALTH_TIPS,1);
        return pageNum;
    }



    /**
     * 保存测量提醒选项
     * @param context
     * @param isChecked     是否选中
     */
    public static void saveMeasureRemind(Context context,boolean isChecked){
        // The switches for measuring, medicine, family, voice and the reminder text all share the
        // REMIND_NAME file under different keys.
        SharedPreferences sp=context.getSharedPreferences(REMIND_NAME,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean(MEASURE_REMIND, isChecked);
        editor.commit();
    }

    /**
     * 返回测量提醒选项
     * @param context
     * @return  是否选中
     */
    public static boolean getMeasureRemind(Context context){
        SharedPreferences sp=context.getSharedPreferences(REMIND_NAME,context.MODE_PRIVATE);
        // Each reminder switch defaults to false, so a new install has every one of them turned
        // off.
        boolean flag=sp.getBoolean(MEASURE_REMIND,false);
        return flag;
    }


    /**
     * 保存用药提醒选项
     * @param context
     * @param isChecked     是否选中
     */
    public static void saveMedicineRemind(Context context,boolean isChecked){
        SharedPreferences sp=context.getSharedPreferences(REMIND_NAME,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean(MEDICINE_REMIND, isChecked);
        editor.commit();
    }
    /**
     * 返回用药提醒选项
     * @param context
     * @return  是否选中
     */
    public static boolean getMedicineRemind(Context context){
        SharedPreferences sp=context.getSharedPreferences(REMIND_NAME,context.MODE_PRIVATE);
        boolean flag=sp.getBoolean(MEDICINE_REMIND,false);
        return flag;
    }


    /**保存家人关注选项
     * @param context
     * @param isChecked     是否选中
     */
    public static void saveFamilyRemind(Context context,boolean isChecked){
        SharedPreferences sp=context.getSharedPreferences(REMIND_NAME,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean(FAMILY_REMIND, isChecked);
        editor.commit();
    }
    /**
     * 返回家人关注选项
     * @param context
     * @return  是否选中
     */
    public static boolean getFamilyRemind(Context context){
        SharedPreferences sp=context.getSharedPreferences(REMIND_NAME,context.MODE_PRIVATE);
        boolean flag=sp.getBoolean(FAMILY_REMIND,false);
        return flag;
    }


    /**
     * 保存语音播报选项
     * @param context
     * @param isChecked     是否选中
     */
    public static void saveVoiceBroadcast(Context context,boolean isChecked){
        SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean(VOICE_BROADCAST, isChecked);
        editor.commit();
    }
    /**
     * 返回语音播报选项
     * @param context
     * @return  是否选中
     */
    public static boolean getVoiceBroadcast(Context context){
        SharedPreferences sp=context.getSharedPreferences(REMIND_NAME,context.MODE_PRIVATE);
        boolean flag=sp.getBoolean(VOICE_BROADCAST,false);
        return flag;
    }


    /**
     * 保存提醒
     * @param context
     * @param content    提醒内容
     */
    public static void saveReminder(Context context,String content){
        SharedPreferences sp=context.getSharedPreferences(REMIND_NAME,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        // Stores the reminder content as one opaque string. This class does not parse it, and
        // getReminder returns "" when it is absent.
        editor.putString(REMIND_ALARM,content);
        editor.commit();
    }
    /**
     * 返回提醒
     * @param context

     */
    public static String getReminder(Context context){
        SharedPreferences sp=context.getSharedPreferences(REMIND_NAME,context.MODE_PRIVATE);

        String result=sp.getString(REMIND_ALARM,"");
        return result;
    }


    /**
     * 保存提示用户未检测的定时alarm 的ID
     */
    public static void saveAlarmIdOfNoDetectReminder(Context context,String alarmID){
        SharedPreferences sp=context.getSharedPreferences(NoRiminderAlarm,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        // The key is a literal rather than a constant, so getAlarmIdOfNoDetectReminder must use
        // the same spelling.
        editor.putString("NoDetectReminderAlarmId",alarmID);
        editor.commit();
    }

    /**
     * 返回提示用户未检测的定时alarm 的ID
     */
    public static String getAlarmIdOfNoDetectReminder(Context context){
        SharedPreferences sp=context.getSharedPreferences(NoRiminderAlarm,context.MODE_PRIVATE);
        // Unlike most getters here, this one returns null when no id is stored, so callers must
        // handle null.
        String AlarmIdOfNoDetectReminder=sp.getString("NoDetectReminderAlarmId",null);
        return AlarmIdOfNoDetectReminder;
    }

    /**
     * 保存获取验证码时间
     * @param context
     * @param getCodeTime
     */
    public static void saveVerifycodeTime(Context context,long getCodeTime){
        SharedPreferences sp=context.getSharedPreferences(GetCodeTime,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        // Both verification-code times share the GetCodeTime file under separate keys, so the
        // dialog timer and the ordinary timer do not overwrite each other.
        editor.putLong("VerifycodeTime",getCodeTime);
        editor.commit();
    }
    /**
     * 获取验证码时间
     * @param context

     */
    public static long getVerifycodeTime(Context context){
        SharedPreferences sp=context.getSharedPreferences(GetCodeTime,context.MODE_PRIVATE);
        // Returns -1 when no time has been saved, which lets callers tell "never requested" apart
        // from any stored value.
        long verifyCodeTime=sp.getLong("VerifycodeTime",-1);
        return verifyCodeTime;
    }

    /**
     * 保存dialog验证码获取时间
     * @param context
     * @param getCodeTime
     */
    public static void saveDialogVerifycodeTime(Context context,long getCodeTime){
        SharedPreferences sp=context.getSharedPreferences(GetCodeTime,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putLong("DialogVerifycodeTime",getCodeTime);
        editor.commit();
    }
    /**
     * 获取dialog验证码时间
     * @param context

     */
    public static long getDialogVerifycodeTime(Context context){
        SharedPreferences sp=context.getSharedPreferences(GetCodeTime,context.MODE_PRIVATE);
        long verifyCodeTime=sp.getLong("DialogVerifycodeTime",-1);
        return verifyCodeTime;
    }

    /**
     * 保存是否首次加载标示
     * @param context
     * @param isFirstLaunch
     */
    public static void saveLaunchState(Context context,boolean isFirstLaunch){
        // A null context makes this a no-op instead of a crash. getLaunchState has no such check
        // and needs a non-null context.
        if(context==null){
            return;
        }
        SharedPreferences sp=context.getSharedPreferences(Launch_State,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean("IS_First_Launch",isFirstLaunch);
        editor.commit();
    }

    /**
     * 保存是否首次引导标示
     * @param context
     * @param isFirstGuide
     */
    public static void saveGuideState(Context context,boolean isFirstGuide){
        if(context==null){
            return;
        }
        SharedPreferences sp=context.getSharedPreferences(Guide_State,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean("IS_First_Guide",isFirstGuide);
        editor.commit();
    }

    /**
     *  获取是否首次加载标志
     * @param context

     */
    public static boolean getLaunchState(Context context){
        SharedPreferences sp=context.getSharedPreferences(Launch_State, Context.MODE_PRIVATE);
        // Defaults to true, so before any saveLaunchState call the app treats the current run as
        // the first launch.
        boolean isFirstLaunch=sp.getBoolean("IS_First_Launch",true);
        return isFirstLaunch;
    }

    /**
     *  获取是否首次引导标志
     * @param context
     * @return
     */
    public static boolean getGuideState(Context context){
        SharedPreferences sp=context.getSharedPreferences(Guide_State, Context.MODE_PRIVATE);
        // Defaults to true for the same reason, so the guide counts as not yet shown until
        // saveGuideState stores false.
        boolean isFirstGuide=sp.getBoolean("IS_First_Guide",true);
        return isFirstGuide;
    }

    private static final String Sync_Health_Record = "sync_health_records";

    /**
     * 保存是否update健康档案
     * @param context
     * @param
     */
    public static void saveSyncHealthRecord(Context context,boolean hasSync){
        SharedPreferences sp=context.getSharedPreferences(Sync_Health_Record,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean("sync_records", hasSync);
        // Records today's date in yyyy-MM-dd form with every save, whether hasSync is true or
        // false.
        editor.putString("sync_records_date", getTodayString());
        editor.commit();
    }

    /**
     *获取是否update健康档案
     * @param context
     * @return
     */

    public static boolean getSyncHealthRecord(Context context){
        SharedPreferences sp=context.getSharedPreferences(Sync_Health_Record,context.MODE_PRIVATE);
        // Defaults to false, so a health record that has never been synced is reported as not
        // synced.
        boolean pushToContact=sp.getBoolean("sync_records",false);
        return pushToContact;
    }

    public static String getSyncHealthRecordDate(Context context){
        SharedPreferences sp=context.getSharedPreferences(Sync_Health_Record,context.MODE_PRIVATE);
        // If no sync date was ever saved, the default is computed on each call from the current
        // clock, so it moves forward day by day until a real date is stored.
        String syncDate=sp.getString("sync_records_date",getPriorMonthDay());
        return syncDate;
    }

    /**
     * Formats the current moment as yyyy-MM-dd in the default time zone. The Calendar step sets
     * and reads back the same Date, so it leaves the value unchanged.
     */
    private static String getTodayString(){
        Date date=new Date();
        String target_pattern="yyyy-MM-dd";
        SimpleDateFormat target_format=new SimpleDateFormat(target_pattern);
        Calendar c=Calendar.getInstance();
        c.setTime(date);
        Date day=c.getTime();
        return target_format.format(day);
    }

    /**
     *
     * @return 两个月前的日期
     */
    private static String getPriorMonthDay(){
        Date date=new Date();
        //同步区间三个月
        int sync_month=3;
        String target_pattern="yyyy-MM-dd";
        SimpleDateFormat target_format=new SimpleDateFormat(target_pattern);
        Calendar c=Calendar.getInstance();
        c.setTime(date);
        // Calendar.add moves the month back while keeping the day of month, and clamps the day
        // when the earlier month is shorter.
        c.add(Calendar.MONTH, (sync_month-1)*(-1));
        Date day=c.getTime();
        return target_format.format(day);
    }


    /**
     * 保存active是否push到联系人
     * @param context
     * @param
     */
    public static void savePushToContact(Context context,boolean pushTOCantact){
        SharedPreferences sp=context.getSharedPreferences(PUSH_TO_CONTACT,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean("push_contact", pushTOCantact);
        editor.commit();
    }

    /**
     *获得active是否push到联系人
     * @param context
     * @return
     */
    public static boolean getPushToContact(Context context){
        SharedPreferences sp=context.getSharedPreferences(PUSH_TO_CONTACT,context.MODE_PRIVATE);
        // Defaults to true, so pushing to contacts is on until savePushToContact stores false.
        boolean pushToContact=sp.getBoolean("push_contact",true);
        return pushToContact;
    }


    /**
     * 保存贴士提醒
     * @param context
     * @param
     */
    public static void savePushTipsStatus(Context context,boolean pushTOTips){
        SharedPreferences sp=context.getSharedPreferences(PUSH_TIPS_DATA,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean("push_tips", pushTOTips);
        editor.commit();
    }

    /**
     *获得贴士提醒
     * @param context
     * @return
     */
    public static boolean getPushTipsStatus(Context context){
        // A null context returns true, the same value as the stored default, so callers without a
        // context behave as if tips were never turned off.
        if(context!=null) {
            SharedPreferences sp = context.getSharedPreferences(PUSH_TIPS_DATA, context.MODE_PRIVATE);
            boolean pushTips = sp.getBoolean("push_tips", true);
            return pushTips;
        }else{
            return true;
        }
    }

    private static final String NO_REGISTER_SMS_COUNT="no_register_sms_count";

    public static void saveNoRegisterSMSCount(Context context,int registerCount){
        SharedPreferences sp=context.getSharedPreferences(NO_REGISTER_SMS_COUNT,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putInt("sms_count", registerCount);
        editor.commit();
    }

    public static int getNoRegisterSMSCount(Context context){
        SharedPreferences sp=context.getSharedPreferences(NO_REGISTER_SMS_COUNT,context.MODE_PRIVATE);
        // Defaults to 3 when no count has been saved.
        return sp.getInt("sms_count",3);
    }
    

    /**
     * 删除用户登陆信息
     * @param context
     */
    public static void deleteLoginUser(Context context){
        SharedPreferences sp=context.getSharedPreferences(LOGIN_USER,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        // Only the user name and user type are blanked, and the token, password and other fields
        // stay in the file. Blanking these two is enough to make getLoginUser return null
        // afterwards.
        editor.putString("user_name","");
        editor.putString("userType","");
        editor.commit();
    }

    /**
     * 保存用户登陆信息
     * @param context
     * @param user
     */
    public static void saveLoginUser(Context context,LoginUser user){
        SharedPreferences sp=context.getSharedPreferences(LOGIN_USER,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        // Dereferences user without a check, so callers must pass a non-null LoginUser.
        editor.putInt("_id", user._id);
        editor.putString("user_name",user.user_name);
        editor.putString("user_password", user.user_password);
        editor.putString("token", user.token);
        editor.putString("tokenSecret", user.token_secret);
        editor.putString("openId", user.openId);
        // A null expiry is written as an empty string, which matches the "" default that
        // getLoginUser uses for a missing value.
        if (user.expires_in != null) {
            editor.putString("expires_in", user.expires_in);
        } else {
            editor.putString("expires_in", "");
        }
        editor.putInt("hasRegister",user.hasRegister);
        editor.putString("access_token", user.access_token);
        editor.putString("userType", user.userType);
        editor.commit();
    }
    /**
     * 获取登陆用户信息
     * @param context
     * @return
     */
    public static LoginUser getLoginUser(Context context){
        SharedPreferences sp=context.getSharedPreferences(LOGIN_USER,context.MODE_PRIVATE);
        int id=sp.getInt("_id",0);
        String userPassword = sp.getString("user_password", "");
        String userName = sp.getString("user_name", "");
        String token = sp.getString("token", "");
        String tokenSecret = sp.getString("tokenSecret", "");
        String userType = sp.getString("userType", "");
        String openId = sp.getString("openId", "");
        String accessToken = sp.getString("access_token", "");
        String expires_in=sp.getString("expires_in","");
        // Only the exact user type "40" sets the application-wide userType to 40 and returns a
        // user, even when the user name is blank. For example, after deleteLoginUser the type is
        // "" and the name is "", so userType becomes 0 and the method returns null.
        if(userType!=null && !userType.equals("") && userType.equals("40")){
            TalmeliaApplication.userType= 40;
        }else{
            TalmeliaApplication.userType=0;
            // A name made only of spaces counts as blank, because of the trim call.
            if (userName == null || "".equals(userName.trim())) {
                return null;
            }
        }
        // hasRegister is saved but not read back here, and _id is set after construction because
        // the constructor does not take it.
        LoginUser user=new LoginUser(userName,userPassword,token,tokenSecret,userType,accessToken,expires_in,openId);
        user._id=id;
        return user;

    }
    /**
     *保存天气信息
     * @param context
     * @param weatherInfo
     */
    public static void saveWeatherInfo(Context context, CenterHomeFragment.WeatherInfo weatherInfo){
        SharedPreferences sp=context.getSharedPreferences(WEATHER_INFO,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        // The weather fields are written in one commit, so the file gets either all of them or
        // none.
        editor.putString("h_temperature",weatherInfo.getH_temperature());
        editor.putString("l_temperature",weatherInfo.getL_temperature());
        editor.putString("weather", weatherInfo.getWeather());
        editor.putString("dressingHint", weatherInfo.getDressingHint());
        editor.putString("dressingDesc", weatherInfo.getDressingDesc());
        editor.putString("sportsHint", weatherInfo.getSportsHint());
        editor.putString("sportsDesc", weatherInfo.getSportsDesc());
        editor.putString("coldHint",weatherInfo.getColdHint());
        editor.putString("coldDesc",weatherInfo.getColdDesc());
        editor.putInt("pmIndex",weatherInfo.getPmIndex());
        editor.putString("pmLevel",weatherInfo.getPmLevel());
        editor.putString("city",weatherInfo.getCity());
        editor.putLong("time", weatherInfo.getTime());
        editor.commit();
    }

    /**
     *获得天气信息
     * @param context
     * @return
     */
    public static Map getWeatherInfo(Context context){
        SharedPreferences sp=context.getSharedPreferences(WEATHER_INFO,context.MODE_PRIVATE);
        // Returns a raw Map in which pmIndex is an Integer, time is a Long and every other entry
        // is a String, so callers must cast by key. Missing values come back as "", 0 or 0L.
        Map map=new HashMap();
        map.put("h_temperature",sp.getString("h_temperature",""));
        map.put("l_temperature",sp.getString("l_temperature",""));
        map.put("weather",sp.getString("weather",""));
        map.put("dressingHint", sp.getString("dressingHint",""));
        map.put("dressingDesc", sp.getString("dressingDesc",""));
        map.put("sportsHint", sp.getString("sportsHint",""));
        map.put("sportsDesc",sp.getString("sportsDesc",""));
        map.put("coldHint",sp.getString("coldHint",""));
        map.put("coldDesc",sp.getString("coldDesc",""));
        map.put("pmIndex",sp.getInt("pmIndex",0));
        map.put("pmLevel",sp.getString("pmLevel",""));
        map.put("city",sp.getString("city",""));
        map.put("time",sp.getLong("time",0l));
        return map;
    }
    
    /**
     * Reads name and mobile from the contact object. The overload below stores the same two keys
     * from plain strings.
     */
    public static void saveContact(Context context,TalmeLiaContact contact){
        SharedPreferences sp=context.getSharedPreferences(CONTACT,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("contact_name", contact.name);
        editor.putString("contact_mobile", contact.mobile);
        editor.commit();
    }
    
    public static void saveContact(Context context,String name,String mobile){
        SharedPreferences sp=context.getSharedPreferences(CONTACT,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("contact_name", name);
        editor.putString("contact_mobile", mobile);
        editor.commit();
    }
    
    public static TalmeLiaContact getContact(Context context){
        SharedPreferences sp=context.getSharedPreferences(CONTACT,context.MODE_PRIVATE);
        String userName=sp.getString("contact_name","");
        String userMobile=sp.getString("contact_mobile","");
        // An empty stored name, whether never saved or saved as "", means there is no contact and
        // the method returns null. The mobile number is not checked.
        if("".equals(userName)){
            return null;
        }else{
            return new TalmeLiaContact(userName,userMobile);
        }
    }

    private static final String FAMILYMEB_COUNT = "family_meb";
    public static int getFamilMebCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FAMILYMEB_COUNT, context.MODE_PRIVATE);
        // Defaults to -1 so that "never saved" can be told apart from a real count of zero.
        int count = sp.getInt(FAMILYMEB_COUNT, -1);
        return count;
    }

    /**
     * 保存家人成员数量
     * @param context
     * @param size
     */
    public static void setFamilMebCount(Context context, int size) {
        // Writes the new size to the log before saving it.
        ComonLog.i("Tag", "ccccccccccccccccccccccc" + size);
        SharedPreferences sp = context.getSharedPreferences(FAMILYMEB_COUNT, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(FAMILYMEB_COUNT, size);
        editor.commit();
    }

    private static final String HYPERTENSIONNUMPAGES="hypertensionnumpages";

    /**
     *保存qa
     * @param context
     * @param
     */
    public static void saveHypertensionPage(Context context,int pageNum){
        // The file name is the fully qualified class name of HypertensionQAFragment. Moving or
        // renaming that class switches to a new file, and the saved page falls back to 1.
        SharedPreferences sp=context.getSharedPreferences(HypertensionQAFragment.class.getName(),context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putInt(HYPERTENSIONNUMPAGES, pageNum);
        editor.commit();
    }

    /**
     *得到qa当前页码
     * @param context
     * @return
     */
    public static int getHypertensionPage(Context context){
        SharedPreferences sp=context.getSharedPreferences(HypertensionQAFragment.class.getName(),context.MODE_PRIVATE);
        // Defaults to page 1 when nothing has been saved.
        int pageNum=sp.getInt(HYPERTENSIONNUMPAGES,1);
        return pageNum;
    }

    /**
     * 短信服务内容
     * @param context
     * @param smsServiceIntroduction
     */
    public static void saveSmsServiceIntroduction(Context context,String smsServiceIntroduction){
        SharedPreferences sp=context.getSharedPreferences(UNICOM_REMINDERS,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(SMSSERVICEINTRODUCTION,smsServiceIntroduction);
        editor.commit();
    }

    public static String getSmsServiceIntroduction(Context context){
        SharedPreferences sp=context.getSharedPreferences(UNICOM_REMINDERS,context.MODE_PRIVATE);
        // When no introduction has been saved, this returns a fixed default text, and the two
        // other introduction getters below use the same text.
        String pageNum=sp.getString(SMSSERVICEINTRODUCTION,"服务内容");
        return pageNum;
    }

    public static void saveAdviceServiceIntroduction(Context context,String adviceServiceIntroduction){
        SharedPreferences sp=context.getSharedPreferences(UNICOM_REMINDERS,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(ADVICESERVICEINTRODUCTION,adviceServiceIntroduction);
        editor.commit();
    }

    public static String getAdviceServiceIntroduction(Context context){
        SharedPreferences sp=context.getSharedPreferences(UNICOM_REMINDERS,context.MODE_PRIVATE);
        String adviceServiceIntroduction=sp.getString(ADVICESERVICEINTRODUCTION,"服务内容");
        return adviceServiceIntroduction;
    }

    public static void saveActivityServiceIntroduction(Context context,String activityServiceIntroduction){
        SharedPreferences sp=context.getSharedPreferences(UNICOM_REMINDERS,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(ACTIVITYSERVICEINTRODUCTION,activityServiceIntroduction);
        editor.commit();
    }

    public static String getActivityServiceIntroduction(Context context){
        SharedPreferences sp=context.getSharedPreferences(UNICOM_REMINDERS,context.MODE_PRIVATE);
        String activityServiceIntroduction=sp.getString(ACTIVITYSERVICEINTRODUCTION,"服务内容");
        return activityServiceIntroduction;
    }

    public static void saveIsSendSms(Context context,int isSendSms){
        SharedPreferences sp=context.getSharedPreferences(UNICOM_REMINDERS,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putInt(ISSENDSMS,isSendSms);
        editor.commit();
    }

    public static int getIsSendSms(Context context){
        SharedPreferences sp=context.getSharedPreferences(UNICOM_REMINDERS,context.MODE_PRIVATE);
        // Each of the three ISSEND flags defaults to 0 when it has not been saved.
        int isSendSms=sp.getInt(ISSENDSMS,0);
        return isSendSms;
    }

    public static void saveIsSendAdvice(Context context,int isSendAdvice){
        SharedPreferences sp=context.getSharedPreferences(UNICOM_REMINDERS,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putInt(ISSENDADVICE,isSendAdvice);
        editor.commit();
    }

    public static int getIsSendAdvice(Context context){
        // Reads the ISSENDADVICE flag from the same UNICOM_REMINDERS file as the SMS flag. Only
        // the key tells the two flags apart.
        SharedPreferences sp=context.getSharedPreferences(UNICOM_REMINDERS,context.MODE_PRIVATE);
        int isSendAdvice=sp.getInt(ISSENDADVICE,0);
        return isSendAdvice;
    }
    public static void saveIsSendActivity(Context context,int isSendActivity){
        SharedPreferences sp=context.getSharedPreferences(UNICOM_REMINDERS,context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putInt(ISSENDACTIVITY,isSendActivity);
        editor.commit();
    }

    public static int getIsSendActivity(Context context){
        SharedPreferences sp=context.getSharedPreferences(UNICOM_REMINDERS,context.MODE_PRIVATE);
        // The activity flag also defaults to 0. The class gives 0 no meaning beyond being the
        // value returned before saveIsSendActivity has run.
        int isSendActivity=sp.getInt(ISSENDACTIVITY,0);
        return isSendActivity;
    }

}
