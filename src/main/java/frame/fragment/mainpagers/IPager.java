package frame.fragment.mainpagers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 首页模块管理
 */
public interface IPager {


    /**
     * 模板创建
     *
     * @param saveState
     */
    public void doCreate(Bundle saveState);

    /**
     * 模板开始
     *
     * @param saveState
     */
    public void doStart(Bundle saveState);

    /**
     * 模板结束
     *
     * @param saveState
     */
    public void doEnd(Bundle saveState);

    /**
     * 模板界面
     *
     * @return 模板view
     */
    public View getMainView();

    /**
     * 模板LayoutInflater
     *
     * @return 布局LayoutInflater
     */
    public LayoutInflater getLayoutInflater();

    /**
     * 模板Container
     *
     * @return 取得容器Container
     */
    public IPagerContainer getPageContainer();

    /**
     * 模板名称
     *
     * @return 模板名称
     */
    public String getPageName();


    /**
     * 刷新模板界面
     *
     * @param data 数据data
     */
    void refreshPage(Bundle data);


}
