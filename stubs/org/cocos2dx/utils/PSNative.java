/* Stand-in for the engine's native helper PSNative: keeps the activity for the engine, which is not part of this project. */
package org.cocos2dx.utils;

import android.app.Activity;

public class PSNative
{
	static Activity mContext;

	public static void init(Activity context)
	{
		mContext = context;
	}
}
