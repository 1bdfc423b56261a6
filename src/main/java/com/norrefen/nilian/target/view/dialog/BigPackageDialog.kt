/*
 * A bottom popup that sells the first goods item flagged only_once as a package, paid through
 * WeChat or Alipay, and shows a shared countdown. onCreate binds views, starts and subscribes to
 * the countdown singleton, loads the package from the cached goods list or from remote, and fills
 * in the payment switches and bonus text. A tap on a payment row asks payPresenter.confirmCharge
 * to create an order. The presenter then calls onStartPay, where server_type picks how the payment
 * is launched, and the popup is dismissed. onDismiss unsubscribes from the countdown and onDestroy
 * detaches the presenter.
 */
package com.norrefen.nilian.target.view.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.foundation.base.mvp.ComponentUtils
import com.norrefen.nilian.manager.BigPackageCountdownManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.niubi.interfaces.callback.IBaseCallback
import com.niubi.interfaces.entities.DiamondGoodsBean
import com.niubi.interfaces.entities.DisplaySwitch
import com.niubi.interfaces.entities.PayEntity
import com.niubi.interfaces.entities.RechargeBonusEntity
import com.niubi.interfaces.entities.SettingsResponse
import com.niubi.interfaces.presenter.IPayPresenter
import com.niubi.interfaces.router.IRouterManager
import com.niubi.interfaces.support.IAlipaySupport
import com.niubi.interfaces.support.IAppConfigSupport
import com.niubi.interfaces.support.ILoginSupport
import com.niubi.interfaces.support.IPopSupport
import com.niubi.interfaces.support.IWxSupport
import com.niubi.interfaces.view.IPayPopup

import io.rong.callkit.R

import java.util.Locale

import javax.inject.Inject

/**
 * 大礼包弹窗
 */
