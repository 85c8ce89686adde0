/*
 * Holds int constants in the nested Ids class, named after boolean-style switches and library
 * settings; the outer class has nothing else.
 */
package com.raltalor.purple.android.content.manager;

/**
 * Contains resource IDs.
 */
public final class ResourceIds {

	/**
	 * Static final int fields set from literals are compile-time constants. The compiler inlines
	 * them into any class that reads them, so changing a value here needs those readers
	 * recompiled.
	 */
	public static final class Ids {

		public static final int presenter_storytelling_magazine_bookmark_toggle_enabled = 0x7f0e0038;

		public static final int presenter_menu_enabled = 0x7f0e0037;
		public static final int presenter_menu_custom_icon_enabled = 0x7f0e0036;
		public static final int presenter_toc_custom_icon_enabled = 0x7f0e0039;

		public static final int lazy_resource_loading_enabled = 0x7f0e0031;

		public static final int abc_action_bar_embed_tabs = 0x7f0e0000;
		public static final int abc_allow_stacked_button_bar = 0x7f0e0001;
		public static final int abc_config_actionMenuItemAllCaps = 0x7f0e0002;
		public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 0x7f0e0003;

		public static final int app_push_enabled = 0x7f0e0007;

		public static final int debug_build = 0x7f0e000b;

		public static final int app_overlay_actionbar = 0x7f0e0006;

	}

}
