package com.jalsavo.app;

/**
 * Resource ids.
 */
public abstract class ColorResources {
    /**
     * These are mutable statics, not constants. Reads see the current value, and nothing prevents
     * reassignment from any code.
     */
    public static int colorRes1 = 2131099677;
    public static int colorRes2 = 2131099696;
    public static int colorRes3 = 2131100478;
    public static int colorRes4 = 2131100479;
    public static int colorRes5 = 2131100484;
    public static int colorRes6 = 2131100485;
    public static int colorRes7 = 2131100488;
    public static int colorRes8 = 2131100516;
    public static int colorRes9 = 2131100517;
    public static int colorRes10 = 2131100518;
    public static int colorRes11 = 2131100525;
}
