/*
 * Holds a flat table of named int constants, one per drawable, with no methods and no state beyond
 * the fields. Each field is a static final int set from a literal, so it is a compile-time
 * constant: Java copies the number into every class that reads it instead of reading it from here
 * at run time. Field names run in ascending character order, and the values rise by exactly one
 * per field in that same order. They run from 2131230726 at the top to 2131231840 at the bottom,
 * which makes 1115 entries with no gaps and no repeated value.
 */
package com.rallevel.calendar;

/** Drawable resource IDs. */
public final class DrawableResources {
	/**
	 * Private and empty, so no instance can be created; with the class also final, the table can
	 * only be read through its static fields.
	 */
	private DrawableResources() {}

	/**
	 * Base of the whole table. Each later field is one above the field before it, so a field's
	 * value is 2131230726 plus its zero-based position. For example,
	 * abc_action_bar_item_background_material sits at position 1 and holds 2131230727.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;

	/**
	 * Every value here is a constant expression, so any subset can serve as case labels in one
	 * switch. Because the values strictly increase, no two labels can collide.
	 */
	public static final int abc_action_bar_item_background_material = 2131230727;

	public static final int abc_btn_borderless_material = 2131230728;

	public static final int abc_btn_check_material = 2131230729;

	/**
	 * The values follow name order, not the size of the numeric suffix. _000 and _015 get the
	 * adjacent values 2131230730 and 2131230731, even though the suffixes are 15 apart.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;

	public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;

	public static final int abc_btn_colored_material = 2131230732;

	public static final int abc_btn_default_mtrl_shape = 2131230733;

	public static final int abc_btn_radio_material = 2131230734;

	public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;

	public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;

	/**
	 * The same rule holds with five-digit suffixes: _00001 and _00012 are 2131230737 and
	 * 2131230738, so the suffix says nothing about the distance between IDs.
	 */
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;

	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;

	public static final int abc_cab_background_internal_bg = 2131230739;

	public static final int abc_cab_background_top_material = 2131230740;

	public static final int abc_cab_background_top_mtrl_alpha = 2131230741;

	public static final int abc_control_background_material = 2131230742;

	public static final int abc_dialog_material_background = 2131230743;

	public static final int abc_edit_text_material = 2131230744;

	public static final int abc_ic_ab_back_material = 2131230745;

	public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;

	public static final int abc_ic_clear_material = 2131230747;

	public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;

	public static final int abc_ic_go_search_api_material = 2131230749;

	public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;

	public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;

	public static final int abc_ic_menu_overflow_material = 2131230752;

	public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;

	public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;

	public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;

	public static final int abc_ic_search_api_material = 2131230756;

	public static final int abc_ic_star_black_16dp = 2131230757;

	public static final int abc_ic_star_black_36dp = 2131230758;

	public static final int abc_ic_star_black_48dp = 2131230759;

	public static final int abc_ic_star_half_black_16dp = 2131230760;

	public static final int abc_ic_star_half_black_36dp = 2131230761;

	public static final int abc_ic_star_half_black_48dp = 2131230762;

	public static final int abc_ic_voice_search_api_material = 2131230763;

	public static final int abc_item_background_holo_dark = 2131230764;

	public static final int abc_item_background_holo_light = 2131230765;

	public static final int abc_list_divider_material = 2131230766;

	public static final int abc_list_divider_mtrl_alpha = 2131230767;

	public static final int abc_list_focused_holo = 2131230768;

	public static final int abc_list_longpressed_holo = 2131230769;

	public static final int abc_list_pressed_holo_dark = 2131230770;

	public static final int abc_list_pressed_holo_light = 2131230771;

	public static final int abc_list_selector_background_transition_holo_dark = 2131230772;

	public static final int abc_list_selector_background_transition_holo_light = 2131230773;

	public static final int abc_list_selector_disabled_holo_dark = 2131230774;

	public static final int abc_list_selector_disabled_holo_light = 2131230775;

	public static final int abc_list_selector_holo_dark = 2131230776;

	public static final int abc_list_selector_holo_light = 2131230777;

	public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;

	public static final int abc_popup_background_mtrl_mult = 2131230779;

	public static final int abc_ratingbar_indicator_material = 2131230780;

	public static final int abc_ratingbar_material = 2131230781;

	public static final int abc_ratingbar_small_material = 2131230782;

	public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;

	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;

	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;

	public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;

	public static final int abc_scrubber_track_mtrl_alpha = 2131230787;

	public static final int abc_seekbar_thumb_material = 2131230788;

	public static final int abc_seekbar_tick_mark_material = 2131230789;

	public static final int abc_seekbar_track_material = 2131230790;

	public static final int abc_spinner_mtrl_am_alpha = 2131230791;

	public static final int abc_spinner_textfield_background_material = 2131230792;

	public static final int abc_switch_thumb_material = 2131230793;

	public static final int abc_switch_track_mtrl_alpha = 2131230794;

	public static final int abc_tab_indicator_material = 2131230795;

	public static final int abc_tab_indicator_mtrl_alpha = 2131230796;

	public static final int abc_text_cursor_material = 2131230797;

	public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;

	public static final int abc_text_select_handle_left_mtrl_light = 2131230799;

	public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;

	public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;

	public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;

	public static final int abc_text_select_handle_right_mtrl_light = 2131230803;

	public static final int abc_textfield_activated_mtrl_alpha = 2131230804;

	public static final int abc_textfield_default_mtrl_alpha = 2131230805;

	public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;

	public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;

	public static final int abc_textfield_search_material = 2131230808;

	public static final int abc_vector_test = 2131230809;

	public static final int about_feedback_bt = 2131230810;

	public static final int account_all_item_selector = 2131230811;

	public static final int account_bt_corner = 2131230812;

	public static final int account_btn_delete = 2131230813;

	public static final int account_btn_main_normal = 2131230814;

	public static final int account_btn_main_selector = 2131230815;

	public static final int account_btn_second_normal = 2131230816;

	public static final int account_btn_second_pressed = 2131230817;

	public static final int account_btn_second_selector = 2131230818;

	public static final int account_btn_top_action_selector = 2131230819;

	/**
	 * Same-prefix state variants land next to each other in character order (normal, pressed,
	 * selector), giving 2131230820, 2131230821 and 2131230822 for this back-button trio.
	 */
	public static final int account_btn_top_back_normal = 2131230820;

	public static final int account_btn_top_back_pressed = 2131230821;

	public static final int account_btn_top_back_selector = 2131230822;

	public static final int account_checkbox_checked = 2131230823;

	public static final int account_checkbox_selector = 2131230824;

	public static final int account_checkbox_unchecked = 2131230825;

	public static final int account_country_item_bg = 2131230826;

	public static final int account_default_head = 2131230827;

	public static final int account_dialog_background = 2131230828;

	public static final int account_dialog_exit = 2131230829;

	public static final int account_dialog_exit_normal = 2131230830;

	public static final int account_dialog_exit_pressed = 2131230831;

	public static final int account_dialog_logining = 2131230832;

	public static final int account_doing_dialog_background = 2131230833;

	public static final int account_edit_item_bg = 2131230834;

	/**
	 * Names sort by character, not by number. After portrait1 (2131230835) come portrait10 through
	 * portrait19 (2131230836 to 2131230845), and only then portrait2 (2131230846). Computing an ID
	 * as 2131230834 plus a portrait number therefore fails: for portrait2 it yields 2131230836,
	 * which is portrait10.
	 */
	public static final int account_head_portrait1 = 2131230835;

	public static final int account_head_portrait10 = 2131230836;

	public static final int account_head_portrait11 = 2131230837;

	public static final int account_head_portrait12 = 2131230838;

	public static final int account_head_portrait13 = 2131230839;

	public static final int account_head_portrait14 = 2131230840;

	public static final int account_head_portrait15 = 2131230841;

	public static final int account_head_portrait16 = 2131230842;

	public static final int account_head_portrait17 = 2131230843;

	public static final int account_head_portrait18 = 2131230844;

	public static final int account_head_portrait19 = 2131230845;

	/**
	 * portrait2 through portrait9 are not contiguous either, because portrait20 (2131230847) sorts
	 * between portrait2 and portrait3. That puts portrait3 at 2131230848, two above portrait2.
	 */
	public static final int account_head_portrait2 = 2131230846;

	public static final int account_head_portrait20 = 2131230847;

	public static final int account_head_portrait3 = 2131230848;

	public static final int account_head_portrait4 = 2131230849;

	public static final int account_head_portrait5 = 2131230850;

	public static final int account_head_portrait6 = 2131230851;

