/*
 * Keeps Android color resource ids in public static int fields of a holder class with no methods,
 * so callers just read a field and no call order exists. The lettered fields hold numbers written
 * out in the source. The named fields copy values from R.color in this same package when ColorRes
 * is initialized. No field is final, so none is a compile-time constant: readers load the current
 * value at run time, and any code may overwrite it for every later reader.
 */
package app.resource;

public abstract class ColorRes
{
    /**
     * Values rise strictly in declaration order, from color_a 2131099726 to color_u 2131100552.
     * They leave gaps, such as 2131099837 to 2131100506, so a neighbour's id can't be found by
     * adding one.
     */
    public static int color_a = 2131099726;
    public static int color_b = 2131099732;
    public static int color_c = 2131099821;
    public static int color_d = 2131099826;
    public static int color_e = 2131099836;
    public static int color_f = 2131099837;
    public static int color_g = 2131100506;
    public static int color_h = 2131100507;
    public static int color_i = 2131100508;
    public static int color_j = 2131100513;
    public static int color_k = 2131100515;
    public static int color_l = 2131100522;
    public static int color_m = 2131100530;
    public static int color_n = 2131100531;
    public static int color_o = 2131100532;
    public static int color_p = 2131100537;
    public static int color_q = 2131100539;
    public static int color_r = 2131100540;
    public static int color_s = 2131100541;
    public static int color_t = 2131100546;
    public static int color_u = 2131100552;
    /**
     * Named entries read by the code, each the generated R id of the resource of the same name.
     */
    public static int bottom_sheet_input_hint = R.color.bottom_sheet_input_hint;
    /**
     * The two theme sets are not parallel: highlight exists only under theme_one, while
     * accent_text and background exist only under theme_two.
     */
    public static int first_rank_text = R.color.first_rank_text;
    public static int imageBorder = R.color.imageBorder;
    public static int second_rank_text = R.color.second_rank_text;
    public static int theme_one_highlight = R.color.theme_one_highlight;
    public static int theme_one_hint = R.color.theme_one_hint;
    public static int theme_one_loader = R.color.theme_one_loader;
    public static int theme_one_overlay = R.color.theme_one_overlay;
    public static int theme_one_primary = R.color.theme_one_primary;
    public static int theme_one_secondary_text = R.color.theme_one_secondary_text;
    public static int theme_two_accent_text = R.color.theme_two_accent_text;
    public static int theme_two_background = R.color.theme_two_background;
    public static int theme_two_hint = R.color.theme_two_hint;
    public static int theme_two_loader = R.color.theme_two_loader;
    public static int theme_two_overlay = R.color.theme_two_overlay;
    public static int theme_two_primary = R.color.theme_two_primary;
    public static int theme_two_secondary_text = R.color.theme_two_secondary_text;
    public static int third_rank_text = R.color.third_rank_text;
};
