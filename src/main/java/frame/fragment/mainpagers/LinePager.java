/*
 * Shows the selected user's last week of health records as a line graph, with a list of the same
 * records below it inside a scroll view. initViews binds the graph, list and scroll view and
 * creates the data helper and the list adapter. Each refreshPage from the container calls freshL,
 * which clears the graph and asks HealthDataUtil for the week's records. Its callback builds one
 * line from those records, draws it and hands the same records to the list. Tapping a graph point
 * shows that point's date, pressures and pulse in a toast.
 */
package frame.fragment.mainpagers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.adapter.HeathDataAdapter;
import com.talmelia.measure.HealthRecord;
import com.talmelia.util.ComonLog;
import com.talmelia.util.DateUtils;
import com.talmelia.util.HealthDataUtil;
import com.talmelia.widget.ComonListView;
import com.talmelia.widget.Line;
import com.talmelia.widget.LineGraph;
import com.talmelia.widget.LinePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图
 */
public class LinePager extends AbstractPager implements LineGraph.OnPointClickedListener, View.OnClickListener {

    private static final String TAG = LinePager.class.getSimpleName();

    private final String PAGE_NAME = TAG;


    private ComonListView gListView;
    private HeathDataAdapter healthDataAdapter;
    private HealthDataUtil dataUtil;
    private LineGraph lineGraph;
    private LinePoint linePoint;
    private Line line;
    private int visibleItemCount;
    private int visibleLastIndex = 0;
    private ScrollView measure_main_scroll;
    private String meatureDate;
    private HealthRecord healthRecord;
    private List<HealthRecord> healthRecords;
    private static final boolean D = false;
    /**
     * Counts ACTION_MOVE events during a touch; the touch listener resets it on ACTION_UP.
     */
    private int index = 0;

    public LinePager(IPagerContainer container, LayoutInflater lf) {

        super(container, lf);
    }

    @Override
    protected int getLayout() {
        return R.layout.k_main_view_healthdata_graph;
    }

    @Override
    protected void initViews() {

        measure_main_scroll = (ScrollView) findViewById(R.id.measure_main_scroll);

        gListView = (ComonListView) findViewById(R.id.listView_view_pager_heath_data);
        lineGraph = (LineGraph) findViewById(R.id.widget_comon_view_pager_line_graph);
        // Point taps are delivered to onClick(int, int) below.
        lineGraph.setOnPointClickedListener(this);
        setListeners();
        // The helper, the empty record list and the adapter must exist before the first
        // refreshPage, because freshL and refreshHealthList use them.
        dataUtil = new HealthDataUtil(getContext());
        healthRecords = new ArrayList<HealthRecord>();
        setAdapter();
    }

    private void setListeners() {
        measure_main_scroll.setOnTouchListener(new TouchListenerImpl());
    }
    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onClick(int lineIndex, int pointIndex) {

        LinePoint clickedPoint = lineGraph.getLine(lineIndex).getPoint(pointIndex);
        meatureDate = clickedPoint.getDate();
        // Pressures are cast to int for display, so 128.6 shows as 128; the pulse is shown as
        // stored.
        String str = "测量日期：" + meatureDate + "\n" + "高压:" + (int) clickedPoint.getHighPress() + " " + "低压:" + (int) clickedPoint.getLowPress() + " 心率:" + clickedPoint.getPulse_value();
        Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
    }

