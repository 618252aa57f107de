/*
 * Holds eighty-four named int values as mutable public static fields of an abstract class, shared
 * by every reader through the class name. They are assigned in declaration order when the class is
 * first initialized. Since they are not final, they are neither inlined nor usable as switch case
 * labels. Two of the list's three stretches interleave a lower and a higher value range rather
 * than sorting them.
 */
package resourceids;

public abstract class ViewIds {
    /**
     * Through view_7f0a0258 the fields alternate between values starting at 2131362368 and higher
     * ones starting at 2131362730.
     */
    public static int view_7f0a0240 = 2131362368;

    public static int view_7f0a03aa = 2131362730;

    public static int view_7f0a0241 = 2131362369;

    public static int view_7f0a03ab = 2131362731;

    public static int view_7f0a0253 = 2131362387;

    public static int view_7f0a03ac = 2131362732;

    public static int view_7f0a0255 = 2131362389;

    public static int view_7f0a03bd = 2131362749;

    public static int view_7f0a0256 = 2131362390;

    public static int view_7f0a043d = 2131362877;

    public static int view_7f0a0257 = 2131362391;

    /**
     * 2131362887 here is the largest initial value in the class.
     */
    public static int view_7f0a0447 = 2131362887;

    public static int view_7f0a0258 = 2131362392;

    /**
     * From here through view_7f0a02b5 the values rise without alternating, mostly by one, from
     * 2131362455 to 2131362485.
     */
    public static int view_7f0a0297 = 2131362455;

    public static int view_7f0a0298 = 2131362456;

    public static int view_7f0a0299 = 2131362457;

    public static int view_7f0a029a = 2131362458;

    public static int view_7f0a029b = 2131362459;

    public static int view_7f0a029c = 2131362460;

    public static int view_7f0a029f = 2131362463;

    public static int view_7f0a02a0 = 2131362464;

    public static int view_7f0a02a1 = 2131362465;

    public static int view_7f0a02a2 = 2131362466;

    public static int view_7f0a02a6 = 2131362470;

    public static int view_7f0a02a8 = 2131362472;

    public static int view_7f0a02a9 = 2131362473;

    public static int view_7f0a02aa = 2131362474;

    public static int view_7f0a02ab = 2131362475;

    public static int view_7f0a02ac = 2131362476;

    public static int view_7f0a02b3 = 2131362483;

    public static int view_7f0a02b4 = 2131362484;

    public static int view_7f0a02b5 = 2131362485;

    /**
     * Alternation resumes here with 2131362001, the smallest initial value, which is 886 below the
     * largest.
     */
    public static int view_7f0a00d1 = 2131362001;

    public static int view_7f0a02b6 = 2131362486;

    public static int view_7f0a00eb = 2131362027;

    public static int view_7f0a02b7 = 2131362487;

    public static int view_7f0a00ef = 2131362031;

    public static int view_7f0a02b8 = 2131362488;

    public static int view_7f0a00fb = 2131362043;

    public static int view_7f0a02c9 = 2131362505;

    public static int view_7f0a0107 = 2131362055;

    public static int view_7f0a02ca = 2131362506;

    public static int view_7f0a011a = 2131362074;

    public static int view_7f0a02cb = 2131362507;

    public static int view_7f0a011c = 2131362076;

    public static int view_7f0a02cc = 2131362508;

    public static int view_7f0a011d = 2131362077;

    public static int view_7f0a02cd = 2131362509;

    public static int view_7f0a01a1 = 2131362209;

    public static int view_7f0a02ce = 2131362510;

    public static int view_7f0a01ac = 2131362220;

    public static int view_7f0a02cf = 2131362511;

    public static int view_7f0a01c3 = 2131362243;

    public static int view_7f0a02d0 = 2131362512;

    /**
     * From here the lower values climb by one from 2131362352 to 2131362364, skip 2131362365, and
     * end at 2131362366 and 2131362367.
     */
    public static int view_7f0a0230 = 2131362352;

    public static int view_7f0a02d1 = 2131362513;

    public static int view_7f0a0231 = 2131362353;

    public static int view_7f0a02d2 = 2131362514;

    public static int view_7f0a0232 = 2131362354;

    public static int view_7f0a02d3 = 2131362515;

    public static int view_7f0a0233 = 2131362355;

    public static int view_7f0a02d4 = 2131362516;

    public static int view_7f0a0234 = 2131362356;

    public static int view_7f0a02d5 = 2131362517;

    public static int view_7f0a0235 = 2131362357;

    public static int view_7f0a02d6 = 2131362518;

    public static int view_7f0a0236 = 2131362358;

    public static int view_7f0a0325 = 2131362597;

    public static int view_7f0a0237 = 2131362359;

    public static int view_7f0a0346 = 2131362630;

    public static int view_7f0a0238 = 2131362360;

    public static int view_7f0a0353 = 2131362643;

    public static int view_7f0a0239 = 2131362361;

    public static int view_7f0a0354 = 2131362644;

    public static int view_7f0a023a = 2131362362;

    public static int view_7f0a03a3 = 2131362723;

    public static int view_7f0a023b = 2131362363;

    public static int view_7f0a03a4 = 2131362724;

    public static int view_7f0a023c = 2131362364;

    public static int view_7f0a03a7 = 2131362727;

    public static int view_7f0a023e = 2131362366;

    public static int view_7f0a03a8 = 2131362728;

    /**
     * 2131362367 here is one below the first field's 2131362368, and the last field's 2131362729
     * is one below the second field's 2131362730, so both ranges close just below where they
     * opened.
     */
    public static int view_7f0a023f = 2131362367;

    public static int view_7f0a03a9 = 2131362729;
  }