	public static final int account_head_portrait7 = 2131230852;

	public static final int account_head_portrait8 = 2131230853;

	/**
	 * Highest portrait value at 2131230854, although 20 is the largest suffix. All twenty
	 * portraits occupy the unbroken range 2131230835 to 2131230854, but a suffix maps to its value
	 * only by looking up the named field.
	 */
	public static final int account_head_portrait9 = 2131230854;

	public static final int account_line_gradient = 2131230855;

	public static final int account_qaet_item_bg = 2131230856;

	public static final int account_qaet_piece = 2131230857;

	public static final int account_right_arrow = 2131230858;

	public static final int account_select_item_allow = 2131230859;

	public static final int account_select_item_normal = 2131230860;

	public static final int account_select_item_pressed = 2131230861;

	public static final int account_select_item_selector = 2131230862;

	public static final int account_sms_bt_corner = 2131230863;

	public static final int account_webview_loading = 2131230864;

	public static final int account_white_corner = 2131230865;

	public static final int account_white_up_corner = 2131230866;

	public static final int add_bt = 2131230867;

	public static final int add_weather_heard_bg = 2131230868;

	/**
	 * A base name and its _sel form sort next to each other whenever no other name falls between
	 * them, so the _sel value is the base value plus one: 2131230869 and 2131230870 here. The same
	 * holds for alarm_icon, caifu_icon, cal_icon, shiye_icon and setting_icon.
	 */
	public static final int aiqing_icon = 2131230869;

	public static final int aiqing_icon_sel = 2131230870;

	public static final int aiqing_item_icon = 2131230871;

	public static final int alarm_birth_icon = 2131230872;

	public static final int alarm_holiday_icon = 2131230873;

	public static final int alarm_icon = 2131230874;

	public static final int alarm_icon_sel = 2131230875;

	public static final int alarm_jieri_icon = 2131230876;

	/**
	 * Within each hazard, the variants sort by spelling (blue, orange, red, small, yellow), so ID
	 * order follows no colour scale. The sets also differ in size: this hazard has three entries
	 * and blizzard has five. No single offset from a hazard's first entry picks the same colour
	 * for every hazard.
	 */
	public static final int alert_aridity_orange_icon = 2131230877;

	public static final int alert_aridity_red_icon = 2131230878;

	public static final int alert_aridity_small_icon = 2131230879;

	public static final int alert_bg = 2131230880;

	public static final int alert_blizzard_blue_icon = 2131230881;

	public static final int alert_blizzard_orange_icon = 2131230882;

	public static final int alert_blizzard_red_icon = 2131230883;

	public static final int alert_blizzard_small_icon = 2131230884;

	public static final int alert_blizzard_yellow_icon = 2131230885;

	public static final int alert_cold_blue_icon = 2131230886;

	public static final int alert_cold_orange_icon = 2131230887;

	public static final int alert_cold_red_icon = 2131230888;

	public static final int alert_cold_wave_small_icon = 2131230889;

	public static final int alert_cold_yellow_icon = 2131230890;

	public static final int alert_fire_blue_icon = 2131230891;

	public static final int alert_fire_orange_icon = 2131230892;

	public static final int alert_fire_red_icon = 2131230893;

	public static final int alert_fire_small_icon = 2131230894;

	public static final int alert_fire_yellow_icon = 2131230895;

	public static final int alert_fog_orange_icon = 2131230896;

	public static final int alert_fog_red_icon = 2131230897;

	public static final int alert_fog_small_icon = 2131230898;

	public static final int alert_fog_yellow_icon = 2131230899;

	public static final int alert_frost_blue_icon = 2131230900;

	public static final int alert_frost_orange_icon = 2131230901;

	public static final int alert_frost_small_icon = 2131230902;

	public static final int alert_frost_yellow_icon = 2131230903;

	public static final int alert_hail_orange_icon = 2131230904;

	public static final int alert_hail_red_icon = 2131230905;

	public static final int alert_hail_small_icon = 2131230906;

	public static final int alert_hail_yellow_icon = 2131230907;

	public static final int alert_haze_blue_icon = 2131230908;

	public static final int alert_haze_orange_icon = 2131230909;

	public static final int alert_haze_red_icon = 2131230910;

	public static final int alert_haze_small_icon = 2131230911;

	public static final int alert_high_temp_blue_icon = 2131230912;

	public static final int alert_high_temp_orange_icon = 2131230913;

	public static final int alert_high_temp_red_icon = 2131230914;

	public static final int alert_high_temp_small_icon = 2131230915;

	public static final int alert_high_temp_yellow_icon = 2131230916;

	public static final int alert_lcy_road_orange_icon = 2131230917;

	public static final int alert_lcy_road_red_icon = 2131230918;

	public static final int alert_lcy_road_small_icon = 2131230919;

	public static final int alert_lcy_road_yellow_icon = 2131230920;

	public static final int alert_rain_blue_icon = 2131230921;

	public static final int alert_rain_orange_icon = 2131230922;

	public static final int alert_rain_red_icon = 2131230923;

	public static final int alert_rain_small_icon = 2131230924;

	public static final int alert_rain_yellow_icon = 2131230925;

	/**
	 * These five names end in _icn rather than _icon. A name-based lookup built with an _icon
	 * suffix would not match them, even though they sit among the other alert entries at
	 * 2131230926 to 2131230930.
	 */
	public static final int alert_sand_storm_blue_icn = 2131230926;

	public static final int alert_sand_storm_orange_icn = 2131230927;

	public static final int alert_sand_storm_red_icn = 2131230928;

	public static final int alert_sand_storm_small_icn = 2131230929;

	public static final int alert_sand_storm_yellow_icn = 2131230930;

	/**
	 * Because small comes before typhoon in this name, the entry sorts among the alert_s names at
	 * 2131230931. It is therefore separated from the other typhoon entries, which start at
	 * 2131230942.
	 */
	public static final int alert_small_typhoon_icon = 2131230931;

	public static final int alert_thunder_blue_icon = 2131230932;

	public static final int alert_thunder_orange_icon = 2131230933;

	public static final int alert_thunder_red_icon = 2131230934;

	public static final int alert_thunder_small_icon = 2131230935;

	public static final int alert_thunder_yellow_icon = 2131230936;

	public static final int alert_thunderstorms_blue_icon = 2131230937;

	public static final int alert_thunderstorms_orange_icon = 2131230938;

	public static final int alert_thunderstorms_red_icon = 2131230939;

	public static final int alert_thunderstorms_small_icon = 2131230940;

	public static final int alert_thunderstorms_yellow_icon = 2131230941;

	public static final int alert_typhoon_blue_icon = 2131230942;

	public static final int alert_typhoon_orange_icon = 2131230943;

	/**
	 * The trailing 1 makes this name sort just after alert_typhoon_orange_icon and before
	 * alert_typhoon_red_icon. It takes 2131230944 and pushes the red and yellow typhoon values one
	 * higher than they would be otherwise.
	 */
	public static final int alert_typhoon_orange_icon1 = 2131230944;

	public static final int alert_typhoon_red_icon = 2131230945;

	public static final int alert_typhoon_yellow_icon = 2131230946;

	public static final int alert_wave_blue_icon = 2131230947;

	public static final int alert_wave_yellow_icon = 2131230948;

	public static final int alert_wind_blue_icon = 2131230949;

	public static final int alert_wind_orange_icon = 2131230950;

	public static final int alert_wind_red_icon = 2131230951;

	public static final int alert_wind_small_icon = 2131230952;

	public static final int alert_wind_yellow_icon = 2131230953;

	public static final int all_item_selector = 2131230954;

	public static final int all_list_icon = 2131230955;

	public static final int anim_loading_view = 2131230956;

	/**
	 * Twelve contiguous values, 2131230957 to 2131230968, in the spelling order of the suffixes.
	 * Code that needs them in any other order has to list each field by name instead of adding an
	 * index to animal_gou.
	 */
	public static final int animal_gou = 2131230957;

	public static final int animal_hou = 2131230958;

	public static final int animal_hu = 2131230959;

	public static final int animal_ji = 2131230960;

	public static final int animal_laoshu = 2131230961;

	public static final int animal_lon = 2131230962;

	public static final int animal_ma = 2131230963;

	public static final int animal_niu = 2131230964;

	public static final int animal_she = 2131230965;

	public static final int animal_tu = 2131230966;

	public static final int animal_yang = 2131230967;

	public static final int animal_zhu = 2131230968;

	public static final int aqi_round_bg = 2131230969;

