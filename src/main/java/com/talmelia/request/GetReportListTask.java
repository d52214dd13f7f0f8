/*
 * Fetches a health report for HealthDataChartActivity on a background thread and hands it to
 * setReportData on the UI thread. doInBackground downloads the URL when the network is available
 * and parses the JSON into a HealthReportBean with step, week and month sections. No cache is
 * used, so an empty download gives null. onPostExecute dismisses the optional progress dialog,
 * which cannot be cancelled, and shows a toast when the result is null.
 */
package com.talmelia.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.talmelia.activity.HealthDataChartActivity;
import com.talmelia.bean.HealthReportBean;
import com.talmelia.bean.MonthReport;
import com.talmelia.bean.StepReport;
import com.talmelia.bean.WeekReport;
import com.talmelia.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class GetReportListTask extends AsyncTask<Void, Void, HealthReportBean> {
    private Context context;
    private String url = "";
    private ProgressDialog pBar;
    private boolean isShowLoad = false;

    public GetReportListTask(Context context, String url, boolean isShowLoad) {
        this.context = context;
        this.url = url;
        this.isShowLoad = isShowLoad;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (isShowLoad) {
                pBar = new ProgressDialog(context);
                pBar.setMessage("正在获取健康数据，请稍候！");
                pBar.setIndeterminate(true);
                pBar.setCancelable(false);
                pBar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected HealthReportBean doInBackground(Void... params) {
        HealthReportBean ReportBean = new HealthReportBean();
        String result = null;
        try {
            // For any other context the empty bean is returned, and onPostExecute neither delivers
            // it nor shows the toast.
            if (context instanceof HealthDataChartActivity) {
                if (Util.getNetworkIsAvailable(context)) {
                    result = Util.getContent(url).toString();
                }
                // TextUtils.isEmpty covers both a skipped download, where result stays null, and
                // an empty body.
                if (TextUtils.isEmpty(result)) {
                    ReportBean = null;
                } else {
                    if (result != null) {
                        ReportBean = parseReportListData(result);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ReportBean;
    }

    /**
     * Returns null when errorCode is not 0. The sections are read in the order step, week, month.
     * A missing key throws a JSONException that is caught, so the bean keeps only the sections
     * finished before the failure, and unparsable text returns an empty bean rather than null. For
     * example, errorCode 0 with a stepReport but no weekReport gives a bean with only its step
     * report set.
     */
    private HealthReportBean parseReportListData(String text) {
        HealthReportBean ReportBean = new HealthReportBean();
        JSONObject jObject = null;
        if (text != null && text.length() > 0) {
            try {
                jObject = new JSONObject(text);

                if (jObject.getInt("errorCode") == 0) {
                    JSONObject stepReportData = jObject.getJSONObject("stepReport");
                    if (stepReportData != null && !stepReportData.toString().isEmpty()) {
                        StepReport stepReport = new StepReport();
                        // Each section is attached to the bean only after all of its fields have
                        // been read, so a section that fails halfway is never attached.
                        stepReport.setTodayStep(stepReportData.getInt("todayStep"));
                        stepReport.setTodayEnergy(stepReportData.getInt("todayEnergy"));
                        stepReport.setStepDays(stepReportData.getInt("stepDays"));
                        stepReport.setAvgStep(stepReportData.getInt("avgStep"));
                        ReportBean.setStepReport(stepReport);
                    }

                    JSONObject weekReportData = jObject.getJSONObject("weekReport");
                    if (weekReportData != null && !weekReportData.toString().isEmpty()) {
                        WeekReport weekReport = new WeekReport();
                        weekReport.setWeekOrdinal(weekReportData.getInt("weekOrdinal"));
                        weekReport.setNextReportDays(weekReportData.getInt("nextReportDays"));
                        weekReport.setRiskAll(weekReportData.getInt("riskAll"));
                        weekReport.setRisk0(weekReportData.getInt("risk0"));
                        weekReport.setRisk1(weekReportData.getInt("risk1"));
                        weekReport.setRisk2(weekReportData.getInt("risk2"));
                        weekReport.setRisk3(weekReportData.getInt("risk3"));
                        weekReport.setRisk4(weekReportData.getInt("risk4"));
                        weekReport.setRisk5(weekReportData.getInt("risk5"));
                        ReportBean.setWeekReport(weekReport);
                    }

                    JSONObject monthReportData = jObject.getJSONObject("monthReport");
                    if (monthReportData != null && !monthReportData.toString().isEmpty()) {
                        MonthReport monthReport = new MonthReport();
                        monthReport.setMonthOrdinal(monthReportData.getInt("monthOrdinal"));
                        monthReport.setNextReportDays(monthReportData.getInt("nextReportDays"));
                        monthReport.setRiskAll(monthReportData.getInt("riskAll"));
                        monthReport.setRisk0(monthReportData.getInt("risk0"));
                        monthReport.setRisk1(monthReportData.getInt("risk1"));
                        monthReport.setRisk2(monthReportData.getInt("risk2"));
                        monthReport.setRisk3(monthReportData.getInt("risk3"));
                        monthReport.setRisk4(monthReportData.getInt("risk4"));
                        monthReport.setRisk5(monthReportData.getInt("risk5"));
                        ReportBean.setMonthReport(monthReport);
                    }
                } else {
                    // A nonzero errorCode gives null, which onPostExecute reports with the failure
                    // toast, whereas a parse error gives a non-null bean that is delivered.
                    ReportBean = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ReportBean;
    }

    @Override
    protected void onPostExecute(HealthReportBean result) {
        super.onPostExecute(result);
        try {
            // pBar is created only when isShowLoad is set, so the dismissal is guarded by the same
            // flag.
            if (isShowLoad) {
                pBar.dismiss();
            }
            if (result == null) {
                Toast.makeText(context, "获取报告列表失败，请确定网络是否连接 ！", Toast.LENGTH_LONG).show();
            } else {
                if (context instanceof HealthDataChartActivity) {
                    ((HealthDataChartActivity) context).setReportData(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
