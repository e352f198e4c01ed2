/*
 * Keeps Android drawable resource ids as public static int fields, in two groups. The first group
 * holds lettered fields set to numbers written out in the source. The second group holds named
 * fields copied from R.drawable in this package when DrawableRes is first initialized; static
 * initializers run in textual order. The class has no methods, so there is no state beyond the
 * fields and no order of calls. Because no field is final, the values are read at run time rather
 * than inlined into callers, and any assignment changes the id seen by every later reader.
 */
package app.resource;

/**
 * The class is abstract and has only static members, so it is used through its name, as in
 * DrawableRes.hint_bg, and is never instantiated directly.
 */
public abstract class DrawableRes
{
  /**
   * Each literal is distinct, and the values rise in declaration order from drawable_a 2131230981
   * to drawable_C0 2131231345. Nothing here enforces that order; it holds only because each line
   * was written that way.
   */
  public static int drawable_a = 2131230981;
  public static int drawable_b = 2131230982;
  public static int drawable_c = 2131230983;
  public static int drawable_d = 2131230985;
  public static int drawable_e = 2131230990;
  public static int drawable_f = 2131230993;
  public static int drawable_g = 2131231006;
  public static int drawable_h = 2131231007;
  public static int drawable_i = 2131231072;
  /**
   * The step from drawable_i 2131231072 to drawable_j 2131231136 is 64, one of several gaps, so
   * ids can't be computed from a neighbour by adding one.
   */
  public static int drawable_j = 2131231136;
  public static int drawable_k = 2131231137;
  public static int drawable_l = 2131231176;
  public static int drawable_m = 2131231225;
  public static int drawable_n = 2131231226;
  public static int drawable_o = 2131231251;
  public static int drawable_p = 2131231257;
  public static int drawable_q = 2131231258;
  public static int drawable_r = 2131231259;
  public static int drawable_s = 2131231260;
  public static int drawable_t = 2131231261;
  public static int drawable_u = 2131231262;
  public static int drawable_v = 2131231263;
  public static int drawable_w = 2131231264;
  public static int drawable_x = 2131231266;
  public static int drawable_y = 2131231267;
  public static int drawable_z = 2131231274;
  /**
   * From drawable_z 2131231274 through drawable_T 2131231294, the values climb by exactly one per
   * field. That makes 21 consecutive values, the longest unbroken run in this class.
   */
  public static int drawable_A = 2131231275;
  public static int drawable_B = 2131231276;
  public static int drawable_C = 2131231277;
  public static int drawable_D = 2131231278;
  public static int drawable_E = 2131231279;
  public static int drawable_F = 2131231280;
  public static int drawable_G = 2131231281;
  public static int drawable_H = 2131231282;
  public static int drawable_I = 2131231283;
  public static int drawable_J = 2131231284;
  public static int drawable_K = 2131231285;
  public static int drawable_L = 2131231286;
  public static int drawable_M = 2131231287;
  public static int drawable_N = 2131231288;
  public static int drawable_O = 2131231289;
  public static int drawable_P = 2131231290;
  public static int drawable_Q = 2131231291;
  public static int drawable_R = 2131231292;
  public static int drawable_S = 2131231293;
  public static int drawable_T = 2131231294;
  /**
   * drawable_U is 2131231297, so 2131231295 and 2131231296 appear nowhere in this class.
   */
  public static int drawable_U = 2131231297;
  public static int drawable_V = 2131231298;
  public static int drawable_W = 2131231299;
  public static int drawable_X = 2131231300;
  public static int drawable_Y = 2131231301;
  public static int drawable_Z = 2131231302;
  /**
   * After drawable_Z, the names start again from lowercase with a trailing 0, and the values keep
   * climbing without a break from drawable_Z 2131231302 to drawable_a0 2131231303.
   */
  public static int drawable_a0 = 2131231303;
  public static int drawable_b0 = 2131231305;
  public static int drawable_c0 = 2131231306;
  public static int drawable_d0 = 2131231307;
  public static int drawable_e0 = 2131231308;
  public static int drawable_f0 = 2131231309;
  public static int drawable_g0 = 2131231310;
  public static int drawable_h0 = 2131231311;
  public static int drawable_i0 = 2131231312;
  public static int drawable_j0 = 2131231313;
  public static int drawable_k0 = 2131231314;
  public static int drawable_l0 = 2131231315;
  public static int drawable_m0 = 2131231316;
  public static int drawable_n0 = 2131231317;
  public static int drawable_o0 = 2131231318;
  public static int drawable_p0 = 2131231319;
  public static int drawable_q0 = 2131231320;
  public static int drawable_r0 = 2131231321;
  public static int drawable_s0 = 2131231322;
  public static int drawable_t0 = 2131231324;
  public static int drawable_u0 = 2131231326;
  public static int drawable_v0 = 2131231327;
  public static int drawable_w0 = 2131231328;
  public static int drawable_x0 = 2131231329;
  public static int drawable_y0 = 2131231330;
  public static int drawable_z0 = 2131231331;
  public static int drawable_A0 = 2131231332;
  /**
   * drawable_B0 jumps from 2131231332 to 2131231344, a gap of 12, before the final pair of
   * consecutive values.
   */
  public static int drawable_B0 = 2131231344;
  public static int drawable_C0 = 2131231345;
  /**
   * Named entries read by the code, each the generated R id of the resource of the same name.
   */
  public static int close_button = R.drawable.close_button;
  /**
   * R.drawable field names mirror drawable resource names. Renaming or deleting a drawable
   * therefore stops the matching line here from compiling, rather than failing later at run time.
   */
  public static int disabled_button_bg = R.drawable.disabled_button_bg;
  /**
   * The first, second and third rank backgrounds pair by name with the first_rank_text,
   * second_rank_text and third_rank_text colors in ColorRes.
   */
  public static int first_rank_bg = R.drawable.first_rank_bg;
  public static int hint_bg = R.drawable.hint_bg;
  /**
   * Sound and vibrator icons come as on/off pairs, one field for each state.
   */
  public static int ic_sound_off = R.drawable.ic_sound_off;
  public static int ic_sound_on = R.drawable.ic_sound_on;
  public static int ic_vibrator_off = R.drawable.ic_vibrator_off;
  public static int ic_vibrator_on = R.drawable.ic_vibrator_on;
  public static int input_bg = R.drawable.input_bg;
  public static int second_rank_bg = R.drawable.second_rank_bg;
  public static int tab_disabled_bg = R.drawable.tab_disabled_bg;
  /**
   * The theme_one set has close_button and waiting_room_card_bg entries that theme_two lacks,
   * while theme_two alone has share_button_bg. Any lookup built from a theme prefix plus a suffix
   * finds no match for those suffixes under the other theme.
   */
  public static int theme_one_bottom_sheet_bg = R.drawable.theme_one_bottom_sheet_bg;
  public static int theme_one_button_bg = R.drawable.theme_one_button_bg;
  public static int theme_one_card_fg = R.drawable.theme_one_card_fg;
  public static int theme_one_circle_vs_bg = R.drawable.theme_one_circle_vs_bg;
  public static int theme_one_close_button = R.drawable.theme_one_close_button;
  public static int theme_one_container_button_bg = R.drawable.theme_one_container_button_bg;
  public static int theme_one_container_item_bg = R.drawable.theme_one_container_item_bg;
  public static int theme_one_goat_icon = R.drawable.theme_one_goat_icon;
  public static int theme_one_goat_label = R.drawable.theme_one_goat_label;
  public static int theme_one_grid_item_bg = R.drawable.theme_one_grid_item_bg;
  public static int theme_one_grid_item_close = R.drawable.theme_one_grid_item_close;
  public static int theme_one_grid_item_fg = R.drawable.theme_one_grid_item_fg;
  public static int theme_one_highlight_bg = R.drawable.theme_one_highlight_bg;
  public static int theme_one_highlight_fg = R.drawable.theme_one_highlight_fg;
  public static int theme_one_input_cursor = R.drawable.theme_one_input_cursor;
  public static int theme_one_list_container_bg = R.drawable.theme_one_list_container_bg;
  public static int theme_one_note = R.drawable.theme_one_note;
  public static int theme_one_player_one_icon = R.drawable.theme_one_player_one_icon;
  public static int theme_one_player_one_label = R.drawable.theme_one_player_one_label;
  public static int theme_one_player_two_icon = R.drawable.theme_one_player_two_icon;
  public static int theme_one_player_two_label = R.drawable.theme_one_player_two_label;
  public static int theme_one_screen_bg = R.drawable.theme_one_screen_bg;
  public static int theme_one_share_card_bg = R.drawable.theme_one_share_card_bg;
  public static int theme_one_tab_selected_bg = R.drawable.theme_one_tab_selected_bg;
  public static int theme_one_tiger_icon = R.drawable.theme_one_tiger_icon;
  public static int theme_one_tiger_label = R.drawable.theme_one_tiger_label;
  public static int theme_one_toolbar_bg = R.drawable.theme_one_toolbar_bg;
  /**
   * The three variant drawables line up by name with variantOne, variantTwo and variantThree in
   * StringRes, and with variantOneOption, variantTwoOption and variantThreeOption in IdRes.
   */
  public static int theme_one_variant_one = R.drawable.theme_one_variant_one;
  public static int theme_one_variant_three = R.drawable.theme_one_variant_three;
  public static int theme_one_variant_two = R.drawable.theme_one_variant_two;
  public static int theme_one_vs_icon = R.drawable.theme_one_vs_icon;
  public static int theme_one_waiting_room_bg = R.drawable.theme_one_waiting_room_bg;
  public static int theme_one_waiting_room_card_bg = R.drawable.theme_one_waiting_room_card_bg;
  /**
   * The theme_two entries follow the same alphabetical order of suffixes as theme_one. A suffix
   * missing from one theme shows up as a line present in only one of the two blocks.
   */
  public static int theme_two_bottom_sheet_bg = R.drawable.theme_two_bottom_sheet_bg;
  public static int theme_two_button_bg = R.drawable.theme_two_button_bg;
  public static int theme_two_card_fg = R.drawable.theme_two_card_fg;
  public static int theme_two_circle_vs_bg = R.drawable.theme_two_circle_vs_bg;
  public static int theme_two_container_button_bg = R.drawable.theme_two_container_button_bg;
  public static int theme_two_container_item_bg = R.drawable.theme_two_container_item_bg;
  public static int theme_two_goat_icon = R.drawable.theme_two_goat_icon;
  public static int theme_two_goat_label = R.drawable.theme_two_goat_label;
  public static int theme_two_grid_item_bg = R.drawable.theme_two_grid_item_bg;
  public static int theme_two_grid_item_close = R.drawable.theme_two_grid_item_close;
  public static int theme_two_grid_item_fg = R.drawable.theme_two_grid_item_fg;
  public static int theme_two_highlight_bg = R.drawable.theme_two_highlight_bg;
  public static int theme_two_highlight_fg = R.drawable.theme_two_highlight_fg;
  public static int theme_two_input_cursor = R.drawable.theme_two_input_cursor;
  public static int theme_two_list_container_bg = R.drawable.theme_two_list_container_bg;
  public static int theme_two_note = R.drawable.theme_two_note;
  public static int theme_two_player_one_icon = R.drawable.theme_two_player_one_icon;
  public static int theme_two_player_one_label = R.drawable.theme_two_player_one_label;
  public static int theme_two_player_two_icon = R.drawable.theme_two_player_two_icon;
  public static int theme_two_player_two_label = R.drawable.theme_two_player_two_label;
  public static int theme_two_screen_bg = R.drawable.theme_two_screen_bg;
  /**
   * share_button_bg appears under theme_two only. No theme_one_share_button_bg field exists,
   * although both themes have share_card_bg.
   */
  public static int theme_two_share_button_bg = R.drawable.theme_two_share_button_bg;
  public static int theme_two_share_card_bg = R.drawable.theme_two_share_card_bg;
  public static int theme_two_tab_selected_bg = R.drawable.theme_two_tab_selected_bg;
  public static int theme_two_tiger_icon = R.drawable.theme_two_tiger_icon;
  public static int theme_two_tiger_label = R.drawable.theme_two_tiger_label;
  public static int theme_two_toolbar_bg = R.drawable.theme_two_toolbar_bg;
  public static int theme_two_variant_one = R.drawable.theme_two_variant_one;
  public static int theme_two_variant_three = R.drawable.theme_two_variant_three;
  public static int theme_two_variant_two = R.drawable.theme_two_variant_two;
  public static int theme_two_vs_icon = R.drawable.theme_two_vs_icon;
  public static int theme_two_waiting_room_bg = R.drawable.theme_two_waiting_room_bg;
  /**
   * third_rank_bg and tiger_trapped carry no theme prefix, unlike most of their neighbours, so
   * each is a single field rather than a per-theme pair.
   */
  public static int third_rank_bg = R.drawable.third_rank_bg;
  public static int tiger_trapped = R.drawable.tiger_trapped;
};
