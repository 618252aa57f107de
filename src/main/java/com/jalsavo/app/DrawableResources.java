package com.jalsavo.app;

/**
 * Resource ids.
 */
public abstract class DrawableResources {
    /**
     * These are public mutable statics, not constants. Callers read them at each use instead of
     * inlining them, and any code can reassign them. Values rise in declaration order and are all
     * distinct. Two names holding one value would be indistinguishable where the id is compared.
     * Each field is set on its own, so adding or removing an entry changes no other value.
     */
    public static int drawableRes1 = 2131230843;
    public static int drawableRes2 = 2131230844;
    public static int drawableRes3 = 2131230863;
    public static int drawableRes4 = 2131230864;
    public static int drawableRes5 = 2131230869;
    public static int drawableRes6 = 2131230870;
    public static int drawableRes7 = 2131230880;
    public static int drawableRes8 = 2131230891;
    public static int drawableRes9 = 2131230892;
    public static int drawableRes10 = 2131230893;
    public static int drawableRes11 = 2131230902;
    public static int drawableRes12 = 2131230908;
    public static int drawableRes13 = 2131230909;
    public static int drawableRes14 = 2131230913;
    public static int drawableRes15 = 2131230914;
    public static int drawableRes16 = 2131230933;
    public static int drawableRes17 = 2131230934;
    public static int drawableRes18 = 2131230950;
    public static int drawableRes19 = 2131230959;
    public static int drawableRes20 = 2131230961;
    public static int drawableRes21 = 2131230962;
    public static int drawableRes22 = 2131230966;
    public static int drawableRes23 = 2131230967;
    public static int drawableRes24 = 2131231064;
    public static int drawableRes25 = 2131231065;
    public static int drawableRes26 = 2131231066;
    public static int drawableRes27 = 2131231160;
    public static int drawableRes28 = 2131231161;
    public static int drawableRes29 = 2131231162;
    public static int drawableRes30 = 2131231163;
    public static int drawableRes31 = 2131231164;
    public static int drawableRes32 = 2131231174;
    public static int drawableRes33 = 2131231185;
    public static int drawableRes34 = 2131231186;
    public static int drawableRes35 = 2131231187;
    public static int drawableRes36 = 2131231191;
    public static int drawableRes37 = 2131231197;
    public static int drawableRes38 = 2131231198;
    public static int drawableRes39 = 2131231199;
    public static int drawableRes40 = 2131231201;
    public static int drawableRes41 = 2131231204;
    public static int drawableRes42 = 2131231242;
    public static int drawableRes43 = 2131231243;
    public static int drawableRes44 = 2131231253;
    public static int drawableRes45 = 2131231254;
    public static int drawableRes46 = 2131231255;
    public static int drawableRes47 = 2131231393;
    public static int drawableRes48 = 2131231394;
    public static int drawableRes49 = 2131231395;
    public static int drawableRes50 = 2131231396;
    public static int drawableRes51 = 2131231411;
    public static int drawableRes52 = 2131231412;
}
