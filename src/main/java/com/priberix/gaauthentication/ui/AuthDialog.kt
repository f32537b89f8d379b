/*
 * Shows a non-cancelable consent dialog pinned to the bottom of the window at full width, built
 * with chained setters that must run before the first show, because onCreate reads the stored
 * brand, icon, content and protocol list once. onCreate formats the content with bullet images and
 * turns each protocol name into a clickable span that reports its name and URL through
 * ShowPotocalClick. A checkbox image flips isAgreePotocal. The agree button passes only when that
 * flag is set. Refuse dismisses the dialog and then notifies its callback.
 */
package com.priberix.gaauthentication.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.priberix.gaauthentication.R
import com.priberix.gaauthentication.data.ProtocalInfo
import com.priberix.gacommon.log.GALog
import com.priberix.image.main.GAImageView
import com.google.gson.Gson

class AuthDialog : Dialog{
    private val mContext:Context
    private var protocalContent:ArrayList<ProtocalInfo> = arrayListOf();
    private var content=""
    private var brandName=""
    private var iconUrl=""
    /**
     * Starts unchecked on each new instance and is toggled only by the checkbox image click.
     */
    private var isAgreePotocal=false

    private lateinit var brand:TextView
    private lateinit var auth_content:TextView
    private lateinit var refuse:TextView
    private lateinit var agree:TextView
    private lateinit var protocal_content:TextView
    private lateinit var protocal_imageview:ImageView
    private lateinit var iconImageview:GAImageView

    /**
     * These lateinit callbacks throw if read before being set, so agree, refuse and, when
     * protocols exist, showProtocal handlers must be supplied before the matching event.
     */
    private lateinit var agreeClick:AgreeClick
    private lateinit var refuseClick:RefuseClick
    private lateinit var showPotocalClick:ShowPotocalClick

