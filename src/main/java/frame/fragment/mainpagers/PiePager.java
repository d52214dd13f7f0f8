/*
 * Shows the selected user's last-week distribution of heart readings as a six-slot pie, with a
 * matching line of advice. Each refreshPage runs data(). Depending on the user type, data() either
 * loads the distribution through HealthDataUtil behind a progress dialog and fills the pie and
 * text in the callback, or shows an all-zero pie with a prompt. Whether the load prefers the
 * network or local data depends on the user type and on a first-run flag kept in
 * SharedPreferences.
 */
package frame.fragment.mainpagers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.bean.BigCircle;
import com.talmelia.bean.IComonUserBean;
import com.talmelia.measure.HeartDataResult;
import com.talmelia.util.ComonLog;
import com.talmelia.util.DateUtils;
import com.talmelia.util.HealthDataUtil;
import com.talmelia.widget.ComonPieBigCircle;

public class PiePager extends AbstractPager implements View.OnClickListener{

	private static final String TAG = PiePager.class.getSimpleName();

	private TextView tv_suggest_view_pager;
	private ComonPieBigCircle comonPieBigCircle;
	private BigCircle bigCircle;
	private int[] arrayBigGroup;
	private HealthDataUtil dataUtil;
	/**
	 * This dialog field is separate from the one in AbstractPager; the overridden showProgress and
	 * closeProgressDialog below use this one.
	 */
	protected ProgressDialog progressDlg = null;
	private final String PAGE_NAME = TAG;
	SharedPreferences sharedPreference;
	/**
	 * The last parsed user id, which is the id the distribution request is made for.
	 */
	private int last_userId;
	private IComonUserBean comonUserBean;
	private static final boolean D = false;
	boolean isFirst;

    public PiePager(IPagerContainer container, LayoutInflater lf) {

        super(container, lf);
    }


	@Override
	protected int getLayout() {
		return R.layout.k_main_view_healthdata;
	}

	@Override
	protected void initViews() {


		tv_suggest_view_pager = (TextView)findViewById(R.id.tv_suggest_view_pager);
		comonPieBigCircle = (ComonPieBigCircle)findViewById(R.id.big_circle_view_pager);
		dataUtil = new HealthDataUtil(getContext());


	}
	@Override
	public void onClick(View v) {
		v.getId();
	}

	public void data(Bundle bundle){
		if(hasLogin()){
			comonUserBean = getIComonUserBean();
			// With a null or empty id nothing below runs, so the pie keeps what it showed before.
			if(comonUserBean.getComonUserId()!=null&&!"".equals(comonUserBean.getComonUserId())){
				ComonLog.e(TAG, "selectedFa.getComonUserId()===:" + comonUserBean.getComonUserId());
				int temp_userId = Integer.parseInt(comonUserBean.getComonUserId());
				if(temp_userId!=last_userId ){
					last_userId = temp_userId;
				}

				ComonLog.d(TAG, "填充饼图数据.........................");
				if (getAccountDataBean() != null) ComonLog.d(TAG, "AccountID:" + getAccountId());
				ComonLog.d(TAG, "UserID:" + getUserId());
				// Types 4 and 1 load data. Type 4 always prefers the network; type 1 prefers it
				// only when isFirst() reports the first run and uses local data otherwise.
				if (comonUserBean.getUserType() == 4 || comonUserBean.getUserType() == 1){
					if (comonUserBean.getUserType() == 4){
						dataUtil.setNetPrior(true);
					}else {
						if (isFirst()){
							dataUtil.setNetPrior(true);
						}else {
							if (comonUserBean.getUserType() == 1){
								dataUtil.setNetPrior(false);
							}
						}
					}

					ComonLog.e(TAG, "dataUtil  isNet:" + dataUtil.isNetPrior());
					// Shown before the request and closed in the callback after the pie is drawn.
					showProgress("请稍后,数据加载中...");
					dataUtil.getUserWeekHeartDataDistribution( last_userId, DateUtils.CurLastWeekToStrng(), new HealthDataUtil.HeartDataCallBack() {

						@Override
						public void loadHeartData(HeartDataResult data) {
							// Six indicator counts are expected, since setText reads indices 0 to
							// 5.
							arrayBigGroup = data.indicators;
							setText(comonUserBean);
							bigCircle = new BigCircle();
							bigCircle.setBigProgress(arrayBigGroup);
							comonPieBigCircle.setBigCirle(bigCircle);
							comonPieBigCircle.invalidate();
							closeProgressDialog();
						}
					});
				}

				// Types 0 and 3 show an empty six-slot pie and a prompt instead of loading data;
				// any other type leaves the view unchanged.
				if (comonUserBean.getUserType() == 0 || comonUserBean.getUserType() == 3){
					bigCircle = new BigCircle();
					bigCircle.setBigProgress(new int[]{0, 0, 0, 0, 0, 0});
					comonPieBigCircle.setBigCirle(bigCircle);
					comonPieBigCircle.invalidate();
					tv_suggest_view_pager.setText("请选择您自己或者好友数据进行展示");
				}
			}
		}else {
			tv_suggest_view_pager.setText("请先登录");
		}
	}

