/*
 * Holds one reassignable static int, stringIdA, set at class initialization.
 */
package com.jalsavo.app;

public abstract class StringIds {
    public static int stringIdA = 2131951918;
}
