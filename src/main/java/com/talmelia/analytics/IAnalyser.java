package com.talmelia.analytics;

import android.content.Context;

import java.util.HashMap;

/**
 * Analytics contract reached through AnalyticsFactory.getAnalyser(). The activity, fragment and
 * view hooks come in pause and resume pairs. In DefaultAnalyser, resume hooks can produce a page
 * load event, while onPageEnd and onPause only log.
 */
public interface IAnalyser {
	/**
	 * Values for setAnalyticsMode. DefaultAnalyser compares only against ANALYTICS_FRAGMENT, so
	 * any value other than 1 behaves like ANALYTICS_ACTIVITY: page load events then come from the
	 * activity resume hooks rather than onPageStart.
	 */
	public static final int ANALYTICS_ACTIVITY = 0;
	public static final int ANALYTICS_FRAGMENT = 1;
	/**
	 * 显示页面（FRAGMENT,VIEW）
	 * @param pageName
	 */
	public void onPageStart(String pageName);
	/**
	 * 页面结束
	 * @param pageName
	 */
	public void onPageEnd(String pageName);
	/**
	 * 暂停(Activity)
	 * @param context
	 * @param pageName 用于页面加载
	 */
	public void onActivityPause(Context context, String pageName);
	/**
	 * 恢复(Activity)
	 * @param context
	 * @param pageName 用于页面加载
	 */
	public void onActivityResume(Context context, String pageName);
	/**
	 * 暂停(FragmentActivity)
	 * @param context
	 */
	public void onFragmentActivityPause(Context context);
	/**
	 * 恢复(FragmentActivity)
	 * @param context
	 */
	public void onFragmentActivityResume(Context context);
	/**
	 * 暂停(Activity)
	 * @param context
	 */
	public void onActivityPause(Context context);
	/**
	 * 恢复(Activity)
	 * @param context
	 */
	public void onActivityResume(Context context);
	/**
	 * 暂停
	 * @param context
	 */
	public void onPause(Context context);
	/**
	 * 恢复
	 * @param context
	 */
	public void onResume(Context context);
	/**
	 * 暂停FRAGMENT
	 * @param pageName
	 */
	public void onFragmentPause(String pageName);
	/**
	 * 恢复FRAGMENT
	 * @param pageName
	 */
	public void onFragmentResume(String pageName);
	/**
	 * 暂停View
	 * @param pageName
	 */
	public void onViewPause(String pageName);
	/**
	 * 恢复View
	 * @param pageName
	 */
	public void onViewResume(String pageName);
	/**
	 * 页面错误(FRAGMENT)
	 * @param context
	 */
	public void onError(Context context);
	/**
	 * 页面错误(FRAGMENT)
	 * @param context
	 * @param error
	 */
	public void reportError(Context context, String error);
	
	/**
	 * 方法名：setAnalyticsMode
	 * 功能描述：设置统计Activity还是Fragment
	 */
	public void setAnalyticsMode(int mode);

	/**
	 * 方法名：setSessionContinueMillis 功能描述：设置app被切换到后台间隔最短间隔多少毫秒会计入另一次启动
	 */
	public void setSessionContinueMillis(long interval);
	/**
	 * 更新在线参数
	 * @param mContext
	 */
	public void updateOnlineConfig(Context mContext);
	/**
	 * 测试模式
	 * @param debugMode
	 */
	public void setDebugMode(boolean debugMode);
	/**
	 * 友盟埋点
	 * eventId为某个事件的ID，label是该事件的某个标签。在友盟(mta)后台会据此分类给出该事件名称的各个标签被触发的统计数量。这样可以更详细的了解用户的习惯。
	 * 例如在QQ的链接点击事件中，eventId为"OpenUrl"，可以统计"webview","系统浏览器","QQ浏览器"三个label的数量，从而了解用户对各种浏览器的喜好程度。
	 * @param context
	 * @param event_id
	 */
	public void onEvent(Context context, String event_id);
	
	/**
	 * 友盟埋点
	 * eventId为某个事件的ID，label是该事件的某个标签。在友盟(mta)后台会据此分类给出该事件名称的各个标签被触发的统计数量。这样可以更详细的了解用户的习惯。
	 * 例如在QQ的链接点击事件中，eventId为"OpenUrl"，可以统计"webview","系统浏览器","QQ浏览器"三个label的数量，从而了解用户对各种浏览器的喜好程度。
	 * @param context
	 * @param event_id
	 * @param label
	 */
	public void onEvent(Context context, String event_id, String label);
	
	/**
	 * 友盟埋点
	 * eventId为某个事件的ID，label是该事件的某个标签。在友盟(mta)后台会据此分类给出该事件名称的各个标签被触发的统计数量。这样可以更详细的了解用户的习惯。
	 * 例如在QQ的链接点击事件中，eventId为"OpenUrl"，可以统计"webview","系统浏览器","QQ浏览器"三个label的数量，从而了解用户对各种浏览器的喜好程度。
	 * @param context
	 * @param event_id
	 * @param label_map
	 */
	public void onEvent(Context context, String event_id, HashMap<String, String> label_map);
	
