/*
 * Holds the view binding for a group row; bindView must run before binding is read.
 */
package com.priberix.galleon.env

import android.view.View
import com.priberix.galleon.env.databinding.ItemEnvGroupBinding

class GroupItemHolder : BaseHolder() {

    lateinit var binding: ItemEnvGroupBinding

    override fun bindView(view: View) {
        binding = ItemEnvGroupBinding.bind(view)
    }
}
