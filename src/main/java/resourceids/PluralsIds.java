/*
 * Holds a single named int value as a mutable public static field, set when the class is first
 * initialized.
 */
package resourceids;

public abstract class PluralsIds {
    public static int plurals_7f110002 = 2131820546;

  }
