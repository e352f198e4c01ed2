/*
 * Keeps Android id resource values as public static int fields for code that needs them by name.
 * Lettered fields hold numbers written out in the source. The named fields copy R.id values from
 * this package when IdRes is initialized, following the order of the static initializers. There
 * are no methods, no shared state beyond the fields and no required call order. The fields are not
 * final, so each read fetches the current value at run time, and any code that assigns one changes
 * it for every later reader in the same class loader.
 */
package app.resource;

/**
 * Abstract with only static members, so it serves as a namespace reached as IdRes.field and is
 * never instantiated directly.
 */
public abstract class IdRes
{
  /**
   * Every literal is distinct, and the values rise strictly in declaration order, from id_a
   * 2131361865 to id_d5 2131363098. The class doesn't check this order; it holds only because of
   * how the lines are written.
   */
  public static int id_a = 2131361865;
  public static int id_b = 2131361866;
  public static int id_c = 2131361867;
  public static int id_d = 2131361870;
  public static int id_e = 2131361871;
  public static int id_f = 2131361873;
  /**
   * id_f 2131361873 to id_g 2131361951 is a step of 78, the first large gap in the sequence.
   */
  public static int id_g = 2131361951;
  public static int id_h = 2131361961;
  public static int id_i = 2131361971;
  public static int id_j = 2131361973;
  public static int id_k = 2131361974;
  public static int id_l = 2131361981;
  public static int id_m = 2131361983;
  public static int id_n = 2131361986;
  public static int id_o = 2131361987;
  public static int id_p = 2131361988;
  public static int id_q = 2131361989;
  public static int id_r = 2131361990;
  public static int id_s = 2131361992;
  public static int id_t = 2131361993;
  public static int id_u = 2131361994;
  public static int id_v = 2131361999;
  public static int id_w = 2131362000;
  public static int id_x = 2131362001;
  public static int id_y = 2131362003;
  public static int id_z = 2131362004;
  public static int id_A = 2131362005;
  public static int id_B = 2131362006;
  public static int id_C = 2131362011;
  public static int id_D = 2131362012;
  public static int id_E = 2131362013;
  public static int id_F = 2131362014;
  public static int id_G = 2131362016;
  public static int id_H = 2131362017;
  public static int id_I = 2131362018;
  public static int id_J = 2131362019;
  public static int id_K = 2131362020;
  public static int id_L = 2131362021;
  public static int id_M = 2131362022;
  public static int id_N = 2131362024;
  /**
   * id_N is 2131362024 and id_O is 2131362040, so 16 values between them are absent here.
   */
  public static int id_O = 2131362040;
  public static int id_P = 2131362041;
  public static int id_Q = 2131362042;
  public static int id_R = 2131362043;
  public static int id_S = 2131362055;
  public static int id_T = 2131362056;
  public static int id_U = 2131362065;
  public static int id_V = 2131362070;
  public static int id_W = 2131362071;
  public static int id_X = 2131362073;
  public static int id_Y = 2131362076;
  public static int id_Z = 2131362077;
  /**
   * Past id_Z, the names begin again at lowercase with a digit suffix, and the suffix rises after
   * each full pass of lowercase then uppercase letters. Numeric order still follows declaration
   * order across the switch, from id_Z 2131362077 to id_a0 2131362078.
   */
  public static int id_a0 = 2131362078;
  public static int id_b0 = 2131362079;
  public static int id_c0 = 2131362084;
  public static int id_d0 = 2131362091;
  public static int id_e0 = 2131362100;
  public static int id_f0 = 2131362104;
  public static int id_g0 = 2131362105;
  public static int id_h0 = 2131362107;
  public static int id_i0 = 2131362108;
  public static int id_j0 = 2131362109;
  public static int id_k0 = 2131362110;
  public static int id_l0 = 2131362112;
  public static int id_m0 = 2131362116;
  public static int id_n0 = 2131362117;
  public static int id_o0 = 2131362118;
  public static int id_p0 = 2131362122;
  public static int id_q0 = 2131362126;
  public static int id_r0 = 2131362128;
  public static int id_s0 = 2131362129;
  public static int id_t0 = 2131362130;
  public static int id_u0 = 2131362131;
  public static int id_v0 = 2131362132;
  public static int id_w0 = 2131362133;
  public static int id_x0 = 2131362137;
  public static int id_y0 = 2131362138;
  public static int id_z0 = 2131362146;
  public static int id_A0 = 2131362147;
  public static int id_B0 = 2131362148;
  public static int id_C0 = 2131362149;
  public static int id_D0 = 2131362150;
  public static int id_E0 = 2131362151;
  public static int id_F0 = 2131362153;
  public static int id_G0 = 2131362158;
  public static int id_H0 = 2131362160;
  public static int id_I0 = 2131362161;
  public static int id_J0 = 2131362162;
  public static int id_K0 = 2131362164;
  public static int id_L0 = 2131362168;
  public static int id_M0 = 2131362170;
  public static int id_N0 = 2131362171;
  public static int id_O0 = 2131362172;
  /**
   * id_P0 2131362202 follows id_O0 2131362172, a gap of 30.
   */
  public static int id_P0 = 2131362202;
  public static int id_Q0 = 2131362203;
  public static int id_R0 = 2131362208;
  public static int id_S0 = 2131362209;
  public static int id_T0 = 2131362210;
  public static int id_U0 = 2131362240;
  public static int id_V0 = 2131362269;
  public static int id_W0 = 2131362270;
  public static int id_X0 = 2131362271;
  /**
   * id_Y0 2131362289 through id_h1 2131362298 climb by exactly one across the switch from suffix 0
   * to suffix 1.
   */
  public static int id_Y0 = 2131362289;
  public static int id_Z0 = 2131362290;
  public static int id_a1 = 2131362291;
  public static int id_b1 = 2131362292;
  public static int id_c1 = 2131362293;
  public static int id_d1 = 2131362294;
  public static int id_e1 = 2131362295;
  public static int id_f1 = 2131362296;
  public static int id_g1 = 2131362297;
  public static int id_h1 = 2131362298;
  public static int id_i1 = 2131362300;
  public static int id_j1 = 2131362301;
  public static int id_k1 = 2131362302;
  public static int id_l1 = 2131362303;
  public static int id_m1 = 2131362304;
  public static int id_n1 = 2131362305;
  public static int id_o1 = 2131362306;
  public static int id_p1 = 2131362307;
  /**
   * id_p1 2131362307 to id_q1 2131362386 is a gap of 79, the widest in this class.
   */
  public static int id_q1 = 2131362386;
  public static int id_r1 = 2131362387;
  public static int id_s1 = 2131362390;
  public static int id_t1 = 2131362393;
  public static int id_u1 = 2131362398;
  public static int id_v1 = 2131362399;
  public static int id_w1 = 2131362400;
  public static int id_x1 = 2131362401;
  public static int id_y1 = 2131362403;
  public static int id_z1 = 2131362405;
  public static int id_A1 = 2131362406;
  public static int id_B1 = 2131362408;
  public static int id_C1 = 2131362409;
  public static int id_D1 = 2131362414;
  public static int id_E1 = 2131362415;
  public static int id_F1 = 2131362416;
  public static int id_G1 = 2131362418;
  public static int id_H1 = 2131362419;
  public static int id_I1 = 2131362420;
  public static int id_J1 = 2131362421;
  public static int id_K1 = 2131362422;
  public static int id_L1 = 2131362423;
  public static int id_M1 = 2131362424;
  public static int id_N1 = 2131362425;
  public static int id_O1 = 2131362426;
  public static int id_P1 = 2131362430;
  public static int id_Q1 = 2131362432;
  public static int id_R1 = 2131362433;
  public static int id_S1 = 2131362434;
  public static int id_T1 = 2131362435;
  public static int id_U1 = 2131362441;
  public static int id_V1 = 2131362442;
  public static int id_W1 = 2131362443;
  public static int id_X1 = 2131362445;
  public static int id_Y1 = 2131362446;
  public static int id_Z1 = 2131362447;
  public static int id_a2 = 2131362448;
  public static int id_b2 = 2131362449;
  public static int id_c2 = 2131362450;
  public static int id_d2 = 2131362451;
  public static int id_e2 = 2131362452;
  public static int id_f2 = 2131362455;
  public static int id_g2 = 2131362456;
  public static int id_h2 = 2131362457;
  public static int id_i2 = 2131362458;
  public static int id_j2 = 2131362459;
  public static int id_k2 = 2131362460;
  public static int id_l2 = 2131362461;
  public static int id_m2 = 2131362462;
  public static int id_n2 = 2131362463;
  public static int id_o2 = 2131362464;
  public static int id_p2 = 2131362465;
  public static int id_q2 = 2131362466;
  public static int id_r2 = 2131362467;
  public static int id_s2 = 2131362468;
  public static int id_t2 = 2131362469;
  /**
   * id_u2 is 2131362471, so 2131362470 is skipped inside an otherwise unbroken run that starts at
   * id_f2 2131362455.
   */
  public static int id_u2 = 2131362471;
  public static int id_v2 = 2131362472;
  public static int id_w2 = 2131362473;
  public static int id_x2 = 2131362474;
  public static int id_y2 = 2131362475;
  public static int id_z2 = 2131362476;
  public static int id_A2 = 2131362477;
  public static int id_B2 = 2131362478;
  public static int id_C2 = 2131362479;
  public static int id_D2 = 2131362481;
  public static int id_E2 = 2131362487;
  public static int id_F2 = 2131362488;
  public static int id_G2 = 2131362490;
  public static int id_H2 = 2131362491;
  public static int id_I2 = 2131362492;
  public static int id_J2 = 2131362501;
  public static int id_K2 = 2131362502;
  public static int id_L2 = 2131362508;
  public static int id_M2 = 2131362520;
  public static int id_N2 = 2131362536;
  public static int id_O2 = 2131362537;
  public static int id_P2 = 2131362542;
  public static int id_Q2 = 2131362543;
  public static int id_R2 = 2131362544;
  public static int id_S2 = 2131362550;
  /**
   * id_S2 2131362550 to id_T2 2131362620 is a gap of 70. The values after it are sparse until the
   * run starting at id_e3 2131362790.
   */
  public static int id_T2 = 2131362620;
  public static int id_U2 = 2131362638;
  public static int id_V2 = 2131362696;
  public static int id_W2 = 2131362697;
  public static int id_X2 = 2131362702;
  public static int id_Y2 = 2131362703;
  public static int id_Z2 = 2131362710;
  public static int id_a3 = 2131362718;
  public static int id_b3 = 2131362726;
  public static int id_c3 = 2131362730;
  public static int id_d3 = 2131362770;
  public static int id_e3 = 2131362790;
  public static int id_f3 = 2131362791;
  public static int id_g3 = 2131362792;
  public static int id_h3 = 2131362793;
  public static int id_i3 = 2131362796;
  public static int id_j3 = 2131362828;
  public static int id_k3 = 2131362871;
  public static int id_l3 = 2131362872;
  public static int id_m3 = 2131362895;
  public static int id_n3 = 2131362896;
  public static int id_o3 = 2131362897;
  public static int id_p3 = 2131362898;
  public static int id_q3 = 2131362901;
  public static int id_r3 = 2131362902;
  public static int id_s3 = 2131362903;
  public static int id_t3 = 2131362905;
  public static int id_u3 = 2131362906;
  public static int id_v3 = 2131362907;
  public static int id_w3 = 2131362908;
  public static int id_x3 = 2131362910;
  public static int id_y3 = 2131362911;
  public static int id_z3 = 2131362912;
  public static int id_A3 = 2131362915;
  public static int id_B3 = 2131362917;
  public static int id_C3 = 2131362918;
  public static int id_D3 = 2131362919;
  public static int id_E3 = 2131362924;
  public static int id_F3 = 2131362925;
  public static int id_G3 = 2131362926;
  public static int id_H3 = 2131362927;
  public static int id_I3 = 2131362928;
  public static int id_J3 = 2131362929;
  public static int id_K3 = 2131362930;
  public static int id_L3 = 2131362931;
  public static int id_M3 = 2131362932;
  public static int id_N3 = 2131362933;
  public static int id_O3 = 2131362934;
  public static int id_P3 = 2131362935;
  public static int id_Q3 = 2131362937;
  public static int id_R3 = 2131362939;
  public static int id_S3 = 2131362940;
  public static int id_T3 = 2131362941;
  public static int id_U3 = 2131362945;
  public static int id_V3 = 2131362946;
  public static int id_W3 = 2131362948;
  public static int id_X3 = 2131362953;
  public static int id_Y3 = 2131362954;
  public static int id_Z3 = 2131362956;
  /**
   * The suffix-4 names start at id_a4 2131362957, still above the last suffix-3 value, id_Z3
   * 2131362956.
   */
  public static int id_a4 = 2131362957;
  public static int id_b4 = 2131362963;
  public static int id_c4 = 2131362967;
  public static int id_d4 = 2131362968;
  public static int id_e4 = 2131362969;
  public static int id_f4 = 2131362971;
  public static int id_g4 = 2131362972;
  public static int id_h4 = 2131362980;
  public static int id_i4 = 2131362981;
  public static int id_j4 = 2131362982;
  public static int id_k4 = 2131362983;
  public static int id_l4 = 2131362984;
  public static int id_m4 = 2131362985;
  public static int id_n4 = 2131362990;
  public static int id_o4 = 2131362991;
  public static int id_p4 = 2131362992;
  public static int id_q4 = 2131362999;
  public static int id_r4 = 2131363000;
  public static int id_s4 = 2131363001;
  public static int id_t4 = 2131363002;
  public static int id_u4 = 2131363004;
  public static int id_v4 = 2131363006;
  public static int id_w4 = 2131363007;
  public static int id_x4 = 2131363008;
  public static int id_y4 = 2131363009;
  public static int id_z4 = 2131363010;
  public static int id_A4 = 2131363011;
  public static int id_B4 = 2131363012;
  public static int id_C4 = 2131363013;
  public static int id_D4 = 2131363016;
  public static int id_E4 = 2131363020;
  public static int id_F4 = 2131363024;
  public static int id_G4 = 2131363027;
  public static int id_H4 = 2131363028;
  public static int id_I4 = 2131363029;
  public static int id_J4 = 2131363030;
  public static int id_K4 = 2131363031;
  public static int id_L4 = 2131363032;
  public static int id_M4 = 2131363033;
  public static int id_N4 = 2131363041;
  public static int id_O4 = 2131363044;
  public static int id_P4 = 2131363045;
  public static int id_Q4 = 2131363046;
  public static int id_R4 = 2131363047;
  public static int id_S4 = 2131363048;
  public static int id_T4 = 2131363049;
  public static int id_U4 = 2131363050;
  public static int id_V4 = 2131363061;
  public static int id_W4 = 2131363062;
  public static int id_X4 = 2131363063;
  public static int id_Y4 = 2131363064;
  public static int id_Z4 = 2131363065;
  /**
   * The suffix-5 names close the lettered group, and id_d5 2131363098 jumps 30 past id_c5
   * 2131363068.
   */
  public static int id_a5 = 2131363066;
  public static int id_b5 = 2131363067;
  public static int id_c5 = 2131363068;
  public static int id_d5 = 2131363098;
  /**
   * Named entries read by the code, each the generated R id of the resource of the same name.
   */
  public static int bead_image = R.id.bead_image;
  /**
   * R.id field names follow the ids declared in resources, so a renamed or removed id stops the
   * matching line below from compiling.
   */
  public static int easyOption = R.id.easyOption;
  /**
   * goatOption and tigerOption form a two-way pair, sitting next to the three-way easy, medium and
   * hard set.
   */
  public static int goatOption = R.id.goatOption;
  public static int hardOption = R.id.hardOption;
  public static int mediumOption = R.id.mediumOption;
  public static int tigerOption = R.id.tigerOption;
  /**
   * token_image and bead_image share the _image suffix, matching the token and bead layouts named
   * in LayoutRes.
   */
  public static int token_image = R.id.token_image;
  public static int tvStartGameCTA = R.id.tvStartGameCTA;
  /**
   * The three variant option ids correspond by name to variantOne, variantTwo and variantThree in
   * StringRes and to the variant drawables in DrawableRes.
   */
  public static int variantOneOption = R.id.variantOneOption;
  public static int variantThreeOption = R.id.variantThreeOption;
  public static int variantTwoOption = R.id.variantTwoOption;
};
