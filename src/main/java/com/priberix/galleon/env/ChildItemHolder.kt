/*
 * Holds the view binding of an environment row, set once its item view is attached.
 */
package com.priberix.galleon.env

import android.view.View
import com.priberix.galleon.env.databinding.ItemEnvChildBinding

class ChildItemHolder : BaseHolder() {

    lateinit var binding: ItemEnvChildBinding

    override fun bindView(view: View) {
        binding = ItemEnvChildBinding.bind(view)
    }

}
