package com.priberix.partner.framework.page

/**
 * 功能描述：url大全
 */
object StaticUrl {
    /**
     * Same string as MISSION_CENTER.
     */
    const val NEW_TASK_HOME_URL = "rn://TaskPlatform/TaskPlatform.jsbundle/Home"
    const val PERMISSION_URL =
        "https://act.example/act/X6H2RuATZNv1cs.html?nopos=0&tpc=a_768401&hc=all&dmShowShare=fals" //权限说明

    const val SDK_LIST_INFO_URL =
        "https://act.example/act/HqD7Otu8CXWPVZs.html?nopos=0&tpc=a_768481&hc=all&dmShowShare=fals" //第三方SDK信息列表

    const val PRIVACY_URL =
        "https://act.example/act/qKg3CulvZoxRaMX.html?nopos=0&tpc=a_394681&hc=all&dmShowShare=false" //隐私政策

    /**
     * 我的消息
     */
    const val MESSAGE_DETAIL: String = "rn://messageCenter/messageCenter.jsbundle/MessageDetail"

    const val TASK_LIST_URL = "rn://personalcenter/personalcenter.jsbundle/PCTaskListPage" //我的任务列表
    /**
     * Same string as NEW_TASK_HOME_URL, so both names open one page.
     */
    const val MISSION_CENTER = "rn://TaskPlatform/TaskPlatform.jsbundle/Home" //任务中心

    const val WARE_QUERY_URL = "rn://sssinquiry/sssinquiry.jsbundle/SIHome" //便利店商品查询
    const val SCAN = "scan://personalcenter/personalcenter.jsbundle/ScanCommonPage?&swithGoodsScan=1&pageBtnTextSwitch=1&pageFlashSwitch=1&pageTopTipsText=请将二维码或者条形码放入框内&pageNavBarMaskColor=transparent&pageNavBarTitleColor=white&pageNavBarLeftType=white"

    // 我的绩效 配送商
    const val PERSONAL_PERFORMANCE: String = "rn://personalcenter/personalcenter.jsbundle/PCAchievement"
    // 我的二维码
    const val MY_QR_CODE: String = "rn://personalcenter/personalcenter.jsbundle/PCMyBarCodeNew"
    // 消息主页
    const val PC_BUSINESS_MESSAGE: String = "rn://messageCenter/messageCenter.jsbundle/HomePage"
    // 业务中心
    const val PC_BUSINESS: String = "rn://personalcenter/personalcenter.jsbundle/PCBusiness"
    // 业务中心（我的任务）
    const val PC_BUSINESS_MISSION: String =
        "rn://personalcenter/personalcenter.jsbundle/PCBusiness?select=0"
    // 业务中心（我的审批）
    const val PC_BUSINESS_APPROVE: String =
        "rn://personalcenter/personalcenter.jsbundle/PCBusiness?select=1"
    // 个人中心首页
    const val PC_HOME: String = "rn://personalcenter/personalcenter.jsbundle/PCHome"
    // 申请列表
    const val PC_APPLY_LIST: String = "rn://personalcenter/personalcenter.jsbundle/PCApplyList"
    // 修改申请信息
    const val PC_APPLY_INFO: String = "rn://personalcenter/personalcenter.jsbundle/PCApplyInfo"
    // 修改密码
    const val SETTING_CHANGE_PASS: String = "rn://personalcenter/personalcenter.jsbundle/PCPassword"
    // 设置
    const val SETTING: String = "rn://personalcenter/personalcenter.jsbundle/PCSetting"
    // 修改密码
    const val MODIFY_PASS_URL: String = "rn://personalcenter/personalcenter.jsbundle/PCPassword"
    const val PC_TASK_DETAIL_PAGE: String = "rn://personalcenter/personalcenter.jsbundle/PCTaskDetailPage" //任务详情
    const val OUTER_GO_URL = "app://com.priberix.outergopos.page.HomePage" //app叮当

    /**
     * These pop module pages follow the same module/module.jsbundle/Page form as the
     * personalcenter entries.
     */
    const val POP_PERSONAL_PERFORMANCE = "rn://pop/pop.jsbundle/Achievement" // 我的绩效
    const val POP_INCOME_URL = "rn://pop/pop.jsbundle/MyProfit" // 我的收益
    const val DISTRIBUTI_PERSONAL_PERFORMANCE =
        "rn://dms/dms.jsbundle/DMAchievementDelivery" //送货员我的绩效

    @JvmField
    val PICK_PERSONAL_PERFORMANCE =
        "rn://picker/picker.jsbundle/PerformancePage" //拣货员我的绩效

    const val CASHIER_PERFORMANCE = //收银员我的绩效
        "rn://CashierResult/CashierResult.jsbundle/CRHome"

    /**
     * Same string as DISTRIBUT_MY_EVALUATION and PICK_MY_EVALUATION, all pointing at the dms
     * DMEvaluation page.
     */
    @JvmField
    val MY_EVALUATION = "rn://dms/dms.jsbundle/DMEvaluation" // 我的评价
    /**
     * An older message detail page in personalcenter, separate from MESSAGE_DETAIL in
     * messageCenter.
     */
    const val MESSAGE_DETAIL_PAGE_OLD = "rn://personalcenter/personalcenter.jsbundle/PCMessageDetailPage" // 消息详情

    /**
     * 选择所属门店
     */
    @JvmField
    val CHOOSE_VENDOR_STORE = "rn://personalcenter/personalcenter.jsbundle/PCStore?@animate=pushtop&barType=closeBar&changeVender=YES"

    /**
     * The delivery and picker evaluation constants both reuse the dms page rather than a picker
     * module page.
     */
    const val DISTRIBUT_MY_EVALUATION = "rn://dms/dms.jsbundle/DMEvaluation"

    const val PICK_MY_EVALUATION = "rn://dms/dms.jsbundle/DMEvaluation"

    const val CHANGE_PHONE = "rn://personalcenter/personalcenter.jsbundle/PCChangePhonePage"
}
