/*
 * Exposes one attribute resource id as a non-final, reassignable static int.
 */
package com.jalsavo.app;

/**
 * Resource ids.
 */
public abstract class AttrResources {
    public static int attrRes1 = 2130772001;
}
