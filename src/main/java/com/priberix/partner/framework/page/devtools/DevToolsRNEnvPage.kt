/*
 * Shows one tab per JS bundle file found at the top level of the app's assets, and each tab pages
 * to a DevRNEnvFragment that is given the file name. Every time the page is shown, onPageDidShown
 * refills bundleNames from the asset listing, then setupWithViewPager builds the fragments and the
 * inner adapter and links the TabLayout to the ViewPager. The fragments go through the support
 * FragmentManager of MainActivity.mContext, which must be an AppCompatActivity, and onPageDestroy
 * removes them from that manager. The adapter holds the same lists it was given, so its titles are
 * bundleNames itself.
 */
package com.priberix.partner.framework.page.devtools

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.ViewPager
import com.priberix.burycode.CollectionGalleonAction
import com.priberix.gacommon.log.GALog
import com.priberix.partner.framework.MainActivity
import com.priberix.partner.framework.R
import com.priberix.partner.framework.page.BasePage
import com.google.android.material.tabs.TabLayout

class DevToolsRNEnvPage(context: Context) : BasePage(context) {

    var title: String? = null
        private set
    /**
     * Replaced with new fragment instances on every show, and kept so that onPageDestroy can
     * remove them.
     */
    private var mFragments: ArrayList<DevRNEnvFragment>? = null
    private var mAdapter: MyFragmentPagerAdapter? = null
    /**
     * The adapter receives this same list object, so its count and tab titles follow whatever this
     * list holds.
     */
    var bundleNames: ArrayList<String>? = arrayListOf<String>()
    private fun setupWithViewPager() {
        GALog.e("setupWithViewPager")
        val fragments = arrayListOf<DevRNEnvFragment>()
        this.bundleNames?.forEach { it ->
            val fragment = DevRNEnvFragment()
            val bundle = Bundle()
            // The file name is passed under the argument key "bundleInfo".
            bundle.putString("bundleInfo", it)
            fragment.arguments = bundle
            fragments.add(fragment)
            // These tabs do not last: setupWithViewPager at the end rebuilds the tabs from the
            // adapter's page titles, which are the same names.
            findViewById<TabLayout>(R.id.tab_title).addTab(findViewById<TabLayout>(R.id.tab_title).newTab().setText(it))
        }
        mFragments = fragments
        // The cast throws ClassCastException if MainActivity.mContext is not an AppCompatActivity.
        val manager = (MainActivity.mContext as AppCompatActivity).supportFragmentManager
        mAdapter = MyFragmentPagerAdapter(manager)
        // mFragments was assigned just above, and bundleNames is non-null unless another caller
        // sets it to null.
        mAdapter!!.addTitlesAndFragments(bundleNames!!, mFragments!!)
        findViewById<ViewPager>(R.id.vp_pager).setAdapter(mAdapter)
        findViewById<TabLayout>(R.id.tab_title).setupWithViewPager(findViewById<ViewPager>(R.id.vp_pager))

    }


    override fun onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle(this.javaClass.name, "onPageInit")
        super.onPageInit()
        GALog.e("onPageInit")
    }

    /**
     * This runs on every show; bundleNames is cleared first so each show lists every bundle once.
     */
    override fun onPageDidShown() {
        CollectionGalleonAction.collectionPageLifecycle(this.javaClass.name, "onPageDidShown")
        super.onPageDidShown()
        GALog.e("onPageDidShown")
        findViewById<Toolbar>(R.id.toolbar).setTitle(this.title)
        findViewById<TabLayout>(R.id.tab_title).setTabMode(TabLayout.MODE_SCROLLABLE)
        // list("") returns the top level of the assets folder. The filter matches ".jsbundle"
        // anywhere in a name, so both "index.android.jsbundle" and "a.jsbundle.bak" pass.
        val list: Array<String>? = MainActivity.mContext.getAssets().list("")
        bundleNames?.clear()
        if (list != null) {
            list
                    .filter { it -> it.indexOf(".jsbundle") >= 0 }
                    .forEach { it -> bundleNames?.add(it) }
        }
        setupWithViewPager()
    }


    override fun onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle(this.javaClass.name, "onPageDestroy")
        super.onPageDestroy()
        // 退出前先将fragment都移除
        val fragmentManager = (MainActivity.mContext as AppCompatActivity).getSupportFragmentManager()
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        // If mFragments is null, nothing is removed and the transaction is committed empty.
        mFragments?.forEach { it -> transaction.remove(it) }
        // Pages also end with the activity, after it stopped: a plain commit() throws there.
        transaction?.commitAllowingStateLoss()
    }

    inner class MyFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private var titles: ArrayList<String>? = null
        private var fragments: List<Fragment>? = null

        init {
            GALog.e("MyFragmentPagerAdapter")
        }

        /**
         * References are stored, not copies, so later changes to the passed lists appear in
         * getCount, getItem and getPageTitle.
         */
        fun addTitlesAndFragments(titles: ArrayList<String>, fragments: List<Fragment>) {
            GALog.e("MyFragmentPagerAdapter addTitlesAndFragments")
            this.titles = titles
            this.fragments = fragments
        }

        //返回对应位置的fragment
        override fun getItem(position: Int): Fragment {
            GALog.e("MyFragmentPagerAdapter " + fragments!![position])
            // position runs from 0 to getCount()-1, so fragments must have at least as many
            // entries as titles.
            return fragments!![position]
        }

        //返回fragment的个数
        override fun getCount(): Int {
            GALog.e("MyFragmentPagerAdapter getCount " + titles!!.size)
            // The count comes from titles rather than fragments; setupWithViewPager builds both
            // with one entry per bundle name.
            return titles!!.size
        }

        //对应位置的tab名
        override fun getPageTitle(position: Int): CharSequence? {
            GALog.e("MyFragmentPagerAdapter " + titles!![position])
            return titles!![position]
        }
    }

}
