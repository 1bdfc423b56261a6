// Stand-ins for the WeChat and Alipay SDKs (calls log as unpaid) and sign-in.
package com.norrefen.nilian.sdk

import android.app.Activity
import android.content.Context
import android.util.Log
import com.niubi.interfaces.entities.PayEntity
import com.niubi.interfaces.support.IAlipaySupport
import com.niubi.interfaces.support.ILoginSupport
import com.niubi.interfaces.support.IWxSupport
import java.util.UUID

class WxSupport(private val context: Context) : IWxSupport {
    private var init = false
    override fun isWechatInit() = init
    override fun initService() { init = true }
    override fun isWechatInstall() = runCatching { context.packageManager.getPackageInfo("com.tencent.mm", 0) }.isSuccess
    override fun payReq(payEntity: PayEntity) = unpaid("WeChat", "payReq ${payEntity.order.order_no}")
    override fun dgPay(payEntity: PayEntity) = unpaid("WeChat", "dgPay ${payEntity.order.order_no}")
    override fun pay(path: String) = unpaid("WeChat", "pay $path")
}

class AlipaySupport : IAlipaySupport {
    override fun payReq(activity: Activity, payEntity: PayEntity) = unpaid("Alipay", "payReq ${payEntity.order.order_no}")
}

class LoginSupport : ILoginSupport {
    private val token = UUID.randomUUID().toString()
    override fun getToken() = token
}

/**
 * Every pay call here only writes a log line; unlike a real SDK, nothing reaches a payment app and
 * no payment result ever follows.
 */
private fun unpaid(sdk: String, call: String) {
    Log.i(sdk, "$call: unpaid")
}
