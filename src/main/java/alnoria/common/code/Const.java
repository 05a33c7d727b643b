/*
 * Maps the resource keys that the shared code passes in to this app's own layouts, view ids,
 * drawables and strings, and holds the process-wide ad flags. The flags are plain mutable statics,
 * so they keep their values across activities and tests until something sets them back.
 * GetResource is one switch where each key maps to exactly one target and any other key gives 0.
 */
package alnoria.common.code;

import en.ta.alnoria.R;

/**
 * App-wide flags and the table from the resource keys that the shared code passes to this app's
 * own resources.
 */
public class Const {
    /**
     * These statics outlive any single activity. AppTestBase.resetStatics puts SHOW_AD and
     * PAID_FOR_AD back after every test so that one test's purchase does not carry into the next.
     */
    public static boolean SHOW_AD = true;
    /**
     * AdsBillingTest expects this to be true, with SHOW_AD false, once the remove-ads purchase is
     * acknowledged. It also expects the same in a MainActivity started afterwards, even though the
     * IAP preference then holds no "paid" marker.
     */
    public static boolean PAID_FOR_AD = false;
    public static boolean JUST_DB = false;

    // The pronunciation service that the native GetSound asks, as TTS_URL?tl=<lang>&q=<word>.
    // A setting: the system property alnoria.tts_url points it elsewhere.
    public static String TTS_URL = System.getProperty("alnoria.tts_url", "http://127.0.0.1:8642/tts");

    /**
     * Every key must be a compile-time constant for the switch to compile, and no key may appear
     * twice. Some keys are literal integers and one comes from the androidx.work R class.
     */
    public static int GetResource(int key) {
        switch (key) {
            case R.attr.actionBarSplitStyle: return R.layout.activity_main;
            case R.attr.actionBarTabTextStyle: return R.layout.dict_activity;
            case R.attr.actionBarSize: return R.layout.list_fragment;
            case R.attr.actionBarDivider: return R.layout.detail_fragment;
            case R.attr.actionBarStyle: return R.layout.list_item;
            case R.dimen.abc_action_bar_stacked_tab_max_width: return R.id.dict_pager;
            case R.dimen.abc_action_bar_subtitle_bottom_margin_material: return R.id.list_pane;
            case R.dimen.abc_action_bar_subtitle_top_margin_material: return R.id.detail_pane;
            case R.dimen.abc_config_prefDialogWidth: return R.id.word_list;
            case R.dimen.abc_action_button_min_height_material: return R.id.talk_bar;
            case R.dimen.abc_action_button_min_width_material: return R.id.search_text;
            case R.dimen.abc_action_button_min_width_overflow_material: return R.id.voice_button;
            case R.id.accessibility_custom_action_19: return R.id.clear_button;
            case R.dimen.abc_alert_dialog_button_bar_height: return R.id.edit_bar;
            case R.dimen.abc_button_padding_vertical_material: return R.id.edit_button;
            case R.dimen.abc_cascading_menus_min_smallest_width: return R.id.done_button;
            case R.dimen.abc_button_inset_horizontal_material: return R.id.delete_all_button;
            case R.dimen.abc_dialog_fixed_height_major: return R.id.item_word;
            case R.dimen.abc_dialog_fixed_height_minor: return R.id.item_phonetic;
            case R.dimen.abc_control_padding_material: return R.id.item_icon;
            case R.dimen.abc_dialog_corner_radius_material: return R.id.item_delete;
            case R.dimen.abc_action_bar_overflow_padding_end_material: return R.id.detail_web;
            case R.dimen.abc_action_bar_overflow_padding_start_material: return R.id.sound_button;
            case R.dimen.abc_action_bar_default_height_material: return R.id.back_button;
            case R.dimen.abc_action_bar_default_padding_start_material: return R.id.favorite_button;
            case R.dimen.abc_action_bar_icon_vertical_padding_material: return R.id.share_button;
            case R.dimen.abc_dialog_list_padding_bottom_no_buttons: return R.id.ad_container;
            case R.id.accessibility_custom_action_14: return R.id.close_ad_button;
            // From here the targets are drawables: the favorite on and off icons, the two language
            // icons and the history icon.
            case R.animator.m3_extended_fab_state_list_animator: return R.drawable.ic_favorite_on;
            case R.animator.mtrl_btn_state_list_anim: return R.drawable.ic_favorite_off;
            case R.animator.mtrl_extended_fab_change_size_expand_motion_spec: return R.drawable.ic_lang1;
            case R.animator.mtrl_extended_fab_hide_motion_spec: return R.drawable.ic_lang2;
            case R.animator.mtrl_btn_unelevated_state_list_anim: return R.drawable.ic_history;
            case 2130968583: return R.string.exit_confirm;
            case 2130968585: return R.string.delete_all_confirm;
            case 2130968586: return R.string.tab_en_ta;
            case 2130968587: return R.string.tab_ta_en;
            case 2130968588: return R.string.tab_history;
            case 2130968589: return R.string.tab_favorites;
            case androidx.work.R.bool.enable_system_job_service_default: return R.string.share_title;
        }
        // Any key that is not in the table ends up here, and 0 is never a valid resource id.
        return 0;
    }
}
