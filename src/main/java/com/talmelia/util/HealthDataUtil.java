/*
 * Fetches a user's health records for a date range and serves them through a local database:
 * server results are parsed from JSON, written to the database, and then the requested range is
 * read back from it. A cache mark stored per user records which date range was already fetched, so
 * later queries only ask the server for the missing edge or skip the request within a time
 * interval. The public week and month methods run that work on a shared static thread pool and
 * deliver results through callbacks posted to the handler's thread, optionally remembering them in
 * soft-reference maps. Heart data is reduced to counts of risk indicators and pulse classes.
 */
package com.talmelia.util;

import android.content.Context;
import android.os.Handler;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.auth.LoginUser;
import com.talmelia.bean.CacheMark;
import com.talmelia.measure.HealthRecord;
import com.talmelia.measure.HeartDataResult;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取健康数据
 */
public class HealthDataUtil {

    public final String TAG = HealthDataUtil.class.getSimpleName();

    /**
     * Selects which server URL getRecordUrl builds; only DATA_24H and DATA_ALL have dedicated
     * URLs, and every other value uses the plain one.
     */
    private int dataType; // 数据类型
    /**
     * When false, findUserServerHealthRecords ignores the stored mark and requests the full range,
     * though it still saves a new mark after a successful fetch.
     */
    private boolean useMark; // 使用缓存标记
    /**
     * Chooses the order in findUserHealthRecords: server then database when true, database first
     * with a server fallback only on an empty result when false.
     */
    private boolean netPrior; //  网络优先
    /**
     * Gates both the soft-reference maps read and written by doFetchHealthData and
     * doFetchHeartData; it is off by default, so every call goes to the thread pool.
     */
    private boolean useCache; // 启用内存缓存
    /**
     * When the query lies inside the marked range, true skips the server only while the mark's
     * cache time is at most INTERVAL seconds old, and false skips it every time.
     */
    private boolean useInterval; // 启用时间间隔
    /**
     * Seconds, compared against milliseconds after multiplying by 1000; 120 means a mark written
     * within the last 120000 ms counts as fresh.
     */
    private int INTERVAL; // 缓存生效时间间隔
    /**
     * Ids at or above this value are treated as family members rather than accounts, both in
     * parseHealthRecords and isAccountId.
     */
    public final int MIN_FAMILY_ID = 20000000;
    /**
     * DATA_24H and DATA_ALL equal the measureType values appended by get24HServiceUrl and
     * getAllServiceUrl, while DATA_SINGLE selects the URL with no measureType.
     */
    public final static int DATA_SINGLE = 1;
    public final static int DATA_24H = 24;
    public final static int DATA_ALL = 23;

    private Context context;
    /**
     * Created on the constructing thread, so that thread needs a Looper; every callback is posted
     * to it, which is how results from pool threads reach the caller's thread.
     */
    private Handler handler = new Handler();
    /**
     * Static, so all instances share these ten threads; release() swaps in a fresh pool before
     * shutting the old one down.
     */
    private static ExecutorService executorService = Executors
            .newFixedThreadPool(10);
    /**
     * Keyed by user id concatenated with the start date, plus "_month" for monthly records; soft
     * references let values be collected under memory pressure, after which the entry counts as a
     * miss.
     */
    public Map<String, SoftReference<List<HealthRecord>>> healthCache = new HashMap<String, SoftReference<List<HealthRecord>>>();
    /**
     * Keyed like healthCache, by user id plus start date, with no suffix.
     */
    public Map<String, SoftReference<HeartDataResult>> heartCache = new HashMap<String, SoftReference<HeartDataResult>>();


    /**
     * Defaults: network first, cache marks and the 120-second interval on, memory maps off, all
     * data types.
     */
    public HealthDataUtil(Context context) {
        this.useCache = false;
        this.netPrior = true;// 默认网络优先
        this.useMark = true;
        this.useInterval = true;
        this.INTERVAL = 120; // 单位: 秒
        this.dataType = DATA_ALL;
        this.context = context;
    }

    /**
     * Same defaults as the one-argument constructor, but dataType is checked: any value other than
     * DATA_SINGLE, DATA_24H or DATA_ALL, for example 5, falls back to DATA_SINGLE.
     */
    public HealthDataUtil(Context context, int dataType) {
        this.useCache = false;
        this.netPrior = true;// 默认网络优先
        this.useMark = true;
        this.useInterval = true;
        this.INTERVAL = 120; // 单位: 秒
        this.dataType = DATA_ALL;
        this.context = context;
        if (dataType != DATA_ALL && dataType != DATA_24H
                && dataType != DATA_SINGLE) {
            this.dataType = DATA_SINGLE;
        } else {
            this.dataType = dataType;
        }
    }

