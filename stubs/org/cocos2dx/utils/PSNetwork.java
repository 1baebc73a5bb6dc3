/* Stand-in for the engine's network helper PSNetwork: keeps the activity for the engine, which is not part of this project. */
package org.cocos2dx.utils;

import android.app.Activity;

public class PSNetwork
{
	static Activity mContext;

	public static void init(Activity context)
	{
		mContext = context;
	}
}
