/*
 * Wraps android.util.Log so that each level method puts its call in a CallBack, and log() runs it
 * only while CURRENT_MODE is DEBUG. CURRENT_MODE is a public static shared by all callers and
 * starts as DEBUG. Changing it through setCurrentMode or direct assignment affects every later
 * call.
 */
package com.lorritia.game.common.log;

import android.util.Log;

public class LogUtil {
	public static Mode CURRENT_MODE = Mode.DEBUG;

	public static void v(final String tag, final String msg) {
		// The anonymous callback captures tag and msg, which is why the parameters are final.
		log(new CallBack() {

			@Override
			public void log() {
				Log.v(tag, msg);
			}
		});
	}

	public static void d(final String tag, final String msg) {
		log(new CallBack() {

			@Override
			public void log() {
				Log.d(tag, msg);
			}
		});
	}

	public static void i(final String tag, final String msg) {
		log(new CallBack() {

			@Override
			public void log() {
				Log.i(tag, msg);
			}
		});
	}

	public static void w(final String tag, final String msg) {
		log(new CallBack() {

			@Override
			public void log() {
				Log.w(tag, msg);
			}
		});
	}

	public static void e(final String tag, final String msg) {
		log(new CallBack() {

			@Override
			public void log() {
				Log.e(tag, msg);
			}
		});
	}

	protected static void log(CallBack callback) {
		// Any mode other than DEBUG reaches default and drops the message, so a new Mode value
		// stays silent unless it gets its own case.
		switch (CURRENT_MODE) {
		case DEBUG:
			callback.log();
			break;

		default:
			break;
		}
	}

	public static void setCurrentMode(Mode currentMode) {
		CURRENT_MODE = currentMode;
	}

	protected static interface CallBack {
		public void log();
	}

	public static enum Mode {
		// 开发调试模式，将日志信息全部输出到logcat中
		DEBUG,
		// 发布后运行模式，不输出任何日志
		PUBLISH;
	}
}