	/**
	 * Each sign's _icon entry is placed by its first letter, so the set is spread across the
	 * table: aquarius_icon is 2131230970 and aries_icon is 2131230971, but cancer_icon is
	 * 2131231069 and virgo_icon is 2131231572. The set cannot be addressed as a range.
	 */
	public static final int aquarius_icon = 2131230970;

	public static final int aries_icon = 2131230971;

	public static final int arrow_black_icon = 2131230972;

	public static final int arrow_down = 2131230973;

	public static final int arrow_mark = 2131230974;

	public static final int arrow_up = 2131230975;

	public static final int auto_start_img = 2131230976;

	public static final int avd_hide_password = 2131230977;

	public static final int avd_show_password = 2131230978;

	public static final int avilible_hit = 2131230979;

	public static final int away_from_the_billboard_icon = 2131230980;

	public static final int back_bt = 2131230981;

	public static final int back_bt_selected = 2131230982;

	public static final int back_icon = 2131230983;

	public static final int back_selector = 2131230984;

	public static final int back_today = 2131230985;

	public static final int back_today_bt = 2131230986;

	public static final int back_today_selected = 2131230987;

	public static final int back_top = 2131230988;

	public static final int back_white_bt = 2131230989;

	public static final int background_circle1 = 2131230990;

	public static final int backups_img = 2131230991;

	public static final int badge_black = 2131230992;

	public static final int baidu = 2131230993;

	public static final int baidu_baimingdan = 2131230994;

	public static final int baidu_jiasu = 2131230995;

	public static final int baidu_menu = 2131230996;

	public static final int baidu_move = 2131230997;

	public static final int baimingdan_360 = 2131230998;

	public static final int barrage_close = 2131230999;

	public static final int barrage_edit = 2131231000;

	public static final int barrage_mes_bg = 2131231001;

	public static final int barrage_open = 2131231002;

	public static final int birth_shape_corner_alarm_sel = 2131231003;

	public static final int birth_shape_corner_alarml = 2131231004;

	public static final int birthday_alarm_bg = 2131231005;

	public static final int birthday_alarm_ok = 2131231006;

	public static final int birthday_all_in_one_bg = 2131231007;

	public static final int birthday_arrow = 2131231008;

	public static final int birthday_arrow_red = 2131231009;

	public static final int birthday_back = 2131231010;

	public static final int birthday_back_button_selector = 2131231011;

	public static final int birthday_birth_line = 2131231012;

	public static final int birthday_blessing_content_bg = 2131231013;

	public static final int birthday_blessing_content_bg_pressed = 2131231014;

	public static final int birthday_blessing_selector = 2131231015;

	public static final int birthday_blue_point = 2131231016;

	public static final int birthday_button_pressed = 2131231017;

	public static final int birthday_cat_icon = 2131231018;

	public static final int birthday_female = 2131231019;

	public static final int birthday_friend_selected2 = 2131231020;

	public static final int birthday_friend_unselected = 2131231021;

	public static final int birthday_friend_unselected2 = 2131231022;

	public static final int birthday_help_icon = 2131231023;

	public static final int birthday_icon = 2131231024;

	public static final int birthday_import_list_item_down_bg = 2131231025;

	public static final int birthday_import_list_item_top_bg = 2131231026;

	public static final int birthday_list = 2131231027;

	public static final int birthday_list_item_bg = 2131231028;

	public static final int birthday_list_item_bottom_bg = 2131231029;

	public static final int birthday_list_item_mid_bg = 2131231030;

	public static final int birthday_list_item_top_bg = 2131231031;

	public static final int birthday_male = 2131231032;

	public static final int birthday_menu_dialog_bg = 2131231033;

	public static final int birthday_menu_dialog_item_selector = 2131231034;

	public static final int birthday_menu_dialog_line = 2131231035;

	public static final int birthday_menu_dialog_line_selected_bg = 2131231036;

	public static final int birthday_menu_dialog_sort_checked = 2131231037;

	public static final int birthday_next_bg = 2131231038;

	public static final int birthday_next_bg_pressed = 2131231039;

	public static final int birthday_next_selector = 2131231040;

	public static final int birthday_phonebook = 2131231041;

	public static final int birthday_red_point = 2131231042;

	public static final int birthday_select_button_bg = 2131231043;

	public static final int birthday_select_button_bg_pressed = 2131231044;

	public static final int birthday_select_selector = 2131231045;

	public static final int birthday_send3_selector = 2131231046;

	public static final int birthday_sex_switcher_female = 2131231047;

	public static final int birthday_sex_switcher_male = 2131231048;

	public static final int birthday_sex_switcher_unknown = 2131231049;

	public static final int birthday_view_list_item_bless_bg = 2131231050;

	public static final int birthday_yellow_point = 2131231051;

	public static final int black_arrow_mark = 2131231052;

	public static final int box_check = 2131231053;

	public static final int box_uncheck = 2131231054;

	public static final int brith_menu = 2131231055;

	public static final int bt_shape_corner = 2131231056;

	public static final int btn_search_bg = 2131231057;

	public static final int btn_selector = 2131231058;

	public static final int button_selected = 2131231059;

	public static final int button_selector = 2131231060;

	public static final int button_switch_left = 2131231061;

	public static final int button_switch_right = 2131231062;

	public static final int caifu_icon = 2131231063;

	public static final int caifu_icon_sel = 2131231064;

	public static final int caifu_item_icon = 2131231065;

	public static final int cal_icon = 2131231066;

	public static final int cal_icon_sel = 2131231067;

	public static final int calculator_img = 2131231068;

	public static final int cancer_icon = 2131231069;

	public static final int capricorn_icon = 2131231070;

	public static final int card_small_change_icon = 2131231071;

	public static final int chance_xz_bg = 2131231072;

	public static final int check_item_icon = 2131231073;

	public static final int check_item_selector = 2131231074;

	/**
	 * For each suffix shown in both sets, the checked value is exactly 94 below the matching
	 * emoji_ value. For example, checked_emoji_12 is 2131231075 and emoji_12 is 2131231169. This
	 * holds only for the current values; a new name sorted between the two sets would change it.
	 */
	public static final int checked_emoji_12 = 2131231075;

	public static final int checked_emoji_13 = 2131231076;

	public static final int checked_emoji_14 = 2131231077;

	public static final int checked_emoji_21 = 2131231078;

	public static final int checked_emoji_22 = 2131231079;

	public static final int checked_emoji_23 = 2131231080;

	public static final int checked_emoji_24 = 2131231081;

	public static final int checked_emoji_31 = 2131231082;

	public static final int checked_emoji_32 = 2131231083;

	public static final int checked_emoji_33 = 2131231084;

	public static final int checked_emoji_34 = 2131231085;

	public static final int choose_type_img = 2131231086;

	public static final int chuanyi = 2131231087;

	public static final int circular_bg = 2131231088;

	public static final int circular_corner = 2131231089;

	public static final int clock_orientation_icon = 2131231090;

	public static final int clock_setting_black_icon = 2131231091;

	public static final int clock_setting_icon = 2131231092;

	public static final int close_the_window_icon = 2131231093;

	/**
	 * cloud1 to cloud3 take 2131231094 to 2131231096, and night_cloud1 to night_cloud3 take
	 * 2131231348 to 2131231350. Within each trio the suffix n adds n minus 1.
	 */
	public static final int cloud1 = 2131231094;

	public static final int cloud2 = 2131231095;

	public static final int cloud3 = 2131231096;

	public static final int cloudy_fog1 = 2131231097;

	public static final int cloudy_fog2 = 2131231098;

	public static final int code_bg = 2131231099;

	public static final int cold_icon = 2131231100;

	public static final int comment_dialog_bg = 2131231101;

	public static final int count_down_bg = 2131231102;

	public static final int count_down_icon = 2131231103;

	public static final int countdown_info_bg = 2131231104;

	public static final int countdown_list_item_bg = 2131231105;

	public static final int countdown_shape_corner = 2131231106;

	public static final int countdown_top_icon = 2131231107;

	public static final int countdown_total_shape_corner = 2131231108;

	public static final int custom_icon = 2131231109;

	public static final int dash_line = 2131231110;

	public static final int date_bg = 2131231111;

	public static final int date_selected_bg = 2131231112;

	/**
	 * The day_ and night_ weather sets list the same six suffixes in the same order, so for the
	 * current values each night_ field equals its day_ field plus 238. For example, day_yun
	 * 2131231118 pairs with night_yun 2131231356.
	 */
	public static final int day_qing_yun = 2131231113;

	public static final int day_xue = 2131231114;

	public static final int day_yintian = 2131231115;

	public static final int day_yu = 2131231116;

	public static final int day_yu_xue = 2131231117;

