/*
 * Abstract base for the service-level component; it adds no members of its own.
 */
package com.jalsavo.app;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ServiceComponentBase implements ServiceComponent, GeneratedComponent {
}
