/*
 * Banner adapter that binds each NoticeMsgInfo to an item_banner view. The item's reserve JSON is
 * parsed into a NoticeMsgInfoBanner, and its type chooses a local image, a remote image with the
 * title, or a remote image alone. Tapping any item opens its actionUrl through GANavigator and
 * records a banner click.
 */
package com.priberix.partner.platform.view.banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priberix.garouter.navigator.GANavigator
import com.priberix.image.main.GAImageView
import com.priberix.partner.framework.business.databury.BuryField
import com.priberix.partner.framework.business.databury.BuryFuc
import com.priberix.partner.framework.model.NoticeMsgInfo
import com.priberix.partner.framework.model.NoticeMsgInfoBanner
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.util.DensityUtils
import com.priberix.wm.os.R
import com.google.gson.Gson
import com.youth.banner.adapter.BannerAdapter

class ImageTextAdapter(datas: ArrayList<NoticeMsgInfo>?) : BannerAdapter<NoticeMsgInfo, ImageTextAdapter.BannerViewHolder>(datas) {

    override fun onBindView(holder: BannerViewHolder?, data: NoticeMsgInfo?, position: Int, size: Int) {
        // reserve is a JSON string, and its parsed type selects the branch below.
        val noticeMsgInfoBanner = Gson().fromJson(data?.reserve, NoticeMsgInfoBanner::class.java)
        // A type that matches none of these leaves a recycled holder showing its previous text
        // visibility and image.
        when (noticeMsgInfoBanner.type) {
            LOCAL_IMAGE -> {
                holder?.bTv?.visibility = View.GONE
                // The corner radius is 8 dp converted to pixels, the same in every branch.
                holder?.vIv?.setLocalImageUrl(noticeMsgInfoBanner.localRes, DensityUtils.dp2px(holder.itemView.context, 8f))
            }
            DEFAULT_IMAGE -> {
                holder?.bTv?.visibility = View.VISIBLE
                holder?.bTv?.text = data?.title
                holder?.vIv?.setCornerImageUrl(noticeMsgInfoBanner.url, DensityUtils.dp2px(holder.itemView.context, 8f))
            }
            CUSTOM_IMAGE -> {
                holder?.bTv?.visibility = View.GONE
                holder?.vIv?.setCornerImageUrl(noticeMsgInfoBanner.url, DensityUtils.dp2px(holder.itemView.context, 8f))
            }
        }

        holder?.itemView?.apply {
            // The listener is set again on each bind, so a recycled view navigates to the
            // actionUrl of the item it last showed.
            setOnClickListener {
                GANavigator.getInstance().forward(data?.actionUrl)
                BuryFuc.onElementClick(NetMethod.Notice.url, BuryField.mElementClickReg["os_app_banner"])
            }
        }

    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        // attachToRoot is false because the banner's RecyclerView adds the view itself.
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_banner, parent, false)
        return BannerViewHolder(view)
    }

    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var bTv: TextView
        lateinit var vIv: GAImageView

        init {
            bTv = itemView.findViewById(R.id.b_tv)
            vIv = itemView.findViewById(R.id.v_iv)
        }
    }

    companion object {
        /**
         * These are the type values read from the reserve JSON, and onBindView handles only these
         * three.
         */
        const val LOCAL_IMAGE = -1
        const val DEFAULT_IMAGE = 1
        const val CUSTOM_IMAGE = 2
    }
}
