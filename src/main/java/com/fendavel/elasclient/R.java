package com.fendavel.elasclient;

public final class R {
	private R() {
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int ic_launcher = 0x7f070140;
	}

	public static final class dimen {
		private dimen() {
		}

		public static final int activity_horizontal_margin = 0x7f06004b;
		public static final int activity_vertical_margin = 0x7f06004c;
	}

	public static final class style {
		private style() {
		}

		public static final int AppBaseTheme = 0x7f0e0006;
		public static final int AppTheme = 0x7f0e0007;
	}

	public static final class menu {
		private menu() {
		}

		public static final int main = 0x7f0b0004;
	}

	public static final class id {
		private id() {
		}

		public static final int action_settings = 0x7f080023;
	}

	public static final class layout {
		private layout() {
		}

		public static final int activity_main = 0x7f0a001e;
	}

	public static final class string {
		private string() {
		}

		public static final int action_settings = 0x7f0d0068;
		public static final int app_name = 0x7f0d0095;
		public static final int hello_world = 0x7f0d0215;
	}
}
