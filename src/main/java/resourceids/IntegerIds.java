/*
 * Holds three named int values as mutable public static fields, set once when the class is first
 * initialized.
 */
package resourceids;

public abstract class IntegerIds {
    public static int integer_7f0b0002 = 2131427330;

    public static int integer_7f0b002a = 2131427370;

    public static int integer_7f0b003b = 2131427387;
  }
