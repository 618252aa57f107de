/*
 * Holds color resource ids as public static ints in two groups: numbered fields set to literal
 * numbers, and named fields that copy the R.color field they name when the class first
 * initializes. No field is final, so any code can reassign one, and later readers get the stored
 * value rather than the R field.
 */
package com.jalsavo.app;

/**
 * Resource ids.
 */
public abstract class ColorResources {
    /**
     * These eleven ids are fixed literals, so they keep the number written here whatever the
     * R.color fields hold.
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

    /*
     * The names the code reads, each reading R (res/values/colors.xml).
     */
    public static int TAB_TEXT_NORMAL = R.color.text_secondary;
    /**
     * Many names share one source: TAB_TEXT_SELECTED, accent, chipTextSelected,
     * episodeTextSelected, refreshIndicator, selectedAccent, selectedText, sourceSelected and
     * sourceSelectedHighlight all copy R.color.primary, so changing that one color in colors.xml
     * changes all nine.
     */
    public static int TAB_TEXT_SELECTED = R.color.primary;
    public static int accent = R.color.primary;
    public static int castStateConnected = R.color.cast_state_connected;
    public static int chipText = R.color.text_title;
    public static int chipTextNormal = R.color.text_title;
    public static int chipTextSelected = R.color.primary;
    public static int episodeText = R.color.text_title;
    public static int episodeTextNormal = R.color.text_title;
    public static int episodeTextSelected = R.color.primary;
    public static int highlightText = R.color.highlight_text;
    public static int itemBackground = R.color.item_background;
    public static int itemText = R.color.text_title;
    /**
     * Each copy is taken once, so reassigning textSecondary at runtime leaves normalText and
     * TAB_TEXT_NORMAL still holding R.color.text_secondary.
     */
    public static int normalText = R.color.text_secondary;
    public static int refreshIndicator = R.color.primary;
    public static int selectedAccent = R.color.primary;
    public static int selectedBackground = R.color.selected_background;
    public static int selectedText = R.color.primary;
    public static int sourceCountUnselected = R.color.text_secondary;
    public static int sourceNameHighlight = R.color.highlight_text;
    public static int sourceNameUnselected = R.color.text_title;
    public static int sourceSelected = R.color.primary;
    public static int sourceSelectedHighlight = R.color.primary;
    public static int statusBarDefault = R.color.bg_primary;
    public static int textPrimary = R.color.text_title;
    public static int textSecondary = R.color.text_secondary;
}
