/*
 * Supplies the CreationExtras for a ViewModel lookup. It returns the caller's supplier result when
 * there is one, otherwise the owner's default extras when the owner has a default factory, and
 * otherwise CreationExtras.Empty.
 */
package com.jalsavo.app.ui.fragment

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasSupplier(
    private val extrasSupplier: Function0<*>?,
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        val creationExtras = extrasSupplier?.invoke() as CreationExtras?
        if (creationExtras != null) return creationExtras

        val owner = ownerLazy.value
        val factoryOwner = owner as? HasDefaultViewModelProviderFactory
        return factoryOwner?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}
