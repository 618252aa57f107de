/*
 * Keeps sixteen named int values in mutable public static fields of an abstract class, each set
 * once, in declaration order, when the class is first initialized.
 */
package resourceids;

public abstract class ColorIds {
    public static int color_7f060058 = 2131099736;

    public static int color_7f060074 = 2131099764;

    public static int color_7f060078 = 2131099768;

    public static int color_7f060079 = 2131099769;

    public static int color_7f06007a = 2131099770;

    public static int color_7f06007b = 2131099771;

    /**
     * Five initial values climb by one from 2131100389 to 2131100393, and then color_7f0602ee
     * jumps to 2131100398, so the sequence is not contiguous.
     */
    public static int color_7f0602e5 = 2131100389;

    public static int color_7f0602e6 = 2131100390;

    public static int color_7f0602e7 = 2131100391;

    public static int color_7f0602e8 = 2131100392;

    public static int color_7f0602e9 = 2131100393;

    public static int color_7f0602ee = 2131100398;

    public static int color_7f060318 = 2131100440;

    public static int color_7f060333 = 2131100467;

    public static int color_7f060334 = 2131100468;

    public static int color_7f060337 = 2131100471;
  }
