/*
 * Abstract base for the view-level component; it adds no members of its own.
 */
package com.jalsavo.app;

import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ViewComponentBase implements ViewComponent, GeneratedComponent {
}