    /**
     * Reads stored records for the id; the day strings are widened to timestamps from midnight of
     * startTime to midnight after endTime, so the whole end day is included.
     */
    private List<HealthRecord> findUserLocalHealthRecords(int user_id,
            String startTime, String endTime) {

        DBManager dbmgr = getDBManager();
        int treatUserId = treatUserId(user_id);
        ComonLog.d(TAG, "请求本地健康数据:" + startTime + " -- " + endTime);
        ComonLog.d(TAG, "查询的账户ID:" + getAccountUserId());
        List<HealthRecord> oldHealthList = new ArrayList<HealthRecord>();
        if (treatUserId == getAccountUserId()) {
            ComonLog.d(TAG, "本地1.0数据条数:" + oldHealthList.size());
            ComonLog.d(TAG, "本地1.0数据条数:" + oldHealthList);
        }

        List<HealthRecord> newHeathList = dbmgr.findUserHealthRecordsByUserId(
                treatUserId, getStartDateString(startTime),
                getEndDateString(endTime));
        ComonLog.d(TAG, "本地2.0数据条数:" + newHeathList.size());
        ComonLog.d(TAG, "本地2.0数据条数:" + newHeathList);
        List<HealthRecord> list = new ArrayList<HealthRecord>();
        list.addAll(oldHealthList);
        list.addAll(newHeathList);
        ComonLog.d(TAG, "本地数据条数总和:" + list.size());
        return list;
    }