	public static final int day_yun = 2131231118;

	public static final int defend_icon = 2131231119;

	public static final int delete_icon = 2131231120;

	public static final int design_bottom_navigation_item_background = 2131231121;

	public static final int design_fab_background = 2131231122;

	/**
	 * The _off variant sorts right after its base name, so the two visibility IDs are adjacent:
	 * 2131231123 and 2131231124.
	 */
	public static final int design_ic_visibility = 2131231123;

	public static final int design_ic_visibility_off = 2131231124;

	public static final int design_password_eye = 2131231125;

	public static final int design_snackbar_background = 2131231126;

	public static final int detail_onclick_bt = 2131231127;

	public static final int dialog_bg = 2131231128;

	public static final int dialog_bg_shape_corner = 2131231129;

	public static final int dialog_bg_shape_corner_up = 2131231130;

	public static final int dialog_cancle = 2131231131;

	public static final int dialog_cancle_bt = 2131231132;

	public static final int dialog_ganmao = 2131231133;

	public static final int dialog_item_bg = 2131231134;

	public static final int dialog_item_bg1 = 2131231135;

	public static final int dialog_item_bg_selected1 = 2131231136;

	public static final int dialog_list_no_select = 2131231137;

	public static final int dialog_list_select = 2131231138;

	public static final int dialog_ok_bt = 2131231139;

	public static final int dialog_pollution = 2131231140;

	public static final int dialog_scrollbar = 2131231141;

	public static final int dialog_xianxin = 2131231142;

	public static final int dialog_xiche = 2131231143;

	public static final int dialog_yifu = 2131231144;

	public static final int dialog_yundong = 2131231145;

	public static final int dialog_ziwaixian = 2131231146;

	public static final int diaoyu_icon = 2131231147;

	public static final int disport_icon = 2131231148;

	public static final int dream_see_bt = 2131231149;

	public static final int driving_with_caution_icon = 2131231150;

	public static final int edit_bg_shape_corner = 2131231151;

	public static final int edit_birth_icon = 2131231152;

	public static final int edit_birth_icon_sel = 2131231153;

	public static final int edit_birth_selector = 2131231154;

	public static final int edit_bt = 2131231155;

	public static final int edit_coutdown_icon = 2131231156;

	public static final int edit_coutdown_icon_sel = 2131231157;

	public static final int edit_coutdown_selector = 2131231158;

	public static final int edit_cursor_color = 2131231159;

	public static final int edit_icon = 2131231160;

	public static final int edit_memorial_icon = 2131231161;

	public static final int edit_memorial_icon_sel = 2131231162;

	public static final int edit_memorial_selector = 2131231163;

	public static final int edit_schedule_icon = 2131231164;

	public static final int edit_schedule_icon_select = 2131231165;

	public static final int edit_schedule_selector = 2131231166;

	public static final int edit_selector = 2131231167;

	/**
	 * Suffixes 11–14, 21–24 and 31–34 map to the twelve unbroken values 2131231168 to 2131231179.
	 * Tens and units t and u give index 4×(t−1)+(u−1): emoji_32 is index 4×2+1 = 9, so
	 * 2131231168+9 = 2131231177, which matches its field. Adding ten per tens digit would run past
	 * the set.
	 */
	public static final int emoji_11 = 2131231168;

	public static final int emoji_12 = 2131231169;

	public static final int emoji_13 = 2131231170;

	public static final int emoji_14 = 2131231171;

	public static final int emoji_21 = 2131231172;

	public static final int emoji_22 = 2131231173;

	public static final int emoji_23 = 2131231174;

	public static final int emoji_24 = 2131231175;

	public static final int emoji_31 = 2131231176;

	public static final int emoji_32 = 2131231177;

	public static final int emoji_33 = 2131231178;

	public static final int emoji_34 = 2131231179;

	public static final int emoji_bg = 2131231180;

	public static final int et_cursor = 2131231181;

	public static final int far_from_the_trees_icon = 2131231182;

	public static final int feedback_border = 2131231183;

	public static final int feedback_border_btn_1 = 2131231184;

	public static final int feedback_border_btn_1_press = 2131231185;

	public static final int feedback_border_btn_2 = 2131231186;

	public static final int feedback_border_btn_2_press = 2131231187;

	public static final int feedback_border_btn_two = 2131231188;

	public static final int feedback_border_one = 2131231189;

	public static final int feedback_border_service = 2131231190;

	public static final int feedback_border_service_btn = 2131231191;

	public static final int feedback_border_service_btn_press = 2131231192;

	public static final int fish_icon = 2131231193;

	public static final int ganmao = 2131231194;

	public static final int gemini_icon = 2131231195;

	public static final int goto_wx_mini = 2131231196;

	public static final int gray_shape_corner = 2131231197;

	public static final int group_create_switch_off = 2131231198;

	public static final int group_create_switch_on = 2131231199;

	public static final int group_dialog_check_no = 2131231200;

	public static final int group_dialog_check_yes = 2131231201;

	public static final int group_search_bg = 2131231202;

	public static final int group_search_delete = 2131231203;

	public static final int guide_img = 2131231204;

	public static final int hide_password_icon = 2131231205;

	public static final int holiday_bg_shape_corner = 2131231206;

	public static final int holiday_bt_bg = 2131231207;

	public static final int holiday_detail_item_bg = 2131231208;

	public static final int holiday_shape_corner = 2131231209;

	public static final int huangli_backtoday = 2131231210;

	public static final int huangli_baihua_icon = 2131231211;

	public static final int huangli_bg = 2131231212;

	public static final int huangli_bh_yi = 2131231213;

	public static final int huangli_bottom_line = 2131231214;

	public static final int huangli_hb_ji = 2131231215;

	public static final int huangli_icon_sel = 2131231216;

	public static final int huangli_item_icon = 2131231217;

	public static final int huangli_ji_shape_circle = 2131231218;

	public static final int huangli_pulldown = 2131231219;

	public static final int huangli_right_item_bg = 2131231220;

	public static final int huangli_right_item_bg_selected = 2131231221;

	public static final int huangli_xiong_shape_circle = 2131231222;

	public static final int huanli_icon = 2131231223;

	public static final int huawei = 2131231224;

	public static final int huawei_baimingdan = 2131231225;

	public static final int huawei_bg_list = 2131231226;

	public static final int huawei_list = 2131231227;

	public static final int huawei_qinli = 2131231228;

	public static final int huawei_setting = 2131231229;

	public static final int huawei_ziqi = 2131231230;

	public static final int huazhuang = 2131231231;

	public static final int huazhuang_icon = 2131231232;

	public static final int humidity_icon = 2131231233;

	public static final int ic_arrow = 2131231234;

	public static final int ic_loading_bg = 2131231235;

	/**
	 * Unlike other numbered sets, these frame suffixes are zero-padded, so character order matches
	 * numeric order. Frame n is ic_loading_white_01 plus n−1: frame 07 is 2131231236+6 =
	 * 2131231242. Without padding, 10 to 12 would sort before 2 and this arithmetic would break.
	 */
	public static final int ic_loading_white_01 = 2131231236;

	public static final int ic_loading_white_02 = 2131231237;

	public static final int ic_loading_white_03 = 2131231238;

	public static final int ic_loading_white_04 = 2131231239;

	public static final int ic_loading_white_05 = 2131231240;

	public static final int ic_loading_white_06 = 2131231241;

	public static final int ic_loading_white_07 = 2131231242;

	public static final int ic_loading_white_08 = 2131231243;

	public static final int ic_loading_white_09 = 2131231244;

	public static final int ic_loading_white_10 = 2131231245;

	public static final int ic_loading_white_11 = 2131231246;

	public static final int ic_loading_white_12 = 2131231247;

	public static final int ic_mtrl_chip_checked_black = 2131231248;

	public static final int ic_mtrl_chip_checked_circle = 2131231249;

	public static final int ic_mtrl_chip_close_circle = 2131231250;

	public static final int icon_360 = 2131231251;

	public static final int icon_bg = 2131231252;

	public static final int img_search = 2131231253;

	public static final int immediate_bt = 2131231254;

	public static final int income_check_item_icon = 2131231255;

	public static final int income_check_item_selector = 2131231256;

	public static final int income_close_icon = 2131231257;

	public static final int income_dialog_bg_shape_corner = 2131231258;

	public static final int income_dialog_item_bg = 2131231259;

	public static final int income_dialog_item_bg_selected = 2131231260;

	public static final int income_eye_icon = 2131231261;

	public static final int income_eye_icon1 = 2131231262;

	public static final int income_item_bg = 2131231263;

