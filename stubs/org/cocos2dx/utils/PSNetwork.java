/* Stand-in for the engine's network helper PSNetwork: the engine is not part of this project, so init has nothing to set up. */
package org.cocos2dx.utils;

import android.app.Activity;

public class PSNetwork
{
	public static void init(Activity context)
	{
	}
}
