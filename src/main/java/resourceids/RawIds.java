/*
 * Holds sixty named int values as mutable public static fields of an abstract class, read through
 * the class name and shared by every reader. Initial values are assigned in declaration order at
 * class initialization. Since the fields are not final, none is a compile-time constant, and none
 * can be used as a switch case label.
 */
package resourceids;

public abstract class RawIds {
    public static int raw_7f120167 = 2131886439;

    public static int raw_7f120168 = 2131886440;

    public static int raw_7f120169 = 2131886441;

    public static int raw_7f12016a = 2131886442;

    public static int raw_7f12016b = 2131886443;

    public static int raw_7f12016e = 2131886446;

    public static int raw_7f12016f = 2131886447;

    public static int raw_7f120170 = 2131886448;

    public static int raw_7f120173 = 2131886451;

    public static int raw_7f120175 = 2131886453;

    /**
     * Twelve fields starting here hold the consecutive values 2131886454 through 2131886465, with
     * no gaps.
     */
    public static int raw_7f120176 = 2131886454;

    public static int raw_7f120177 = 2131886455;

    public static int raw_7f120178 = 2131886456;

    public static int raw_7f120179 = 2131886457;

    public static int raw_7f12017a = 2131886458;

    public static int raw_7f12017b = 2131886459;

    public static int raw_7f12017c = 2131886460;

    public static int raw_7f12017d = 2131886461;

    public static int raw_7f12017e = 2131886462;

    public static int raw_7f12017f = 2131886463;

    public static int raw_7f120180 = 2131886464;

    public static int raw_7f120181 = 2131886465;

    public static int raw_7f120183 = 2131886467;

    public static int raw_7f120185 = 2131886469;

    public static int raw_7f120189 = 2131886473;

    public static int raw_7f12018a = 2131886474;

    /**
     * Order breaks here: 2131886111, the smallest initial value, now alternates with a higher run
     * that continues on from 2131886474.
     */
    public static int raw_7f12001f = 2131886111;

    public static int raw_7f12018b = 2131886475;

    public static int raw_7f120020 = 2131886112;

    public static int raw_7f12018c = 2131886476;

    public static int raw_7f120021 = 2131886113;

    public static int raw_7f12018d = 2131886477;

    public static int raw_7f120022 = 2131886114;

    public static int raw_7f12018e = 2131886478;

    public static int raw_7f120059 = 2131886169;

    public static int raw_7f12018f = 2131886479;

    public static int raw_7f12005a = 2131886170;

    public static int raw_7f120190 = 2131886480;

    public static int raw_7f12005b = 2131886171;

    public static int raw_7f1201a1 = 2131886497;

    public static int raw_7f12005c = 2131886172;

    /**
     * 2131886509 here is the largest initial value, 398 above the smallest, 2131886111.
     */
    public static int raw_7f1201ad = 2131886509;

    /**
     * From here to the end the values rise without alternating, from 2131886213 to 2131886438.
     */
    public static int raw_7f120085 = 2131886213;

    public static int raw_7f1200cb = 2131886283;

    public static int raw_7f1200d4 = 2131886292;

    public static int raw_7f1200d6 = 2131886294;

    public static int raw_7f120120 = 2131886368;

    public static int raw_7f120121 = 2131886369;

    public static int raw_7f120122 = 2131886370;

    public static int raw_7f120123 = 2131886371;

    public static int raw_7f120124 = 2131886372;

    public static int raw_7f12012a = 2131886378;

    public static int raw_7f12012b = 2131886379;

    public static int raw_7f12012c = 2131886380;

    public static int raw_7f12012e = 2131886382;

    public static int raw_7f12012f = 2131886383;

    public static int raw_7f120130 = 2131886384;

    public static int raw_7f120133 = 2131886387;

    public static int raw_7f12015d = 2131886429;

    /**
     * The last field's 2131886438 is one below the first field's 2131886439, so the two ends of
     * the list meet.
     */
    public static int raw_7f120166 = 2131886438;
  }
