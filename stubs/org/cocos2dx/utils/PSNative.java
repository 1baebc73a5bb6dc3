/* Stand-in for the engine's native helper PSNative: the engine is not part of this project, so init has nothing to set up. */
package org.cocos2dx.utils;

import android.app.Activity;

public class PSNative
{
	public static void init(Activity context)
	{
	}
}
