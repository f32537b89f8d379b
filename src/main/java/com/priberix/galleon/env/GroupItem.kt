/*
 * List item model that shows one environment group name using the item_env_group layout and
 * GroupItemHolder.
 */
package com.priberix.galleon.env

class GroupItem(val name: String) : BaseModel<GroupItemHolder>() {
    override val layout = R.layout.item_env_group

    override fun bind(holder: GroupItemHolder) {
        with(holder.binding) {
            tvName.text = name
        }
    }

    override fun createNewHolder() = GroupItemHolder()
}
