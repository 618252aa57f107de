/*
 * Holds thirteen named int values as mutable public static fields of an abstract class,
 * initialized in declaration order on first use of the class.
 */
package resourceids;

public abstract class DrawableIds {
    public static int drawable_7f080156 = 2131231062;

    public static int drawable_7f0801af = 2131231151;

    public static int drawable_7f0802ac = 2131231404;

    public static int drawable_7f0802d1 = 2131231441;

    public static int drawable_7f0802d3 = 2131231443;

    /**
     * Three consecutive initial values, 2131231557 to 2131231559, are followed by jumps to
     * 2131231568 and 2131231569.
     */
    public static int drawable_7f080345 = 2131231557;

    public static int drawable_7f080346 = 2131231558;

    public static int drawable_7f080347 = 2131231559;

    public static int drawable_7f080350 = 2131231568;

    public static int drawable_7f080351 = 2131231569;

    public static int drawable_7f080353 = 2131231571;

    public static int drawable_7f080359 = 2131231577;

    public static int drawable_7f080369 = 2131231593;
  }