	public static final int income_item_bg1 = 2131231264;

	public static final int income_item_bg_shape_corner = 2131231265;

	public static final int income_main_shape_corner = 2131231266;

	public static final int income_open_icon = 2131231267;

	public static final int income_orientation_icon = 2131231268;

	public static final int income_orientation_white_icon = 2131231269;

	public static final int income_title_bg_shape_corner = 2131231270;

	public static final int income_title_selected = 2131231271;

	public static final int income_work_month_item_bg = 2131231272;

	public static final int income_work_month_item_sel_bg = 2131231273;

	public static final int income_work_month_today_item_bg = 2131231274;

	public static final int indoor_icon = 2131231275;

	public static final int info_list_icon_note_done = 2131231276;

	public static final int input_del_icon = 2131231277;

	public static final int item_bg_shape_corner = 2131231278;

	public static final int item_bg_shape_corner_down = 2131231279;

	public static final int item_bg_shape_corner_up = 2131231280;

	public static final int item_main_shape_corner = 2131231281;

	public static final int item_main_shape_corner_down = 2131231282;

	public static final int item_stroke_shape_corner = 2131231283;

	public static final int item_yellow_line_shape_corner = 2131231284;

	public static final int ji_icon = 2131231285;

	public static final int jiankang_icon = 2131231286;

	public static final int jiankang_star = 2131231287;

	public static final int jiankang_star_sel = 2131231288;

	public static final int jiaotong = 2131231289;

	public static final int jieqi_dash_line = 2131231290;

	public static final int jishi_bg = 2131231291;

	public static final int landslide_icon = 2131231292;

	public static final int lbe_baimingdan = 2131231293;

	public static final int lbe_jiasu = 2131231294;

	public static final int lbe_mingdan = 2131231295;

	public static final int lbe_zineng = 2131231296;

	public static final int leb = 2131231297;

	public static final int left_arrow = 2131231298;

	public static final int left_back_today_icon = 2131231299;

	public static final int leo_icon = 2131231300;

	public static final int libra_icon = 2131231301;

	public static final int liebao = 2131231302;

	public static final int liebao_baimingdan = 2131231303;

	public static final int liebao_jiasu = 2131231304;

	public static final int liebao_mingdan = 2131231305;

	public static final int linving_index_dialog_bg = 2131231306;

	public static final int live_icon = 2131231307;

	public static final int loading_icon = 2131231308;

	public static final int loading_icon_bg = 2131231309;

	public static final int location_icon = 2131231310;

	public static final int login_back = 2131231311;

	public static final int login_cancle = 2131231312;

	public static final int login_info_top_bg = 2131231313;

	public static final int login_top_bg = 2131231314;

	public static final int luxing = 2131231315;

	public static final int main_circle_corner = 2131231316;

	public static final int main_circle_shape_corner = 2131231317;

	public static final int main_color_gradient = 2131231318;

	public static final int main_huangli_bg = 2131231319;

	public static final int main_icon = 2131231320;

	public static final int main_icon_bg = 2131231321;

	public static final int main_logo = 2131231322;

	public static final int main_shape_corner = 2131231323;

	public static final int main_shape_corner_down = 2131231324;

	public static final int memorial_alarm_bg = 2131231325;

	public static final int memorial_icon = 2131231326;

	public static final int menu_black = 2131231327;

	public static final int meteor_icon = 2131231328;

	public static final int missed_alarm_bg = 2131231329;

	public static final int missed_alarm_close_bt = 2131231330;

	public static final int missed_alarm_help_bg = 2131231331;

	public static final int month_full_style_icon = 2131231332;

	public static final int month_style_icon = 2131231333;

	public static final int more_account_bg = 2131231334;

	public static final int mtrl_snackbar_background = 2131231335;

	public static final int mtrl_tabs_default_indicator = 2131231336;

	public static final int multi_movement_icon = 2131231337;

	public static final int music_icon = 2131231338;

	public static final int my_cursor = 2131231339;

	public static final int name_icon = 2131231340;

	public static final int nan_icon = 2131231341;

	public static final int nan_white_icon = 2131231342;

	public static final int navigation_empty_icon = 2131231343;

	public static final int neicun_360 = 2131231344;

	public static final int new_guide_bg = 2131231345;

	public static final int new_icon = 2131231346;

	public static final int next_icon = 2131231347;

	public static final int night_cloud1 = 2131231348;

	public static final int night_cloud2 = 2131231349;

	public static final int night_cloud3 = 2131231350;

	public static final int night_qing_yun = 2131231351;

	public static final int night_xue = 2131231352;

	public static final int night_yintian = 2131231353;

	public static final int night_yu = 2131231354;

	public static final int night_yu_xue = 2131231355;

	public static final int night_yun = 2131231356;

	public static final int no_birth_icon = 2131231357;

	public static final int no_dsr_icon = 2131231358;

	public static final int no_jnr_icon = 2131231359;

	public static final int no_schedule_icon = 2131231360;

	public static final int no_schedule_img = 2131231361;

	public static final int notification_action_background = 2131231362;

	/**
	 * The notification background variants sort by their trailing words (low, low_normal,
	 * low_pressed, normal, normal_pressed). The low group takes 2131231364 to 2131231366 and the
	 * normal group 2131231367 to 2131231368, each one run with no other names between.
	 */
	public static final int notification_bg = 2131231363;

	public static final int notification_bg_low = 2131231364;

	public static final int notification_bg_low_normal = 2131231365;

	public static final int notification_bg_low_pressed = 2131231366;

	public static final int notification_bg_normal = 2131231367;

	public static final int notification_bg_normal_pressed = 2131231368;

	public static final int notification_icon_background = 2131231369;

	public static final int notification_template_icon_bg = 2131231370;

	public static final int notification_template_icon_low_bg = 2131231371;

	public static final int notification_tile_bg = 2131231372;

	public static final int notification_white_bg_corner = 2131231373;

	public static final int notify_logo = 2131231374;

	public static final int notify_main_icon = 2131231375;

	public static final int notify_panel_notification_icon_bg = 2131231376;

	public static final int nv_icon = 2131231377;

	public static final int nv_white_icon = 2131231378;

	public static final int oppo = 2131231379;

	public static final int oppo_quanxian = 2131231380;

	public static final int oppo_ziqidong = 2131231381;

	public static final int orange_point = 2131231382;

	public static final int order_icon = 2131231383;

	public static final int parachute_icon = 2131231384;

	public static final int picker_box = 2131231385;

	public static final int picker_box_checked = 2131231386;

	public static final int picker_cancle = 2131231387;

	public static final int picker_line = 2131231388;

	public static final int picker_mask_buttom = 2131231389;

	public static final int picker_mask_center_bg = 2131231390;

	public static final int picker_mask_top = 2131231391;

	public static final int picker_ok = 2131231392;

	public static final int pisces_icon = 2131231393;

	public static final int point = 2131231394;

	public static final int point_selected = 2131231395;

	public static final int pollution_index = 2131231396;

	public static final int power_off_icon = 2131231397;

	public static final int pressure_icon = 2131231398;

	public static final int progress_drawable_white = 2131231399;

	public static final int progressbar = 2131231400;

	public static final int progressbar_horizontal_green = 2131231401;

	public static final int qingli_360 = 2131231402;

	public static final int qq_login_icon = 2131231403;

	/**
	 * Four contiguous entries: quality_iconN is 2131231403 plus N, so quality_icon3 is 2131231406.
	 * This only works because the suffixes are single digits.
	 */
	public static final int quality_icon1 = 2131231404;

	public static final int quality_icon2 = 2131231405;

	public static final int quality_icon3 = 2131231406;

	public static final int quality_icon4 = 2131231407;

	public static final int raindrop_l = 2131231408;

	public static final int red_location_icon = 2131231409;

	public static final int reinforce_doors_icon = 2131231410;

	public static final int repeat_arrow_right = 2131231411;

	public static final int repeat_edit_text_shape = 2131231412;

	public static final int repeat_week_time_pop_bg = 2131231413;

	public static final int replenish_water_icon = 2131231414;

	public static final int retire_calculator_bt = 2131231415;

	public static final int retire_cxjs_bt = 2131231416;

	public static final int right_arrow = 2131231417;

	public static final int right_back_today_icon = 2131231418;

	public static final int sagittarius_icon = 2131231419;

	public static final int schedule_add_bt = 2131231420;

	public static final int schedule_color_item_select_bg = 2131231421;

	public static final int schedule_countdown_status = 2131231422;

	public static final int schedule_daoshuri_shape_corner = 2131231423;

	public static final int schedule_edit_item_add_image = 2131231424;

