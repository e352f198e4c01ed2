package app.resource;

/**
 * Holder of int identifiers read as ColorRes.color_x. The fields are not final, so any code can
 * reassign one, and every later reader then sees the new value.
 */
public abstract class ColorRes
{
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
};
