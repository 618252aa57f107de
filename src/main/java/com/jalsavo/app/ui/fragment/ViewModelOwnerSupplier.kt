/*
 * Calls the wrapped supplier and casts its result to ViewModelStoreOwner, throwing if the result
 * is any other type.
 */
package com.jalsavo.app.ui.fragment

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelOwnerSupplier(private val ownerSupplier: Function0<*>) :
    Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return ownerSupplier.invoke() as ViewModelStoreOwner
    }
}
