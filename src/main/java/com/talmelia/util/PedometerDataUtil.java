/*
 * Reads and writes pedometer records through DBManager, running read tasks on a shared pool of ten
 * threads. Results are posted back through a Handler on the thread that created the instance.
 * getPedometer and getPedometerList wrap their database query in a PedometerTask and pass it to
 * doFetchHeartData, which delivers the list, or null after a failure, to the callback. The pool is
 * static, so release affects every instance.
 */
package com.talmelia.util;

import android.content.Context;
import android.os.Handler;

import cn.kang.hypotension.R;

import com.talmelia.measure.Pedometer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PedometerDataUtil {
	public final String TAG = HealthDataUtil.class.getSimpleName();

	private Context context;
	private static ExecutorService executorService;
	private Handler handler = new Handler();

	public interface PedometerCallBack {
		void loadPedometerData(List<Pedometer> data);
	}

	static {
		// One pool serves all instances; release replaces it.
		executorService = Executors.newFixedThreadPool(10);
	}

	public PedometerDataUtil(Context context) {
		this.context = context;

	}

	/**
	 * 获取某个用户某一天的计步数据
	 */
	public void getPedometer(final int user_id, final String date,
			final PedometerCallBack callBack) {
		Util.getServiceUrl(context,
				R.string.get_step_url_v2);
		PedometerTask task = new PedometerTask() {
			@Override
			public List<Pedometer> fetchPedometers() {

				// Wraps the single day's record in a one-element list, so both fetch methods share
				// one callback type.
				return new ArrayList<Pedometer>() {
					{
						add(getDBManager().getPedometerByDate(user_id, date));
					}
				};
			}

		};
		doFetchHeartData(task, callBack);
	}

	public void getPedometerList(final int user_id, final String start_date,
			final String end_date, final PedometerCallBack callBack) {
		Util.getServiceUrl(context,
				R.string.get_step_url_v2);
		PedometerTask task = new PedometerTask() {
			@Override
			public List<Pedometer> fetchPedometers() {
				return getDBManager().getUserPedometersByUserId(user_id,
						start_date, end_date);
			}

		};
		doFetchHeartData(task, callBack);
	}

	public Pedometer getLocalPedometer(int user_id, String date) {
		return getDBManager().getPedometerByDate(user_id, date);
	}

	public Pedometer getServerPedometer(int user_id, String date) {
		return getDBManager().getPedometerByDate(user_id, date);
	}

	public Pedometer savePedometer(Pedometer p) {
		return getDBManager().savePedometer(p);
	}

	public void asyncSavePedometer(final Pedometer p) {
		// The save runs on the pool, and its returned record is discarded.
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				getDBManager().savePedometer(p);
			}
		});
	}

	private void doFetchHeartData(final PedometerTask task,
			final PedometerCallBack callBack) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// The callback runs on the handler's thread with the data, or with null when the
				// query throws. submit stores the rethrown exception in its Future, so it does not
				// reach the thread's uncaught handler.
				try {
					final List<Pedometer> data = task.fetchPedometers();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (null != callBack)
								callBack.loadPedometerData(data);
						}
					});

				} catch (final Exception e) {
					ComonLog.e(TAG, e.getLocalizedMessage());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (null != callBack)
								callBack.loadPedometerData(null);
						}
					});
					throw new RuntimeException(e);
				} finally {
					Thread.currentThread().interrupt();
				}
			}
		});
	}

	private DBManager getDBManager() {
		// Each call opens a new DBManager rather than reusing one.
		return new DBManager(context);
	}

	public void release() throws InterruptedException {
		this.context = null;
		// Waits up to 300 seconds for queued tasks before swapping in a fresh pool. If the wait is
		// interrupted, the exception propagates and no new pool is created.
		executorService.shutdown();
		executorService.awaitTermination(300l, TimeUnit.SECONDS);
		executorService = Executors.newFixedThreadPool(10);
	}

	public interface PedometerTask {
		List<Pedometer> fetchPedometers();
	}

}
