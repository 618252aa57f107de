/*
 * Picks the ViewModel factory: the owner's default factory when the owner provides one, and
 * otherwise the fragment's own default factory. Reading ownerLazy here resolves the owner on the
 * first call.
 */
package com.jalsavo.app.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelFactorySupplier(private val fragment: Fragment, private val ownerLazy: Lazy<ViewModelStoreOwner>) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerLazy.value
        val factoryOwner = owner as? HasDefaultViewModelProviderFactory
        factoryOwner?.defaultViewModelProviderFactory?.let { return it }
        return fragment.defaultViewModelProviderFactory
    }
}
