/*
 * Holds drawable resource IDs as public static final int fields, one per name. Two kinds of field
 * sit side by side. Fields given a literal in their declaration are compile-time constants, so the
 * Java compiler copies the number into every class that reads them. Blank finals get their value
 * in the static initializer at the end and are read from this class at run time. Reading only
 * constant fields does not initialize the class. The first read of a blank final runs the static
 * block, so callers see the assigned number.
 */
package app.res;

/**
 * 储存从R.java的drawable ID
 * 可以配合getResources().getDrawable(id);来从编译后的资源中查找
 */
public final class DrawableIds {

    /**
     * This field has no initializer, so the language requires exactly one assignment to it in the
     * static block. Deleting that assignment, or adding a second one, is a compile error.
     */
    public final static int abc_ab_share_pack_mtrl_alpha;
    /**
     * Because of its literal initializer, this is a constant variable. A caller compiled against
     * 2131230727 keeps that number until the caller itself is recompiled, even if this line
     * changes.
     */
    public final static int abc_action_bar_item_background_material = 2131230727;
    public final static int abc_btn_borderless_material;
    public final static int abc_btn_check_material;
    /**
     * Numeric order interleaves the two kinds of field. This blank final is assigned 2131230730 in
     * the static block, which falls between abc_btn_check_material at 2131230729 and the constant
     * 2131230731 on the next line. Placing a new ID therefore means checking both the declarations
     * and the static block.
     */
    public final static int abc_btn_check_material_anim;
    public final static int abc_btn_check_to_on_mtrl_000 = 2131230731;
    public final static int abc_btn_check_to_on_mtrl_015 = 2131230732;
    public final static int abc_btn_colored_material;
    public final static int abc_btn_default_mtrl_shape;
    public final static int abc_btn_radio_material;
    public final static int abc_btn_radio_material_anim;
    public final static int abc_btn_radio_to_on_mtrl_000 = 2131230737;
    public final static int abc_btn_radio_to_on_mtrl_015 = 2131230738;
    public final static int abc_btn_switch_to_on_mtrl_00001 = 2131230739;
    public final static int abc_btn_switch_to_on_mtrl_00012 = 2131230740;
    public final static int abc_cab_background_internal_bg;
    public final static int abc_cab_background_top_material;
    public final static int abc_cab_background_top_mtrl_alpha;
    /**
     * Only fields with literals, like this one, can serve as switch case labels. The blank finals
     * around it are not constant expressions, so the compiler rejects them in a case.
     */
    public final static int abc_control_background_material = 2131230744;
    public final static int abc_dialog_material_background;
    public final static int abc_edit_text_material;
    public final static int abc_ic_ab_back_material;
    public final static int abc_ic_arrow_drop_right_black_24dp = 2131230748;
    public final static int abc_ic_clear_material = 2131230749;
    public final static int abc_ic_commit_search_api_mtrl_alpha;
    public final static int abc_ic_go_search_api_material = 2131230751;
    public final static int abc_ic_menu_copy_mtrl_am_alpha;
    public final static int abc_ic_menu_cut_mtrl_alpha;
    public final static int abc_ic_menu_overflow_material = 2131230754;
    public final static int abc_ic_menu_paste_mtrl_am_alpha;
    public final static int abc_ic_menu_selectall_mtrl_alpha;
    public final static int abc_ic_menu_share_mtrl_alpha;
    public final static int abc_ic_search_api_material = 2131230758;
    public final static int abc_ic_star_black_16dp = 2131230759;
    public final static int abc_ic_star_black_36dp = 2131230760;
    public final static int abc_ic_star_black_48dp = 2131230761;
    public final static int abc_ic_star_half_black_16dp = 2131230762;
    public final static int abc_ic_star_half_black_36dp = 2131230763;
    public final static int abc_ic_star_half_black_48dp = 2131230764;
    public final static int abc_ic_voice_search_api_material = 2131230765;
    public final static int abc_item_background_holo_dark = 2131230766;
    public final static int abc_item_background_holo_light = 2131230767;
    public final static int abc_list_divider_material = 2131230768;
    /**
     * This blank final fills the gap between its neighbours. It is assigned 2131230769, between
     * 2131230768 on the line above and 2131230770 on the line below.
     */
    public final static int abc_list_divider_mtrl_alpha;
    public final static int abc_list_focused_holo = 2131230770;
    public final static int abc_list_longpressed_holo = 2131230771;
    public final static int abc_list_pressed_holo_dark = 2131230772;
    public final static int abc_list_pressed_holo_light = 2131230773;
    public final static int abc_list_selector_background_transition_holo_dark = 2131230774;
    public final static int abc_list_selector_background_transition_holo_light = 2131230775;
    public final static int abc_list_selector_disabled_holo_dark = 2131230776;
    public final static int abc_list_selector_disabled_holo_light = 2131230777;
    public final static int abc_list_selector_holo_dark = 2131230778;
    public final static int abc_list_selector_holo_light = 2131230779;
    /**
     * Five blank finals in a row take 2131230780 through 2131230784 in the static block. The
     * literal on abc_scrubber_control_off_mtrl_alpha then resumes the sequence at 2131230785.
     */
    public final static int abc_menu_hardkey_panel_mtrl_mult;
    public final static int abc_popup_background_mtrl_mult;
    public final static int abc_ratingbar_indicator_material;
    public final static int abc_ratingbar_material;
    public final static int abc_ratingbar_small_material;
    public final static int abc_scrubber_control_off_mtrl_alpha = 2131230785;
    public final static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230786;
    public final static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230787;
    public final static int abc_scrubber_primary_mtrl_alpha = 2131230788;
    public final static int abc_scrubber_track_mtrl_alpha = 2131230789;
    /**
     * In this run the blank finals are assigned 2131230790 through 2131230810 in declaration
     * order. The single exception is abc_tab_indicator_mtrl_alpha, which carries its own literal,
     * 2131230798, in the middle of the range.
     */
    public final static int abc_seekbar_thumb_material;
    public final static int abc_seekbar_tick_mark_material;
    public final static int abc_seekbar_track_material;
    public final static int abc_spinner_mtrl_am_alpha;
    public final static int abc_spinner_textfield_background_material;
    public final static int abc_switch_thumb_material;
    public final static int abc_switch_track_mtrl_alpha;
    public final static int abc_tab_indicator_material;
    public final static int abc_tab_indicator_mtrl_alpha = 2131230798;
    public final static int abc_text_cursor_material;
    public final static int abc_text_select_handle_left_mtrl_dark;
    public final static int abc_text_select_handle_left_mtrl_light;
    public final static int abc_text_select_handle_middle_mtrl_dark;
    public final static int abc_text_select_handle_middle_mtrl_light;
    public final static int abc_text_select_handle_right_mtrl_dark;
    public final static int abc_text_select_handle_right_mtrl_light;
    public final static int abc_textfield_activated_mtrl_alpha;
    public final static int abc_textfield_default_mtrl_alpha;
    public final static int abc_textfield_search_activated_mtrl_alpha;
    public final static int abc_textfield_search_default_mtrl_alpha;
    public final static int abc_textfield_search_material;
    public final static int abc_vector_test = 2131230811;
    /**
     * The values jump from abc_vector_test at 2131230811 to 2131230819, so the numbers in between
     * have no field in this class. From here to the end of the declarations every field has a
     * literal, so none of them depend on the static block.
     */
    public final static int btn_checkbox_checked_mtrl = 2131230819;
    public final static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230820;
    public final static int btn_checkbox_unchecked_mtrl = 2131230821;
    public final static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230822;
    public final static int btn_radio_off_mtrl = 2131230823;
    public final static int btn_radio_off_to_on_mtrl_animation = 2131230824;
    public final static int btn_radio_on_mtrl = 2131230825;
    public final static int btn_radio_on_to_off_mtrl_animation = 2131230826;
    /**
     * These twelve fields carry consecutive values from 2131230963 to 2131230974, in the same
     * order as they are declared.
     */
    public final static int notification_action_background = 2131230963;
    public final static int notification_bg = 2131230964;
    public final static int notification_bg_low = 2131230965;
    public final static int notification_bg_low_normal = 2131230966;
    public final static int notification_bg_low_pressed = 2131230967;
    public final static int notification_bg_normal = 2131230968;
    public final static int notification_bg_normal_pressed = 2131230969;
    public final static int notification_icon_background = 2131230970;
    public final static int notification_template_icon_bg = 2131230971;
    public final static int notification_template_icon_low_bg = 2131230972;
    public final static int notification_tile_bg = 2131230973;
    public final static int notify_panel_notification_icon_bg = 2131230974;
    /**
     * The two fields take adjacent values, 2131231006 and 2131231007, and these are the highest
     * numbers in this class.
     */
    public final static int tooltip_frame_dark = 2131231006;
    public final static int tooltip_frame_light = 2131231007;