class BigPackageDialog(context: Context, val isFromAuto: Boolean= false):
    BottomPopupView(context), IPayPopup {

    @Inject
    lateinit var routerService: IRouterManager

    @Inject
    lateinit var iAppConfigSupport: IAppConfigSupport

    @Inject
    lateinit var iPopSupport: IPopSupport

    //支付
    @Inject
    lateinit var payPresenter: IPayPresenter

    //微信
    @Inject
    lateinit var wxService: IWxSupport

    //支付宝
    @Inject
    lateinit var alipayService: IAlipaySupport

    @Inject
    lateinit var loginSupport: ILoginSupport

    private lateinit var tv_time: TextView
    private lateinit var iv_close: ImageView
    private lateinit var ll_wechat_pay: LinearLayout
    private lateinit var ll_alipay: LinearLayout

    private lateinit var tv_money: TextView
    private lateinit var dtv_coins: TextView
    private lateinit var tv_free_chat_message: TextView
    private lateinit var tv_free_video_message: TextView
    private lateinit var tv_content: TextView
    private lateinit var view_blank:View

    private val bigPackageCountdownManager = BigPackageCountdownManager.getInstance()

    private var diamondGoodsBean: DiamondGoodsBean? = null


    private var tv_get_now: TextView? = null

    override fun onCreate() {
        super.onCreate()
        // Injection must run before any injected field is touched, because reading an unset
        // lateinit field throws.
        ComponentUtils.inject(this, context)
        // Registers this popup as the presenter's view so that it receives onStartPay and
        // onPayError.
        payPresenter.onCreate(this)

        view_blank = findViewById(R.id.view_blank)
        tv_time = findViewById(com.niubi.interfaces.R.id.tv_time)
        iv_close = findViewById(R.id.iv_close)
        ll_wechat_pay = findViewById(R.id.ll_wechat_pay)
        ll_alipay = findViewById(R.id.ll_alipay)
        tv_money = findViewById(R.id.tv_money)
        dtv_coins = findViewById(R.id.dtv_coins)
        tv_free_chat_message = findViewById(R.id.tv_free_chat_message)
        tv_free_video_message = findViewById(R.id.tv_free_video_message)
        tv_content = findViewById(R.id.tv_content)

        // The countdown manager is a process-wide singleton, so the time shown is shared across
        // instances of this popup rather than restarting per popup.
        bigPackageCountdownManager.startCount(doAction ={

        })
        // The matching removeListener is in onDismiss; without it the singleton would keep
        // updating tv_time of a dismissed popup and hold a reference to it.
        bigPackageCountdownManager.addListener(countdownListener)
        ll_wechat_pay.setOnClickListener { wechatOrderRequest() }
        ll_alipay.setOnClickListener { alipayOrderRequest() }


        // Fetches remotely when the cache is null, empty, or has no only_once item, for example
        // three regular goods and no package.
        if (iAppConfigSupport.getGoodsList().isNullOrEmpty() || iAppConfigSupport.getGoodsList()?.firstOrNull { it?.only_once == true} == null) {
            iAppConfigSupport.getGoodsListFromRemote(object : IBaseCallback<List<DiamondGoodsBean>?> {
                override fun onSuccess(result: List<DiamondGoodsBean>?) {
                    // Reads the package from getGoodsList() again rather than from result, so it
                    // depends on the cached list after the remote call.
                    diamondGoodsBean = iAppConfigSupport.getGoodsList()?.firstOrNull { it?.only_once == true }
                    setupData(diamondGoodsBean)
                }

                // On failure diamondGoodsBean stays null, and both pay taps then return without
                // ordering.
                override fun onFailed(msg: String?) {
                }
            },null)
        } else {
            diamondGoodsBean = iAppConfigSupport.getGoodsList()?.firstOrNull { it?.only_once == true }
            setupData(diamondGoodsBean)
        }

        //获取支付显示情况
        iAppConfigSupport.getPaymentDisplay(object : IBaseCallback<DisplaySwitch> {
            override fun onSuccess(setting: DisplaySwitch) {
                // With both flags "Y" both rows show and WeChat is preselected; with one flag only
                // that row is shown and selected; with neither, visibility stays as the layout set
                // it.
                if (setting.ali =="Y" && setting.wechat =="Y"){
                    ll_alipay.visibility = View.VISIBLE
                    ll_wechat_pay.visibility = View.VISIBLE
                    ll_wechat_pay.isSelected = true
                    ll_alipay.isSelected = false
                }else if (setting.ali =="Y"){
                    ll_alipay.visibility = View.VISIBLE
                    ll_alipay.isSelected = true
                }else if (setting.wechat =="Y") {
                    ll_wechat_pay.visibility = View.VISIBLE
                    ll_wechat_pay.isSelected = true
                }
            }

            override fun onFailed(msg: String?) {
                // INVISIBLE hides both rows but keeps their space in the layout.
                ll_alipay.visibility = View.INVISIBLE
                ll_wechat_pay.visibility = View.INVISIBLE
            }
        })

        //获取充值赠送列表
        iAppConfigSupport.getRechargeBonusList(object : IBaseCallback<RechargeBonusEntity?> {
            override fun onSuccess(result: RechargeBonusEntity?) {
                // The red number is the size of the bonus awardList.
                SpanUtils.with(tv_content)
                    .append("首次充值赠送")
                        .append("${result?.awardList?.size}").setForegroundColor(Color.parseColor("#FF0505"))
                    .append("张视频卡").create()

            }

            override fun onFailed(msg: String?) {
            }
        })

        // The blank area and the close icon both go through onClose, so an auto-shown popup gets
        // the redeem step either way.
        view_blank.setOnClickListener {
           onClose()
        }
        iv_close.setOnClickListener {
           onClose()
        }


    }



    /**
     * This property initializer runs during construction, before onCreate registers it.
     */
    private val countdownListener = object : BigPackageCountdownManager.OnBigPackageListener{
        override fun onTicking(seconds: Long) {
            // Splits total seconds into zero-padded fields, for example 3725 gives 1, 2 and 5,
            // shown as "01:02:05"; hours above 99 print more than two digits.
            val hour = seconds / 3600
            val min = seconds % 3600 / 60
            val sec = seconds % 60
            val hourStr = String.format(Locale.getDefault(), "%02d", hour)
            val minStr = String.format(Locale.getDefault(), "%02d", min)
            val secStr = String.format(Locale.getDefault(), "%02d", sec)
            tv_time.text ="$hourStr:$minStr:$secStr"
        }

        // The string tick is ignored; only the numeric overload updates the label.
        override fun onTicking(str: String) {

        }

    }

    fun doAction() {
    }

    override fun toast(message: String) {
    }


    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter attached in onCreate.
        payPresenter.onDestroy(this)
    }

    override fun onDismiss() {
        super.onDismiss()
        // Unsubscribing on dismiss, not destroy, stops UI updates as soon as the popup closes.
        bigPackageCountdownManager.removeListener(countdownListener)
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_big_package_temp


    override fun getMaxWidth(): Int {
        // Allows the bottom sheet to span the full app width.
        return XPopupUtils.getAppWidth(context)
    }

    override fun onGoodsChanged(goodList: List<DiamondGoodsBean>) {
    }

    override fun onSettingsResponse(
        success: Boolean,
        settings: SettingsResponse?,
        message: String,
    ) {
    }

    override fun onInfoUpdated() {
    }

    override fun onStartPay(payEntity: PayEntity) {
        // server_type selects the launch path; for example "dg_alipay" opens Alipay with the QR
        // code and "fk_alipay" opens the in-app webview at pay_url.
        when (payEntity.order.server_type) {
            "origin_alipay" -> {
                alipayService.payReq(ActivityUtils.getTopActivity(), payEntity)
            }
            "origin_wechat" -> {
                wxService.payReq(payEntity)
            }
            "dg_alipay" -> {
                // A missing pay result becomes an empty string, which is still handed to
                // doUrlAlipay.
                doUrlAlipay(payEntity.aliDgPayResult?.qr_code ?: "")

            }
            "ada_alipay" -> {
                doUrlAlipay(payEntity.aliAdaPayResult?.pay_info ?: "")

            }
            "fk_alipay" ->{
                val bundle = mapOf("type" to 0, "title" to "支付宝支付", "url" to payEntity.aliFkPayResult?.pay_url)
                routerService.routeToPath(ActivityUtils.getTopActivity(), "/ui/webview", bundle)
            }
            "dg_wechat" -> {
                wxService.dgPay(payEntity)
            }
            "ada_wechat" -> {
                // Passes a page path carrying the login token and the package id to wxService.pay.
                wxService.pay("pages/index/index?token=${loginSupport.getToken()}&diamondId=${diamondGoodsBean?.id}")
            }
        }
        // Runs after every branch, including a server_type that matches none of them.
        dismiss()
    }

    override fun onPayError(message: String) {
        // On error the popup stays open, so the user can retry.
        ToastUtils.make().show(message)
    }


    /**
     * 跳转支付宝支付
     * @param url String
     */
    private fun doUrlAlipay(url: String) {
        // The payment string is appended unencoded as the qrcode query value.
        val alipayCodeUrl = "alipays://platformapi/startapp?saId=10000007&qrcode=$url"
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(alipayCodeUrl)
        context.startActivity(intent)
    }

    /**
     * 支付宝下单
     */
    private fun alipayOrderRequest() {
        // Taps before the package has loaded do nothing.
        if (diamondGoodsBean == null) return
        payPresenter.confirmCharge("alipay", diamondGoodsBean!!)
    }

    /**
     * 微信下单
     */
    private fun wechatOrderRequest() {
        if (diamondGoodsBean == null) return
        // When WeChat is not initialised this starts initialisation, shows the failure toast and
        // stops, so the user must tap again.
        if (!wxService.isWechatInit()) {
            wxService.initService()
            ToastUtils.showShort(R.string.wechat_init_failed)
            return
        }

        if (!wxService.isWechatInstall()) {
            // Type 1 selects the WeChat download page in the confirm dialog.
            installAlipayOrWeChat(1, "是否下载并安装微信?")
            return
        }

        // "wechat" and "alipay" are the channel keys that this popup passes to confirmCharge.
        payPresenter.confirmCharge("wechat", diamondGoodsBean!!)
    }

    /**
     * 安装确认框
     * @param type 0支付宝，1微信
     */
    private fun installAlipayOrWeChat(type: Int, message: String?) {
        XPopup.Builder(context)
            .asConfirm(
                "温馨提示", message, "取消", "立即安装", {
                    val intent = Intent(Intent.ACTION_VIEW)
                    when (type) {
                        0 -> {
                            intent.data = Uri.parse("https://m.alipay.com")
                        }
                        1 -> {
                            intent.data = Uri.parse("https://weixin.qq.com")
                        }
                    }
                    context.startActivity(intent)
                }, {}, false
            ).show()
    }

    /**
     * 设置数据
     */
    private fun setupData(goodsBean: DiamondGoodsBean?) {
        if (goodsBean == null) return
        // The gift coin count comes from getAmount(), not from a raw field.
        dtv_coins.text = "赠送" + goodsBean.getAmount().toString() +"金币"
        if (goodsBean.msgCards.isNullOrEmpty()) {
            tv_free_chat_message.visibility = View.GONE
        } else {
            // Adds the message counts of all cards, for example cards of 10 and 5 show "X15"; a
            // total of 0 hides the badge.
            val sum = goodsBean.msgCards.map { it.getMessageCountInt() }.sum()
            if (sum > 0) {
                tv_free_chat_message.visibility = View.VISIBLE
                tv_free_chat_message.text = "X$sum"
            } else {
                tv_free_chat_message.visibility = View.GONE
            }
        }

        // The video badge shows the number of cards, and when there are none its visibility is
        // left as the layout set it.
        if ((goodsBean.videoCards?.size ?: 0) > 0) {
            tv_free_video_message.visibility = View.VISIBLE
            tv_free_video_message.text = "X${goodsBean.videoCards.size}"
        }
        // Converts cost by dividing it by 100 and formats the result with two decimals in the
        // default locale.
        tv_money.text ="${String.format("%.2f", goodsBean.cost / 100)}元"
    }
    /**
     * 关闭处理：
     * 关闭处理需要判断是否是自动弹起,才做逻辑处理,手动点击,则直接关闭
     * 自动拉起逻辑:
     * 直接拉起红包弹窗,弹窗里面点击确定,拉微信支付
     */
    private fun onClose(){

        // For an auto-shown popup the redeem popup decides: true simulates a tap on the WeChat
        // row, starting that order while this popup stays open; false or failure dismisses.
        if (isFromAuto){
            iPopSupport.showRechargeRedeemPopup(object : IBaseCallback<Boolean>{
                override fun onSuccess(result:  Boolean) {
                    if (result) {
                        ll_wechat_pay.performClick()
                    }else{
                        dismiss()
                    }
                }

                override fun onFailed(msg: String?) {
                   dismiss()
                }
            })
        }else{
            dismiss()
        }
    }
}