	/**
	 * 友盟埋点
	 * 方法名：onEventDuration
	 * 功能描述：事件持续时长
	 * 	有时需要获取一个事件持续的时长，例如页面浏览时长，应用在某个状态下的时长等。
	 *  如果有特殊场景的时长需要记录，可以使用此方法。
	 * @param context
	 * @param event_id
	 * @param duration
	 */
	public void onEventDuration(Context context, String event_id, long duration);
	
	/**
	 * 友盟埋点
	 * 方法名：onEventDuration
	 * 功能描述：事件持续时长
	 * 	有时需要获取一个事件持续的时长，例如页面浏览时长，应用在某个状态下的时长等。
	 *  如果有特殊场景的时长需要记录，可以使用此方法。
	 * @param context
	 * @param event_id
	 * @param label
	 * @param duration
	 */
	public void onEventDuration(Context context, String event_id, String label, long duration);
	
	/**
	 * 友盟埋点
	 * 方法名：onEventDuration
	 * 功能描述：事件持续时长
	 * 	有时需要获取一个事件持续的时长，例如页面浏览时长，应用在某个状态下的时长等。
	 *  如果有特殊场景的时长需要记录，可以使用此方法。
	 * @param context
	 * @param event_id
	 * @param label_map
	 * @param duration
	 */
	public void onEventDuration(Context context, String event_id, HashMap<String, String> label_map, long duration);
	
	/**
	 * 友盟埋点
	 * onEventBegin和onEventEnd成对使用，用来统计某个事件发生的前后顺序所产生的影响，最终在(mta)后台产生一个转化漏斗的报表。这样可以方便了解每个时间对后面事件的影响。
	 * 例如在游戏中，用户的通关事件由无数个关卡组成，那么可以使用onEventBegin/onEventEnd函数统计每个关卡用户的闯关率。
	 * @param context
	 * @param event_id
	 */
	public void onEventBegin(Context context, String event_id);
	
	/**
	 * 友盟埋点
	 * onEventBegin和onEventEnd成对使用，用来统计某个事件发生的前后顺序所产生的影响，最终在(mta)后台产生一个转化漏斗的报表。这样可以方便了解每个时间对后面事件的影响。
	 * 例如在游戏中，用户的通关事件由无数个关卡组成，那么可以使用onEventBegin/onEventEnd函数统计每个关卡用户的闯关率。
	 * @param context
	 * @param event_id
	 */
	public void onEventEnd(Context context, String event_id);
	
	/**
	 * 友盟埋点
	 * onEventBegin和onEventEnd成对使用，用来统计某个事件发生的前后顺序所产生的影响，最终在(mta)后台产生一个转化漏斗的报表。这样可以方便了解每个时间对后面事件的影响。
	 * 例如在游戏中，用户的通关事件由无数个关卡组成，那么可以使用onEventBegin/onEventEnd函数统计每个关卡用户的闯关率。
	 * @param context
	 * @param event_id
	 */
	public void onEventBegin(Context context, String event_id, String label);
	
	/**
	 * 友盟埋点
	 * onEventBegin和onEventEnd成对使用，用来统计某个事件发生的前后顺序所产生的影响，最终在(mta)后台产生一个转化漏斗的报表。这样可以方便了解每个时间对后面事件的影响。
	 * 例如在游戏中，用户的通关事件由无数个关卡组成，那么可以使用onEventBegin/onEventEnd函数统计每个关卡用户的闯关率。
	 * @param context
	 * @param event_id
	 */
	public void onEventEnd(Context context, String event_id, String label);
	
	/**
	 * 方法名：onKVEventBegin
	 * 功能描述：含有Key-Values参数的Event统计的开始
	 * 参数：[context : 上下文] [event_id : 事件id] [labelMap : 参数表] [flag : 此次使用方法的唯一标识]
	 * @param context
	 * @param event_id
	 * @param labelMap
	 * @param flag
	 */
	public void onKVEventBegin(Context context, String event_id, HashMap<String, String> labelMap, String flag);
	
	/**
	 * 方法名：onKVEventEnd
	 * 功能描述：含有Key-Values参数的Event统计的结束
	 * 参数：[context : 上下文] [event_id : 事件id] [flag : 此次使用方法的唯一标识]
	 * @param context
	 * @param event_id
	 * @param flag
	 */
	public void onKVEventEnd(Context context, String event_id, String flag);
	
	/**
	 * Dispatches on event.event_type to the overloads above. event_label is the label for
	 * single-label types and the flag for KV types. labels is the map for multi-label and KV
	 * begin, and duration is used by the duration types. DefaultAnalyser sends nothing for a null
	 * event or for a type without a matching case.
	 */
	public void onEvent(Context context, KangAnalyticsEvent event);
}
