/*
 * Stand-in for the cocos2d-x engine's activity. The engine, its native game and its GL renderer
 * are not rebuilt here: this is a plain Activity with the static getContext() that AppActivity
 * calls, returning the running activity.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}
}
