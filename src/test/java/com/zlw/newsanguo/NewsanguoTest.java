/*
 * Drives the game activity's Lua-facing and Android-facing methods under Robolectric, building a
 * fresh activity before each test. Results sent to Lua are read back from the log lines the bridge
 * stub writes under its tag, and analytics calls from the UMGameAgent stub's log. idle runs what
 * the code posted to the main looper before anything is checked. idle and logOf have package
 * access so the other test classes share them.
 */
package com.zlw.newsanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NewsanguoTest
{
	private ActivityController<Newsanguo> controller;
	private Newsanguo game;

	@Before
	public void startGame()
	{
		controller = Robolectric.buildActivity(Newsanguo.class).setup();
		game = controller.get();
	}

	static void idle()
	{
		// The engine stub's runOnGLThread posts to the main looper, so Lua callbacks reach the log
		// only after this runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 桥接层记下的Lua调用
	static List<String> logOf(String tag)
	{
		// Returns messages in the order logged; the log holds the whole test, so later checks
		// still see earlier entries.
		List<String> calls = new ArrayList<String>();
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag) )
		{
			calls.add(item.msg);
		}
		return calls;
	}

	@Test
	public void deviceInfoFallsBackFromDeviceIdToMacToAndroidId()
	{
		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifi = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
		// Read from the shadow's own connection info, so the expected JSON matches whatever MAC
		// Robolectric supplies.
		String mac = wifi.getConnectionInfo().getMacAddress();
		shadowOf(tm).setDeviceId("860000000000001");
		Newsanguo.getDeviceInfo(5);
		idle();
		String json = "{\"mac\":\"" + mac + "\",\"imei\":\"860000000000001\"}";
		assertEquals(Arrays.asList("call 5 " + json, "release 5"), logOf("Cocos2dxLuaJavaBridge"));
		assertEquals(json, game.getDeviceData());

		shadowOf(tm).setDeviceId(null);
		// With no device id, the imei field falls back to the MAC.
		assertEquals("{\"mac\":\"" + mac + "\",\"imei\":\"" + mac + "\"}", game.getDeviceData());

		WifiInfo noMac = ShadowWifiInfo.newInstance();
		shadowOf(noMac).setMacAddress(null);
		shadowOf(wifi).setConnectionInfo(noMac);
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		// With neither device id nor MAC, the mac key is dropped and imei takes the ANDROID_ID.
		assertEquals("{\"imei\":\"a1b2c3d4\"}", game.getDeviceData());

		// 读不到设备号时也要回调并释放Lua函数
		shadowOf(tm).setReadPhoneStatePermission(false);
		// With READ_PHONE_STATE denied the payload is an empty JSON object, logged after the
		// earlier entries for id 5.
		Newsanguo.getDeviceInfo(6);
		idle();
		assertEquals(Arrays.asList("call 5 " + json, "release 5", "call 6 {}", "release 6"), logOf("Cocos2dxLuaJavaBridge"));
	}

	@Test
	public void pushSwitchesAndHandsTheTokenToLua()
	{
		Newsanguo.pushDisable();
		// The getter's default is the opposite of the expected value, so a missing key fails the
		// check.
		assertFalse(game.getSharedPreferences("umeng_push", 0).getBoolean("enabled", true));
		Newsanguo.pushEnable();
		assertTrue(game.getSharedPreferences("umeng_push", 0).getBoolean("enabled", false));

		// Enabling first matters: the push stub only creates a registration id inside enable, and
		// before that the id is empty.
		String token = UmengRegistrar.getRegistrationId(game);
		assertFalse(token.isEmpty());
		Newsanguo.getDeviceToken(9);
		idle();
		assertEquals(Arrays.asList("call 9 " + token, "release 9"), logOf("Cocos2dxLuaJavaBridge"));
	}

	@Test
	public void messagesShowAndClose()
	{
		game.showMessage("体力不足");
		// showMessage posts its dialog, so it exists only after the looper runs.
		idle();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新三国", shadowOf(message).getTitle());
		assertEquals("体力不足", shadowOf(message).getMessage());
		assertEquals("确定", message.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertTrue(message.isShowing());
		game.closeDialog();
		assertFalse(message.isShowing());

		// A null message is shown as "Undefined error".
		game.showDialog("网络错误", null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络错误", shadowOf(dialog).getTitle());
		assertEquals("Undefined error", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());

		Newsanguo.showMsg("领取成功", 1);
		idle();
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingAsksAndKeepsPlaying()
	{
		// Both the static finishTheGame and the instance exitGame must ask the same question.
		Newsanguo.finishTheGame();
		idle();
		keepPlaying();
		game.exitGame();
		idle();
		keepPlaying();
	}

	private void keepPlaying()
	{
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出游戏?", shadowOf(ask).getMessage());
		assertEquals("退出游戏", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// Choosing the negative button must close the question and leave the activity running.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(ask.isShowing());
		assertFalse(game.isFinishing());
	}

	@Test
	public void networkKinds()
	{
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Arguments are detailed state, network type, subtype, availability and state.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(game.isWifiNet());
		assertTrue(game.isCurrntNet());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(game.isWifiNet());
		assertTrue(game.isCurrntNet());
		// With no active network both checks answer false.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(game.isWifiNet());
		assertFalse(game.isCurrntNet());
	}

	@Test
	public void versionCodeComesFromTheManifest()
	{
		// The value comes from the versionCode in the manifest used by the test build.
		assertEquals(1, game.getVersionCode());
	}

	@Test
	public void analyticsReachTheAgent()
	{
		Newsanguo.agentEvent("login", "qq");
		Newsanguo.startLevel("1-1");
		Newsanguo.failLevel("1-2");
		Newsanguo.finishLevel("1-3");
		Newsanguo.pay(6, 60, 1);
		Newsanguo.payItem(6, "元宝", 2, 3, 1);
		Newsanguo.buy("马", 1, 500);
		Newsanguo.use("药", 2, 10);
		Newsanguo.bonusCoin(100, 2);
		Newsanguo.bonus("剑", 1, 300, 3);
		Newsanguo.setPlayerInfo("p1", 20, 1, "qq");
		Newsanguo.setPlayerLevel("5");
		// Pausing appends onPause; init, updateOnlineConfig and onResume were logged during setup,
		// in that order. agentEvent reaches onEvent with a map from the event id to its value.
		controller.pause();
		assertEquals(Arrays.asList("init [com.zlw.newsanguo_mm2]", "updateOnlineConfig [com.zlw.newsanguo_mm2]", "onResume [Newsanguo]",
				"onEvent [login, {login=qq}]", "startLevel [1-1]", "failLevel [1-2]", "finishLevel [1-3]", "pay [6, 60, 1]",
				"pay [6, 元宝, 2, 3, 1]", "buy [马, 1, 500]", "use [药, 2, 10]", "bonus [100, 2]", "bonus [剑, 1, 300, 3]",
				"setPlayerInfo [p1, 20, 1, qq]", "setPlayerLevel [5]", "onPause [Newsanguo]"), logOf("UMGameAgent"));
	}
}