    // 这些ID在静态块中赋值，不作为编译期常量
    static {
        // These assignments run once, top to bottom, while the class is being initialized. Each
        // blank final declared above must appear here exactly once, and the compiler checks this.
        abc_ab_share_pack_mtrl_alpha = 2131230726;
        abc_btn_borderless_material = 2131230728;
        abc_btn_check_material = 2131230729;
        abc_btn_check_material_anim = 2131230730;
        abc_btn_colored_material = 2131230733;
        abc_btn_default_mtrl_shape = 2131230734;
        abc_btn_radio_material = 2131230735;
        abc_btn_radio_material_anim = 2131230736;
        abc_cab_background_internal_bg = 2131230741;
        abc_cab_background_top_material = 2131230742;
        abc_cab_background_top_mtrl_alpha = 2131230743;
        abc_dialog_material_background = 2131230745;
        abc_edit_text_material = 2131230746;
        abc_ic_ab_back_material = 2131230747;
        abc_ic_commit_search_api_mtrl_alpha = 2131230750;
        abc_ic_menu_copy_mtrl_am_alpha = 2131230752;
        abc_ic_menu_cut_mtrl_alpha = 2131230753;
        abc_ic_menu_paste_mtrl_am_alpha = 2131230755;
        abc_ic_menu_selectall_mtrl_alpha = 2131230756;
        abc_ic_menu_share_mtrl_alpha = 2131230757;
        abc_list_divider_mtrl_alpha = 2131230769;
        abc_menu_hardkey_panel_mtrl_mult = 2131230780;
        abc_popup_background_mtrl_mult = 2131230781;
        abc_ratingbar_indicator_material = 2131230782;
        abc_ratingbar_material = 2131230783;
        abc_ratingbar_small_material = 2131230784;
        abc_seekbar_thumb_material = 2131230790;
        abc_seekbar_tick_mark_material = 2131230791;
        abc_seekbar_track_material = 2131230792;
        abc_spinner_mtrl_am_alpha = 2131230793;
        abc_spinner_textfield_background_material = 2131230794;
        abc_switch_thumb_material = 2131230795;
        abc_switch_track_mtrl_alpha = 2131230796;
        abc_tab_indicator_material = 2131230797;
        abc_text_cursor_material = 2131230799;
        abc_text_select_handle_left_mtrl_dark = 2131230800;
        abc_text_select_handle_left_mtrl_light = 2131230801;
        abc_text_select_handle_middle_mtrl_dark = 2131230802;
        abc_text_select_handle_middle_mtrl_light = 2131230803;
        abc_text_select_handle_right_mtrl_dark = 2131230804;
        abc_text_select_handle_right_mtrl_light = 2131230805;
        abc_textfield_activated_mtrl_alpha = 2131230806;
        abc_textfield_default_mtrl_alpha = 2131230807;
        abc_textfield_search_activated_mtrl_alpha = 2131230808;
        abc_textfield_search_default_mtrl_alpha = 2131230809;
        // This assignment closes the run at 2131230810. That is one below the constant
        // abc_vector_test, 2131230811, where the literal-initialized fields take over.
        abc_textfield_search_material = 2131230810;
    }

}
