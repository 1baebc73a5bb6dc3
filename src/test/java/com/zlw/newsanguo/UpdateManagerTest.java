/*
 * Runs the update flow against a local HTTP server on a free port, whose handler sends the first
 * 1000 of 5000 bytes and then waits on the release latch before sending the rest. This lets a test
 * act while the download thread is mid-stream; served counts down once a response has been fully
 * written. The game is built fresh for each test, and its showDownloadApk starts the flow.
 * askAndUpdate accepts the first dialog and returns the progress dialog, and waitForInstaller
 * polls until that dialog closes.
 */
package com.zlw.newsanguo;

import static com.zlw.newsanguo.NewsanguoTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zlw.newsanguo_mm2.R;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest
{
	/**
	 * Filled with a fixed byte so the byte comparison catches a short or wrong file.
	 */
	private final byte[] apk = new byte[5000];
	private final CountDownLatch release = new CountDownLatch(1);
	private final CountDownLatch served = new CountDownLatch(1);
	private HttpServer server;
	private Newsanguo game;

	@Before
	public void startServerAndGame() throws IOException
	{
		Arrays.fill(apk, (byte) 7);
		// Port 0 lets the system choose a free port; a backlog of 0 asks for the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				// Declares the full 5000 bytes up front, so percentages are taken over the whole
				// file.
				exchange.sendResponseHeaders(200, apk.length);
				exchange.getResponseBody().write(apk, 0, 1000);
				exchange.getResponseBody().flush();
				try
				{
					// Waits at most 5 seconds; an interruption is ignored and the rest is still
					// sent.
					release.await(5, TimeUnit.SECONDS);
				}
				catch (InterruptedException e)
				{
				}
				exchange.getResponseBody().write(apk, 1000, apk.length - 1000);
				exchange.close();
				// Signals that all bytes were written, which the cancel test waits for before
				// checking.
				served.countDown();
			}
		});
		server.start();
		game = Robolectric.buildActivity(Newsanguo.class).setup().get();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	private AlertDialog askAndUpdate(String path)
	{
		game.showDownloadApk("http://127.0.0.1:" + server.getAddress().getPort() + path, "game.apk");
		idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(ask).getTitle());
		// Expects the no-Wi-Fi suffix, so isWifiNet is false on the network Robolectric provides
		// here.
		assertEquals("检测到新版本，立即更新吗？当前不是Wi-Fi网络，下载将使用移动数据流量。", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog downloading = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在更新", shadowOf(downloading).getTitle());
		return downloading;
	}

	private Intent waitForInstaller(AlertDialog downloading) throws InterruptedException
	{
		// Up to 300 rounds of 10 ms, about 3 seconds; each idle delivers the download thread's
		// messages. The result is null if nothing was started.
		for( int i = 0; i < 300 && downloading.isShowing(); i++ )
		{
			Thread.sleep(10);
			idle();
		}
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void updateDownloadsAndStartsTheInstaller() throws Exception
	{
		AlertDialog downloading = askAndUpdate("/game.apk");
		release.countDown();
		Intent installer = waitForInstaller(downloading);
		// The last progress message is for 5000 of 5000 bytes, so 100%.
		assertEquals("100%", ((TextView) downloading.findViewById(R.id.textView1)).getText().toString());
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File file = new File(installer.getData().getPath());
		assertEquals("game.apk", file.getName());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void cancelledFailedOrNoUpdateInstallsNothing() throws Exception
	{
		AlertDialog downloading = askAndUpdate("/game.apk");
		// Cancels while the download thread waits for the second part of the response.
		downloading.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("已取消下载", ShadowToast.getTextOfLatestToast());
		release.countDown();
		assertTrue(served.await(5, TimeUnit.SECONDS));
		// Gives the thread time to leave its read loop after the rest arrives, so any message it
		// would send is queued before idle.
		Thread.sleep(200);
		idle();
		assertNull(shadowOf(game).getNextStartedActivity());

		// The server has no handler for this path and answers 404, so the download fails and the
		// dialog closes.
		downloading = askAndUpdate("/missing.apk");
		assertNull(waitForInstaller(downloading));
		assertFalse(downloading.isShowing());

		// Counting shown dialogs proves that an empty URL opens none.
		int shown = ShadowDialog.getShownDialogs().size();
		game.showDownloadApk("", "game.apk");
		idle();
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}
