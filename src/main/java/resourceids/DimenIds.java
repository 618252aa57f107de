/*
 * Holds ninety-nine named int values in public static fields of an abstract class, read through
 * the class name and shared by all readers. The fields are not final, so reassigning one changes
 * what every later reader sees, and none can appear as a switch case label. Initial values are set
 * in declaration order at class initialization. That order mixes two value ranges rather than
 * sorting them.
 */
package resourceids;

public abstract class DimenIds {
    /**
     * The first fields alternate between a lower range beginning at 2131165443 and a higher range
     * beginning at 2131165977.
     */
    public static int dimen_7f070103 = 2131165443;

    public static int dimen_7f070319 = 2131165977;

    public static int dimen_7f070112 = 2131165458;

    public static int dimen_7f07031a = 2131165978;

    public static int dimen_7f070135 = 2131165493;

    public static int dimen_7f070325 = 2131165989;

    public static int dimen_7f070137 = 2131165495;

    public static int dimen_7f070327 = 2131165991;

    public static int dimen_7f070139 = 2131165497;

    public static int dimen_7f07032c = 2131165996;

    public static int dimen_7f07013a = 2131165498;

    public static int dimen_7f070331 = 2131166001;

    public static int dimen_7f070197 = 2131165591;

    public static int dimen_7f070337 = 2131166007;

    public static int dimen_7f070201 = 2131165697;

    public static int dimen_7f07033a = 2131166010;

    public static int dimen_7f070213 = 2131165715;

    public static int dimen_7f07033c = 2131166012;

    public static int dimen_7f070215 = 2131165717;

    public static int dimen_7f070340 = 2131166016;

    public static int dimen_7f07021d = 2131165725;

    public static int dimen_7f070341 = 2131166017;

    public static int dimen_7f07021e = 2131165726;

    public static int dimen_7f070342 = 2131166018;

    public static int dimen_7f070221 = 2131165729;

    public static int dimen_7f070343 = 2131166019;

    public static int dimen_7f070224 = 2131165732;

    public static int dimen_7f070344 = 2131166020;

    public static int dimen_7f070269 = 2131165801;

    public static int dimen_7f070346 = 2131166022;

    public static int dimen_7f07026a = 2131165802;

    public static int dimen_7f07034c = 2131166028;

    public static int dimen_7f07026b = 2131165803;

    public static int dimen_7f070353 = 2131166035;

    public static int dimen_7f070271 = 2131165809;

    public static int dimen_7f070354 = 2131166036;

    public static int dimen_7f070274 = 2131165812;

    public static int dimen_7f070355 = 2131166037;

    public static int dimen_7f070279 = 2131165817;

    public static int dimen_7f070356 = 2131166038;

    public static int dimen_7f07027a = 2131165818;

    /**
     * 2131166043 here is the largest initial value in the class, and the smallest, 2131165315,
     * appears further down, giving a span of 728.
     */
    public static int dimen_7f07035b = 2131166043;

    /**
     * The alternation pauses here: five lower-range fields in a row hold the consecutive values
     * 2131165819 through 2131165823.
     */
    public static int dimen_7f07027b = 2131165819;

    public static int dimen_7f07027c = 2131165820;

    public static int dimen_7f07027d = 2131165821;

    public static int dimen_7f07027e = 2131165822;

    public static int dimen_7f07027f = 2131165823;

    /**
     * Alternation resumes with 2131165315, the smallest initial value, and the next field's
     * 2131165824 carries on the run that just ended.
     */
    public static int dimen_7f070083 = 2131165315;

    public static int dimen_7f070280 = 2131165824;

    public static int dimen_7f070084 = 2131165316;

    public static int dimen_7f070281 = 2131165825;

    public static int dimen_7f070085 = 2131165317;

    public static int dimen_7f070282 = 2131165826;

    public static int dimen_7f07008a = 2131165322;

    public static int dimen_7f070286 = 2131165830;

    public static int dimen_7f07008b = 2131165323;

    public static int dimen_7f070287 = 2131165831;

    public static int dimen_7f07008d = 2131165325;

    public static int dimen_7f0702a1 = 2131165857;

    public static int dimen_7f07008e = 2131165326;

    public static int dimen_7f0702a2 = 2131165858;

    public static int dimen_7f070092 = 2131165330;

    public static int dimen_7f0702a4 = 2131165860;

    public static int dimen_7f070096 = 2131165334;

    public static int dimen_7f0702a9 = 2131165865;

    public static int dimen_7f070097 = 2131165335;

    public static int dimen_7f0702aa = 2131165866;

    public static int dimen_7f07009c = 2131165340;

    public static int dimen_7f0702ca = 2131165898;

    public static int dimen_7f0700a2 = 2131165346;

    public static int dimen_7f0702cb = 2131165899;

    public static int dimen_7f0700ab = 2131165355;

    public static int dimen_7f0702cd = 2131165901;

    public static int dimen_7f0700ac = 2131165356;

    public static int dimen_7f0702d1 = 2131165905;

    public static int dimen_7f0700af = 2131165359;

    public static int dimen_7f0702d2 = 2131165906;

    public static int dimen_7f0700b1 = 2131165361;

    public static int dimen_7f0702d3 = 2131165907;

    public static int dimen_7f0700b2 = 2131165362;

    public static int dimen_7f0702de = 2131165918;

    public static int dimen_7f0700f4 = 2131165428;

    public static int dimen_7f0702df = 2131165919;

    /**
     * The lower range climbs by one across its next six values, 2131165429 to 2131165434. These
     * are interleaved with 2131165920 to 2131165923, after which the higher range moves in larger
     * steps.
     */
    public static int dimen_7f0700f5 = 2131165429;

    public static int dimen_7f0702e0 = 2131165920;

    public static int dimen_7f0700f6 = 2131165430;

    public static int dimen_7f0702e1 = 2131165921;

    public static int dimen_7f0700f7 = 2131165431;

    public static int dimen_7f0702e2 = 2131165922;

    public static int dimen_7f0700f8 = 2131165432;

    public static int dimen_7f0702e3 = 2131165923;

    public static int dimen_7f0700f9 = 2131165433;

    public static int dimen_7f0702f9 = 2131165945;

    public static int dimen_7f0700fa = 2131165434;

    public static int dimen_7f0702fb = 2131165947;

    public static int dimen_7f0700fd = 2131165437;

    public static int dimen_7f07030d = 2131165965;

    /**
     * 2131165441 here is two below the first field's 2131165443, so the lower range ends close to
     * where it began.
     */
    public static int dimen_7f070101 = 2131165441;

    /**
     * The last field's 2131165976 is one below the 2131165977 held by the second field.
     */
    public static int dimen_7f070318 = 2131165976;
  }
