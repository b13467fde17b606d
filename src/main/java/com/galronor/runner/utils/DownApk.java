/*
 * Shows an update dialog. When the user accepts, a background thread copies the offered URL into a
 * fixed apk file, then posts an install intent back to the main thread. The context must be able
 * to show a dialog and start an activity.
 */
package com.galronor.runner.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galronor.runner.model.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Offers the server's newer version and, when accepted, downloads the apk to SDPATH/Runner/ and
 * starts its install.
 */
public class DownApk {

	private Context context;
	private VersionInfo versionInfo;

	public DownApk(Context context, VersionInfo versionInfo) {
		this.context = context;
		this.versionInfo = versionInfo;
	}

	/**
	 * Mode 2 is a forced update: the dialog can be neither cancelled nor put off. Mode 1 can.
	 */
	public void versionCheck(int mode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("版本更新");
		builder.setMessage("发现新版本，是否立即更新？");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				download();
			}
		});
		// Any mode other than 2 behaves like mode 1: the dialog gets a put-off button and can be
		// cancelled.
		if (mode == 2) {
			builder.setCancelable(false);
		} else {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}

	private void download() {
		// Network and file work runs on a separate thread because Android refuses network calls on
		// the main thread.
		new Thread() {
			public void run() {
				try {
					File dir = new File(FileOperator.SDPATH + "/Runner/");
					dir.mkdirs();
					// Every download overwrites the same runner.apk in that folder.
					final File apk = new File(dir, "runner.apk");
					InputStream in = new URL(versionInfo.getUpurl()).openStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					int n;
					// Copies in 8 KB chunks until read returns -1 at the end of the stream.
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					// Posted to the main looper so the install starts only after the file has been
					// written and closed.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
