/*
 * Hosts the Cocos2d-x game activity and exposes static and instance methods that the Lua side
 * calls for payments, device details, push control, dialogs, update prompts and analytics events.
 * onCreate must run first. It sets the static actInstance, mHandler, mPushAgent and purchase
 * fields that the bridge methods dereference. It also starts the purchase SDK with an IAPListener
 * and shows a progress dialog that the listener later closes. Results go back to Lua as a call to
 * the given function handle on the GL thread, followed by releasing that handle, so each handle
 * serves one reply. The paycode and product count persist in the "data" SharedPreferences file.
 */
package com.zlw.newsanguo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.game.UMGameAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.zlw.newsanguo_mm2.R;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.PSNative;
import org.cocos2dx.utils.PSNetwork;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class Newsanguo extends Cocos2dxActivity
{
	public static final int ANDROID_BUILD_GINGERBREAD = Build.VERSION_CODES.GINGERBREAD;
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	/**
	 * STATIC_REF and actInstance point at the live activity once onCreate runs; static bridge
	 * methods use actInstance and fail before that.
	 */
	public static Context STATIC_REF = null;
	private static final int PRODUCT_NUM = 1;// 仅支持订购一件商品

	private static final String PAYCODE = "Paycode";// savePaycode的常量，用来保存到SharedPreferences和读取
	private static final String PRODUCTNUM = "ProductNUM";// saveProductNum的常量，用来保存到SharedPreferences和读取

	// 必填Paycode和AppKey请修改
	private static final String LEASE_PAYCODE = "YOUR_MM_APP_ID";// 订购Paycode必填
	private static final String APPID = "YOUR_MM_APP_ID"; // 必填
	private static final String APPKEY = "YOUR_MM_APP_KEY"; // 必填,需要和Paycode对应

	public static Cocos2dxActivity actInstance = null;
	/**
	 * Loads the native game library when the class is first loaded, before any activity code runs,
	 * so native calls can resolve.
	 */
	static
	{

		System.loadLibrary("game");
	}

	public static String mPaycode;
	public static Purchase purchase;
	public static IAPListener mListener;
	/**
	 * Lua function handle for the pending payment; a second mmPay before the result arrives
	 * overwrites it, so only the latest caller is answered.
	 */
	public static int payCallback = 0;

	public static boolean isNextTrue = false;
	public static int mProductNum = PRODUCT_NUM;
	/**
	 * Value returned by purchase.order in mmPay, echoed back to Lua inside payCallback's JSON.
	 */
	public static String tradeid;

	/**
	 * name and updateUrl are set by showDownloadApk and read later by the handler's update branch
	 * on the UI thread.
	 */
	private String name = "";
	private String updateUrl = "";
	public static int goldValue = 100000;
	private final String TAG = "Newsanguo";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		STATIC_REF = this;
		actInstance = this;

		PSNative.init(this);
		PSNetwork.init(this);

		UMGameAgent.init(this);
		// 检查在线参数
		UMGameAgent.updateOnlineConfig(this);

		// Created on the UI thread, so messages posted by showMsg from any thread run here. A what
		// of 1 shows obj as a short toast, and 2 starts the update check with the stored URL and
		// name. Other values are ignored.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if( msg.what == 1 )
				{
					Toast.makeText(Newsanguo.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				else if( msg.what == 2 )
				{
					UpdateManager manager = new UpdateManager(actInstance);
					// 检查软件更新
					manager.checkUpdate(updateUrl, name);
				}

			}
		};
		// Kept in a static field so the static pushEnable and pushDisable can reach it.
		mPushAgent = PushAgent.getInstance(this);
		PushAgent.getInstance(this).onAppStart();
		// 开启推送
		mPushAgent.enable();

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("请稍候...");

		IAPHandler iaphandler = new IAPHandler(this);
		// Falls back to the constants when the preferences hold no saved values.
		mPaycode = readPaycode();
		mProductNum = readProductNUM();
		mListener = new IAPListener(this, iaphandler);
		purchase = Purchase.getInstance();
		try
		{
			// 设置计费信息,APPID和APPKEY由MM基地合作人员提供
			purchase.setAppInfo(APPID, APPKEY);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		// If init throws, onCreate returns here, so the progress dialog is not shown and landscape
		// orientation is not requested.
		try
		{
			// 初始化计费信息,在程序入口调用,此处的IAPListener实例为自己定义的实现,
			// 也可是在后期的调用中可以传入新的IAPListener实例来替代之前的
			purchase.init(actInstance, mListener);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		// Stays up until an IAPListener callback dismisses it.
		showProgressDialog();
		/* 设置为横屏 */
		setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

	}

	private ProgressDialog mProgressDialog;

	/**
	 * Recreates the dialog if it is null and calls show only when it is not already showing, so
	 * repeated calls don't stack dialogs.
	 */
	private void showProgressDialog()
	{

		if( mProgressDialog == null )
		{
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}

		if( !mProgressDialog.isShowing() )
		{
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog()
	{
		if( mProgressDialog != null && mProgressDialog.isShowing() )
		{
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void showDialog(String pTitle, String pMessage)
	{
		// Built on actInstance; a null message shows "Undefined error" instead.
		AlertDialog.Builder alert = new AlertDialog.Builder(actInstance);

		alert.setTitle(pTitle);
		alert.setIcon(actInstance.getResources().getDrawable(R.drawable.icon));
		alert.setMessage(pMessage == null ? "Undefined error" : pMessage);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				dialog.dismiss();
			}
		});

		alert.create().show();
	}

	// 包年包月业务示列订购方法
	public void order(final Context myContext, OnPurchaseListener myListener)
	{
		// Places an authentication-mode order (false) with the stored paycode and a count re-read
		// from preferences; exceptions are only printed.
		try
		{
			// true表示计费,false表示鉴权.参数请参考文档.
			// transactionID 表示开发者自己的交易流水号,可以设置为null.
			purchase.order(myContext, mPaycode, readProductNUM(), "helloworl", false, myListener);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void savePaycode(String paycode)
	{
		// Every preference helper uses the same private "data" file; commit writes synchronously.
		SharedPreferences sharedata = getSharedPreferences("data", 0);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putString(PAYCODE, paycode);
		editor.commit();
	}

	private String readPaycode()
	{
		SharedPreferences sharedata = getSharedPreferences("data", 0);
		String paycode = sharedata.getString(PAYCODE, LEASE_PAYCODE);
		return paycode;
	}

	/**
	 * Stores under "app_id"; readPayid reads that key and falls back to APPID.
	 */
	private void saveAppid(String paycode)
	{
		SharedPreferences sharedata = getSharedPreferences("data", 0);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putString("app_id", paycode);
		editor.commit();
	}

	private String readPayid()
	{
		SharedPreferences sharedata = getSharedPreferences("data", 0);
		String paycode = sharedata.getString("app_id", APPID);
		return paycode;
	}

	private void saveProductNUM(int num)
	{
		SharedPreferences sharedata = getSharedPreferences("data", 0);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putInt(PRODUCTNUM, num);
		editor.commit();
	}

	private int readProductNUM()
	{
		SharedPreferences sharedata = getSharedPreferences("data", 0);
		int num = sharedata.getInt(PRODUCTNUM, PRODUCT_NUM);
		return num;
	}

	/**
	 * Set in onCreate; pushEnable and pushDisable dereference it, so calling them earlier throws
	 * NullPointerException.
	 */
	static PushAgent mPushAgent;

	// 开启推送功能
	public static void pushEnable()
	{
		mPushAgent.enable();
	}

	// 关闭推送功能
	public static void pushDisable()
	{
		mPushAgent.disable();
	}

	/**
	 * Reads the push registration id on the calling thread, then hands it to the Lua function on
	 * the GL thread and releases the handle.
	 */
	public static void getDeviceToken(final int callback)
	{
		// 获取设备的deviceToken
		final String device_token = UmengRegistrar.getRegistrationId(actInstance);
		actInstance.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, device_token);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
			}
		});
	}

	/**
	 * Builds JSON with "mac" and "imei". The id falls back from the telephony device id to the
	 * Wi-Fi MAC, then to ANDROID_ID, so a device with no telephony id reports its MAC under
	 * "imei". If anything throws, Lua still gets "{}" and the handle is released.
	 */
	public static void getDeviceInfo(final int callback)
	{
		try
		{

			JSONObject json = new JSONObject();
			// 取得注册手机的IMEI (international mobile equipment identify)
			TelephonyManager tm = (TelephonyManager) actInstance.getSystemService(TELEPHONY_SERVICE);
			// 唯一的设备ID：GSM手机的IMEI 和 CDMA手机的MEID.
			String id = tm.getDeviceId();
			// 取得注册设备的WIFI MAC地址
			WifiManager wifi = (WifiManager) actInstance.getSystemService(WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			if( TextUtils.isEmpty(id) )
			{
				id = mac;
			}
			if( TextUtils.isEmpty(id) )
			{
				id = Settings.Secure.getString(actInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			json.put("imei", id);
			final String mes = json.toString();

			actInstance.runOnGLThread(new Runnable()
			{
				@Override
				public void run()
				{
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, mes);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			actInstance.runOnGLThread(new Runnable()
			{
				@Override
				public void run()
				{
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "{}");
					Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
				}
			});
		}

	}

	/**
	 * Same lookup as getDeviceInfo, but the JSON string is returned directly; the result is null
	 * if anything throws.
	 */
	public String getDeviceData()
	{
		String mes = null;
		try
		{

			JSONObject json = new JSONObject();
			// 取得注册手机的IMEI (international mobile equipment identify)
			TelephonyManager tm = (TelephonyManager) actInstance.getSystemService(TELEPHONY_SERVICE);
			// 唯一的设备ID：GSM手机的IMEI 和 CDMA手机的MEID.
			String id = tm.getDeviceId();
			// 取得注册设备的WIFI MAC地址
			WifiManager wifi = (WifiManager) actInstance.getSystemService(WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			if( TextUtils.isEmpty(id) )
			{
				id = mac;
			}
			if( TextUtils.isEmpty(id) )
			{
				id = Settings.Secure.getString(actInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			json.put("imei", id);
			mes = json.toString();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return mes;
	}

	public static Object rtnActivity()
	{
		return actInstance;
	}

	private Dialog messageDialog = null;

	/**
	 * Posts to the UI thread and remembers the dialog so closeDialog can cancel it; pressing the
	 * button clears the reference.
	 */
	public void showMessage(final String message)
	{
		actInstance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Dialog MyDialog = new AlertDialog.Builder(actInstance).setTitle(R.string.app_name)
				.setMessage(message).setIcon(R.drawable.icon)
				.setNegativeButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						messageDialog = null;
					}
				}).create();
				MyDialog.show();
				messageDialog = MyDialog;
			}
		});
	}

	public void closeDialog()
	{
		if( messageDialog != null )
		{
			messageDialog.cancel();
		}
	}

	/**
	 * Confirmation dialog: the exit button finishes the activity and ends the process with
	 * System.exit(0), while the other button only lets the dialog close.
	 */
	public static void finishTheGame()
	{
		actInstance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Dialog MyDialog = new AlertDialog.Builder(actInstance).setTitle(R.string.app_name)
						.setMessage("是否退出游戏?").setIcon(R.drawable.icon).setPositiveButton("退出游戏", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								actInstance.finish();
								System.exit(0);
							}
						}).setNegativeButton("再玩一会", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).create();
				MyDialog.show();
			}
		});
	}

	/**
	 * Instance counterpart of finishTheGame, showing the same dialog.
	 */
	public void exitGame()
	{
		actInstance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Dialog MyDialog = new AlertDialog.Builder(actInstance).setTitle(R.string.app_name).setMessage("是否退出游戏?")
						.setIcon(R.drawable.icon).setPositiveButton("退出游戏", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								actInstance.finish();
								System.exit(0);
							}
						}).setNegativeButton("再玩一会", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						})
						.create();
				MyDialog.show();

			}
		});
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView()
	{
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

		// Asks for RGB 5-6-5 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Analytics session timing follows the activity lifecycle, paired with onPause below.
		UMGameAgent.onResume(this);

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		UMGameAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Set in onCreate; showMsg needs it before any message can be sent.
	 */
	static Handler mHandler;

	/**
	 * what selects the handler branch; showDownloadApk, for example, sends an empty string with
	 * what 2.
	 */
	public static void showMsg(String msgStr, int what)
	{
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = msgStr;
		mHandler.sendMessage(msg);
	}

	/**
	 * Saves the paycode and Lua handle, then places a billing order (true) for one unit. The
	 * outcome arrives later through IAPListener.onBillingFinish, which calls payCallback.
	 */
	public static void mmPay(String paycode, String tradeid, int callback)
	{
		mPaycode = paycode;
		payCallback = callback;
		Newsanguo.tradeid = purchase.order(actInstance, mPaycode, 1, tradeid, true, mListener);

	}

	/**
	 * Wraps the result and the stored tradeid in JSON, then calls the saved Lua handle on the GL
	 * thread and releases it. For example, result "fail" goes back with the tradeid from the last
	 * mmPay.
	 */
	public static void payCallback(String result)
	{
		JSONObject jb = new JSONObject();
		try
		{
			jb.put("result", result);
			jb.put("tradeid", tradeid);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		final String mes = jb.toString();
		actInstance.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(payCallback, mes);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(payCallback);
			}
		});
	}

	public static void doClick(String name, int price, String order, int type, int callback)
	{
	}

	/**
	 * Stores the url and name before posting what 2, so the handler reads the new values.
	 */
	public void showDownloadApk(String url, String name)
	{
		this.updateUrl = url;
		this.name = name;
		showMsg("", 2);
	}

	/**
	 * Looks up a fixed package name; returns 0 if that package isn't found.
	 */
	public int getVersionCode()
	{
		int versionCode = 0;
		try
		{
			versionCode = actInstance.getPackageManager().getPackageInfo("com.zlw.newsanguo_mm2", 0).versionCode;
			System.out.println("versionCode:" + versionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}

	public boolean isWifiNet()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) actInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// True only when an active network exists and it is Wi-Fi; no network gives false.
		if( activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI )
		{
			return true;
		}
		return false;
	}

	public boolean isCurrntNet()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) actInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// True when any active network exists, whatever its type.
		if( activeNetInfo != null )
		{
			return true;
		}
		return false;
	}

	// 友盟统计函数
	public static void agentEvent(String evtId, String evtStr)
	{
		// Sends a one-entry map keyed by the event id itself, so ("shop","open") sends the map
		// {shop=open} under event "shop".
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(evtId, evtStr);

		UMGameAgent.onEvent(actInstance, evtId, map);
	}

	/**
	 * 进入某关卡
	 * 
	 * @param levelId 关卡ID
	 */
	public static void startLevel(String levelId)
	{
		UMGameAgent.startLevel(levelId);
	}

	/**
	 * 关卡失败
	 * 
	 * @param levelId 关卡ID
	 */
	public static void failLevel(String levelId)
	{
		UMGameAgent.failLevel(levelId);
	}

	/**
	 * 通过某关卡
	 * 
	 * @param levelId 关卡ID
	 */
	public static void finishLevel(String levelId)
	{
		UMGameAgent.finishLevel(levelId);
	}

	/**
	 * 记录真实游戏币的购买
	 * 
	 * @param money 该笔订单所消费的现金数量
	 * @param coin 游戏中用来购买的“货币”数量
	 * @param source 支付渠道 
	 */
	public static void pay(int money, int coin, int source)
	{
		// Uses the agent's cash-and-coin pay overload; payItem below uses the item overload of the
		// same call.
		UMGameAgent.pay(money, coin, source);
	}

	/**
	 * 记录真实游戏币的购买
	 * 
	 * @param money 该笔订单所消费的现金数量
	 * @param item 购买的物品名称
	 * @param number 该物品的购买数量
	 * @param price 该物品的购买单价
	 * @param source 支付渠道 
	 */
	public static void payItem(int money, String item, int number, int price, int source)
	{
		UMGameAgent.pay(money, item, number, price, source);
	}

	/**
	 * 游戏币购买虚拟物品
	 * 
	 * @param item 购买的物品名称
	 * @param number 物品个数
	 * @param price 物品单价，用游戏币表示
	 */
	public static void buy(String item, int number, int price)
	{
		UMGameAgent.buy(item, number, price);
	}

	/**
	 * 虚拟物品使用
	 * 
	 * @param item 购买的物品名称
	 * @param number 物品个数
	 * @param price 物品单价，用游戏币表示
	 */
	public static void use(String item, int number, int price)
	{
		UMGameAgent.use(item, number, price);
	}

	/**
	 * 获赠游戏币
	 * 
	 * @param coin 奖励获得的游戏币数量
	 * @param source 获取渠道
	 */
	public static void bonusCoin(int coin, int source)
	{
		// bonusCoin and bonus map to the agent's two bonus overloads, coin-only and item-based.
		UMGameAgent.bonus(coin, source);
	}

	/**
	 * 获赠虚拟物品
	 * 
	 * @param item 奖励获得的物品名
	 * @param number 物品数量
	 * @param price 物品单价
	 * @param source 获取渠道
	 */ 
	public static void bonus(String item, int number, int price, int source)
	{
		UMGameAgent.bonus(item, number, price, source);
	}

	/**
	 * 角色基本信息接口
	 * 
	 * @param id 角色ID
	 * @param age 角色年龄
	 * @param gender 角色性别
	 * @param source 来源
	 */
	public static void setPlayerInfo(String id, int age, int gender, String source)
	{
		UMGameAgent.setPlayerInfo(id, age, gender, source);
	}

	/**
	 * 角色等级变化接口
	 * @param level 角色等级
	 */
	public static void setPlayerLevel(String level)
	{
		UMGameAgent.setPlayerLevel(level);
	}
}
