/*
 * A selectable environment row that shows name-label and a check box following isSelected, and
 * reports the environment to the caller on click.
 */
package com.priberix.galleon.env

class ChildItem(val priberixEnv: PriberixEnv, private val itemClick: (PriberixEnv) -> Unit) :
        BaseModel<ChildItemHolder>() {

    override val layout: Int = R.layout.item_env_child

    override fun bind(holder: ChildItemHolder) {
        holder.binding.run {
            tvName.text = "${priberixEnv.name}-${priberixEnv.label}"

            // The listener is reset on each bind, so a reused view reports the environment of its
            // current row.
            layItem.setOnClickListener {
                itemClick(priberixEnv)
            }



            image.setImageResource(
                    if (priberixEnv.isSelected)
                        R.drawable.icon_check_box_checked
                    else
                        R.drawable.icon_check_box_normal
            )

        }
    }

    override fun createNewHolder() = ChildItemHolder()

}
