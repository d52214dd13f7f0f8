/*
 * Base class for the home-screen pagers. It inflates a page's layout lazily from getLayout(),
 * derives a Context and resources from that view, and reads the logged-in account and the selected
 * user through the owning IPagerContainer. A container calls doCreate when the pager is
 * registered, and doCreate runs the subclass's initViews. The later hooks doStart, doEnd and
 * refreshPage do nothing here and are left for subclasses to override. It also keeps at most one
 * blocking progress dialog open at a time.
 */
package frame.fragment.mainpagers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.talmelia.TalmeliaApplication;
import com.talmelia.bean.IComonUserBean;

/**
 * 首页模块管理抽象基类
 * <p/>
 * 实现了对IPager部分方法的基本实现
 */
public abstract class AbstractPager implements IPager {



    /**
     * Inflated once by getMainView and reused; stays null until the first call to getMainView or
     * findViewById.
     */
    private View mainView = null;
    /**
     * Cached by getContext after the first lookup that finds a value.
     */
    private Context context = null;
    private IPagerContainer container = null;
    private LayoutInflater inflater = null;
    private ProgressDialog progressDlg = null;

    protected AbstractPager(IPagerContainer container, LayoutInflater lf) {
        this.inflater = lf;
        this.container = container;

    }

    @Override
    public void doCreate(Bundle saveState) {
        // Subclass view binding runs here, so the first findViewById inside initViews is what
        // inflates the layout.
        this.initViews();
    }

    @Override
    public View getMainView() {
        if (mainView == null) {
            // Inflated without a parent view, and the same view object is returned on every later
            // call.
            mainView = inflater.inflate(this.getLayout(), null);
        }
        return mainView;
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return inflater;
    }

    protected View findViewById(int id) {
        return getMainView().findViewById(id);
    }

    protected Context getContext() {
        // Tries the cached value, then the inflated view's context, then the container's parent
        // view, then the application object; the first non-null one is kept for later calls.
        if (this.context != null) {
            return this.context;
        }
        if (this.context == null) {
            this.context = getMainView().getContext();
        }
        if (this.context == null && this.getPageContainer().getParentView() != null) {
            this.context = this.getPageContainer().getParentView().getContext();
        }

        if (this.context == null) {
            this.context = TalmeliaApplication.getSharedApplication();
        }
        return this.context;
    }

    protected Resources getResources() {
        // Unlike getContext, this does not inflate the view, so calling it before getMainView or
        // findViewById throws.
        if (mainView == null) {
            throw new IllegalStateException("View " + this + " not attached to Fragment");
        }
        return getMainView().getResources();
    }

    protected boolean hasLogin() {
        boolean islogin = TalmeliaApplication.getSharedApplication().isLogin();
        return islogin;
    }

    protected int getAccountId() {

        // Returns -1 when there is no account bean or its id is null or empty; otherwise the id is
        // parsed, e.g. "42" gives 42. Unlike getUserId, a non-numeric id reaches the caller as a
        // NumberFormatException.
        return getAccountDataBean() != null ? (getAccountDataBean().getAccountId()!=null&&!"".equals(getAccountDataBean().getAccountId())?Integer.parseInt(getAccountDataBean().getAccountId()) : -1) : -1;
    }

    protected int getUserId() {

        try {
            // A null bean gives -1; a null or non-numeric id makes parseInt throw
            // NumberFormatException, which is also mapped to -1.
            return getIComonUserBean() != null ? Integer.parseInt(getIComonUserBean().getComonUserId()) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public IPagerContainer getPageContainer() {
        return this.container;
    }

    @Override
    public void doStart(Bundle bundle) {

    }

    @Override
    public void doEnd(Bundle bundle) {

    }

    /**
     * Both user getters read from the container on every call, so they return whatever the
     * container stored most recently.
     */
    public IComonUserBean getAccountDataBean() {
        return getPageContainer().getAccountDataBean();
    }

    public IComonUserBean getIComonUserBean() {
        return getPageContainer().getIComonUserBean();

    }

    protected void closeProgressDialog() {
        if(progressDlg!=null) {
            progressDlg.dismiss();
            progressDlg = null;
        }
    }

    protected void showProgress(String msg) {
        // Dismisses any earlier dialog first so only one is referenced and shown; the new one
        // cannot be cancelled by the user, so a caller must call closeProgressDialog.
        closeProgressDialog();
        progressDlg = new ProgressDialog(getContext());
        progressDlg.setMessage(msg);
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(false);
        progressDlg.show();
    }

    protected abstract int getLayout();

    protected abstract void initViews();



    @Override
    public void refreshPage(Bundle bundle) {


    }


}
