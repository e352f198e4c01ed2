/*
 * Keeps Android string resource ids as public static int fields. Lettered fields hold numbers
 * written out in the source, and named fields copy R.string values from this package when
 * StringRes is initialized. The fields hold ids only; text is obtained by passing an id to a
 * resource lookup. No field is final, so reads happen at run time and any assignment affects every
 * later reader.
 */
package app.resource;

public abstract class StringRes
{
    /**
     * The literals rise strictly in declaration order. The widest gap is 116, from string_U
     * 2131952119 to string_V 2131952235, so ids can't be derived from neighbours.
     */
    public static int string_a = 2131951645;
    public static int string_b = 2131951646;
    public static int string_c = 2131951647;
    public static int string_d = 2131951648;
    public static int string_e = 2131951649;
    public static int string_f = 2131951725;
    public static int string_g = 2131951732;
    public static int string_h = 2131951733;
    public static int string_i = 2131951735;
    public static int string_j = 2131951751;
    public static int string_k = 2131951822;
    public static int string_l = 2131951825;
    public static int string_m = 2131951833;
    public static int string_n = 2131951834;
    public static int string_o = 2131951835;
    public static int string_p = 2131951837;
    public static int string_q = 2131951838;
    public static int string_r = 2131951872;
    public static int string_s = 2131951887;
    public static int string_t = 2131951893;
    public static int string_u = 2131951898;
    public static int string_v = 2131951904;
    public static int string_w = 2131951905;
    public static int string_x = 2131951930;
    public static int string_y = 2131951954;
    public static int string_z = 2131951956;
    public static int string_A = 2131951957;
    public static int string_B = 2131951958;
    public static int string_C = 2131952031;
    public static int string_D = 2131952037;
    public static int string_E = 2131952057;
    public static int string_F = 2131952060;
    public static int string_G = 2131952076;
    public static int string_H = 2131952078;
    public static int string_I = 2131952079;
    public static int string_J = 2131952080;
    public static int string_K = 2131952081;
    public static int string_L = 2131952082;
    public static int string_M = 2131952083;
    public static int string_N = 2131952090;
    public static int string_O = 2131952091;
    public static int string_P = 2131952101;
    public static int string_Q = 2131952104;
    public static int string_R = 2131952107;
    public static int string_S = 2131952108;
    public static int string_T = 2131952109;
    public static int string_U = 2131952119;
    public static int string_V = 2131952235;
    public static int string_W = 2131952237;
    public static int string_X = 2131952239;
    public static int string_Y = 2131952240;
    public static int string_Z = 2131952241;
    public static int string_a0 = 2131952248;
    public static int string_b0 = 2131952249;
    public static int string_c0 = 2131952250;
    public static int string_d0 = 2131952253;
    public static int string_e0 = 2131952256;
    public static int string_f0 = 2131952257;
    /**
     * Named entries read by the code, each the generated R id of the resource of the same name.
     */
    public static int capturedGoatsLabel = R.string.capturedGoatsLabel;
    /**
     * daysSuffix, rewardPointsSuffix and scorePrefix are ids like the rest. The text they point to
     * is fetched separately and is never held in this class.
     */
    public static int daysSuffix = R.string.daysSuffix;
    public static int drawLimitReached = R.string.drawLimitReached;
    public static int drawRequestSent = R.string.drawRequestSent;
    public static int exitConfirmMessage = R.string.exitConfirmMessage;
    public static int guestName = R.string.guestName;
    public static int logoutTitle = R.string.logoutTitle;
    public static int rewardPointsSuffix = R.string.rewardPointsSuffix;
    public static int scorePrefix = R.string.scorePrefix;
    /**
     * sdkAppId and sdkAppKey hold resource ids, not the identifier or key text itself. That text
     * lives in the string resources and is read only through a lookup.
     */
    public static int sdkAppId = R.string.sdkAppId;
    public static int sdkAppKey = R.string.sdkAppKey;
    /**
     * unplacedGoatsLabel and capturedGoatsLabel pair with each other by name.
     */
    public static int unplacedGoatsLabel = R.string.unplacedGoatsLabel;
    /**
     * variantOne, variantTwo and variantThree match by name the variant drawables in DrawableRes
     * and the variant option ids in IdRes.
     */
    public static int variantOne = R.string.variantOne;
    public static int variantThree = R.string.variantThree;
    public static int variantTwo = R.string.variantTwo;
};
