package frame.fragment.mainpagers;

import android.os.Bundle;
import android.view.View;

import com.talmelia.bean.IComonUserBean;

import java.util.List;

/**
 * contain pagers interface
 */
public interface IPagerContainer {


    /**
     * 注册Pager
     *
     * @param pager
     */
    public void registerPager(IPager pager);

    /**
     * 取消注册
     *
     * @param pageName
     */
    public void unRegisterPager(String pageName);

    /**
     * 取得注册总Pager集合 成员可以不唯一;
     *
     * @return
     */
    public List<IPager> getPagers();

    /**
     * 取得注册Pager数量
     *
     * @return
     */
    public int getPagerCount();


    /**
     * 由索引取得注册Pager ,成员可以不唯一
     *
     * @return
     */
    public IPager getPage(int i);

    /**
     * 由页名称取得注册Pager ，成员可以不唯一
     *
     * @return
     */
    public IPager getPage(String pageName);

    /**
     * 取得父容器
     *
     * @return 父View
     */
    public View getParentView();

    /**
     * *
     * 回调start方法
     *
     * @param bundle
     */
    public void sendNotifyStart(Bundle bundle);

    /**
     * 回调end方法
     *
     * @param bundle
     */
    public void sendNotifyEnd(Bundle bundle);

    /**
     * 对页面执行刷新
     *
     * @param bundle
     */
    public void sendNotify(Bundle bundle);

    /**
     * 用户数据.
     *
     * @return
     */
    public IComonUserBean getAccountDataBean();

    /**
     * 好友数据
     *
     * @return
     */
    public IComonUserBean getIComonUserBean();


}