    constructor(context: Context):super(context, R.style.authDialog){
        mContext=context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.auth_dialog,null))
        brand=findViewById(R.id.brand) as TextView
        auth_content=findViewById(R.id.auth_content) as TextView
        refuse=findViewById(R.id.refuse) as TextView
        agree=findViewById(R.id.agree) as TextView
        protocal_content=findViewById(R.id.protocol_content) as TextView
        protocal_imageview=findViewById(R.id.protocol_imageview) as ImageView

        // Makes the small checkbox easier to tap by growing its touch target 20 px on every side.
        expandTouchArea(protocal_imageview,20)

        iconImageview=findViewById(R.id.iconiv) as GAImageView
        // The icon URL is read here, so an iconUrl call made after the dialog is created has no
        // effect.
        iconImageview.setCircleImageUrl(iconUrl)

        brand.text=brandName
        auth_content.text=handleProtocalMessage()

        agree.setOnClickListener(AuthClickListener())
        refuse.setOnClickListener(AuthClickListener())

        auth_content.movementMethod=ScrollingMovementMethod.getInstance()

        //协议部分
        protocal_content.setHighlightColor(context.resources.getColor(android.R.color.transparent))
        protocal_content.text=handleProtocalContent()
        //设置该方法、否则点击无效
        protocal_content.movementMethod= LinkMovementMethod.getInstance()

        // Each tap toggles the flag and swaps the image so the drawable always matches the flag.
        protocal_imageview.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                isAgreePotocal=!isAgreePotocal
                val img=if(isAgreePotocal) R.drawable.checked else R.drawable.uncheck;
                protocal_imageview.setImageResource(img)
            }

        })

        // With both cancel paths disabled, the buttons are the only way out of the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        var window = getWindow();
        var layoutParams:WindowManager.LayoutParams?=window?.attributes
        // Places the dialog at the bottom edge and stretches it to the screen width.
        layoutParams!!.gravity=Gravity.BOTTOM
        layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes=layoutParams
    }

    //处理协议内容
    private fun handleProtocalContent():CharSequence{
        var spanStr=SpannableStringBuilder()
        spanStr.append("我已阅读并同意")
        // With no protocols, only the fixed prefix is shown and no spans are added.
        if(protocalContent.size==0) return spanStr

        protocalContent.forEach { p->
            spanStr.append("《"+p.proName+"》,")
            // For proName "AB" the appended text is "《AB》,", so the span starts at 《 and covers 2
            // + 2 = 4 characters, both brackets included and the comma left out.
            var start=spanStr.lastIndexOf("《")
            spanStr.setSpan(CustomClickSpan(p,showPotocalClick),start,start+p.proName.length+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Drops the comma after the last protocol name.
        return spanStr.subSequence(0,spanStr.length-1)
    }

    private fun handleProtocalMessage():SpannableStringBuilder{
        var spanStr=SpannableStringBuilder()
        // Empty content yields an empty builder, so no drawable is loaded.
        if(TextUtils.isEmpty(content)) return spanStr

        var drawable = mContext?.getResources()?.getDrawable(R.drawable.point);
        // Bounds are in pixels, so the bullet is 15 by 15 px whatever the screen density.
        drawable?.setBounds(0, 0, 15, 15);
        spanStr.append(content)

        // Puts a bullet image over the first character of the content.
        spanStr.setSpan(VerticalAlignImageSpan(drawable as Drawable),0,1,Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        var writeStart=0;
        while (true){
            val lineBreak=spanStr.indexOf("\n",writeStart)
            if(lineBreak==-1) break

            val writeEnd=lineBreak+1
            // A break in the last two characters gets no bullet; for "ab\nc" (length 4), writeEnd
            // is 3 and 4 >= 4 stops the loop.
            if(writeEnd+1>=spanStr.length) break

            // Puts a bullet over the first character of the next line, e.g. index 3 in "ab\ncd".
            spanStr.setSpan(VerticalAlignImageSpan(drawable),writeEnd,writeEnd+1,Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            writeStart=writeEnd
        }


        return spanStr
    }

    private fun expandTouchArea(view:View, area:Int){
        val parent = view.getParent() as View
        // Posted so the hit rect is read after layout has given the view its position; this
        // replaces any TouchDelegate the parent already had.
        parent.post(Runnable {
            val touchArea= Rect()
            view.getHitRect(touchArea)
            touchArea.top -= area
            touchArea.bottom += area
            touchArea.left -= area
            touchArea.right += area
            parent.touchDelegate= TouchDelegate(touchArea, view)
        })
    }

    fun brandName(brandName:String):AuthDialog{
        this.brandName=brandName
        return this
    }

    fun iconUrl(url:String):AuthDialog{
        iconUrl=url
        return this
    }

    fun content(content:String):AuthDialog{
        this.content=content
        return this
    }

    fun setShowProtocal(showPotocalClick:ShowPotocalClick):AuthDialog{
        this.showPotocalClick=showPotocalClick
        return this
    }

    /**
     * Copies the given list into the dialog's own list, so later changes to the caller's list do
     * not show here.
     */
    fun setProtocalContent(protocal:ArrayList<ProtocalInfo>):AuthDialog{
        protocalContent.clear()
        protocalContent.addAll(protocal)

        GALog.d(Gson().toJson(protocalContent))

        return this
    }

    fun setAgreeClick(agreeClick:AgreeClick):AuthDialog{
        this.agreeClick=agreeClick
        return this
    }

    fun setRefuseClick(refuseClick:RefuseClick):AuthDialog{
        this.refuseClick=refuseClick
        return this
    }

    interface AgreeClick{
        fun agree()
    }

    interface RefuseClick{
        fun refuse()
    }

    interface ShowPotocalClick{
        fun showPotocal(title:String,url:String)
    }

    /**
     * Holds one protocol entry and forwards its name and URL when the linked text is tapped.
     */
    private class CustomClickSpan constructor(val mProtocalInfo:ProtocalInfo,val mShowPotocalClick:ShowPotocalClick):ClickableSpan(){
        override fun onClick(widget: View) {
            GALog.d("onclick "+Gson().toJson(mProtocalInfo))
            mShowPotocalClick.showPotocal(mProtocalInfo.proName,mProtocalInfo.proUrl)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color= Color.parseColor("#FF680A")
            // Draws the link in a fixed color with no underline.
            ds.setUnderlineText(false)
        }
    }

    inner class AuthClickListener:View.OnClickListener{
        override fun onClick(v: View) {
            when(v.id){
                R.id.refuse -> {
                    // Dismisses the dialog before notifying the refuse callback.
                    dismiss()
                    refuseClick.refuse()
                }
                R.id.agree -> {
                    // Agree needs the checkbox set; otherwise only a toast appears and the dialog
                    // stays open.
                    if(isAgreePotocal){
                        agreeClick.agree()
                    }else{
                        Toast.makeText(mContext,"请同意授权协议",Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

    }

}
