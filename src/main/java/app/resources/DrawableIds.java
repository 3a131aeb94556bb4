/*
 * Maps each listed name to a fixed int id, with no methods, no instance state and no required
 * order of use, so callers simply read a field such as DrawableIds.notification_bg. Each field is
 * a static final int set from a literal, which Java treats as a compile-time constant and copies
 * into every class that reads it, so a changed value reaches those classes only once they are
 * recompiled. Values rise strictly from top to bottom, so no two names here share an id, and all
 * of them lie between 2131230726 and 2131230985, below every value in LayoutIds.
 */
package app.resources;

/**
  * A class containing resolved ids of the resources in a resource directory.
  *
  */
public final class DrawableIds {
	/**
	 * Smallest value in the class. Each later field is larger, but the steps are not always one,
	 * so a field's value cannot be worked out from its position and must be read from its own
	 * literal.
	 */
	public final static int abc_ab_share_pack_mtrl_alpha           = 2131230726;
	public final static int abc_action_bar_item_background_material = 2131230727;
	public final static int abc_btn_borderless_material            = 2131230728;
	public final static int abc_btn_check_material                 = 2131230729;
	/**
	 * Names are listed in sorted order and the values rise with them, as here where
	 * abc_btn_check_material at 2131230729 is followed by its _anim form at 2131230730, one
	 * higher.
	 */
	public final static int abc_btn_check_material_anim            = 2131230730;
	public final static int abc_btn_check_to_on_mtrl_000           = 2131230731;
	public final static int abc_btn_check_to_on_mtrl_015           = 2131230732;
	public final static int abc_btn_colored_material               = 2131230733;
	public final static int abc_btn_default_mtrl_shape             = 2131230734;
	public final static int abc_btn_radio_material                 = 2131230735;
	public final static int abc_btn_radio_material_anim            = 2131230736;
	public final static int abc_btn_radio_to_on_mtrl_000           = 2131230737;
	public final static int abc_btn_radio_to_on_mtrl_015           = 2131230738;
	/**
	 * The step from 2131230738 to 2131230740 leaves 2131230739 with no name in this class.
	 */
	public final static int abc_btn_switch_to_on_mtrl_00001        = 2131230740;
	public final static int abc_btn_switch_to_on_mtrl_00012        = 2131230741;
	public final static int abc_cab_background_internal_bg         = 2131230742;
	public final static int abc_cab_background_top_material        = 2131230743;
	public final static int abc_cab_background_top_mtrl_alpha      = 2131230744;
	public final static int abc_control_background_material        = 2131230745;
	public final static int abc_dialog_material_background         = 2131230746;
	public final static int abc_edit_text_material                 = 2131230747;
	public final static int abc_ic_ab_back_material                = 2131230748;
	public final static int abc_ic_arrow_drop_right_black_24dp     = 2131230749;
	public final static int abc_ic_clear_material                  = 2131230750;
	public final static int abc_ic_commit_search_api_mtrl_alpha    = 2131230751;
	public final static int abc_ic_go_search_api_material          = 2131230752;
	public final static int abc_ic_menu_copy_mtrl_am_alpha         = 2131230753;
	public final static int abc_ic_menu_cut_mtrl_alpha             = 2131230754;
	public final static int abc_ic_menu_overflow_material          = 2131230755;
	public final static int abc_ic_menu_paste_mtrl_am_alpha        = 2131230756;
	public final static int abc_ic_menu_selectall_mtrl_alpha       = 2131230757;
	public final static int abc_ic_menu_share_mtrl_alpha           = 2131230758;
	public final static int abc_ic_search_api_material             = 2131230759;
	/**
	 * Star icons in three sizes take six consecutive values, 2131230760 to 2131230765, in name
	 * order: the 16dp, 36dp and 48dp black star come before the matching half star forms.
	 */
	public final static int abc_ic_star_black_16dp                 = 2131230760;
	public final static int abc_ic_star_black_36dp                 = 2131230761;
	public final static int abc_ic_star_black_48dp                 = 2131230762;
	public final static int abc_ic_star_half_black_16dp            = 2131230763;
	public final static int abc_ic_star_half_black_36dp            = 2131230764;
	public final static int abc_ic_star_half_black_48dp            = 2131230765;
	public final static int abc_ic_voice_search_api_material       = 2131230766;
	public final static int abc_item_background_holo_dark          = 2131230767;
	public final static int abc_item_background_holo_light         = 2131230768;
	/**
	 * Another skipped number: 2131230769 lies between this field and the one above and has no
	 * constant here.
	 */
	public final static int abc_list_divider_material              = 2131230770;
	public final static int abc_list_divider_mtrl_alpha            = 2131230771;
	public final static int abc_list_focused_holo                  = 2131230772;
	public final static int abc_list_longpressed_holo              = 2131230773;
	public final static int abc_list_pressed_holo_dark             = 2131230774;
	public final static int abc_list_pressed_holo_light            = 2131230775;
	public final static int abc_list_selector_background_transition_holo_dark = 2131230776;
	public final static int abc_list_selector_background_transition_holo_light = 2131230777;
	public final static int abc_list_selector_disabled_holo_dark   = 2131230778;
	public final static int abc_list_selector_disabled_holo_light  = 2131230779;
	public final static int abc_list_selector_holo_dark            = 2131230780;
	public final static int abc_list_selector_holo_light           = 2131230781;
	public final static int abc_menu_hardkey_panel_mtrl_mult       = 2131230782;
	public final static int abc_popup_background_mtrl_mult         = 2131230783;
	public final static int abc_ratingbar_indicator_material       = 2131230784;
	public final static int abc_ratingbar_material                 = 2131230785;
	public final static int abc_ratingbar_small_material           = 2131230786;
	public final static int abc_scrubber_control_off_mtrl_alpha    = 2131230787;
	/**
	 * The 000 and 005 frames take consecutive values 2131230788 and 2131230789, so the digits in a
	 * name play no part in its value.
	 */
	public final static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230788;
	public final static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230789;
	public final static int abc_scrubber_primary_mtrl_alpha        = 2131230790;
	public final static int abc_scrubber_track_mtrl_alpha          = 2131230791;
	public final static int abc_seekbar_thumb_material             = 2131230792;
	public final static int abc_seekbar_tick_mark_material         = 2131230793;
	public final static int abc_seekbar_track_material             = 2131230794;
	public final static int abc_spinner_mtrl_am_alpha              = 2131230795;
	public final static int abc_spinner_textfield_background_material = 2131230796;
	public final static int abc_switch_thumb_material              = 2131230797;
	public final static int abc_switch_track_mtrl_alpha            = 2131230798;
	public final static int abc_tab_indicator_material             = 2131230799;
	public final static int abc_tab_indicator_mtrl_alpha           = 2131230800;
	public final static int abc_text_cursor_material               = 2131230801;
	public final static int abc_text_select_handle_left_mtrl_dark  = 2131230802;
	public final static int abc_text_select_handle_left_mtrl_light = 2131230803;
	public final static int abc_text_select_handle_middle_mtrl_dark = 2131230804;
	public final static int abc_text_select_handle_middle_mtrl_light = 2131230805;
	public final static int abc_text_select_handle_right_mtrl_dark = 2131230806;
	public final static int abc_text_select_handle_right_mtrl_light = 2131230807;
	public final static int abc_textfield_activated_mtrl_alpha     = 2131230808;
	public final static int abc_textfield_default_mtrl_alpha       = 2131230809;
	public final static int abc_textfield_search_activated_mtrl_alpha = 2131230810;
	public final static int abc_textfield_search_default_mtrl_alpha = 2131230811;
	public final static int abc_textfield_search_material          = 2131230812;
	public final static int abc_vector_test                        = 2131230813;
	/**
	 * After abc_vector_test at 2131230813 the btn_ names start at 2131230821, so the seven numbers
	 * 2131230814 through 2131230820 are unnamed here.
	 */
	public final static int btn_checkbox_checked_mtrl              = 2131230821;
	public final static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230822;
	public final static int btn_checkbox_unchecked_mtrl            = 2131230823;
	public final static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230824;
	/**
	 * 2131230825 and 2131230826 are skipped between the checkbox and radio entries.
	 */
	public final static int btn_radio_off_mtrl                     = 2131230827;
	public final static int btn_radio_off_to_on_mtrl_animation     = 2131230828;
	public final static int btn_radio_on_mtrl                      = 2131230829;
	public final static int btn_radio_on_to_off_mtrl_animation     = 2131230830;
	/**
	 * This is the largest gap in the class: from 2131230830 the values jump to 2131230960, leaving
	 * 129 numbers unnamed.
	 */
	public final static int notification_action_background         = 2131230960;
	public final static int notification_bg                        = 2131230961;
	public final static int notification_bg_low                    = 2131230962;
	public final static int notification_bg_low_normal             = 2131230963;
	public final static int notification_bg_low_pressed            = 2131230964;
	public final static int notification_bg_normal                 = 2131230965;
	public final static int notification_bg_normal_pressed         = 2131230966;
	public final static int notification_icon_background           = 2131230967;
	public final static int notification_template_icon_bg          = 2131230968;
	public final static int notification_template_icon_low_bg      = 2131230969;
	public final static int notification_tile_bg                   = 2131230970;
	/**
	 * notify_panel_notification_icon_bg closes a run of twelve fields on the consecutive values
	 * 2131230960 through 2131230971.
	 */
	public final static int notify_panel_notification_icon_bg      = 2131230971;
	/**
	 * Twelve numbers, 2131230972 through 2131230983, are skipped before the tooltip entries.
	 */
	public final static int tooltip_frame_dark                     = 2131230984;
	/**
	 * Highest value in the class, 2131230985. It stays below the smallest value in LayoutIds,
	 * 2131492864, so an int taken from one class never matches a field of the other.
	 */
	public final static int tooltip_frame_light                    = 2131230985;
}
