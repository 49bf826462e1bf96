package com.lorritia.game.common;

@SuppressWarnings("all")
public final class R {
    public static final class string {
    	public static final int msg_google_feedback = 0x7f05002e;

		public static final int msg_google_rating = 0x7f05002c;
		public static final int msg_google_recommend = 0x7f05002d;
        public static final int msg_save_to_album = 0x7f05002b;
    }
}
