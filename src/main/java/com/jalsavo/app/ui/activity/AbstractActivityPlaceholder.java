/*
 * An empty abstract base type that adds no fields, methods or behavior.
 */
package com.jalsavo.app.ui.activity;

public abstract class AbstractActivityPlaceholder {
}
