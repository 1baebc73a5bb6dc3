/* Stand-in for Umeng's push registrar: the id that the PushAgent stand-in registered, or "" before registration. */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar
{
	public static String getRegistrationId(Context context)
	{
		return context.getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE).getString(PushAgent.REGISTRATION_ID, "");
	}
}
