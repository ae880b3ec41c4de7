package com.example.demo_cloud_tagview;

public final class R {
	private R() {
	}

	public static final class attr {
		public static final int lineMargin = 2130969022;
		public static final int tagMargin = 2130969186;
		public static final int textPaddingBottom = 2130969214;
		public static final int textPaddingLeft = 2130969215;
		public static final int textPaddingRight = 2130969216;
		public static final int textPaddingTop = 2130969217;

		private attr() {
		}
	}

	public static final class drawable {
		public static final int ic_launcher = 2131231282;
		public static final int ic_tab_background = 2131231364;
		public static final int ic_tag_grdiant = 2131231372;

		private drawable() {
		}
	}

	public static final class font {
		public static final int gilroy_regular = 2131296260;

		private font() {
		}
	}

	public static final class id {
		public static final int tv_tag_item_contain = 2131362598;
		public static final int tv_tag_item_delete = 2131362599;

		private id() {
		}
	}

	public static final class layout {
		public static final int tagview_item = 2131558569;

		private layout() {
		}
	}

	public static final class styleable {
		public static final int[] TagView = new int[]{2130969022, 2130969186, 2130969214, 2130969215, 2130969216, 2130969217};
		public static final int TagView_lineMargin = 0;
		public static final int TagView_tagMargin = 1;
		public static final int TagView_textPaddingBottom = 2;
		public static final int TagView_textPaddingLeft = 3;
		public static final int TagView_textPaddingRight = 4;
		public static final int TagView_textPaddingTop = 5;

		private styleable() {
		}
	}
}
