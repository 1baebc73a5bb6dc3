/*
 * Offers an in-app update from a given URL, saved under the app's external files directory.
 * checkUpdate stores the URL and target file and asks the user; the question gains a mobile-data
 * warning when the context reports no Wi-Fi. Accepting opens a progress dialog and starts a thread
 * that streams the URL into the file. The thread posts progress, finish or failure codes to a
 * main-looper handler, which alone touches the views, then closes the dialog and hands the file to
 * the package installer. Thread and handler share progress, cancelUpdate and the file fields, so
 * checkUpdate must run before either dialog.
 */
package com.zlw.newsanguo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zlw.newsanguo_mm2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager
{
	private static final int DOWNLOAD = 1;// 下载中
	private static final int DOWNLOAD_FINISH = 2;// 下载结束
	private static final int DOWNLOAD_FAIL = 3;// 下载失败

	private Context mContext;
	private String mUrl;
	private File mApkFile;
	/**
	 * Percent of the file written, set by the download thread and read by the handler, e.g. 1000
	 * of 5000 bytes gives 20.
	 */
	private int progress;
	/**
	 * Set by the Cancel button on the main thread and read by the download thread before each
	 * read; nothing here sets it back to false.
	 */
	private boolean cancelUpdate = false;

	private ProgressBar mProgress;
	private TextView mProgressText;
	private Dialog mDownloadDialog;

	/**
	 * Bound to the main looper so messages sent from the download thread run on the UI thread,
	 * where the dialog views may be changed.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DOWNLOAD:
				// Reads the field when the message is handled, so several queued DOWNLOAD messages
				// all show the latest value.
				mProgress.setProgress(progress);
				mProgressText.setText(progress + "%");
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				break;
			}
		}
	};

	public UpdateManager(Context context)
	{
		this.mContext = context;
	}

	// 检测软件更新
	public void checkUpdate(String url, String name)
	{
		// A null or empty URL means there is no update: only a toast is shown, no dialog.
		if( TextUtils.isEmpty(url) )
		{
			Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
			return;
		}
		mUrl = url;
		mApkFile = new File(mContext.getExternalFilesDir(null), name);
		showNoticeDialog();
	}

	private void showNoticeDialog()
	{
		String info = mContext.getString(R.string.soft_update_info);
		// The context must be a Newsanguo, or this cast throws ClassCastException.
		if( !((Newsanguo) mContext).isWifiNet() )
		{
			info += mContext.getString(R.string.soft_no_wifi_info);
		}
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title).setMessage(info)
		.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				showDownloadDialog();
			}
		}).setNegativeButton(R.string.soft_update_later, null).create().show();
	}

	private void showDownloadDialog()
	{
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.textView1);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_updating).setView(v)
		.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Only raises the flag; the button itself closes the dialog, and the thread stops
				// after its current read without sending DOWNLOAD_FINISH.
				cancelUpdate = true;
				Toast.makeText(mContext, R.string.soft_cancel_info, Toast.LENGTH_SHORT).show();
			}
		}).create();
		mDownloadDialog.show();
		// Started after the views above are assigned, so the handler never meets a null progress
		// bar.
		new DownloadApkThread().start();
	}

	private class DownloadApkThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(mApkFile);
				byte buf[] = new byte[1024];
				int count = 0;
				int numread;
				while( !cancelUpdate && (numread = is.read(buf)) != -1 )
				{
					fos.write(buf, 0, numread);
					count += numread;
					// Float division keeps fractions: 1000 / 5000 gives 0.2, so 20; the last chunk
					// gives 5000 / 5000, so 100.
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWNLOAD);
				}
				fos.close();
				is.close();
				// A cancelled download sends nothing, so no installer starts and the dialog is not
				// dismissed a second time.
				if( !cancelUpdate )
				{
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// An HTTP error such as 404 makes getInputStream throw FileNotFoundException, an
				// IOException, so it also ends here.
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		}
	}

	// 安装APK文件
	private void installApk()
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		// A file URI with the APK MIME type lets the system package installer handle the intent.
		i.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
