/* Stand-in for cocos2d-x's Lua bridge: the Lua scripts are not part of this project, so each call is logged with what the script would receive. */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge
{
	private static final String TAG = "Cocos2dxLuaJavaBridge";

	public static void callLuaFunctionWithString(int luaFunctionId, String value)
	{
		Log.i(TAG, "call " + luaFunctionId + " " + value);
	}

	public static void releaseLuaFunction(int luaFunctionId)
	{
		Log.i(TAG, "release " + luaFunctionId);
	}
}
