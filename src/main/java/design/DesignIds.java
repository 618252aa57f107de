package design;

/**
 * Ids of the Material design library's own views that the app looks up.
 */
public abstract class DesignIds {
    public static int bottomSheet = com.google.android.material.R.id.design_bottom_sheet;
}
