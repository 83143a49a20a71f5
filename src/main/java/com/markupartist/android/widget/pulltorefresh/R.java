package com.markupartist.android.widget.pulltorefresh;

public final class R {
	public static final class drawable {
		public static final int icon=0x7f020043;
		public static final int ic_pulltorefresh_arrow=0x7f020042;
		public static final int pull_to_refresh_header_background=0x7f020055;
	}
	public static final class layout {
		public static final int pull_to_refresh_header=0x7f03000b;
	}
	public static final class id {
		public static final int pull_to_refresh_progress=0x7f08003f;
		public static final int pull_to_refresh_header=0x7f08003e;
		public static final int pull_to_refresh_image=0x7f080040;
		public static final int pull_to_refresh_text=0x7f080041;
		public static final int pull_to_refresh_updated_at=0x7f080042;
	}
	public static final class string {
		public static final int pull_to_refresh_pull_label=0x7f060000;
		public static final int pull_to_refresh_release_label=0x7f060001;
		public static final int pull_to_refresh_refreshing_label=0x7f060002;
		public static final int pull_to_refresh_tap_label=0x7f060003;
	}
}