	public static final int schedule_edit_item_alarm = 2131231425;

	public static final int schedule_edit_item_alarm1 = 2131231426;

	public static final int schedule_edit_item_arrow_down = 2131231427;

	public static final int schedule_edit_item_arrow_right = 2131231428;

	public static final int schedule_edit_item_arrow_up = 2131231429;

	public static final int schedule_edit_item_category = 2131231430;

	public static final int schedule_edit_item_desc = 2131231431;

	public static final int schedule_edit_item_location = 2131231432;

	public static final int schedule_edit_item_repeat = 2131231433;

	public static final int schedule_edit_item_time = 2131231434;

	public static final int schedule_edit_item_url = 2131231435;

	public static final int schedule_gz_shape_corner = 2131231436;

	public static final int schedule_life_shape_corner = 2131231437;

	public static final int schedule_list_icon = 2131231438;

	public static final int schedule_more_icon = 2131231439;

	public static final int schedule_none_countdown_status = 2131231440;

	public static final int schedule_point_icon = 2131231441;

	public static final int schedule_rc_shape_corner = 2131231442;

	public static final int schedule_search_bt = 2131231443;

	public static final int schedule_search_del_bt = 2131231444;

	public static final int schedule_search_icon = 2131231445;

	public static final int schedule_sr_shape_corner = 2131231446;

	public static final int schedule_start_time_divider = 2131231447;

	public static final int schedule_unable_none_countdown_status = 2131231448;

	public static final int schedule_xx_shape_corner = 2131231449;

	public static final int schedule_yl_shape_corner = 2131231450;

	public static final int schedule_zdy_shape_corner = 2131231451;

	public static final int scorpio_icon = 2131231452;

	public static final int search_btn = 2131231453;

	public static final int select_bg = 2131231454;

	public static final int selected_bg = 2131231455;

	public static final int send_click_bg = 2131231456;

	public static final int send_clicked_bg = 2131231457;

	public static final int send_mes_bt = 2131231458;

	public static final int send_mes_bt_sel = 2131231459;

	public static final int setting_360 = 2131231460;

	public static final int setting_icon = 2131231461;

	public static final int setting_icon_sel = 2131231462;

	public static final int sex_female = 2131231463;

	public static final int sex_man = 2131231464;

	public static final int sex_selected_icon = 2131231465;

	public static final int shachen = 2131231466;

	public static final int shape_circle = 2131231467;

	public static final int shape_circle1 = 2131231468;

	public static final int shape_corner = 2131231469;

	public static final int shape_corner_1 = 2131231470;

	public static final int shape_corner_black_tran = 2131231471;

	public static final int shape_corner_bt = 2131231472;

	public static final int shape_corner_default_bt = 2131231473;

	public static final int shape_corner_down = 2131231474;

	public static final int shape_corner_edit_bg = 2131231475;

	public static final int shape_corner_recover = 2131231476;

	public static final int shape_corner_up = 2131231477;

	public static final int shape_corner_white = 2131231478;

	public static final int share_bt = 2131231479;

	public static final int share_edit_cursor_color = 2131231480;

	public static final int share_item_bg = 2131231481;

	/**
	 * Six contiguous entries with single-digit suffixes, so share_item_imgN is 2131231481 plus N;
	 * share_item_img4 is 2131231485.
	 */
	public static final int share_item_img1 = 2131231482;

	public static final int share_item_img2 = 2131231483;

	public static final int share_item_img3 = 2131231484;

	public static final int share_item_img4 = 2131231485;

	public static final int share_item_img5 = 2131231486;

	public static final int share_item_img6 = 2131231487;

	public static final int share_location_img = 2131231488;

	public static final int share_qq = 2131231489;

	public static final int share_qr_code = 2131231490;

	public static final int share_quality_bg = 2131231491;

	public static final int share_selector = 2131231492;

	public static final int share_sina = 2131231493;

	public static final int share_wx = 2131231494;

	public static final int share_wx_circle = 2131231495;

	public static final int shiye_icon = 2131231496;

	public static final int shiye_icon_sel = 2131231497;

	public static final int shiye_item_icon = 2131231498;

	public static final int show_password_icon = 2131231499;

	public static final int small_blue_bg = 2131231500;

	public static final int small_change_icon_gray = 2131231501;

	public static final int small_orange = 2131231502;

	public static final int small_red = 2131231503;

	public static final int small_yellow_bg = 2131231504;

	public static final int snow_icon = 2131231505;

	/**
	 * Size suffixes sort by spelling (l, s, xl, xxl), so 2131231506 to 2131231509 do not run
	 * smallest to largest.
	 */
	public static final int snowflake_l = 2131231506;

	public static final int snowflake_s = 2131231507;

	public static final int snowflake_xl = 2131231508;

	public static final int snowflake_xxl = 2131231509;

	public static final int solar_term_item_bg = 2131231510;

	/**
	 * Eleven contiguous values, 2131231511 to 2131231521, in spelling order. A table indexed by
	 * any other sign order must map each name to its field explicitly.
	 */
	public static final int star_aquarius = 2131231511;

	public static final int star_cancer = 2131231512;

	public static final int star_capricorn = 2131231513;

	public static final int star_gemini = 2131231514;

	public static final int star_leo = 2131231515;

	public static final int star_libra = 2131231516;

	public static final int star_pisces = 2131231517;

	public static final int star_sagittarius = 2131231518;

	public static final int star_scorpio = 2131231519;

	public static final int star_taurus = 2131231520;

	public static final int star_virgo = 2131231521;

	public static final int study_icon = 2131231522;

	public static final int summer_heat_icin = 2131231523;

	public static final int sun_icon = 2131231524;

	public static final int sun_icon5 = 2131231525;

	public static final int sunscreen_icon = 2131231526;

	public static final int switch_close_icon = 2131231527;

	public static final int switch_lunar = 2131231528;

	public static final int switch_open_icon = 2131231529;

	public static final int switch_solar = 2131231530;

	public static final int tab_alarm_selector = 2131231531;

	public static final int tab_calendar_selector = 2131231532;

	public static final int tab_huangli_selector = 2131231533;

	public static final int tab_setting_selector = 2131231534;

	public static final int tab_text_selector = 2131231535;

	public static final int tab_tools_icon = 2131231536;

	public static final int tab_tools_icon_sel = 2131231537;

	public static final int tab_tools_selector = 2131231538;

	public static final int taurus_icon = 2131231539;

	public static final int theme_black_img = 2131231540;

	public static final int theme_default_img = 2131231541;

	public static final int theme_red_img = 2131231542;

	public static final int time_bg = 2131231543;

	public static final int time_icon = 2131231544;

	public static final int title_back_btn_selector = 2131231545;

	public static final int title_bar_today_btn_selector = 2131231546;

	public static final int title_icon = 2131231547;

	public static final int today_circular_bg = 2131231548;

	public static final int tool_age_icon = 2131231549;

	public static final int tool_clock_icon = 2131231550;

	public static final int tool_date_icon = 2131231551;

	public static final int tool_date_icon1 = 2131231552;

	public static final int tool_income_icon = 2131231553;

	public static final int tool_lunar_icon = 2131231554;

	public static final int tool_sjsj_icon = 2131231555;

	public static final int tool_sx_icon = 2131231556;

	public static final int tool_wooden_fish_icon = 2131231557;

	public static final int tool_xz_icon = 2131231558;

	public static final int tooltip_frame_dark = 2131231559;

	public static final int tooltip_frame_light = 2131231560;

	public static final int top_gradient_bg = 2131231561;

	public static final int tx = 2131231562;

	public static final int tx_denglu = 2131231563;

	public static final int tx_jiasu = 2131231564;

	public static final int tx_qingli = 2131231565;

	public static final int tx_setting = 2131231566;

	public static final int under_line = 2131231567;

	public static final int up_icon = 2131231568;

	public static final int update_bg = 2131231569;

	public static final int update_bt = 2131231570;

	public static final int update_cancel = 2131231571;

	public static final int virgo_icon = 2131231572;

	public static final int visitor_bt_shape_corner = 2131231573;

	public static final int vivo = 2131231574;

	public static final int vivo_background = 2131231575;

	public static final int vivo_background_lock = 2131231576;

	public static final int vivo_quanxian = 2131231577;

	public static final int vivo_setting = 2131231578;

	public static final int vivo_ziqidong = 2131231579;

	public static final int weather = 2131231580;

	/**
	 * weather0 sorts before weather_1 because the digit 0 comes before the underscore. The
	 * numbered set then follows character order (1, 10, 13–19, 2, 20, 29, 3, …), so weather_2 is
	 * 2131231591, not weather_1 plus one, which is weather_10 at 2131231583.
	 */
	public static final int weather0 = 2131231581;

