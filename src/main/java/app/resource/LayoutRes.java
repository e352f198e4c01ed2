/*
 * Keeps Android layout resource ids as public static int fields with no methods, so callers read a
 * field and need no call order. Lettered fields hold numbers written out in the source, while
 * named fields copy R.layout values from this package at class initialization. None is final, so
 * every read sees the current value and any write changes it for all later readers.
 */
package app.resource;

public abstract class LayoutRes
{
  /**
   * The values rise strictly in declaration order. From layout_v 2131558628 through layout_O
   * 2131558647 they climb by exactly one per field, 20 consecutive values.
   */
  public static int layout_a = 2131558428;
  public static int layout_b = 2131558429;
  public static int layout_c = 2131558430;
  public static int layout_d = 2131558432;
  public static int layout_e = 2131558461;
  public static int layout_f = 2131558477;
  public static int layout_g = 2131558485;
  public static int layout_h = 2131558486;
  public static int layout_i = 2131558487;
  public static int layout_j = 2131558488;
  public static int layout_k = 2131558507;
  public static int layout_l = 2131558553;
  public static int layout_m = 2131558586;
  public static int layout_n = 2131558587;
  public static int layout_o = 2131558588;
  public static int layout_p = 2131558607;
  public static int layout_q = 2131558610;
  public static int layout_r = 2131558614;
  public static int layout_s = 2131558618;
  public static int layout_t = 2131558619;
  public static int layout_u = 2131558625;
  public static int layout_v = 2131558628;
  public static int layout_w = 2131558629;
  public static int layout_x = 2131558630;
  public static int layout_y = 2131558631;
  public static int layout_z = 2131558632;
  public static int layout_A = 2131558633;
  public static int layout_B = 2131558634;
  public static int layout_C = 2131558635;
  public static int layout_D = 2131558636;
  public static int layout_E = 2131558637;
  public static int layout_F = 2131558638;
  public static int layout_G = 2131558639;
  public static int layout_H = 2131558640;
  public static int layout_I = 2131558641;
  public static int layout_J = 2131558642;
  public static int layout_K = 2131558643;
  public static int layout_L = 2131558644;
  public static int layout_M = 2131558645;
  public static int layout_N = 2131558646;
  public static int layout_O = 2131558647;
  /**
   * Named entries read by the code, each the generated R id of the resource of the same name.
   */
  public static int goat_bead_10 = R.layout.goat_bead_10;
  /**
   * Every combination of goat or tiger, of bead, player_view or token, and of the suffixes 10, 23
   * and 25 is present, 18 fields in all. A name assembled from those three parts therefore always
   * matches a field here.
   */
  public static int goat_bead_23 = R.layout.goat_bead_23;
  public static int goat_bead_25 = R.layout.goat_bead_25;
  public static int goat_player_view_10 = R.layout.goat_player_view_10;
  public static int goat_player_view_23 = R.layout.goat_player_view_23;
  public static int goat_player_view_25 = R.layout.goat_player_view_25;
  public static int goat_token_10 = R.layout.goat_token_10;
  public static int goat_token_23 = R.layout.goat_token_23;
  public static int goat_token_25 = R.layout.goat_token_25;
  /**
   * navigation_item_row is the only named layout outside the goat/tiger grid.
   */
  public static int navigation_item_row = R.layout.navigation_item_row;
  /**
   * The tiger block repeats the goat block's order of kinds and suffixes, so entries with matching
   * suffixes line up between the two.
   */
  public static int tiger_bead_10 = R.layout.tiger_bead_10;
  public static int tiger_bead_23 = R.layout.tiger_bead_23;
  public static int tiger_bead_25 = R.layout.tiger_bead_25;
  public static int tiger_player_view_10 = R.layout.tiger_player_view_10;
  public static int tiger_player_view_23 = R.layout.tiger_player_view_23;
  public static int tiger_player_view_25 = R.layout.tiger_player_view_25;
  public static int tiger_token_10 = R.layout.tiger_token_10;
  public static int tiger_token_23 = R.layout.tiger_token_23;
  public static int tiger_token_25 = R.layout.tiger_token_25;
};
