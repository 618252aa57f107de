/*
 * Holds thirty-three named int values as mutable public static fields of an abstract class, read
 * through the class name and set in declaration order at class initialization. Reassigning a field
 * changes the value for every reader, and none can be a switch case label.
 */
package resourceids;

public abstract class LayoutIds {
    public static int layout_7f0d00c7 = 2131558599;

    public static int layout_7f0d00c9 = 2131558601;

    public static int layout_7f0d00ca = 2131558602;

    public static int layout_7f0d00d0 = 2131558608;

    public static int layout_7f0d00d1 = 2131558609;

    public static int layout_7f0d00d2 = 2131558610;

    public static int layout_7f0d00d3 = 2131558611;

    /**
     * Declaration order breaks here. After seven values from 2131558599 to 2131558611, this field
     * drops to 2131558456, the smallest, and the rest climb back up to 2131558596.
     */
    public static int layout_7f0d0038 = 2131558456;

    public static int layout_7f0d0039 = 2131558457;

    public static int layout_7f0d003c = 2131558460;

    public static int layout_7f0d003d = 2131558461;

    public static int layout_7f0d003f = 2131558463;

    public static int layout_7f0d0040 = 2131558464;

    /**
     * Six fields starting here hold the consecutive values 2131558465 through 2131558470.
     */
    public static int layout_7f0d0041 = 2131558465;

    public static int layout_7f0d0042 = 2131558466;

    public static int layout_7f0d0043 = 2131558467;

    public static int layout_7f0d0044 = 2131558468;

    public static int layout_7f0d0045 = 2131558469;

    public static int layout_7f0d0046 = 2131558470;

    public static int layout_7f0d0094 = 2131558548;

    public static int layout_7f0d0095 = 2131558549;

    public static int layout_7f0d0096 = 2131558550;

    public static int layout_7f0d0098 = 2131558552;

    public static int layout_7f0d0099 = 2131558553;

    public static int layout_7f0d009a = 2131558554;

    public static int layout_7f0d009b = 2131558555;

    public static int layout_7f0d00ba = 2131558586;

    public static int layout_7f0d00bb = 2131558587;

    public static int layout_7f0d00bc = 2131558588;

    public static int layout_7f0d00be = 2131558590;

    public static int layout_7f0d00c0 = 2131558592;

    public static int layout_7f0d00c3 = 2131558595;

    public static int layout_7f0d00c4 = 2131558596;
  }
