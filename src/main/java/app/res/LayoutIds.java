/*
 * Holds layout resource IDs as public static final int fields. Fields with literals are
 * compile-time constants that the compiler copies into the classes that read them. Blank finals
 * are assigned in the static initializer when the class is first initialized.
 */
package app.res;

/**
 * 储存从R.java的layout ID
 * 可以配合getResources().getLayout(id);来从编译后的资源中查找
 */

public final class LayoutIds {

    /**
     * This field is assigned 2131492864 in the static block. That is the lowest value in this
     * class, and the constant on the next line follows it with 2131492865.
     */
    public final static int abc_action_bar_title_item;
    public final static int abc_action_bar_up_container = 2131492865;
    public final static int abc_action_menu_item_layout;
    public final static int abc_action_menu_layout;
    public final static int abc_action_mode_bar = 2131492868;
    public final static int abc_action_mode_close_item_material;
    public final static int abc_activity_chooser_view = 2131492870;
    public final static int abc_activity_chooser_view_list_item = 2131492871;
    public final static int abc_alert_dialog_button_bar_material = 2131492872;
    public final static int abc_alert_dialog_material = 2131492873;
    public final static int abc_alert_dialog_title_material = 2131492874;
    public final static int abc_cascading_menu_item_layout;
    public final static int abc_dialog_title_material;
    public final static int abc_expanded_menu_layout;
    public final static int abc_list_menu_item_checkbox;
    public final static int abc_list_menu_item_icon;
    public final static int abc_list_menu_item_layout;
    public final static int abc_list_menu_item_radio;
    public final static int abc_popup_menu_header_item_layout;
    public final static int abc_popup_menu_item_layout;
    public final static int abc_screen_content_include = 2131492884;
    /**
     * Five blank finals take 2131492885 through 2131492889. They sit between the constants
     * 2131492884 above and 2131492890 below.
     */
    public final static int abc_screen_simple;
    public final static int abc_screen_simple_overlay_action_mode;
    public final static int abc_screen_toolbar;
    public final static int abc_search_dropdown_item_icons_2line;
    public final static int abc_search_view;
    public final static int abc_select_dialog_material = 2131492890;
    public final static int abc_tooltip;
    public final static int custom_dialog = 2131492906;
    public final static int notification_action = 2131492984;
    public final static int notification_action_tombstone = 2131492985;
    public final static int notification_template_custom_big = 2131492992;
    public final static int notification_template_icon_group = 2131492993;
    public final static int notification_template_part_chronometer = 2131492997;
    public final static int notification_template_part_time = 2131492998;
    public final static int select_dialog_item_material = 2131493004;
    public final static int select_dialog_multichoice_material = 2131493005;
    public final static int select_dialog_singlechoice_material = 2131493006;
    /**
     * This is the last blank final. It is assigned 2131493015, well past
     * select_dialog_singlechoice_material at 2131493006, so the values in between have no field
     * here.
     */
    public final static int support_simple_spinner_dropdown_item;

    // 这些ID在静态块中赋值，不作为编译期常量
    static {
        // This block runs once during class initialization and gives each blank final its only
        // permitted assignment. Removing a line here fails compilation.
        abc_action_bar_title_item = 2131492864;
        abc_action_menu_item_layout = 2131492866;
        abc_action_menu_layout = 2131492867;
        abc_action_mode_close_item_material = 2131492869;
        abc_cascading_menu_item_layout = 2131492875;
        abc_dialog_title_material = 2131492876;
        abc_expanded_menu_layout = 2131492877;
        abc_list_menu_item_checkbox = 2131492878;
        abc_list_menu_item_icon = 2131492879;
        abc_list_menu_item_layout = 2131492880;
        abc_list_menu_item_radio = 2131492881;
        abc_popup_menu_header_item_layout = 2131492882;
        abc_popup_menu_item_layout = 2131492883;
        abc_screen_simple = 2131492885;
        abc_screen_simple_overlay_action_mode = 2131492886;
        abc_screen_toolbar = 2131492887;
        abc_search_dropdown_item_icons_2line = 2131492888;
        abc_search_view = 2131492889;
        abc_tooltip = 2131492891;
        support_simple_spinner_dropdown_item = 2131493015;
    }

}
