/*
 * Holds the home-screen pagers in registration order, creates each one as it is registered, and
 * passes lifecycle and refresh notifications on to them. It also stores the logged-in account
 * bean, set by sendNotifyStart, and the shown user bean and page index, set by sendNotify. Pagers
 * read these values back through getAccountDataBean and getIComonUserBean when they refresh.
 * sendNotifyStart starts every pager and then refreshes the one at the stored page index.
 */
package frame.fragment.mainpagers;

import android.os.Bundle;
import android.view.View;

import com.talmelia.bean.IComonUserBean;
import com.talmelia.util.ComonLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的Pager容器管理容器，pager页面显示管理都在Pager容器里实现
 *
 *
 */
public class MainPagerMgr implements IPagerContainer {


    private final String TAG = MainPagerMgr.class.getSimpleName();
    private final boolean D = true;
    boolean isFirst = true;


    /**
     * Bundle key and event codes for sendNotify; the event code is stored but not otherwise read
     * in this class.
     */
    public final class MainEvent {
        /**
         * HEAD_PIC_SELECTED 头像改变
         * VIEWPAGER_SELECTED page滑动
         */
        public final static String _KEY = "MAIN_EVENT_KEY";
        public final static int HEAD_PIC_SELECTED = 1;
        public final static int VIEWPAGER_SELECTED = 2;
    }

    /**
     * Bundle keys read by sendNotify and sendNotifyStart.
     */
    public final class MainData {
        /**
         * IComonUserBean 对象
         */
        public final static String FAMILY_BEAN = "family_bean";
        /**
         * IPager 索引
         */
        public final static String CURRENT_PAGE = "current_page";
        /**
         * AccountDataBean 对象  兼容旧代码的登录用户
         */
        public final static String ACCOUNT_BEAN = "account_bean";
    }

    protected int event;
    /**
     * Index in vp_views of the page refreshed last; it starts at 0.
     */
    protected int page;
    /**
     * 被注册的Pager
     */
    private ArrayList<IPager> vp_views;
    /**
     * 注册Container 的VIew
     */
    private View parentView;
    /**
     * AccountId 登录用户
     */
    private IComonUserBean accountDataBean;
    /**
     * 切换显示对象
     */
    private IComonUserBean IComonUserBean;

    public MainPagerMgr(View view) {
        vp_views = new ArrayList<IPager>();
        this.parentView = view;

    }

    @Override
    public void registerPager(IPager pager) {
        // Duplicates are not checked. doCreate runs at once with an empty bundle, so the pager's
        // views exist as soon as it is registered.
        vp_views.add(pager);
        pager.doCreate(new Bundle());
    }

    @Override
    public void unRegisterPager(String pageName) {

        // Removes only the first pager whose name matches.
        vp_views.remove(getPage(pageName));
    }

    @Override
    public List<IPager> getPagers() {
        return vp_views;
    }

    @Override
    public int getPagerCount() {

        return vp_views.size();
    }

    @Override
    public IPager getPage(int i) {

        return getPagers().get(i);
    }

    @Override
    public IPager getPage(String name) {

        if (name != null && !"".equals(name)) {

            for (IPager pg : getPagers()) {
                // Returns the first match; pagers with a null name are skipped.
                if (pg.getPageName() != null && name.equals(pg.getPageName())) {
                    return pg;
                }
            }

        }
        return null;
    }

    @Override
    public void sendNotify(Bundle bundle) {
        IComonUserBean fb = (IComonUserBean) bundle.getParcelable(MainData.FAMILY_BEAN);
        // Without a user bean, nothing is stored and no page is refreshed.
        if (fb == null) return;// 不执行

        int _event = bundle.getInt(MainEvent._KEY);
        int _curPage = 0;
        int _user = Integer.parseInt(fb.getComonUserId());
        _curPage = bundle.getInt(MainData.CURRENT_PAGE);
        // 页面或用户切换后才执行下面操作

        if (_curPage != this.page || _user != getUserId()) {
            // Reached only when the page or the user changed. With stored page 0 and stored user
            // 5, a bundle with page 0 and user 5 does nothing, while page 1 and user 5 stores page
            // 1 and refreshes pager 1. Before any user is stored, getUserId is -1, so the first
            // valid notify always refreshes.
            this.IComonUserBean = fb;
            this.event = _event;
            this.page = _curPage;

            // The bundle's page index is used directly as a list index, so it must lie within 0 to
            // getPagerCount()-1.
            IPager pager = getPagers().get(this.page);
            ComonLog.d(TAG, "当前用户:" + getUserId() + "," + (getIComonUserBean() != null ? getIComonUserBean().getName() : ""));
            ComonLog.d(TAG, "刷新页面:" + page + "," + pager.getPageName());

            pager.refreshPage(bundle);
        }
    }

    @Override
    public void sendNotifyStart(Bundle bundle) {
        // A bundle without an account bean keeps the account bean stored earlier.
        IComonUserBean ad=(IComonUserBean)bundle.getParcelable(MainData.ACCOUNT_BEAN);
        if(ad!=null){
            this.accountDataBean=ad;
        }
        for (IPager pg : getPagers()) {
            pg.doStart(bundle);
        }

        // Refreshes the page stored by the last sendNotify, or page 0 if there has been none.
        IPager pager = getPagers().get(page);

        if(pager!=null){
            pager.refreshPage(bundle);
        }
    }

    @Override
    public void sendNotifyEnd(Bundle bundle) {
        for (IPager pg : getPagers()) {
            pg.doEnd(bundle);
        }
    }

    @Override
    public View getParentView() {

        return parentView;
    }

    @Override
    public IComonUserBean getAccountDataBean() {
        return this.accountDataBean;
    }

    @Override
    public IComonUserBean getIComonUserBean() {
        return IComonUserBean;
    }

    protected int getUserId() {
        try {
            // Uses the same -1 rules as AbstractPager.getUserId: no bean, or a null or non-numeric
            // id.
            return getIComonUserBean() != null ? Integer.parseInt(getIComonUserBean().getComonUserId()) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }


}
