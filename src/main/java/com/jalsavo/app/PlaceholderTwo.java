/*
 * Empty abstract class; it declares no fields and no methods.
 */
package com.jalsavo.app;

public abstract class PlaceholderTwo {}
