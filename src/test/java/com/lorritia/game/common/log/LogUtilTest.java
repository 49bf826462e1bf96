/*
 * Checks, with Robolectric's ShadowLog capturing android.util.Log calls, that LogUtil writes one
 * entry per level in DEBUG mode and none in PUBLISH mode. The mode is static, so restoreMode sets
 * DEBUG back after each test.
 */
package com.lorritia.game.common.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

	@After
	public void restoreMode() {
		LogUtil.setCurrentMode(LogUtil.Mode.DEBUG);
	}

	private static void logAllLevels() {
		LogUtil.v("tag", "v");
		LogUtil.d("tag", "d");
		LogUtil.i("tag", "i");
		LogUtil.w("tag", "w");
		LogUtil.e("tag", "e");
	}

	@Test
	public void debugModeLogsEveryLevel_publishModeNothing() {
		logAllLevels();
		int[] levels = ShadowLog.getLogsForTag("tag").stream().mapToInt(item -> item.type).toArray();
		assertArrayEquals(new int[] {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR}, levels);

		// Drops the five entries above so the emptiness check sees only what PUBLISH mode writes.
		ShadowLog.clear();
		LogUtil.setCurrentMode(LogUtil.Mode.PUBLISH);
		logAllLevels();
		assertTrue(ShadowLog.getLogsForTag("tag").isEmpty());
	}
}
