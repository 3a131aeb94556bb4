/*
 * Maps each listed name to a fixed int id in the same way as DrawableIds: static final int
 * literals that Java inlines into any class reading them, with no methods or state. Values rise
 * strictly in sorted name order from 2131492864 to 2131493002, so each id is unique within the
 * class.
 */
package app.resources;

/**
  * A class containing resolved ids of the resources in a resource directory.
  *
  */
public final class LayoutIds {
	/**
	 * Smallest value. The abc_ names that follow run without gaps up to abc_tooltip at 2131492891,
	 * 28 fields on 28 consecutive numbers.
	 */
	public final static int abc_action_bar_title_item              = 2131492864;
	public final static int abc_action_bar_up_container            = 2131492865;
	public final static int abc_action_menu_item_layout            = 2131492866;
	public final static int abc_action_menu_layout                 = 2131492867;
	public final static int abc_action_mode_bar                    = 2131492868;
	public final static int abc_action_mode_close_item_material    = 2131492869;
	public final static int abc_activity_chooser_view              = 2131492870;
	public final static int abc_activity_chooser_view_list_item    = 2131492871;
	public final static int abc_alert_dialog_button_bar_material   = 2131492872;
	public final static int abc_alert_dialog_material              = 2131492873;
	public final static int abc_alert_dialog_title_material        = 2131492874;
	public final static int abc_cascading_menu_item_layout         = 2131492875;
	public final static int abc_dialog_title_material              = 2131492876;
	public final static int abc_expanded_menu_layout               = 2131492877;
	public final static int abc_list_menu_item_checkbox            = 2131492878;
	public final static int abc_list_menu_item_icon                = 2131492879;
	public final static int abc_list_menu_item_layout              = 2131492880;
	public final static int abc_list_menu_item_radio               = 2131492881;
	public final static int abc_popup_menu_header_item_layout      = 2131492882;
	public final static int abc_popup_menu_item_layout             = 2131492883;
	public final static int abc_screen_content_include             = 2131492884;
	public final static int abc_screen_simple                      = 2131492885;
	public final static int abc_screen_simple_overlay_action_mode  = 2131492886;
	public final static int abc_screen_toolbar                     = 2131492887;
	public final static int abc_search_dropdown_item_icons_2line   = 2131492888;
	public final static int abc_search_view                        = 2131492889;
	public final static int abc_select_dialog_material             = 2131492890;
	public final static int abc_tooltip                            = 2131492891;
	/**
	 * custom_dialog jumps to 2131492930, leaving the 38 numbers from 2131492892 through 2131492929
	 * unnamed here.
	 */
	public final static int custom_dialog                          = 2131492930;
	public final static int notification_action                    = 2131492983;
	public final static int notification_action_tombstone          = 2131492984;
	/**
	 * Six numbers, 2131492985 through 2131492990, are skipped before this entry.
	 */
	public final static int notification_template_custom_big       = 2131492991;
	public final static int notification_template_icon_group       = 2131492992;
	/**
	 * A further three, 2131492993 through 2131492995, are skipped here.
	 */
	public final static int notification_template_part_chronometer = 2131492996;
	public final static int notification_template_part_time        = 2131492997;
	/**
	 * The select_dialog_ entries follow the notification_template_ ones both by name and by value,
	 * running from 2131492998 to 2131493000 with no gap.
	 */
	public final static int select_dialog_item_material            = 2131492998;
	public final static int select_dialog_multichoice_material     = 2131492999;
	public final static int select_dialog_singlechoice_material    = 2131493000;
	/**
	 * Highest value, 2131493002. The number 2131493001, just above
	 * select_dialog_singlechoice_material, has no name in this class.
	 */
	public final static int support_simple_spinner_dropdown_item   = 2131493002;
}
