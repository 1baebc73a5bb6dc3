/* Stand-in for cocos2d-x's Cocos2dxActivity: the engine and its renderer are not part of this project, so no renderer is set and no GL thread runs. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class Cocos2dxActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView()
	{
		return new Cocos2dxGLSurfaceView(this);
	}

	// 没有GL线程，交给主线程执行
	public void runOnGLThread(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public void showDialog(String pTitle, String pMessage)
	{
	}
}