	@Override
	public void refreshPage(Bundle bundle) {
		super.refreshPage(bundle);
		data(bundle);
	}

	@Override
	public void doEnd(Bundle bundle) {
		super.doEnd(bundle);
	}

	@Override
	public void doStart(Bundle bundle) {
		super.doStart(bundle);
	}

	@Override
	public String getPageName() {
		return PAGE_NAME;
	}

	private void setText(IComonUserBean comonUserBean) {
		// All six counts at zero means no readings in the week. Type 1 and type 4 each get their
		// own message, and other types get none.
		if (arrayBigGroup[0] == 0&&arrayBigGroup[1] == 0&&arrayBigGroup[2] == 0&&arrayBigGroup[3] == 0&&arrayBigGroup[4] == 0&&arrayBigGroup[5] == 0){
			if (comonUserBean.getUserType() == 1){
				tv_suggest_view_pager.setText(R.string.k_main_fragment_text_week_pie_zero);
			}else if (comonUserBean.getUserType() == 4){
				tv_suggest_view_pager.setText("\t\t您的好友已经一周没有进行测量啦,快去提醒他一下吧！");
			}
		}else if (arrayBigGroup[5] != 0){
			// Otherwise the message follows the highest non-zero slot; for example {3, 0, 2, 0, 0,
			// 0} passes over slots 5, 4 and 3 and picks the slot-2 message.
			tv_suggest_view_pager.setText(R.string.k_main_fragment_text_week_pie_six);
		}else if (arrayBigGroup[4] != 0 && arrayBigGroup[5] == 0){
			tv_suggest_view_pager.setText(R.string.k_main_fragment_text_week_pie_five);
		}else if (arrayBigGroup[3] != 0 && arrayBigGroup[4] == 0 && arrayBigGroup[5] == 0){
			tv_suggest_view_pager.setText(R.string.k_main_fragment_text_week_pie_four);
		}else if (arrayBigGroup[2] != 0 && arrayBigGroup[3] == 0 && arrayBigGroup[4] == 0 && arrayBigGroup[5] == 0){
			tv_suggest_view_pager.setText(R.string.k_main_fragment_text_week_pie_three);
		}else if (arrayBigGroup[1] != 0 && arrayBigGroup[2] == 0 && arrayBigGroup[3] == 0 && arrayBigGroup[4] == 0 && arrayBigGroup[5] == 0){
			tv_suggest_view_pager.setText(R.string.k_main_fragment_text_week_pie_two);
		}else if (arrayBigGroup[0] != 0 && arrayBigGroup[1] == 0 && arrayBigGroup[2] == 0 && arrayBigGroup[3] == 0 && arrayBigGroup[4] == 0 && arrayBigGroup[5] == 0){
			tv_suggest_view_pager.setText(R.string.k_main_fragment_text_week_pie_one);
		}

		// This literal id overrides any message chosen above.
		if ("11111".equals(getIComonUserBean().getComonUserId())){
			tv_suggest_view_pager.setText("请选择对应的用户");
		}
	}
	@Override
	public void closeProgressDialog() {

		if (progressDlg != null) {

			progressDlg.dismiss();
			progressDlg = null;

		}
	}

	@Override
	public void showProgress(String msg) {

		closeProgressDialog();
		progressDlg = new ProgressDialog(getContext());
		progressDlg.setMessage(msg);
		progressDlg.setIndeterminate(true);
		progressDlg.setCancelable(false);
		progressDlg.show();

	}

	/*
	 *  首次登陆网络优先
	 *   非首次本地优先
	 */	
	private boolean isFirst() {
		// Reads the flag with a default of true when it has never been written, so the first call
		// on a device returns true and every later call returns false.
		sharedPreference = getContext().getSharedPreferences("isFirst", Context.MODE_APPEND);
		isFirst = sharedPreference.getBoolean("isFirstShow", true);
		if (isFirst){
			sharedPreference = getContext().getSharedPreferences("isFirst", Context.MODE_APPEND);
			SharedPreferences.Editor edit = sharedPreference.edit();
			edit.putBoolean("isFirstShow", false);
			// On commit the clear is applied before the put, so the file ends up holding only
			// isFirstShow set to false.
			edit.clear();
			edit.commit();
		}
		return isFirst;
	}
}