    private class TouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:
                    index++;
                    break;
            }
            // After a gesture that moved at least once, the counter is reset on release.
            if (event.getAction() == MotionEvent.ACTION_UP) {

                if(index>0){
                    index=0;
                    ScrollView sv = (ScrollView) v;
                    View containerView = sv.getChildAt(0);
                    if (containerView.getMeasuredHeight()<=sv.getScrollY()+sv.getHeight()+5){
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the ScrollView still scrolls
            // normally.
            return false;
        }
    }

    private void setAdapter() {

        healthDataAdapter = new HeathDataAdapter(getContext());
        gListView.setAdapter(healthDataAdapter);
    }

    private void freshL() {

        if (hasLogin()){
            if (lineGraph != null || healthRecord != null || line != null){
                // Drops the previous line and record so that repeated refreshes do not stack lines
                // on the graph.
                lineGraph.removeAllLines();
                healthRecord = null;
                line = null;
            }
            ComonLog.e(TAG, "刷新折线图  getAccountId()===" + getAccountId());
            ComonLog.e(TAG, "freshL  time===" + DateUtils.CurLastWeekToStrng());
            ComonLog.d(TAG, "AccountID:" + getAccountDataBean().getAccountId());
            ComonLog.d(TAG, "UserID:" + getIComonUserBean().getComonUserId());
            // Stays 0 when the selected user's id is null or empty; otherwise the id is parsed as
            // an int.
            int temp_userId = 0;
            if(getIComonUserBean().getComonUserId()!=null&&!"".equals(getIComonUserBean().getComonUserId())){
                temp_userId = Integer.parseInt(getIComonUserBean().getComonUserId());
            }
            // The records come back through this callback, and all redrawing of the graph and the
            // list happens inside it.
            dataUtil.getUserWeekHealthRecords( temp_userId, DateUtils.CurLastWeekToStrng(), new HealthDataUtil.HealthDataCallBack() {
                @Override
                public void loadHealthData(List<HealthRecord> data) {

                    // Null or empty data becomes a fresh empty list. The loop below then adds no
                    // points, but an empty line is still added and the list is cleared.
                    if (data != null&&data.size()!=0){
                        healthRecords = data;
                    }else {
                        healthRecords = null;
                        healthRecords = new ArrayList<HealthRecord>();
                    }

                    healthRecord = new HealthRecord();
                    line = new Line();
                    line.setUsingDips(false);
                    // Each record becomes one point, in list order: its evaluation is the y value,
                    // and its date, indicator, pressures and pulse are kept for the tap toast.
                    for (int i = 0; i < healthRecords.size(); i++){
                        linePoint = new LinePoint();
                        healthRecord = healthRecords.get(i);
                        linePoint.setY(healthRecord.evaluation);
                        linePoint.setDate(healthRecord.date);
                        linePoint.setIndicator(healthRecord.indicator);
                        linePoint.setHighPress(healthRecord.sbp_value);
                        linePoint.setLowPress(healthRecord.dbp_value);
                        linePoint.setPulse_value(healthRecord.pulse_value);
                        line.addPoint(linePoint);

                    }
                    // getResources needs the view to be inflated already, and initViews guarantees
                    // that.
                    line.setColor(getResources().getColor(R.color.yellow_deep_circle));
                    lineGraph.setUsingDips(true);
                    lineGraph.addLine(line);
                    // Fills the area under line index 0, the only line added here.
                    lineGraph.setLineToFill(0);
                    // requestLayout together with invalidate makes the graph measure and redraw
                    // with the new line.
                    lineGraph.requestLayout();
                    lineGraph.invalidate();
                    refreshHealthList();

                }
            });
        } else {
            Toast.makeText(getContext(), "请登录", Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshHealthList() {
        healthDataAdapter.setHeathData(healthRecords);
        // Posted to the view's queue so that the scroll to the top runs after the pending layout
        // for the new rows.
        measure_main_scroll.post(new Runnable() {

            @Override
            public void run() {
                measure_main_scroll.scrollTo(0, 0);
            }
        });
    }

    @Override
    public void doStart(Bundle bundle) {
        super.doStart(bundle);
    }

    @Override
    public void refreshPage(Bundle bundle) {
        super.refreshPage(bundle);
        // Every refresh reloads the records from HealthDataUtil; nothing is kept between calls.
        this.freshL();
    }

    @Override
    public void doEnd(Bundle bundle) {
        super.doEnd(bundle);
    }

    @Override
    public String getPageName() {
        return PAGE_NAME;
    }
}
