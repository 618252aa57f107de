/*
 * Declares an empty abstract class with no fields or methods, so only subclasses can be
 * instantiated.
 */
package com.jalsavo.app;

public abstract class BaseEntryStub {}
