/*
 * Starts the game the way a launcher does: it asks the package manager for the app's launch
 * intent, loads the activity class that intent names and runs it through Robolectric's full setup.
 * It then checks that the activity is Newsanguo, that the first child of the content view is the
 * engine's surface view, that the window keeps the screen on and that orientation is sensor
 * landscape.
 */
package com.zlw.newsanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// README的启动命令：从应用自己的清单启动游戏
@RunWith(RobolectricTestRunner.class)
public class NewsanguoStartTest
{
	@Test
	public void gameStartsFromTheLauncher() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the manifest's launcher class is not an
		// Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity game = Robolectric.buildActivity(launcher, launch).setup().get();

		assertTrue(game instanceof Newsanguo);
		assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());

		// 计费初始化时显示“请稍候...”，初始化完成后关闭
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		// Index 0 is the first dialog shown since the test began.
		assertEquals("请稍候...", shadowOf(wait).getMessage());
		// Passing here means the stub's posted init callback already ran during setup.
		assertFalse(wait.isShowing());
		System.out.println("游戏已启动: " + game.getClass().getName());
	}
}
