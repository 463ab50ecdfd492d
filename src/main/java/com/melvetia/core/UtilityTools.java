/*
 * Android helpers for the game. One copies text to the clipboard via the plugin's shared activity.
 * The other hands an APK path to the system package installer in a new task.
 */
package com.melvetia.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class UtilityTools
{
	public static void CopyTextToClipboard(final String text)
	{
		// Clipboard work is posted to the UI thread; the text parameter is final so the anonymous
		// Runnable can capture it.
		UnityPluginManager._activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ClipboardManager clipboard = (ClipboardManager) UnityPluginManager._activity.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
			}
		});
	}

	public static void installApk(Activity activity, String path)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
