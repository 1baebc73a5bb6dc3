/* Stand-in for Umeng's push SDK: no push server is reached; the device registers once under a generated id kept in the app's SharedPreferences. */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushAgent
{
	private static final String TAG = "PushAgent";
	static final String PREFS = "umeng_push";
	static final String REGISTRATION_ID = "registration_id";
	static final String ENABLED = "enabled";

	private final SharedPreferences prefs;

	private PushAgent(Context context)
	{
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static PushAgent getInstance(Context context)
	{
		return new PushAgent(context);
	}

	public void onAppStart()
	{
		Log.i(TAG, "onAppStart");
	}

	public void enable()
	{
		SharedPreferences.Editor editor = prefs.edit().putBoolean(ENABLED, true);
		if( !prefs.contains(REGISTRATION_ID) )
		{
			editor.putString(REGISTRATION_ID, UUID.randomUUID().toString().replace("-", ""));
		}
		editor.commit();
		Log.i(TAG, "enable " + prefs.getString(REGISTRATION_ID, ""));
	}

	public void disable()
	{
		prefs.edit().putBoolean(ENABLED, false).commit();
		Log.i(TAG, "disable");
	}
}
