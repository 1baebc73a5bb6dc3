/*
 * Binds a Handler to the main looper of the given activity.
 */
package com.zlw.newsanguo;

import android.app.Activity;
import android.os.Handler;

public class IAPHandler extends Handler
{
	public IAPHandler(Activity context)
	{
		super(context.getMainLooper());
	}
}
