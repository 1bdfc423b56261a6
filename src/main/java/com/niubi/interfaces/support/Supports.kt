/*
 * Service contracts that the application binds by type: goods, payment display and bonus settings,
 * Alipay and WeChat payment, a sign-in token and a redeem prompt. Remote lookups answer through
 * IBaseCallback rather than by return value.
 */
package com.niubi.interfaces.support

import android.app.Activity
import com.niubi.interfaces.callback.IBaseCallback
import com.niubi.interfaces.entities.*

interface IAppConfigSupport {
    fun getGoodsList(): List<DiamondGoodsBean>?
    /** 先刷新缓存再回调 */
    fun getGoodsListFromRemote(callback: IBaseCallback<List<DiamondGoodsBean>?>, tag: Any?)
    fun getPaymentDisplay(callback: IBaseCallback<DisplaySwitch>)
    fun getRechargeBonusList(callback: IBaseCallback<RechargeBonusEntity?>)
}

interface IAlipaySupport {
    fun payReq(activity: Activity, payEntity: PayEntity)
}

interface IWxSupport {
    fun isWechatInit(): Boolean
    fun initService()
    fun isWechatInstall(): Boolean
    fun payReq(payEntity: PayEntity)
    fun dgPay(payEntity: PayEntity)
    fun pay(path: String)
}

interface ILoginSupport {
    fun getToken(): String
}

interface IPopSupport {
    fun showRechargeRedeemPopup(callback: IBaseCallback<Boolean>)
}