    /*
     * 四种情况,区分利用缓存机制 1. 查询数值为当前朋友或当前用户 1.1 查询条件在缓存区间内 1.2 查询条件在缓存区间外 2. 查询数值为朋友或用户
     *
     * 2.1 查询条件在缓存区间内 2.2 查询条件在缓存区间外
     */
    public List<HealthRecord> findUserServerHealthRecords(int user_id,
            String startTime, String endTime) {

        // Compares the query with the stored mark: startTime and endTime become the range actually
        // sent to the server, while q_start and q_end become the range saved as the new mark,
        // normally the union of old mark and query. Returns the parsed server records, null when
        // the request is skipped because the mark is fresh, or an empty list when it fails.
        DBManager dbmgr = getDBManager();

        CacheMark mark = dbmgr.getHealthCacheMark(user_id);

        boolean isCached = false;
        boolean saveMark = true;
        String q_start = startTime;
        String q_end = endTime;

        // The mark is used only when enabled and when both it and the query carry both dates;
        // otherwise the whole query range is fetched and saved as the mark.
        if (useMark && mark != null && mark.start_time != null
                && mark.end_time != null && startTime != null
                && endTime != null) {

            SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            // 缓存信息
            try {
                Date mark_start = fullDateFormat.parse(mark.start_time);
                Date mark_end = fullDateFormat.parse(mark.end_time);
                // cache_time carries a time of day, so it needs the full pattern; all parses here
                // come before any value is changed, so a ParseException fetches the original range
                // and saves it as the mark.
                Date mark_cache = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss").parse(mark.cache_time);

                Date start = fullDateFormat.parse(startTime);
                Date end = fullDateFormat.parse(endTime);
                Date today = new Date();
                // Milliseconds per day (86400000) for turning gaps into whole days; the division
                // truncates, so a gap of 31.9 days counts as 31.
                long date_ms = 1000L * 60L * 60L * 24L;
                ComonLog.d(TAG, "MARK信息:"+mark);
                // 若当前日期小于开始日期,则当前日期为开始日期
                if (today.compareTo(start) < 0) {
                    startTime = fullDateFormat.format(today);
                    start = fullDateFormat.parse(startTime);
                    q_start = startTime;
                }

                // 若当前日期小于结束日期,则当前日期为结束日期
                if (today.compareTo(end) < 0) {
                    endTime = fullDateFormat.format(today);
                    end = fullDateFormat.parse(endTime);
                    q_end = endTime;
                }

                // Example with day numbers: mark 10..20 and query 12..18 land here; the saved
                // range stays 10..20 and the request shrinks to today only.
                if (start.compareTo(mark_start) >= 0
                        && end.compareTo(mark_end) <= 0) {
                    // 查询日期在缓存范围内

                    q_start = mark.start_time;
                    q_end = mark.end_time;

                    startTime = fullDateFormat.format(today);
                    endTime = fullDateFormat.format(today);

                    // 是否再次缓存
                    if (useInterval && (today.getTime() - mark_cache.getTime()) <= INTERVAL * 1000) {
                        // 缓存时间未过期
                        isCached = true;

                        saveMark = false;
                    } else if (!useInterval) {

                        isCached = true;

                        saveMark = false;
                    }
                } else if (start.compareTo(mark_start) >= 0
                        || end.compareTo(mark_end) <= 0) {
                    // 一个值在缓存范围内,另外一个值在缓存范围外
                    if (start.compareTo(mark_start) < 0) {
                        // 开始日期 左边界
                        long delta = (mark_start.getTime() - end.getTime())
                                / date_ms;
                        // Merging across a gap of more than 31 days is not done: the original
                        // range is requested and no mark is saved.
                        if (delta > 31) {
                            // 时间过大,终止缓存存储
                            ComonLog.d(TAG, "查询结束时间与缓存开始时间差距超过30天，不记录缓存Mark标记");
                            q_start = mark.start_time;
                            q_end = mark.end_time;

                            saveMark = false;
                        } else {
                            // 时间在合理范围内
                            endTime = mark.start_time;
                            q_end = mark.end_time;
                        }
                    } else if (end.compareTo(mark_end) > 0) {
                        // 结束日期 右边界
                        long delta = (start.getTime() - mark_end.getTime())
                                / date_ms;
                        if (delta > 31) {
                            ComonLog.d(TAG, "查询开始时间开始超过缓存结束时间30天，不记录缓存Mark标记");
                            q_start = mark.start_time;
                            q_end = mark.end_time;

                            saveMark = false;
                        } else {

                            startTime = mark.end_time;
                            q_start = mark.start_time;
                        }
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        List<HealthRecord> list = null;
        if (isCached) {
            // 若是查询的数据已经缓存,则不进行网络数据请求
            ComonLog.d(TAG, "数据已缓存,无需网络请求.....");
        } else {
            // 数据尚未缓存, 进行网络数据请求
            String recordUrl = getRecordUrl(user_id, startTime, endTime);
            try {

                JSONObject resultInfo = Util.getContent(recordUrl); // 网络请求

                if (Util.isSuccessful(resultInfo)) {
                    list = parseHealthRecords(resultInfo, user_id);
                    // Inserting before the mark is written means an exception during the insert
                    // leaves the old mark in place.
                    saveDataToLocal(list);

                    if (saveMark) {
                        saveCacheMark(user_id, q_start, q_end);
                    }
                    ComonLog.d(TAG, "网络数据条数:" + list.size());
                    return list;
                } else {
                    // resultInfo may be null here, and getInt throws when errorCode is absent,
                    // which the catch below absorbs.
                    ComonLog.d(TAG,
                            "获取网络数据失败:"
                                    + (resultInfo == null ? "" : resultInfo
                                            .getInt("errorCode")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            list = new ArrayList<HealthRecord>();
        }

        return list;
    }

    /**
     * Picks the base URL by dataType, fills the {startDate} and {endDate} placeholders with the
     * day strings, and appends the queried id as friendID, the same way for accounts and family
     * members.
     */
    private String getRecordUrl(int user_id, String startTime, String endTime) {
        String mrecordUrl;
        if (getDataType() == DATA_24H) {
            mrecordUrl = get24HServiceUrl();
        } else if (getDataType() == DATA_ALL) {
            mrecordUrl = getAllServiceUrl();
        } else {

            mrecordUrl = getServiceUrl();
        }

        mrecordUrl = mrecordUrl.replace("{endDate}", endTime).replace(
                "{startDate}", startTime);
        mrecordUrl += "&friendID=" + user_id;
        ComonLog.e(TAG, "服务器请求健康数据HealthData:" + user_id);
        ComonLog.e(TAG, "时间间隔:" + startTime + " -- " + endTime);
        return mrecordUrl;
    }

    /**
     * 统一获取本地和网络健康数据
     */
    public List<HealthRecord> findUserHealthRecords(int user_id,
            String startTime, String endTime) {
        // On every path the returned list comes from the local database, so it includes records
        // stored by earlier fetches; the server call matters only for what it writes to that
        // database.
        List<HealthRecord> list;

        if (netPrior) {// 默认网络优先
            // Without a connection or a logged-in session the server is not contacted and stored
            // records are returned as they are.
            if (Util.getNetworkIsAvailable(context) && checkHasLogin()) {
                // 1.先网络数据Load到本地
                findUserServerHealthRecords(user_id, startTime, endTime);

                // 2.最后本地数据加载
                list = findUserLocalHealthRecords(user_id, startTime, endTime);
            } else {
                // 无网络情况
                // 获取本地数据

                list = findUserLocalHealthRecords(user_id, startTime, endTime);
            }
        } else {
            // 1.先获取本地数据
            list = findUserLocalHealthRecords(user_id, startTime, endTime);
            // 2.若本地没有数据
            if ((list == null) || list.size() == 0) {

                if (Util.getNetworkIsAvailable(context) && checkHasLogin()) {
                    // 3.加载网络数据
                    findUserServerHealthRecords(user_id, startTime, endTime);
                    // 4.获取本地数据
                    list = findUserLocalHealthRecords(user_id, startTime,
                            endTime);
                }
            }
        }

        return list;
    }

    /**
     * 统计数据方法
     */
    private HeartDataResult findHeartDataDistribution(int user_id,
            String startTime, String endTime) {
        // Loads records through findUserHealthRecords, so the same network and database rules
        // apply, and returns the distribution parseHeartDataDistribution builds from that list.
        List<HealthRecord> list = findUserHealthRecords(user_id, startTime,
                endTime);

        HeartDataResult result = new HeartDataResult();
        result.end_datetime = endTime;
        result.start_datetime = startTime;
        result.amount = list.size();

        int record_indicator;
        int pulse_class;
        for (HealthRecord record : list) {
            if (result.user_name == null && record.user_name != null) {
                result.user_name = record.user_name;
            } else {

                result.user_name = "";
            }

            record_indicator = record.indicator;
            pulse_class = record.pulse_class;
            if (record_indicator >= 0 && record_indicator <= 5) {
                result.indicators[record_indicator]++;
            }

            if (pulse_class >= 0 && pulse_class <= 2) {
                result.pulse_classes[pulse_class]++;
            }
        }

        return parseHeartDataDistribution(list);
    }

    /*
     * 解析健康数据
     */
    public HeartDataResult parseHeartDataDistribution(List<HealthRecord> list) {
        // Counts records per risk indicator (0 to 5) and pulse class (0 to 2), skipping values
        // outside those ranges; the user name is the first non-null one. Example: three records
        // with indicators 1, 1 and -1 give amount 3 but only indicators[1] = 2.
        HeartDataResult result = new HeartDataResult();
        result.amount = list.size();

        int record_indicator;
        int pulse_class;
        for (HealthRecord record : list) {
            if (result.user_name == null && record.user_name != null) {
                result.user_name = record.user_name;
            }
            record_indicator = record.indicator;
            pulse_class = record.pulse_class;
            if (record_indicator >= 0 && record_indicator <= 5) {
                result.indicators[record_indicator]++;
            }

            if (pulse_class >= 0 && pulse_class <= 2) {
                result.pulse_classes[pulse_class]++;
            }
        }
        return result;
    }

    /*
     * 解析服务器请求返回的JSON获取健康数据
     */
    private List<HealthRecord> parseHealthRecords(JSONObject resultInfo,
            int familyId) {
        // Builds one record per JSON object in the records array; entries that are not objects or
        // throw while being read are skipped, so the result may be shorter than the array, and a
        // null or missing array gives an empty list.
        List<HealthRecord> recordList = new ArrayList<HealthRecord>();
        if (resultInfo != null) {
            JSONArray records_json = Util.getJSONArrayInJSON(resultInfo,
                    "records");
            if (records_json != null) {
                int len = records_json.length();
                // 记录同一天是否已标主记录
                Set<String> dateSet = new HashSet<String>();
                for (int i = 0; i < len; ++i) {
                    try {
                        JSONObject rJO;
                        try {
                            rJO = records_json.getJSONObject(i);
                        } catch (Exception e) {
                            continue;
                        }
                        HealthRecord myRecord = new HealthRecord();
                        myRecord.hId = rJO.optInt("id");
                        myRecord.sbp_value = rJO.optInt("sbp");
                        myRecord.dbp_value = rJO.optInt("dbp");
                        myRecord.pulse_value = rJO.optInt("pulse");
                        myRecord.record_datetime = rJO.optString("time");
                        if (myRecord.record_datetime != null) {
                            myRecord.date = getDateString(myRecord.record_datetime);
                            myRecord.time = getTimeString(myRecord.record_datetime);
                        }

                        // 判断同一天主记录
                        if (myRecord.record_datetime != null
                                && myRecord.record_datetime.length() == 19) {
                            myRecord.date = myRecord.record_datetime.substring(0,
                                    10);
                            if (!dateSet.contains(myRecord.date)) {
                                dateSet.add(myRecord.date);
                                myRecord.day_first_record = true;
                            }
                        }
                        myRecord.indicator = Util.getIntValueInJSON(rJO,
                                "risk");
                        myRecord.evaluation = rJO.optInt("evaluationValue");

                        // Falls back to Util.getBloodPressEvaluation when the evaluation is 0 or
                        // the indicator is -1, provided both pressures are positive; element 0 of
                        // its result becomes the indicator and element 2 the evaluation.
                        if ((myRecord.evaluation == 0 || myRecord.indicator == -1)
                                && myRecord.sbp_value > 0 && myRecord.dbp_value > 0) {
                            int[] evals = Util.getBloodPressEvaluation(
                                    myRecord.sbp_value, myRecord.dbp_value);
                            myRecord.indicator = evals[0];
                            myRecord.evaluation = evals[2];
                        }

                        // Pulse above 100 is high, below 60 low, and 60 through 100 inclusive
                        // normal; a missing pulse reads as 0 from optInt and so counts as low.
                        if (myRecord.pulse_value > 100) {
                            myRecord.pulse_class = 2; // 脉率高值
                        } else if (myRecord.pulse_value < 60) {
                            myRecord.pulse_class = 0; // 脉率低值
                        } else {
                            myRecord.pulse_class = 1; // 脉率正常
                        }

                        // The requested id decides ownership: 20000000 and above is a family
                        // member with user_id set to Integer.MIN_VALUE, and anything lower is an
                        // account whose id fills both fields.
                        if (familyId >= MIN_FAMILY_ID) {
                            myRecord.family_id = familyId;
                            myRecord.user_id = Integer.MIN_VALUE;
                        } else {
                            myRecord.user_id = familyId;
                            myRecord.family_id = familyId; // 家庭成员等于账户ID，这里等于user_id
                        }

                        myRecord.measureType = rJO.optString("measureType");
                        myRecord.isUpload = 1;
                        myRecord.user_name = CommonActivity.getCurrentUserName();
                        recordList.add(myRecord);
                    } catch (Exception e) {
                        // 跳过无法解析的记录
                    }
                }
            }
        }
        return recordList;
    }

    /*
     * 获取周血压数据
     */
    public List<HealthRecord> getUserWeekHealthRecords(int userId,
            final String startDate, HealthDataCallBack callBack) {

        // Requests the week ending at startDate, from one week back through startDate itself; a
        // memory-cache hit returns the list at once, otherwise null is returned and the list later
        // reaches callBack.
        final int finalUserId = treatUserId(userId);
        HealthDataTask task = new HealthDataTask() {

            @Override
            public List<HealthRecord> fetchHealthData() {

                return findUserHealthRecords(finalUserId,
                        getNextPeriodDay(startDate, Calendar.WEEK_OF_YEAR, -1),
                        getNextPeriodDay(startDate, Calendar.DAY_OF_YEAR, 0));
            }
        };

        return doFetchHealthData(task, callBack, finalUserId, startDate);
    }

    /*
     * 获取月血压数据
     */
    public List<HealthRecord> getUserMonthHealthRecords(int userId,
            final String startDate, HealthDataCallBack callBack) {

        // Same as the weekly variant but reaching back one calendar month, cached under startDate
        // with a "_month" suffix so it does not share the weekly entry.
        final int finalUserId = treatUserId(userId);
        HealthDataTask task = new HealthDataTask() {

            @Override
            public List<HealthRecord> fetchHealthData() {

                return findUserHealthRecords(finalUserId,
                        getNextPeriodDay(startDate, Calendar.MONTH, -1),
                        getNextPeriodDay(startDate, Calendar.DAY_OF_YEAR, 0));
            }
        };

        return doFetchHealthData(task, callBack, finalUserId, startDate + "_month");
    }

    /*
     * 获取周心率数据
     */
    public HeartDataResult getUserWeekHeartDataDistribution(int userId,
            final String startDate, HeartDataCallBack callBack) {

        // Unlike the record methods, heart data covers the week starting at startDate, through one
        // week later; delivery and caching follow doFetchHeartData.
        final int finalUserId = treatUserId(userId);
        HeartDataTask task = new HeartDataTask() {
            @Override
            public HeartDataResult fetchHealthData() {

                return findHeartDataDistribution(finalUserId,
                        getNextPeriodDay(startDate, Calendar.DAY_OF_YEAR, 0),
                        getNextPeriodDay(startDate, Calendar.WEEK_OF_YEAR, 1));
            }
        };

        return doFetchHeartData(task, callBack, finalUserId, startDate);
    }

    /*
     * 获取月心率数据
     */
    public HeartDataResult getUserMonthHeartDataDistribution(int userId,
            final String startDate, HeartDataCallBack callBack) {

        // Covers startDate through one calendar month later.
        final int finalUserId = treatUserId(userId);
        HeartDataTask task = new HeartDataTask() {

            @Override
            public HeartDataResult fetchHealthData() {

                return findHeartDataDistribution(finalUserId,
                        getNextPeriodDay(startDate, Calendar.DAY_OF_YEAR, 0),
                        getNextPeriodDay(startDate, Calendar.MONTH, 1));
            }
        };

        return doFetchHeartData(task, callBack, finalUserId, startDate);
    }

    private boolean checkHasLogin() {
        // Login state is read from the application object at call time, so it reflects the current
        // session.
        boolean islogin = TalmeliaApplication.getSharedApplication().isLogin();
        return islogin;
    }

    private String getFamilyServiceUrl() {
        String token = CommonActivity.getToken();
        String hRecordUrl = Util
                .getServiceUrl(
                        TalmeliaApplication.getSharedApplication()
                                .getApplicationContext(),
                        R.string.obtain_health_records_url_v2);
        hRecordUrl += (token == null ? "" : token);
        hRecordUrl += "&startDate={startDate}&endDate={endDate}";

        return hRecordUrl;
    }

    private String getServiceUrl() {
        // The token is appended straight after the resource URL, empty when null, followed by the
        // placeholders getRecordUrl replaces; this variant adds no measureType.
        String token = CommonActivity.getToken();
        String hRecordUrl = Util
                .getServiceUrl(
                        TalmeliaApplication.getSharedApplication()
                                .getApplicationContext(),
                        R.string.search_friends_health_url_v2);
        hRecordUrl += (token == null ? "" : token);
        hRecordUrl += "&startDate={startDate}&endDate={endDate}";

        return hRecordUrl;
    }

    /*
     * 24小时监测
     */
    private String get24HServiceUrl() {
        // Same URL as getServiceUrl plus measureType=24, matching DATA_24H.
        String token = CommonActivity.getToken();
        String hRecordUrl = Util
                .getServiceUrl(
                        TalmeliaApplication.getSharedApplication()
                                .getApplicationContext(),
                        R.string.search_friends_health_url_v2);
        hRecordUrl += (token == null ? "" : token);
        hRecordUrl += "&startDate={startDate}&endDate={endDate}&measureType=24";
        return hRecordUrl;
    }

    private String getAllServiceUrl() {
        // Same URL as getServiceUrl plus measureType=23, matching DATA_ALL.
        String token = CommonActivity.getToken();
        String hRecordUrl = Util
                .getServiceUrl(
                        TalmeliaApplication.getSharedApplication()
                                .getApplicationContext(),
                        R.string.search_friends_health_url_v2);
        hRecordUrl += (token == null ? "" : token);
        hRecordUrl += "&startDate={startDate}&endDate={endDate}&measureType=23";
        return hRecordUrl;
    }

    private boolean isAccountId(int id) {
        // Example: 19999999 counts as an account id and 20000000 does not.
        return id < MIN_FAMILY_ID;
    }

    private String getNextPeriodDay(String startDate, int period, int plus) {
        // Starts from now, so an unparsable startDate is shifted from today instead of failing;
        // Calendar.add adjusts the day, so adding one month to a 31st lands on the last day of a
        // 30-day month.
        Date date = new Date();
        String src_pattern = "yyyy-MM-dd";
        SimpleDateFormat src_format = new SimpleDateFormat(src_pattern);
        try {
            date = src_format.parse(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String target_pattern = "yyyy-MM-dd";
        SimpleDateFormat target_format = new SimpleDateFormat(target_pattern);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(period, plus);
        Date day = c.getTime();

        return target_format.format(day);
    }

    private String getStartDateString(String dateTime) {
        // Turns a yyyy-MM-dd day into that day at 00:00:00 for the database query; unparsable
        // input gives the current moment instead.
        Date date = new Date();
        String src_pattern = "yyyy-MM-dd";
        SimpleDateFormat src_format = new SimpleDateFormat(src_pattern);
        try {
            date = src_format.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String target_pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat target_format = new SimpleDateFormat(target_pattern);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        Date day = c.getTime();

        return target_format.format(day);
    }

    private String getEndDateString(String dateTime) {
        // Returns midnight of the day after dateTime, so the database range ends where the next
        // day begins; unparsable input yields one day after now.
        Date date = new Date();
        String src_pattern = "yyyy-MM-dd";
        SimpleDateFormat src_format = new SimpleDateFormat(src_pattern);
        try {
            date = src_format.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String target_pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat target_format = new SimpleDateFormat(target_pattern);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, 1);
        Date day = c.getTime();

        return target_format.format(day);
    }

    private String getDateString(String dateTime) {
        // Keeps the yyyy-MM-dd part of a full timestamp; if parsing fails the current date is
        // used.
        Date date = new Date();
        String src_pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat src_format = new SimpleDateFormat(src_pattern);
        try {
            date = src_format.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String target_pattern = "yyyy-MM-dd";
        SimpleDateFormat target_format = new SimpleDateFormat(target_pattern);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        Date day = c.getTime();

        return target_format.format(day);
    }

    private String getTimeString(String dateTime) {
        // Keeps HH:mm of a full timestamp, falling back to the current time when parsing fails.
        Date date = new Date();
        String src_pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat src_format = new SimpleDateFormat(src_pattern);
        try {
            date = src_format.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String target_pattern = "HH:mm";
        SimpleDateFormat target_format = new SimpleDateFormat(target_pattern);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        Date day = c.getTime();

        return target_format.format(day);
    }

    /**
     * Synchronized on this instance so pool threads of the same object do not insert at once; a
     * null list is ignored.
     */
    private synchronized void saveDataToLocal(List<HealthRecord> list) {
        if (list != null) {
            DBManager mgr = getDBManager();
            if (mgr != null) {
                mgr.insertHealthRecords(list);
            }
        }
    }

    /**
     * Writes the range that later calls compare against in findUserServerHealthRecords;
     * synchronized like saveDataToLocal.
     */
    private synchronized void saveCacheMark(int userId, String start_date,
            String end_date) {
        DBManager mgr = getDBManager();
        if (mgr != null) {
            mgr.setupHealthCacheMark(userId, start_date, end_date);
        }
    }

    /**
     * A new DBManager per call, built from the context held by this object.
     */
    private DBManager getDBManager() {
        return new DBManager(context);
    }

    /**
     * Takes the name from the live session when logged in, else from the user saved in shared
     * preferences.
     */
    private String getAccountUserName() {
        return checkHasLogin() ? TalmeliaApplication.getSharedApplication()
                .getLoginInfo().user_name
                : SharedPreferencesUtil
                        .getLoginUser(
                                TalmeliaApplication.getSharedApplication()
                                        .getApplicationContext()).user_name;
    }

    private int getAccountUserId() {
        // Uses the live login id when a session with login info exists, otherwise the saved user's
        // id, and -1 when none is saved.
        if (checkHasLogin() && TalmeliaApplication.getSharedApplication().getLoginInfo() != null) {
            return TalmeliaApplication.getSharedApplication().getLoginInfo()._id;
        }
        LoginUser user = SharedPreferencesUtil.getLoginUser(TalmeliaApplication
                .getSharedApplication().getApplicationContext());
        return user != null ? user._id : -1;
    }

    private List<HealthRecord> doFetchHealthData(
            final HealthDataTask task, final HealthDataCallBack callBack,
            final int userId, final String startDate) {

        // A hit returns the list synchronously and callBack is not called; a miss, or a reference
        // already collected, goes on to the background fetch and returns null.
        if (useCache && healthCache.containsKey(userId + startDate)) {
            SoftReference<List<HealthRecord>> softReference = healthCache
                    .get(userId + startDate);
            if (softReference.get() != null) {

                return softReference.get();
            }
        }

        // Runs the task on the shared pool and hands the list to callBack on the handler's thread,
        // replacing any map entry for the key.
        executorService.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    final List<HealthRecord> list = task
                            .fetchHealthData();
                    if (useCache) {
                        healthCache.put(userId + startDate,
                                new SoftReference<List<HealthRecord>>(list));
                    }

                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            if (callBack != null) {
                                callBack.loadHealthData(list);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // callBack still receives an empty list, so it fires on both paths; the
                    // rethrown exception is held by the Future that submit returns, which is
                    // discarded, so it reaches no thread.
                    ComonLog.e(TAG, e.getLocalizedMessage());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            if (callBack != null) {

                                callBack.loadHealthData(new ArrayList<HealthRecord>());
                            }
                        }
                    });

                    throw new RuntimeException(e);
                } finally {
                    Thread.currentThread().interrupt();
                }

            }
        });

        return null;
    }

    private HeartDataResult doFetchHeartData(final HeartDataTask task,
            final HeartDataCallBack callBack, final int userId,
            final String startDate) {

        // Same cache check as doFetchHealthData; a hit returns the result directly and skips
        // callBack.
        if (useCache && heartCache.containsKey(userId + startDate)) {
            SoftReference<HeartDataResult> softReference = heartCache
                    .get(userId + startDate);
            if (softReference.get() != null) {

                return softReference.get();
            }
        }

        // On success the fetched result is posted to callBack, on failure a new empty
        // HeartDataResult.
        executorService.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    final HeartDataResult data = task
                            .fetchHealthData();
                    if (useCache) {
                        heartCache.put(userId + startDate,
                                new SoftReference<HeartDataResult>(data));
                    }

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.loadHeartData(data);
                            }
                        }
                    });
                } catch (final Exception e) {
                    ComonLog.e(TAG, e.getLocalizedMessage());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (callBack != null) {

                                callBack.loadHeartData(new HeartDataResult());
                            }
                        }
                    });

                    throw new RuntimeException(e);
                } finally {
                    Thread.currentThread().interrupt();
                }
            }
        });

        return null;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean isUseCache() {
        return this.useCache;
    }

    /**
     * Read on each findUserHealthRecords call, so a change also affects fetches queued but not yet
     * started.
     */
    public void setNetPrior(boolean netPrior) {
        this.netPrior = netPrior;
    }

    public boolean isNetPrior() {
        return this.netPrior;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        // Any value is stored; getRecordUrl treats everything other than 24 or 23 as DATA_SINGLE.
        this.dataType = dataType;
    }

    public boolean isUseInterval() {
        return useInterval;
    }

    public void setUseInterval(boolean useInterval, int interval) {
        // Sets the flag and the interval in seconds together; the interval is kept even when the
        // flag is false.
        this.useInterval = useInterval;
        this.INTERVAL = interval;
    }

    public boolean isUseMark() {
        return useMark;
    }

    public void setUseMark(boolean useMark) {
        this.useMark = useMark;
    }

    /**
     * Clears only the in-memory maps; database records and cache marks stay, so later fetches
     * still use the mark.
     */
    public void clearCache() {

        healthCache.clear();
        heartCache.clear();
    }

    /**
     * Because the pool is static and shared, a fresh one is installed before the old one is shut
     * down so other instances can keep submitting; awaitTermination then blocks the caller for up
     * to 300 seconds while queued fetches finish.
     */
    public void release() throws InterruptedException {
        this.context = null;
        clearCache();
        ExecutorService pool = executorService;
        executorService = Executors.newFixedThreadPool(10);
        pool.shutdown();
        pool.awaitTermination(300, TimeUnit.SECONDS);
    }

    /**
     * Supplies the records for doFetchHealthData and runs on a pool thread.
     */
    public interface HealthDataTask {
        public List<HealthRecord> fetchHealthData();
    }

    /**
     * Called on the handler's thread, with an empty list after a failure.
     */
    public interface HealthDataCallBack {
        public void loadHealthData(List<HealthRecord> list);
    }

    /**
     * Counterpart of HealthDataTask for heart distributions, run on a pool thread.
     */
    public interface HeartDataTask {
        public HeartDataResult fetchHealthData();
    }

    /**
     * Called on the handler's thread, with an empty result after a failure.
     */
    public interface HeartDataCallBack {
        public void loadHeartData(HeartDataResult heartData);
    }

    /**
     * Returns the id unchanged; each public fetch method passes its id through here before use.
     */
    private int treatUserId(int userId) {
        return userId;
    }
}
