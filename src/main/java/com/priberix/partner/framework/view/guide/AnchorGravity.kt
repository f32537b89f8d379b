/*
 * Position codes that say where a tip view sits relative to its anchor view.
 */
package com.priberix.partner.framework.view.guide

object AnchorGravity {
    const val top = 1 //TipView位于锚点View上方
    const val bottom = 2 //TipView位于锚点View下方
    const val left = 3 //TipView位于锚点View左边
    const val right = 4 //TipView位于锚点View右边
    const val cover = 5 //TipView覆盖在锚点View上方
}
