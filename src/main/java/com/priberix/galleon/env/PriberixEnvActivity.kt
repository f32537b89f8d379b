/*
 * Lists environment groups and their environments so one can be picked, then stores the pick. The
 * view model's live data feeds a flat row list of group headers and environment rows, limited to
 * one group when the launch intent names it. The stored group and label decide which row starts
 * checked. Row clicks toggle selection in place, and submit writes the checked environment's group
 * and label to PriberixEnvStore before closing.
 */
package com.priberix.galleon.env

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.priberix.galleon.env.databinding.ActivityPriberixEnvBinding

class PriberixEnvActivity : AppCompatActivity() {

    companion object {
        /**
         * The group extra, when given, limits the list to that group; FLAG_ACTIVITY_NEW_TASK lets
         * a non-activity context start it.
         */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, group: String? = null) {
            context.startActivity(
                Intent(context, PriberixEnvActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("group", group)
            )
        }


    }

    private val mEnvViewModel by viewModels<PriberixEnvViewModel>()

    private var groupName: String? = null


    private val mAdapter: BaseRecyclerAdapter by lazy { BaseRecyclerAdapter() }

    /**
     * At most one row stays checked: clicking a checked row unchecks it, and clicking any other
     * row checks it and clears all others.
     */
    private val itemClickListener = { priberixEnv: PriberixEnv ->
        mAdapter.mList.forEach {
            if (it is ChildItem) {
                // Reference equality; the same PriberixEnv instance is held by its ChildItem.
                val isSelected = it.priberixEnv == priberixEnv

                it.priberixEnv.isSelected = when {
                    isSelected -> !priberixEnv.isSelected
                    else -> false
                }
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    private fun savePriberixEnv() {
        // With nothing checked both values are null, which removes the stored group and label.
        val priberixEnv = mAdapter.mList.filterIsInstance<ChildItem>()
            .firstOrNull { it.priberixEnv.isSelected == true }?.priberixEnv
        PriberixEnvStore.saveEnvGroup(this, priberixEnv?.envGroup?.name)
        PriberixEnvStore.saveEnvLabel(this, priberixEnv?.label)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        groupName = intent.getStringExtra("group")
        val binding = ActivityPriberixEnvBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.swipeRefresh.setOnRefreshListener {
            mEnvViewModel.loadEnv()
        }
        binding.btnSubmit.setOnClickListener {
            savePriberixEnv()

        }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = mAdapter

        mEnvViewModel.mEnvLiveData.observe(this) {

            val list = mutableListOf<BaseModel<*>>()

            // An empty or null result still refreshes the adapter, clearing old rows and stopping
            // the refresh spinner.
            if (it.isNullOrEmpty()) {
                showToast("没有数据")
            } else {

                val currentPriberixEnvLabel = PriberixEnvStore.getEnvLabel(this)
                val currentPriberixEnvName = PriberixEnvStore.getEnvGroup(this)
                // Each kept group adds a header row followed by its environment rows; a null or
                // empty groupName keeps every group.
                it.forEach { priberixEnvGroup ->
                    if (groupName.isNullOrEmpty() || priberixEnvGroup.name == groupName) {
                        list.add(GroupItem(priberixEnvGroup.name))

                        // A row starts checked only when both group name and label match the
                        // stored values, e.g. stored group "x" and label "y" check label "y"
                        // inside group "x" only.
                        val env = priberixEnvGroup.list.map { priberixEnv ->
                            priberixEnv.isSelected = currentPriberixEnvName == priberixEnvGroup.name
                                    && currentPriberixEnvLabel == priberixEnv.label
                            // Set before the row exists so savePriberixEnv can read the group name.
                            priberixEnv.envGroup = priberixEnvGroup
                            ChildItem(priberixEnv, itemClickListener)
                        }

                        list.addAll(env)
                    }
                }
            }

            mAdapter.refresh(list)
            binding.swipeRefresh.isRefreshing = false
        }

        mEnvViewModel.loadEnv()

    }
}