	public static final int weather_1 = 2131231582;

	public static final int weather_10 = 2131231583;

	public static final int weather_13 = 2131231584;

	public static final int weather_14 = 2131231585;

	public static final int weather_15 = 2131231586;

	public static final int weather_16 = 2131231587;

	public static final int weather_17 = 2131231588;

	public static final int weather_18 = 2131231589;

	public static final int weather_19 = 2131231590;

	public static final int weather_2 = 2131231591;

	public static final int weather_20 = 2131231592;

	public static final int weather_29 = 2131231593;

	public static final int weather_3 = 2131231594;

	public static final int weather_30 = 2131231595;

	public static final int weather_31 = 2131231596;

	public static final int weather_32 = 2131231597;

	public static final int weather_33 = 2131231598;

	public static final int weather_34 = 2131231599;

	public static final int weather_35 = 2131231600;

	public static final int weather_36 = 2131231601;

	public static final int weather_4 = 2131231602;

	public static final int weather_45 = 2131231603;

	public static final int weather_46 = 2131231604;

	public static final int weather_5 = 2131231605;

	public static final int weather_6 = 2131231606;

	public static final int weather_7 = 2131231607;

	public static final int weather_8 = 2131231608;

	public static final int weather_9 = 2131231609;

	public static final int weather_add_icon = 2131231610;

	public static final int weather_city_item_sel_shape_corner = 2131231611;

	public static final int weather_city_item_shape_corner = 2131231612;

	public static final int weather_default_bg = 2131231613;

	public static final int weather_deleted_bt = 2131231614;

	public static final int weather_detail_bg = 2131231615;

	public static final int weather_edit_icon = 2131231616;

	public static final int weather_finish_icon = 2131231617;

	public static final int weather_location_icon = 2131231618;

	public static final int weather_location_white_icon = 2131231619;

	/**
	 * The weather_notify set uses the same suffix list, in the same order, as weather0 through
	 * weather_9. Each weather_notifyN therefore equals the matching weather value plus 39, for
	 * example weather_9 2131231609 and weather_notify9 2131231648.
	 */
	public static final int weather_notify0 = 2131231620;

	public static final int weather_notify1 = 2131231621;

	public static final int weather_notify10 = 2131231622;

	public static final int weather_notify13 = 2131231623;

	public static final int weather_notify14 = 2131231624;

	public static final int weather_notify15 = 2131231625;

	public static final int weather_notify16 = 2131231626;

	public static final int weather_notify17 = 2131231627;

	public static final int weather_notify18 = 2131231628;

	public static final int weather_notify19 = 2131231629;

	public static final int weather_notify2 = 2131231630;

	public static final int weather_notify20 = 2131231631;

	public static final int weather_notify29 = 2131231632;

	public static final int weather_notify3 = 2131231633;

	public static final int weather_notify30 = 2131231634;

	public static final int weather_notify31 = 2131231635;

	public static final int weather_notify32 = 2131231636;

	public static final int weather_notify33 = 2131231637;

	public static final int weather_notify34 = 2131231638;

	public static final int weather_notify35 = 2131231639;

	public static final int weather_notify36 = 2131231640;

	public static final int weather_notify4 = 2131231641;

	public static final int weather_notify45 = 2131231642;

	public static final int weather_notify46 = 2131231643;

	public static final int weather_notify5 = 2131231644;

	public static final int weather_notify6 = 2131231645;

	public static final int weather_notify7 = 2131231646;

	public static final int weather_notify8 = 2131231647;

	public static final int weather_notify9 = 2131231648;

	/**
	 * The weather_notify_icon set's suffixes are not identical to weather_notify's, so its offset
	 * is not constant. It is 29 above weather_notify from icon1 through icon2 and 28 above from
	 * icon29 onward: icon3 is 2131231661 against weather_notify3 at 2131231633.
	 */
	public static final int weather_notify_icon = 2131231649;

	public static final int weather_notify_icon1 = 2131231650;

	public static final int weather_notify_icon10 = 2131231651;

	public static final int weather_notify_icon13 = 2131231652;

	public static final int weather_notify_icon14 = 2131231653;

	public static final int weather_notify_icon15 = 2131231654;

	public static final int weather_notify_icon16 = 2131231655;

	public static final int weather_notify_icon17 = 2131231656;

	public static final int weather_notify_icon18 = 2131231657;

	public static final int weather_notify_icon19 = 2131231658;

	public static final int weather_notify_icon2 = 2131231659;

	public static final int weather_notify_icon29 = 2131231660;

	public static final int weather_notify_icon3 = 2131231661;

	public static final int weather_notify_icon30 = 2131231662;

	public static final int weather_notify_icon31 = 2131231663;

	public static final int weather_notify_icon32 = 2131231664;

	public static final int weather_notify_icon33 = 2131231665;

	public static final int weather_notify_icon34 = 2131231666;

	public static final int weather_notify_icon35 = 2131231667;

	public static final int weather_notify_icon36 = 2131231668;

	public static final int weather_notify_icon4 = 2131231669;

	public static final int weather_notify_icon45 = 2131231670;

	public static final int weather_notify_icon46 = 2131231671;

	public static final int weather_notify_icon5 = 2131231672;

	public static final int weather_notify_icon6 = 2131231673;

	public static final int weather_notify_icon7 = 2131231674;

	public static final int weather_notify_icon8 = 2131231675;

	public static final int weather_notify_icon9 = 2131231676;

	public static final int weather_search_city_list_item_selector = 2131231677;

	public static final int weather_shape_corner = 2131231678;

	public static final int weather_shape_corner_down = 2131231679;

	public static final int weather_update_icon = 2131231680;

	public static final int weather_update_icon1 = 2131231681;

	public static final int weather_view_add_icon = 2131231682;

	public static final int web_error_icon_no_net = 2131231683;

	public static final int week_bg_shape_corner = 2131231684;

	public static final int week_icon = 2131231685;

	public static final int week_of_mon = 2131231686;

	public static final int week_of_sun = 2131231687;

	public static final int wheel_bg = 2131231688;

	public static final int white_back_icon = 2131231689;

	public static final int white_shape_corner = 2131231690;

	public static final int white_shape_corner20 = 2131231691;

	public static final int white_shape_corner_10 = 2131231692;

	public static final int white_shape_corner_down = 2131231693;

	public static final int white_shape_corner_up = 2131231694;

	public static final int white_up_bg_shape_corner = 2131231695;

	/**
	 * Digits sort before letters, so the size-prefixed widget_4x… names take the first widget
	 * values (2131231696 onward), ahead of widget_add_schedule.
	 */
	public static final int widget_4x3_pre = 2131231696;

	public static final int widget_4x3_pre1 = 2131231697;

	public static final int widget_4x3_today_bg = 2131231698;

	public static final int widget_4x3_today_bg1 = 2131231699;

	public static final int widget_4x4_bg = 2131231700;

	public static final int widget_4x4_white_bg = 2131231701;

	public static final int widget_add_schedule = 2131231702;

	public static final int widget_all_schedule_icon = 2131231703;

	public static final int widget_all_schedule_white_icon = 2131231704;

	public static final int widget_bg_4x2 = 2131231705;

	public static final int widget_bg_4x4 = 2131231706;

	public static final int widget_birthday_icon = 2131231707;

	public static final int widget_birthday_white_icon = 2131231708;

	public static final int widget_black_alpha_bg_corner = 2131231709;

	public static final int widget_black_arrow = 2131231710;

	public static final int widget_black_bg_corner = 2131231711;

	public static final int widget_black_mark = 2131231712;

	/**
	 * The six colour variants 2131231713 to 2131231718 use the same suffixes and order as
	 * widget_memorial_2x2. Each memorial field therefore equals its countdown field plus 25, for
	 * example widget_countdown_2x2_white_black 2131231718 and widget_memorial_2x2_white_black
	 * 2131231743.
	 */
	public static final int widget_countdown_2x2_black = 2131231713;

	public static final int widget_countdown_2x2_black_trans = 2131231714;

	public static final int widget_countdown_2x2_transparent = 2131231715;

	public static final int widget_countdown_2x2_transparent_black = 2131231716;

	public static final int widget_countdown_2x2_white = 2131231717;

	public static final int widget_countdown_2x2_white_black = 2131231718;

	/**
	 * The days_matter set has five colour suffixes rather than six, so it cannot share an offset
	 * table with the countdown and memorial sets.
	 */
	public static final int widget_days_matter_4x2_black_trans = 2131231719;

