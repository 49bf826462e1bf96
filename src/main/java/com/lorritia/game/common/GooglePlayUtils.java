package com.lorritia.game.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class GooglePlayUtils {

	/**
	 * Opens this package's store page. With no app to open it, this returns without any signal to
	 * the caller.
	 */
	public static void getRating(Activity activity) {
		Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			activity.startActivity(Intent.createChooser(intent,
					activity.getString(R.string.msg_google_rating)));
		} catch (ActivityNotFoundException ex) {
		}
	}

}
