package com.melbebex.www.jcprintersdk.printer.tsc

//打印方向 0 上右 1 下左 2 上左 3 下右
var mOrientation: Int=0


//页边距
var mMarginTop: Int=0
var mMarginBottom:Int=0
var mMarginLeft:Int=0
var mMarginRight:Int=0


//打印机状态
const val NORMAL: String = "00" //正常
/**
 * Each status is a two-character hex code; combined faults use their own codes, so they are
 * matched as whole strings, not tested bit by bit.
 */
const val TPH_OPENED: String = "01" //打印头打开
const val PAPER_JAM: String = "02" //卡纸
const val PAPER_JAM_AND_TPH_OPENED: String = "03" //卡纸+打印头打开
const val NO_PAPER: String = "04" //缺纸
const val NO_PAPER_AND_TPH_OPENED: String = "05" //缺纸+打印头打开
/**
 * This printing code is "20", out of order with the codes around it.
 */
const val IS_PRINTING: String = "20" //打印中
const val NO_RIBBON: String = "08" //缺少碳带
const val NO_RIBBON_AND_TPH_OPENED: String = "09" //缺少碳带+打印头打开
const val NO_RIBBON_AND_PAPER_JAM: String = "0A" //缺少碳带+卡纸
const val NO_RIBBON_PAPER_JAM_AND_TPH_OPENED: String = "0B" //缺少碳带+卡纸+打印头打开
const val NO_RIBBON_AND_NO_PAPER: String = "0C" //缺少碳带+缺纸
const val NO_RIBBON_NO_PAPER_AND_TPH_OPENED: String = "0D" //缺少碳带+缺纸+打印头打开
const val PAUSE: String = "10" //暂停打印


// 标签纸最大 宽度
const val MAX_LABEL_WIDTH =100.0