	public static final int widget_days_matter_4x2_transparent = 2131231720;

	public static final int widget_days_matter_4x2_transparent_black = 2131231721;

	public static final int widget_days_matter_4x2_white = 2131231722;

	public static final int widget_days_matter_4x2_white_black = 2131231723;

	public static final int widget_default_bg = 2131231724;

	public static final int widget_dsr_icon = 2131231725;

	public static final int widget_dsr_white_icon = 2131231726;

	public static final int widget_finish_bt_corner = 2131231727;

	public static final int widget_item_black_bg = 2131231728;

	public static final int widget_item_main_bg = 2131231729;

	public static final int widget_item_white_bg = 2131231730;

	public static final int widget_jlr_icon = 2131231731;

	public static final int widget_jlr_white_icon = 2131231732;

	public static final int widget_left_bt = 2131231733;

	public static final int widget_line = 2131231734;

	public static final int widget_line_blue = 2131231735;

	public static final int widget_location_red_icon = 2131231736;

	public static final int widget_mark = 2131231737;

	public static final int widget_memorial_2x2_black = 2131231738;

	public static final int widget_memorial_2x2_black_trans = 2131231739;

	public static final int widget_memorial_2x2_transparent = 2131231740;

	public static final int widget_memorial_2x2_transparent_black = 2131231741;

	public static final int widget_memorial_2x2_white = 2131231742;

	public static final int widget_memorial_2x2_white_black = 2131231743;

	public static final int widget_month_4x2 = 2131231744;

	public static final int widget_month_4x2_transparent_black = 2131231745;

	public static final int widget_month_4x2_transparent_white = 2131231746;

	public static final int widget_month_4x2_white_trans_black = 2131231747;

	public static final int widget_month_4x2_white_trans_white = 2131231748;

	/**
	 * This name has no underscore after 4x2. It sorts after widget_month_4x2_white_trans_white
	 * because the underscore comes before b, and takes 2131231749. A lookup by a name built with
	 * the underscore would not find it.
	 */
	public static final int widget_month_4x2black_trans_white = 2131231749;

	public static final int widget_month_today_bg = 2131231750;

	public static final int widget_no_schedule_blue_icon = 2131231751;

	public static final int widget_no_schedule_icon = 2131231752;

	public static final int widget_no_schedule_white_icon = 2131231753;

	public static final int widget_point_icon = 2131231754;

	public static final int widget_point_icon_selected = 2131231755;

	public static final int widget_preview_image_4x2 = 2131231756;

	public static final int widget_preview_schedule_4x3 = 2131231757;

	public static final int widget_preview_schedule_4x3_1 = 2131231758;

	public static final int widget_refresh = 2131231759;

	public static final int widget_refresh_black = 2131231760;

	public static final int widget_right_bg = 2131231761;

	public static final int widget_right_bt = 2131231762;

	public static final int widget_schedule_icon = 2131231763;

	public static final int widget_schedule_white_icon = 2131231764;

	public static final int widget_setup = 2131231765;

	/**
	 * The five schdule names sort before the schedule names because d comes before e. That is why
	 * these colour variants, 2131231766 to 2131231770, come before
	 * widget_weather_schedule_4x3_blue_completed_bg.
	 */
	public static final int widget_weather_schdule_black_trans_white = 2131231766;

	public static final int widget_weather_schdule_transparent_black = 2131231767;

	public static final int widget_weather_schdule_transparent_white = 2131231768;

	public static final int widget_weather_schdule_white_black = 2131231769;

	public static final int widget_weather_schdule_white_trans_black = 2131231770;

	/**
	 * Each colour's completed and uncompleted backgrounds are adjacent, because completed sorts
	 * before uncompleted. For each pair, uncompleted is completed plus one: 2131231771 and
	 * 2131231772 here.
	 */
	public static final int widget_weather_schedule_4x3_blue_completed_bg = 2131231771;

	public static final int widget_weather_schedule_4x3_blue_uncompleted_bg = 2131231772;

	public static final int widget_weather_schedule_4x3_completed_bg = 2131231773;

	public static final int widget_weather_schedule_4x3_uncompleted_bg = 2131231774;

	public static final int widget_weather_schedule_4x3_white_completed_bg = 2131231775;

	public static final int widget_weather_schedule_4x3_white_uncompleted_bg = 2131231776;

	public static final int widget_white_alpha_bg_corner = 2131231777;

	public static final int widget_white_alpha_bg_white_corner = 2131231778;

	public static final int widget_white_arrow = 2131231779;

	public static final int widget_white_bg_corner = 2131231780;

	public static final int widget_white_bg_shape_corner = 2131231781;

	public static final int widget_white_corner = 2131231782;

	/**
	 * widgte sorts after every widget name, because e comes before t at the fifth character. These
	 * two values, 2131231783 and 2131231784, therefore follow the whole widget block.
	 */
	public static final int widgte_today_schedule_icon = 2131231783;

	public static final int widgte_today_schedule_white_icon = 2131231784;

	public static final int wind_icon = 2131231785;

	/**
	 * Each numbered theme icon is followed directly by its _sel form, so the pairs are 2131231786
	 * and 2131231787, then 2131231788 and 2131231789. For each theme, the _sel value is the base
	 * value plus one.
	 */
	public static final int wood_fish_theme_icon1 = 2131231786;

	public static final int wood_fish_theme_icon1_sel = 2131231787;

	public static final int wood_fish_theme_icon2 = 2131231788;

	public static final int wood_fish_theme_icon2_sel = 2131231789;

	public static final int wooden_fish_black_setting = 2131231790;

	public static final int wooden_fish_img = 2131231791;

	public static final int wooden_fish_white_img = 2131231792;

	public static final int wooden_fish_white_setting = 2131231793;

	public static final int work_icon = 2131231794;

	public static final int wumai = 2131231795;

	public static final int wx_login_icon = 2131231796;

	public static final int xianxing = 2131231797;

	public static final int xiaomi = 2131231798;

	public static final int xiaomi_list = 2131231799;

	public static final int xiaomi_quanxian = 2131231800;

	public static final int xiaomi_ziqidong = 2131231801;

	public static final int xiche = 2131231802;

	public static final int xing_zuo_detail_line = 2131231803;

	public static final int xingzuo_line = 2131231804;

	public static final int xingzuo_star = 2131231805;

	public static final int xingzuo_star_sel = 2131231806;

	/**
	 * The xz_ set mixes two naming styles, which interleave by spelling. The English-named signs
	 * therefore do not form a block: xz_aquarius and xz_aries are 2131231807 and 2131231808, and
	 * the next English name, xz_cancer, comes at 2131231810.
	 */
	public static final int xz_aquarius = 2131231807;

	public static final int xz_aries = 2131231808;

	public static final int xz_baiyang = 2131231809;

	public static final int xz_cancer = 2131231810;

	public static final int xz_capricorn = 2131231811;

	public static final int xz_chunv = 2131231812;

	public static final int xz_gemini = 2131231813;

	public static final int xz_jinniu = 2131231814;

	public static final int xz_juxie = 2131231815;

	public static final int xz_leo = 2131231816;

	public static final int xz_libra = 2131231817;

	public static final int xz_mojie = 2131231818;

	public static final int xz_pisces = 2131231819;

	public static final int xz_sagittarius = 2131231820;

	public static final int xz_scorpio = 2131231821;

	public static final int xz_sheshou = 2131231822;

	public static final int xz_shizi = 2131231823;

	public static final int xz_shuangyu = 2131231824;

	public static final int xz_shuangzi = 2131231825;

	public static final int xz_shuiping = 2131231826;

	public static final int xz_taurus = 2131231827;

	public static final int xz_tiancheng = 2131231828;

	public static final int xz_tianxie = 2131231829;

	public static final int xz_title_bg = 2131231830;

	public static final int xz_tom_bg = 2131231831;

	public static final int xz_virgo = 2131231832;

	public static final int yellow_star_icon1 = 2131231833;

	public static final int yellow_star_icon2 = 2131231834;

	public static final int yi_icon = 2131231835;

	public static final int yundong = 2131231836;

	public static final int yunshi_item_icon = 2131231837;

	public static final int zhongyuan_img = 2131231838;

	public static final int ziwaixian = 2131231839;

	/**
	 * Highest value in the table, 2131231840. A field added below it at 2131231841 keeps the
	 * values distinct and in order. A field inserted mid-table by name would mean renumbering
	 * every later field, and because these values are copied into compiled callers, those callers
	 * would also need recompiling to see the new numbers.
	 */
	public static final int zonghe_yunshi_bg = 2131231840;

}
