/*
 * Builds Android intents that hand a feedback email or a share text to another app through a
 * system chooser. The two-argument feedBack collects the package name, device model, version name,
 * version code and OS release into a CRLF-separated block. It passes that block to the
 * four-argument form, which places it between dashed lines in a mailto SENDTO intent.
 * recommendToFriends sends plain text through ACTION_SEND. Both chooser titles come from R.string
 * resources.
 */
package com.lorritia.game.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public class FeedbackUtils {

	public final static String TO_EMAIL = "feedback@mail.example";

	/**
	 * If getPackageInfo throws NameNotFoundException, ID is already set but the later fields stay
	 * empty, so the report still has all five labeled lines.
	 */
	private static String getFeedBackString(Context context) {
		String ID = "";
		String Device = "";
		String AppVersion = "";
		String BuildVersion = "";
		String SystemVersion = "";

		try {
			PackageManager packageManager = context.getPackageManager();
			ID = context.getPackageName();
			PackageInfo packageInfo = packageManager.getPackageInfo(ID, 0);
			Device = Build.MODEL;
			AppVersion = packageInfo.versionName;
			// versionCode is an int, and concatenating it with "" turns it into a String.
			BuildVersion = packageInfo.versionCode + "";
			SystemVersion = "Android " + Build.VERSION.RELEASE;

		} catch (PackageManager.NameNotFoundException e) {
		}

		String idString = "ID: " + ID;
		String deviceString = "Device: " + Device;
		String appVersionString = "App version: " + AppVersion;
		String buildVersionString = "Build version: " + BuildVersion;
		String systemString = "System version: " + SystemVersion;

		// Each of the five lines ends in CRLF, so the closing dashes that feedBack appends start
		// on their own line.
		return String.format("%s\r\n%s\r\n%s\r\n%s\r\n%s\r\n", idString,
				deviceString, appVersionString, buildVersionString,
				systemString);

	}

	public static boolean feedBack(Activity context, String toEmail,
			String subject, String body) {
		boolean result = false;
		Uri uri = Uri.parse("mailto:" + toEmail);
		// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links.
		Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, uri);
		feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Four blank lines come first, leaving room for the user's text above the dashed block
		// that holds body.
		feedbackIntent.putExtra(Intent.EXTRA_TEXT, "\r\n\r\n\r\n\r\n ---------------------" + " \r\n"
				+ body + "---------------------" + " \r\n");
		try {
			context.startActivity(Intent.createChooser(feedbackIntent,
					context.getString(R.string.msg_google_feedback)));
			// True means only that the chooser was started, not that mail was sent; false comes
			// only from ActivityNotFoundException.
			result = true;
		} catch (ActivityNotFoundException ex) {
			result = false;
		}
		return result;
	}

	public static boolean feedBack(Activity context, String subject) {
		return feedBack(context, TO_EMAIL, subject, getFeedBackString(context));
	}

	public static void recommendToFriends(Activity activity, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Appending "" turns a null content into the text "null".
		intent.putExtra(Intent.EXTRA_TEXT, content + "");
		intent.setType("text/plain");
		// A missing handler is swallowed, so the caller gets no signal of failure.
		try {
			activity.startActivity(Intent.createChooser(intent,
					activity.getString(R.string.msg_google_recommend)));
		} catch (ActivityNotFoundException ex) {
		}
	}

}
