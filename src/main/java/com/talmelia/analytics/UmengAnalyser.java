/*
 * Implements IAnalyser by forwarding lifecycle and event calls to MobclickAgent, and adds
 * page-load events looked up in KangAnalyticsEventFactory.EVENT_LOAD_PAGES. Page names get an A_,
 * F_ or V_ prefix by kind, and onPageStart strips the prefix before the lookup, so the map holds
 * bare names. The mode field, set by setAnalyticsMode, decides whether the library tracks
 * activities itself (0) or this class reports them as A_ pages (1). The activity resume methods
 * branch on mode so that a resumed activity fires its load event once in either mode.
 * onEvent(Context, KangAnalyticsEvent) dispatches a factory-built event by its type code.
 */
package com.talmelia.analytics;

import android.content.Context;

import com.talmelia.TalmeliaApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengAnalyser implements IAnalyser {
    /**
     * The default is 0. The pause and resume methods test only for 1, so any other value behaves
     * like 0 in them.
     */
    private int mode = 0;
    private final String PAGE_ACTIVITY_PREFIX = "A_";
    private final String PAGE_FRAGMENT_PREFIX = "F_";
    private final String PAGE_VIEW_PREFIX = "V_";
    private final boolean PAGE_LOAD_EVENT = true;

    @Override
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
        // A name shorter than three characters, such as the bare prefix "F_", is still reported as
        // a page but never triggers a load event.
        if (pageName != null && !"".equals(pageName) && pageName.length() >= 3) {

            Context ctx = TalmeliaApplication.getSharedApplication().getApplicationContext();
            // A name with none of the three prefixes, such as a fragment activity's simple class
            // name, is looked up unchanged.
            if (pageName.startsWith(PAGE_ACTIVITY_PREFIX) ||
                    pageName.startsWith(PAGE_FRAGMENT_PREFIX) ||
                    pageName.startsWith(PAGE_VIEW_PREFIX)) {
                // strip the two-character page prefix before the lookup
                onPageLoadEvent(ctx, pageName.substring(2));
            } else {
                onPageLoadEvent(ctx, pageName);
            }

        }
    }

    @Override
    public void onPageEnd(String pageName) {

        MobclickAgent.onPageEnd(pageName);
    }


    /**
     * It sends only a plain event id and ignores names that are not in the map.
     */
    private void onPageLoadEvent(Context paramContext, String pageName) {
        if (KangAnalyticsEventFactory.EVENT_LOAD_PAGES.containsKey(pageName))
            onEvent(paramContext, KangAnalyticsEventFactory.EVENT_LOAD_PAGES.get(pageName));
    }

    @Override
    public void onResume(Context paramContext) {
        MobclickAgent.onResume(paramContext);//Activity界面使用
    }

    /**
     * In mode 1 the caller has already run onPageStart, which did the lookup, so skipping it here
     * keeps one load event per resume. In mode 0 this is the only lookup for an activity.
     */
    private void onResume(Context paramContext, String pageName) {
        MobclickAgent.onResume(paramContext);//Activity界面使用
        if (mode != 1) {
            onPageLoadEvent(paramContext, pageName);
        }
    }

    @Override
    public void onPause(Context paramContext) {

        MobclickAgent.onPause(paramContext);//Activity界面使用
    }

    /**
     * It ends the page under the bare class name, with no A_ prefix, to match
     * onFragmentActivityResume, and then pauses the session.
     */
    @Override
    public void onFragmentActivityPause(Context paramContext) {
        onPageEnd(paramContext.getClass().getSimpleName());
        onPause(paramContext);

    }

    /**
     * onPageStart does the load-event lookup on the bare class name, and the private onResume
     * repeats that lookup unless mode is 1.
     */
    @Override
    public void onFragmentActivityResume(Context paramContext) {
        onPageStart(paramContext.getClass().getSimpleName());
        onResume(paramContext, paramContext.getClass().getSimpleName());
    }

    @Override
    public void onActivityPause(Context paramContext, String pageName) {
        if (mode == 1) {
            onPageEnd(PAGE_ACTIVITY_PREFIX + pageName);
        }
        onPause(paramContext);

    }

    /**
     * Example with pageName "UserInfoActivity": in mode 1, page "A_UserInfoActivity" starts, the
     * prefix is stripped and "user_info" is sent, and then the private onResume skips the lookup.
     * In mode 0 no page is started and the private onResume sends "user_info".
     */
    @Override
    public void onActivityResume(Context paramContext, String pageName) {
        if (mode == 1) {
            onPageStart(PAGE_ACTIVITY_PREFIX + pageName);
        }

        onResume(paramContext, pageName);
    }

    @Override
    public void onActivityPause(Context paramContext) {
        if (mode == 1) {
            onPageEnd(PAGE_ACTIVITY_PREFIX + paramContext.getClass().getSimpleName());
        }
        onPause(paramContext);

    }

    /**
     * It behaves like the named overload, with the page name taken from the context's class.
     */
    @Override
    public void onActivityResume(Context paramContext) {
        if (mode == 1) {
            onPageStart(PAGE_ACTIVITY_PREFIX + paramContext.getClass().getSimpleName());
        }
        onResume(paramContext, paramContext.getClass().getSimpleName());

    }

    /**
     * Fragment and view pages are reported as pages in every mode. The prefix is added so
     * onPageStart can strip it before the lookup.
     */
    @Override
    public void onFragmentPause(String pageName) {

        onPageEnd(PAGE_FRAGMENT_PREFIX + pageName);

    }

    @Override
    public void onFragmentResume(String pageName) {

        onPageStart(PAGE_FRAGMENT_PREFIX + pageName);

    }

    @Override
    public void onViewPause(String pageName) {

        onPageEnd(PAGE_VIEW_PREFIX + pageName);

    }

    @Override
    public void onViewResume(String pageName) {

        onPageStart(PAGE_VIEW_PREFIX + pageName);

    }

    @Override
    public void onError(Context paramContext) {
    }

    @Override
    public void reportError(Context paramContext, String error) {
        MobclickAgent.reportError(paramContext, error);
    }

    /**
     * Mode 1 turns off the library's automatic activity duration tracking, so activities are
     * reported as A_ pages through onActivityResume and onActivityPause. A value other than 0 or 1
     * is stored but changes no tracking setting.
     */
    @Override
    public void setAnalyticsMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            MobclickAgent.openActivityDurationTrack(true);

        } else if (mode == 1) {
            MobclickAgent.openActivityDurationTrack(false);

        }
    }

    @Override
    public void setSessionContinueMillis(long interval) {
        MobclickAgent.setSessionContinueMillis(interval);
    }

    @Override
    public void updateOnlineConfig(Context mContext) {
        MobclickAgent.updateOnlineConfig(mContext);

    }

    @Override
    public void setDebugMode(boolean debugMode) {

        MobclickAgent.setDebugMode(debugMode);
    }

    @Override
    public void onEvent(Context paramContext, String event_id) {
        MobclickAgent.onEvent(paramContext, event_id);
    }

    @Override
    public void onEvent(Context paramContext, String event_id, String label) {
        MobclickAgent.onEvent(paramContext, event_id, label);

    }

    @Override
    public void onEvent(Context paramContext, String event_id, HashMap<String, String> label_map) {
        MobclickAgent.onEvent(paramContext, event_id, label_map);

    }

    @Override
    public void onEventDuration(Context paramContext, String event_id, long duration) {
        MobclickAgent.onEventDuration(paramContext, event_id, duration);

    }

    @Override
    public void onEventDuration(Context paramContext, String event_id, String label, long duration) {
        MobclickAgent.onEventDuration(paramContext, event_id, label, duration);
    }

    @Override
    public void onEventDuration(Context paramContext, String event_id, HashMap<String, String> label_map, long duration) {
        MobclickAgent.onEventDuration(paramContext, event_id, label_map, duration);

    }

    @Override
    public void onEventBegin(Context paramContext, String event_id) {
        MobclickAgent.onEventBegin(paramContext, event_id);

    }

    @Override
    public void onEventEnd(Context paramContext, String event_id) {
        MobclickAgent.onEventEnd(paramContext, event_id);

    }

    @Override
    public void onEventBegin(Context paramContext, String event_id, String label) {
        MobclickAgent.onEventBegin(paramContext, event_id, label);

    }

    @Override
    public void onEventEnd(Context paramContext, String event_id, String label) {
        MobclickAgent.onEventEnd(paramContext, event_id, label);

    }

    @Override
    public void onKVEventBegin(Context paramContext, String event_id, HashMap<String, String> map, String flag) {
        MobclickAgent.onKVEventBegin(paramContext, event_id, map, flag);

    }

    @Override
    public void onKVEventEnd(Context paramContext, String event_id, String flag) {
        MobclickAgent.onKVEventEnd(paramContext, event_id, flag);

    }

    /**
     * It dispatches on the type code set by KangAnalyticsEventFactory: 0 sends the id only, 1 the
     * id with a label, 2 the id with a label map, and 3 and 4 a duration without or with a label.
     * Codes 6 to 11 make the begin and end calls, and 10 and 11 pass event_label as the flag. A
     * null event or any other code sends nothing.
     */
    @Override
    public void onEvent(Context paramContext, KangAnalyticsEvent event) {
        if (event != null) {
            switch (event.event_type) {
                case 0:
                    onEvent(paramContext, event.event_id);
                    break;
                case 1:
                    onEvent(paramContext, event.event_id, event.event_label);
                    break;
                case 2:
                    onEvent(paramContext, event.event_id, event.labels);
                    break;
                case 3:
                    onEventDuration(paramContext, event.event_id, event.duration);
                    break;
                case 4:
                    onEventDuration(paramContext, event.event_id, event.event_label, event.duration);
                    break;
                case 6:
                    onEventBegin(paramContext, event.event_id);
                    break;
                case 7:
                    onEventEnd(paramContext, event.event_id);
                    break;
                case 8:
                    onEventBegin(paramContext, event.event_id, event.event_label);
                    break;
                case 9:
                    onEventEnd(paramContext, event.event_id, event.event_label);
                    break;
                case 10:
                    onKVEventBegin(paramContext, event.event_id, event.labels, event.event_label);
                    break;
                case 11:
                    onKVEventEnd(paramContext, event.event_id, event.event_label);
                    break;
            }
        }
    }
}
