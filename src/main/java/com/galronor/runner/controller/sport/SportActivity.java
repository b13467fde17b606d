/*
 * Home screen of the running app. It shows the clock and date, the local weather, three news
 * headlines and an update prompt, and it starts a run after a 3-2-1 countdown. The weather comes
 * from two chained requests: the city id is parsed from a plain-text reply, and that id is then
 * used to fetch weather JSON. Network callbacks, the countdown Timer and the RunTask observer
 * methods all post Messages to one Handler, whose codes pick the view to change: 1000 to 1003 for
 * run stats, 1004 for the countdown and 1006 for the update check. When the countdown reaches 0,
 * startAction asks the server to open a run, starts RunTask and opens RunningActivity.
 */
package com.galronor.runner.controller.sport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.galronor.runner.R;
import com.galronor.runner.controller.BaseActivity;
import com.galronor.runner.controller.engine.NetEngine;
import com.galronor.runner.controller.engine.NetworkInterface;
import com.galronor.runner.model.VersionInfo;
import com.galronor.runner.model.WeatherInfo;
import com.galronor.runner.model.XinwenInfo;
import com.galronor.runner.utils.DownApk;
import com.galronor.runner.utils.JsonTools;
import com.galronor.runner.utils.RunTask;
import com.galronor.runner.utils.RunTaskInterface;
import com.galronor.runner.utils.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SportActivity extends BaseActivity implements RunTaskInterface {

	// 定时器
	private Timer timer;
	private TimerTask task;
	/**
	 * Countdown value shared by endWithSecond and the TimerTask thread; each tick decrements it,
	 * and the task stops once it drops below 0.
	 */
	public static int second;

	private Context context = this;
	@ViewInject(id = R.id.ivWeather)
	ImageView weatherIv;// 天气
	@ViewInject(id = R.id.tvCity)
	TextView cityTv;// 城市

	@ViewInject(id = R.id.ll_weather, click = "weatherClicked")
	LinearLayout weatherLl;

	@ViewInject(id = R.id.tvWeatherTips)
	TextView weatherTipsTv;

	@ViewInject(id = R.id.tvWeather)
	TextView weatherTv;
	@ViewInject(id = R.id.tvTime)
	TextView timeTv;// 时间节点view
	@ViewInject(id = R.id.tvDate)
	TextView dateTv;// 日期
	private WeatherInfo weatherInfo;

	// 新闻相关
	@ViewInject(id = R.id.tvNews1, click = "news1Clicked")
	TextView news1Tv;
	@ViewInject(id = R.id.tvNews2, click = "news2Clicked")
	TextView news2Tv;
	@ViewInject(id = R.id.tvNews3, click = "news3Clicked")
	TextView news3Tv;
	private ArrayList<XinwenInfo> xinwenList;

	// 数字时间节点，倒计时
	@ViewInject(id = R.id.ivDigital)
	ImageView digitalIv;
	@ViewInject(id = R.id.tvCal)
	TextView tvCal;
	@ViewInject(id = R.id.tvSpeed)
	TextView speedTv;

	// 当前距离
	@ViewInject(id = R.id.tvDistance)
	TextView distanceTv;

	// 运动综合参数
	@ViewInject(id = R.id.tvTotaltime)
	TextView totalTimeTv;

	// 开始状态按钮
	@ViewInject(id = R.id.btnStart, click = "startBtnClicked")
	Button startBtn;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Stays 0 until checkUpdate reads the installed versionCode, so the 1006 comparison always
	 * runs after that read.
	 */
	private int versionCode = 0;
	public VersionInfo versionInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView runs before super.onCreate, so the layout is already in place when the
		// base class's onCreate runs; comm_header_rl, used next, is a BaseActivity field.
		setContentView(R.layout.activity_sport_layout);
		super.onCreate(savedInstanceState);
		comm_header_rl.setVisibility(View.GONE);
		// Options shared by every weather icon load: a failed load shows ic_stub, an empty URI
		// shows ic_empty, and loaded images fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_stub).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// 用于设置天气信息
		requestCityNoByIp();
		// 用于设置新闻
		requestNewsList();
		// 版本检测
		checkUpdate();

		Date date = new Date();
		timeTv.setText(TimeUtils.getTimeStr(date, "HH:mm"));
		dateTv.setText(TimeUtils.getTimeStr(date, "yyyy/MM/dd ")
				+ TimeUtils.getWeek(date));
		// The Handler is built with no Looper argument inside onCreate, so it binds to the main
		// thread; every view change from callbacks or the Timer goes through here.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1000:
					distanceTv.setText(msg.obj + "");
					break;
				case 1001:
					tvCal.setText(msg.obj + "");
					break;
				case 1002:
					speedTv.setText(msg.obj + "");
					break;
				case 1003:
					totalTimeTv.setText(msg.obj + "");
					break;
				case 1004:
					// Countdown frames: 3, 2 and 1 show their digit image, and 0 hides the image
					// and starts the run. Values below 0 never arrive, because the task cancels
					// itself first.
					int current = (Integer) msg.obj;
					if (current == 3) {
						digitalIv.setImageResource(R.drawable.d3);
						digitalIv.setVisibility(View.VISIBLE);
					} else if (current == 2) {
						digitalIv.setImageResource(R.drawable.d2);
						digitalIv.setVisibility(View.VISIBLE);
					} else if (current == 1) {
						digitalIv.setImageResource(R.drawable.d1);
						digitalIv.setVisibility(View.VISIBLE);
					} else if (current == 0) {
						digitalIv.setVisibility(View.GONE);
						startAction();
					}
					break;
				case 1006:// 处理检测更新
					// The prompt appears only when the server's version is newer than the
					// installed one. For example, installed 5 and server 6 prompts; 5 and 5 does
					// nothing. versionCheck gets 2 when upflg is 1, and 1 otherwise.
					if (versionInfo != null
							&& versionInfo.getUpversioncode() > versionCode) {
						DownApk downApk = new DownApk(context, versionInfo);
						downApk.versionCheck(versionInfo.isUpflg() == 1 ? 2 : 1);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
	}

	/**
	 * The reply is split on ';' and the first segment containing "id=" gives the city id, the text
	 * after that segment's first '='. For example, "a;id=123;b" gives "123", which is passed to
	 * requestWeather. If no segment matches, no weather request is made.
	 */
	private void requestCityNoByIp() {
		NetEngine.getInstance(context).requstServer(
				System.getProperty("runner.cityip", "http://61.4.185.48:81/g/"), new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						if (t != null) {
							String[] list = t.toString().split(";");
							if (list != null && list.length > 0) {
								for (int i = 0; i < list.length; i++) {
									if (list[i].contains("id=")) {
										String itemId = list[i].substring(
												list[i].indexOf("=") + 1,
												list[i].length());
										System.out.println("城市id：" + itemId);
										requestWeather(itemId);
										break;
									}
								}
							}
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * The weather page URL is built from a base that the runner.weather system property can
	 * override, followed by the city id. Only the "weatherinfo" object of the reply is mapped to
	 * WeatherInfo and shown. A JSON error is only printed, so weatherInfo keeps its previous
	 * value.
	 */
	private void requestWeather(String cityNo) {
		NetEngine.getInstance(context).requstServer(
				System.getProperty("runner.weather", "http://www.weather.com.cn") + "/data/cityinfo/" + cityNo + ".html",
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						if (t != null) {
							try {
								System.out.println(t.toString());
								JSONObject data = new JSONObject(t.toString());
								if (data != null) {
									weatherInfo = JsonTools.fromJson(data
											.getJSONObject("weatherinfo")
											.toString(), WeatherInfo.class);
									showWeather(weatherInfo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * Sends cno 101. When err is 0, the whole reply is mapped to VersionInfo and the installed
	 * versionCode is read. The comparison itself is left to the Handler's 1006 case on the main
	 * thread. When err is not 0, the server's "error" text is shown as a toast.
	 */
	private void checkUpdate() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cno", "101");
		NetEngine.getInstance(context).requestServer2(map,
				new NetworkInterface() {
					@Override
					public void networkSucc(JSONObject data) {
						try {
							int err = data.getInt("err");
							if (0 == err) {
								try {
									versionInfo = JsonTools.fromJson(
											data.toString(), VersionInfo.class);
									if (versionInfo != null) {
										PackageInfo packageInfo = context
												.getPackageManager()
												.getPackageInfo(
														context.getPackageName(),
														0);
										versionCode = packageInfo.versionCode;
										handler.sendEmptyMessage(1006);
									}
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(context,
										data.getString("error"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void networkErr(String err) {
					}
				});
	}

	/**
	 * The icon name has its ".gif" part replaced: for example, "d1.gif" becomes the base path plus
	 * "d1.png". A missing or empty name leaves the URL as "", and the empty-URI image is shown
	 * instead. The temperature line is printed as temp2~temp1.
	 */
	public void showWeather(WeatherInfo weatherInfo) {
		if (weatherInfo != null) {
			cityTv.setText(weatherInfo.getCity());
			String img = weatherInfo.getImg1();
			String str = "";
			if (img != null && img.length() > 0) {
				str = System.getProperty("runner.weathericon", "http://i.tq121.com.cn") + "/i/mobile/images/"
						+ img.substring(0, img.indexOf(".gif")) + ".png";
			}
			imageLoader.displayImage(str, weatherIv, options);
			weatherTv.setText(weatherInfo.getWeather());
			weatherTipsTv.setText(weatherInfo.getTemp2() + "~"
					+ weatherInfo.getTemp1());
		}
	}

	/**
	 * Returns at once until the weather has loaded, because the detail URL needs the city id.
	 */
	public void weatherClicked(View v) {
		// 天气信息尚未加载
		if (weatherInfo == null) {
			return;
		}
		Intent intent = new Intent(context, WeatherDetailActivity.class);
		intent.putExtra("url", "http://m.weather.com.cn/mweather/"
				+ weatherInfo.getCityid() + ".shtml");
		startActivity(intent);
	}

	/**
	 * Confirming the dialog only starts the countdown; the run request is sent later, when the
	 * countdown reaches 0.
	 */
	public void startBtnClicked(View v) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("提示");
		alertDialog.setMessage("该功能需要使用GPRS定位服务，请确认该服务已打开");
		alertDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						endWithSecond(3);
					}
				});
		alertDialog.show();
	}

	/**
	 * The same Date is sent to the server as cstartdate and stored as RunTask.begainDate, so both
	 * sides record one start time. RunTask is reset first. This activity is then registered as the
	 * observer before startWithNo, so the stat callbacks below reach this screen. startWithNo gets
	 * the server's sprno as its number.
	 */
	private void startAction() {

		final Date date = new Date();
		Map<String, String> map = new HashMap<String, String>();
		map.put("cstartdate", TimeUtils.getTimeStr(date, "yyyy-MM-dd HH:mm:ss"));
		map.put("cno", "201");
		NetEngine.getInstance(context).requestServer2(map,
				new NetworkInterface() {
					@Override
					public void networkSucc(JSONObject data) {
						try {
							int err = data.getInt("err");
							if (0 == err) {
								RunTask.getInstance().reset();
								RunTask.getInstance().addObserverActivity(
										SportActivity.this);
								RunTask.getInstance().begainDate = date;
								// 真正开始
								RunTask.getInstance().startWithNo(
										Integer.parseInt(data.getString("sprno")));
								Intent intent = new Intent(context,
										RunningActivity.class);
								startActivity(intent);
							} else {
								Toast.makeText(context,
										data.getString("error"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void networkErr(String err) {
					}
				});

	}

	/**
	 * Trace for second = 3: 3 is shown at once, then 2, 1 and 0 follow one second apart. The tick
	 * after 0 takes the value to -1 and cancels the task and the timer. Any earlier timer is
	 * cancelled first, so a second confirm restarts from 3 instead of having two timers decrement
	 * the shared count.
	 */
	private void endWithSecond(int second) {
		SportActivity.second = second;
		showSecondView(second);
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				SportActivity.second--;
				if (SportActivity.second < 0) {
					task.cancel();
					timer.cancel();
				} else {
					showSecondView(SportActivity.second);
				}
			}
		};
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * Posts the value rather than touching digitalIv directly, because the Timer calls this off
	 * the main thread.
	 */
	private void showSecondView(int second) {
		Message msg = new Message();
		msg.what = 1004;
		msg.obj = second;
		handler.sendMessage(msg);
	}

	/**
	 * Sends cno 121 and maps the "news" array to XinwenInfo items. Up to three titles are filled
	 * in order; with fewer items the remaining TextViews keep their layout text.
	 */
	private void requestNewsList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cno", "121");
		NetEngine.getInstance(context).requestServer2(map,
				new NetworkInterface() {
					@Override
					public void networkSucc(JSONObject data) {
						try {
							int err = data.getInt("err");
							if (0 == err) {
								xinwenList = JsonTools.gson.fromJson(
										data.getJSONArray("news")
												.toString(),
										new TypeToken<ArrayList<XinwenInfo>>() {
										}.getType());
								if (xinwenList != null && xinwenList.size() > 0) {
									if (xinwenList.size() >= 3) {
										news1Tv.setText(xinwenList.get(0)
												.getTitle());
										news2Tv.setText(xinwenList.get(1)
												.getTitle());
										news3Tv.setText(xinwenList.get(2)
												.getTitle());
									} else if (xinwenList.size() == 2) {
										news1Tv.setText(xinwenList.get(0)
												.getTitle());
										news2Tv.setText(xinwenList.get(1)
												.getTitle());
									} else if (xinwenList.size() == 1) {
										news1Tv.setText(xinwenList.get(0)
												.getTitle());
									}
								}
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void networkErr(String err) {
					}
				});

	}

	/**
	 * Each news handler checks that the list holds its index (at least 1, 2 or 3 items) before
	 * opening that item's URL. Taps before loading, or on a missing item, are ignored.
	 */
	public void news1Clicked(View v) {
		// 新闻尚未加载或条数不足
		if (xinwenList == null || xinwenList.size() < 1) {
			return;
		}
		Intent intent = new Intent(context, WeatherDetailActivity.class);
		intent.putExtra("url", xinwenList.get(0).getUrl());
		startActivity(intent);
	}

	public void news2Clicked(View v) {
		if (xinwenList == null || xinwenList.size() < 2) {
			return;
		}
		Intent intent = new Intent(context, WeatherDetailActivity.class);
		intent.putExtra("url", xinwenList.get(1).getUrl());
		startActivity(intent);
	}

	public void news3Clicked(View v) {
		if (xinwenList == null || xinwenList.size() < 3) {
			return;
		}
		Intent intent = new Intent(context, WeatherDetailActivity.class);
		intent.putExtra("url", xinwenList.get(2).getUrl());
		startActivity(intent);
	}

	/**
	 * The four RunTaskInterface callbacks pass their value to the Handler, which sets it as text:
	 * 1003 for duration, 1002 for speed, 1000 for distance and 1001 for calories.
	 */
	@Override
	public void timeDurationChanged(String duration) {
		Message msg = new Message();
		msg.obj = duration;
		msg.what = 1003;
		handler.sendMessage(msg);
	}

	@Override
	public void velocityChanged(double velocity) {
		Message msg = new Message();
		msg.obj = velocity;
		msg.what = 1002;
		handler.sendMessage(msg);
	}

	@Override
	public void distanceChanged(double distance) {
		Message msg = new Message();
		msg.obj = distance;
		msg.what = 1000;
		handler.sendMessage(msg);
	}

	@Override
	public void calorieChanged(double calorie) {
		Message msg = new Message();
		msg.obj = calorie;
		msg.what = 1001;
		handler.sendMessage(msg);
	}
}
