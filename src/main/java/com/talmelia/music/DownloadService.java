/*
 * Downloads songs in the background and reports progress through status-bar notifications. Each
 * start intent carries "url" and "songname", and the download runs on its own thread in loadFile,
 * which streams the file into talmelia/temp/ on external storage. Progress, completion and errors
 * go through sendMsg to a Handler on the thread that created the service, which updates one
 * notification per download and, on success, moves the file into talmelia/mp3/. An int of 1 under
 * "close_download" in the "close_download" preferences acts as a cancel switch: it is checked at
 * several points and leads to onClose cleanup and stopSelf. On completion, the finished song may
 * start playing through HomeFragmentActivity.myMusicControlService.
 */
package com.talmelia.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service {
	private NotificationManager notificationMrg;
	/**
	 * Keyed by download url, so repeated progress updates for one download redraw and re-post the
	 * same Notification and its RemoteViews.
	 */
	private Map<String, Notification> notificationCache = new HashMap<String, Notification>();
	/**
	 * Incremented once per start inside the worker runnable and used as the notification id, which
	 * keeps each download's notification separate.
	 */
	int flag = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		notificationMrg = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		try {
			System.out.println("Get intent:" + intent);
			// These extras are the ones GeDownSongsReceiver puts on the intent.
			final String url = intent.getStringExtra("url");
			final String songname = intent.getStringExtra("songname");
			System.out.println("Get url from intent:" + url);
			Runnable start = new Runnable() {
				@Override
				public void run() {
					// The result is ignored here, but loadFile checks the cancel switch again
					// before sending any request.
					getisClose();
					loadFile(url, ++flag,songname);
				}
			};
			new Thread(start) {
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the process is killed, the system restarts the service and redelivers this intent, so
		// the download starts again.
		return START_REDELIVER_INTENT;
	}

	/**
	 * An unset preference reads as -1. Only the value 1 triggers cleanup and stopSelf, and the
	 * return value tells callers whether that happened.
	 */
	public boolean getisClose() {
		SharedPreferences sp = getSharedPreferences("close_download",
				MODE_PRIVATE);
		int close = sp.getInt("close_download", -1);
		if (close == 1) {
			onClose();
			this.stopSelf();
		}
		return close == 1;
	}

	/**
	 * 中断清除下载的文件
	 */
	public void onClose() {
		try {
			if (HomeFragmentActivity.urlList != null
					&& HomeFragmentActivity.urlList.size() > 0) {
				// Removes the temp files for downloads listed in HomeFragmentActivity.urlList,
				// because a partial file left in talmelia/temp/ would otherwise remain.
				Toast.makeText(getApplication(), "下载中断，请确保网络良好！",
						Toast.LENGTH_LONG).show();
				for (int i = 0; i < HomeFragmentActivity.urlList.size() - 1; i++) {
					String key = HomeFragmentActivity.urlList.get(i);
					System.out.println(key);
					if (Util.hasSDCard4ReadAndWrite()) {
						File updateDir = new File(Environment
								.getExternalStorageDirectory(),
								"talmelia/temp/");
						if (!updateDir.exists()) {
							updateDir.mkdirs();
						}
						File file = null;
						if (key != null && !key.equals("") && key.length() > 15
								&& key.contains("/")) {
							file = new File(
									Environment
											.getExternalStorageDirectory(),
									"talmelia/temp/"
											+ key.substring(key
													.lastIndexOf("/") + 1));
							if (file.exists()) {
								file.delete();
							}
						}
					}
				}
				// urlList is set to null whether or not it had entries, and then every
				// notification from this service is cancelled.
				HomeFragmentActivity.urlList = null;
			} else {
				HomeFragmentActivity.urlList = null;
			}
			notificationMrg.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void loadFile(String url, int flag,String songname) {
		Notification notification = null;
		Intent notificationIntent = new Intent(getApplicationContext(),
				getClass());
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent, 0);
		long number = 100;
		notification = new Notification(R.drawable.app_icon, getString(R.string.app_name), number);
		// FLAG_NO_CLEAR keeps the notification from being cleared by the user. The handler cancels
		// it by id on completion or error.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_download);
		contentView.setTextViewText(R.id.n_title, "准备下载");
		contentView.setTextViewText(R.id.n_text, "当前进度：0% ");
		contentView.setProgressBar(R.id.n_progress, 100, 0, false);
		// The RemoteViews built here are the ones the handler later updates through data.notify or
		// notificationCache.
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		double m = 0;
		// Cancellation is checked before the request and again once the response arrives, so a
		// cancel set while connecting stops the download before any file is written.
		if (getisClose()) return;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		HttpResponse response;
		try {
			response = client.execute(get);
			if (getisClose()) return;
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				// Held as a double so that count1 / length gives a fractional ratio rather than
				// integer division.
				double length = entity.getContentLength();
				InputStream is = entity.getContent();
				FileOutputStream fileOutputStream = null;
				File file = null;
				if (is != null && Util.hasSDCard4ReadAndWrite()) {
					File updateDir = new File(Environment
							.getExternalStorageDirectory(),
							"talmelia/temp/");
					if (!updateDir.exists()) {
						updateDir.mkdirs();
					}
					if (url != null && !url.equals("") && url.length() > 15
							&& url.contains("/")) {
						file = new File(
								Environment
										.getExternalStorageDirectory(),
								"talmelia/temp/"
										+ url.substring(url
												.lastIndexOf("/") + 1));
					}
					System.out.println("file====" + file);
					fileOutputStream = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int ch = -1;
					float count1 = 0;
					// Copies the stream in 1024-byte chunks and tracks the byte total in count1.
					while ((ch = is.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, ch);
						count1 += ch;
						double temp = count1 / length;
						// m is the next tenth to report. For example, with length 1000000, the
						// first chunk gives 0.001 >= 0, so 0% is sent and m becomes 0.1. The next
						// report comes when count1 reaches 100000 and sends 10%, so a file
						// produces about eleven progress messages.
						if (temp >= m) {
							Log.i("TAG", "读取字节循环中的count" + temp);
							m += 0.1;
							int load = (int) (count1 * 100 / length);
							sendMsg(1, load, url, notification, flag, null,songname);
						}
					}
				}
				Log.i("TAG", "下载完成，传递文件位置Url  " + file);
				// Sent after the copy loop. Case 2 in the handler moves the temp file and may
				// start playback.
				sendMsg(2, 0, url, notification, flag, null,songname);
				fileOutputStream.flush();
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} else {
				System.out.println("状态：："
						+ response.getStatusLine().getStatusCode());
				// A non-200 status and any thrown exception both take the -1 path, which cancels
				// the notification and removes the partial file.
				sendMsg(-1, 0, url, notification, flag, null,songname);
			}
		} catch (Exception e) {
			sendMsg(-1, 0, url, notification, flag, null,songname);
		}
	}

	/**
	 * Carries one message's data from the download thread to the handler through msg.obj. The
	 * cancel field is never set in this class.
	 */
	public class Holder {
		int count;
		String url;
		Notification notify;
		int flag;
		int cancel;
		Uri Uri;
		String name;
	}

	/**
	 * Overwritten on every sendMsg. The handler reads the Holder from msg.obj rather than from
	 * this field, so each message keeps its own data.
	 */
	private Holder holder;

	private void sendMsg(int what, int c, String url, Notification notification,
			int flag, Uri uri,String songname) {
		Message msg = new Message();
		SharedPreferences sp = getSharedPreferences(
				"close_download", MODE_PRIVATE);
		int close = sp.getInt("close_download", -1);
		// While the cancel switch is 1, every message is turned into -1, so the handler runs its
		// error and cleanup path instead of progress or completion.
		if (close == 1) {
			msg.what = -1;
		} else {
			msg.what = what;
		}
		msg.arg1 = 0;
		holder = new Holder();
		holder.count = c;
		holder.url = url;
		holder.flag = flag;
		holder.notify = notification;
		holder.Uri = uri;
		holder.name = songname;
		msg.obj = holder;
		handler.sendMessage(msg);
	}

	/**
	 * Created with no Looper, so it binds to the thread that constructs the service. Notification
	 * and Toast work therefore runs there, while loadFile runs on its own thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Holder data = (Holder) msg.obj;
				if (!Thread.currentThread().isInterrupted()) {
					// The cancel switch is checked again on every message.
					getisClose();
					switch (msg.what) {
					case 1:
						Log.i("TAG", "handlemessage中的 case 1: data.count     "
								+ data.count);
						Log.i("TAG", "handlemessage中的 case 1: flag          "
								+ data.flag);
						// At 99% or more the notification is cancelled instead of redrawn, and
						// case 2 cancels it again.
						if (data.count >= 99) {
							notificationMrg.cancel(data.flag);
						} else {
							// The first update for a url uses the notification built in loadFile.
							// Later updates reuse the cached one, and both paths store the
							// returned notification back under the url.
							if (notificationCache.containsKey(data.url)) {
								Notification notification = notificationCache
										.get(data.url);
								notification = displayNotificationMessage(
										notification, data.count, data.flag,
										data.url,data.name);
								notificationCache.put(data.url, notification);
							} else {
								Notification notification = data.notify;
								notification = displayNotificationMessage(
										notification, data.count, data.flag,
										data.url,data.name);
								notificationCache.put(data.url, notification);
							}
						}
						break;
					case 2:
						if (data.url != null && !data.url.equals("")
								&& data.url.length() > 15 && data.url.contains("/")) {
							Toast.makeText(getApplication(), data.name+".mp3"+"下载完成。", Toast.LENGTH_LONG)
									.show();
							// The notification is removed before the file move, so the Toast is
							// the only sign that the download finished.
							notificationMrg.cancel(data.flag);
							try {
								if(Util.hasSDCard4ReadAndWrite()){
                                    
                                    
                                    File updateDir = new File(Environment.getExternalStorageDirectory(), "talmelia/temp/");
                                    if (!updateDir.exists()) {
                                    	updateDir.mkdirs();
                                    }
                                    File target = new File(Environment.getExternalStorageDirectory(), "talmelia/mp3/");
                                    if (!target.exists()) {
                                    	target.mkdirs();
                                    }
                                    File file = null;
                                    File targetfile = null;
                                    String songurl = data.url;
                                    if(songurl!=null && !songurl.equals("")&&songurl.length()>15&&songurl.contains("/")){
                                        file = new File(Environment.getExternalStorageDirectory(), "talmelia/temp/"+songurl.substring(songurl.lastIndexOf("/")+1));
                                        targetfile = new File(Environment.getExternalStorageDirectory(), "talmelia/mp3/"+songurl.substring(songurl.lastIndexOf("/")+1));
                                        if(file.exists()){
                                        	try {
                                        		// The temp file is deleted only after copyFile
                                        		// returns. If the copy throws IOException, the temp
                                        		// file is kept.
                                        		FileUtils.copyFile(file, targetfile);
                                                file.delete();
											} catch (IOException e) {
												e.printStackTrace();
											}
                                            
                                        }
                                    }
								}
								
								
								// Auto-play runs only when the control service is bound, a track
								// index is set, nothing is playing and urlList has entries. The
								// finished url is removed from urlList, and playback starts only
								// if that url is the current track's url. The stub's playUrl then
								// reads the same datalist entry.
								if (HomeFragmentActivity.myMusicControlService != null&&HomeFragmentActivity.currentPlayimg!=-1) {
									if (!HomeFragmentActivity.myMusicControlService.isPlaying()&&HomeFragmentActivity.urlList!=null
											&&  HomeFragmentActivity.urlList.size()>0) {
										String currentComplent = data.url;
										HomeFragmentActivity.urlList.remove(currentComplent);
										String currentSong = HomeFragmentActivity.datalist
												.get(HomeFragmentActivity.currentPlayimg)
												.getSongUrl();
										if (HomeFragmentActivity.datalist != null
												&& currentComplent
														.equals(currentSong)) {
											HomeFragmentActivity.playStatus = 1;
											HomeFragmentActivity.myMusicControlService
													.playUrl(HomeFragmentActivity.datalist
															.get(HomeFragmentActivity.currentPlayimg)
															.getSongUrl());
										}
									}
								} 
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						Log.i("TAG", "case 2中Uri ：  " + data.Uri);
						break;
					case -1:
						String error = msg.getData().getString("error");
						notificationMrg.cancel(data.flag);
						// The failed url is removed from the pending list so it is no longer
						// counted as in progress.
						if (data.url != null && !data.url.equals("")) {
							if (HomeFragmentActivity.urlList != null) {
								HomeFragmentActivity.urlList.remove(data.url);
							}
						}
						SharedPreferences sp = getSharedPreferences(
								"close_download", MODE_PRIVATE);
						int close = sp.getInt("close_download", -1);
						// When the cancel switch is on, getisClose performs the full cleanup.
						// Otherwise only this download's partial temp file is deleted, and the
						// error Toast appears only if that file existed.
						if (close == 1) {
							getisClose();
						} else {
							if (Util.hasSDCard4ReadAndWrite()) {
								File updateDir = new File(Environment
										.getExternalStorageDirectory(),
										"talmelia/temp/");
								if (!updateDir.exists()) {
									updateDir.mkdirs();
								}
								if (data.url != null && !data.url.equals("")
										&& data.url.length() > 15
										&& data.url.contains("/")) {
									File file = new File(
											Environment
													.getExternalStorageDirectory(),
											"talmelia/temp/"
													+ data.url
															.substring(data.url
																	.lastIndexOf("/") + 1));
									if (file.exists()) {
										file.delete();
										Toast.makeText(
												getApplication(),
												data.name+".mp3"+"下载出错",
												Toast.LENGTH_LONG)
												.show();
									}
								}
							}
						}
						break;
					}
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 更新状态栏信息
	 */
	private Notification displayNotificationMessage(Notification notification,
			int count, int flag, String url,String songname) {
		// Rewrites the title as the song name plus ".mp3", along with the percentage text and the
		// progress bar, then re-posts with the same id so the existing notification is replaced.
		// The notification is returned even if this fails, so the cache keeps it.
		try {
			RemoteViews contentView = notification.contentView;
			Log.i("TAG", "updata   flag==" + flag);
			Log.i("TAG", "updata   count==" + count);
			contentView.setTextViewText(R.id.n_title,songname+".mp3");
			contentView.setTextViewText(R.id.n_text, "当前进度：" + count + "% ");
			contentView.setProgressBar(R.id.n_progress, 100, count, false);
			notification.contentView = contentView;
			notificationMrg.notify(flag, notification);
			return notification;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notification;
	}
}
