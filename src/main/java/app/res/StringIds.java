/*
 * Holds string resource IDs as public static final int fields. Fields with literals are
 * compile-time constants. The remaining fields are assigned in the static block and read at run
 * time, which initializes the class on first use.
 */
package app.res;

/**
 * 储存从R.java的字符串ID
 * 可以配合getResources().getString(id);来从编译后的资源中查找
 */
public final class StringIds {

    public final static int abc_action_bar_home_description = 2131820544;
    /**
     * This blank final is assigned 2131820545 in the static block. That falls between 2131820544
     * above and 2131820546 below.
     */
    public final static int abc_action_bar_up_description;
    public final static int abc_action_menu_overflow_description = 2131820546;
    public final static int abc_action_mode_done = 2131820547;
    public final static int abc_activity_chooser_view_see_all = 2131820548;
    public final static int abc_activitychooserview_choose_application = 2131820549;
    public final static int abc_capital_off = 2131820550;
    public final static int abc_capital_on = 2131820551;
    /**
     * Ten blank finals in a row receive consecutive values, 2131820552 through 2131820561, in the
     * static block.
     */
    public final static int abc_menu_alt_shortcut_label;
    public final static int abc_menu_ctrl_shortcut_label;
    public final static int abc_menu_delete_shortcut_label;
    public final static int abc_menu_enter_shortcut_label;
    public final static int abc_menu_function_shortcut_label;
    public final static int abc_menu_meta_shortcut_label;
    public final static int abc_menu_shift_shortcut_label;
    public final static int abc_menu_space_shortcut_label;
    public final static int abc_menu_sym_shortcut_label;
    public final static int abc_prepend_shortcut_label;
    public final static int abc_search_hint = 2131820562;
    public final static int abc_searchview_description_clear = 2131820563;
    public final static int abc_searchview_description_query = 2131820564;
    public final static int abc_searchview_description_search;
    public final static int abc_searchview_description_submit = 2131820566;
    public final static int abc_searchview_description_voice = 2131820567;
    public final static int abc_shareactionprovider_share_with = 2131820568;
    public final static int abc_shareactionprovider_share_with_application = 2131820569;
    public final static int abc_toolbar_collapse_description = 2131820570;
    /**
     * The values jump from 2131820570 to 2131820945 here. Numbers in between have no field in this
     * class.
     */
    public final static int search_menu_title = 2131820945;
    public final static int status_bar_notification_info_overflow = 2131820978;

    // 这些ID在静态块中赋值，不作为编译期常量
    static {
        // Each assignment here is the only one its field may have. Because these fields are not
        // constant expressions, none of them can appear as a switch case label.
        abc_action_bar_up_description = 2131820545;
        abc_menu_alt_shortcut_label = 2131820552;
        abc_menu_ctrl_shortcut_label = 2131820553;
        abc_menu_delete_shortcut_label = 2131820554;
        abc_menu_enter_shortcut_label = 2131820555;
        abc_menu_function_shortcut_label = 2131820556;
        abc_menu_meta_shortcut_label = 2131820557;
        abc_menu_shift_shortcut_label = 2131820558;
        abc_menu_space_shortcut_label = 2131820559;
        abc_menu_sym_shortcut_label = 2131820560;
        abc_prepend_shortcut_label = 2131820561;
        abc_searchview_description_search = 2131820565;
    }

}
