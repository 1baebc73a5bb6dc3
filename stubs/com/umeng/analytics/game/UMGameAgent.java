/* Stand-in for Umeng's game analytics SDK: nothing is sent anywhere, each call is recorded with its values in the log. */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

public class UMGameAgent
{
	private static final String TAG = "UMGameAgent";

	private static void record(String call, Object... values)
	{
		Log.i(TAG, call + " " + Arrays.toString(values));
	}

	public static void init(Context context)
	{
		record("init", context.getPackageName());
	}

	public static void updateOnlineConfig(Context context)
	{
		record("updateOnlineConfig", context.getPackageName());
	}

	public static void onResume(Context context)
	{
		record("onResume", context.getClass().getSimpleName());
	}

	public static void onPause(Context context)
	{
		record("onPause", context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map)
	{
		record("onEvent", eventId, map);
	}

	public static void startLevel(String level)
	{
		record("startLevel", level);
	}

	public static void failLevel(String level)
	{
		record("failLevel", level);
	}

	public static void finishLevel(String level)
	{
		record("finishLevel", level);
	}

	public static void pay(int money, int coin, int source)
	{
		record("pay", money, coin, source);
	}

	public static void pay(int money, String item, int number, int price, int source)
	{
		record("pay", money, item, number, price, source);
	}

	public static void buy(String item, int number, int price)
	{
		record("buy", item, number, price);
	}

	public static void use(String item, int number, int price)
	{
		record("use", item, number, price);
	}

	public static void bonus(int coin, int source)
	{
		record("bonus", coin, source);
	}

	public static void bonus(String item, int number, int price, int source)
	{
		record("bonus", item, number, price, source);
	}

	public static void setPlayerInfo(String id, int age, int gender, String source)
	{
		record("setPlayerInfo", id, age, gender, source);
	}

	public static void setPlayerLevel(String level)
	{
		record("setPlayerLevel", level);
	}
}
