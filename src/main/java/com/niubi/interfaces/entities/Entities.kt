/*
 * Data classes passed between the backend and the pay code: goods on sale, which payment rows to
 * show, a created order with optional results for three Alipay channels, and recharge bonus
 * awards.
 */
package com.niubi.interfaces.entities

/** cost 单位为分 */
class DiamondGoodsBean(
    val id: Int, val only_once: Boolean, val cost: Double, private val amount: Int,
    val msgCards: List<MsgCard>?, val videoCards: List<Any>,
) {
    fun getAmount() = amount

    class MsgCard(private val message_count: String?) {
        /**
         * A missing or non-numeric count gives 0, e.g. "8" gives 8 and "x" gives 0.
         */
        fun getMessageCountInt() = message_count?.toIntOrNull() ?: 0
    }
}

class DisplaySwitch(val ali: String?, val wechat: String?)

class PayEntity(
    val order: Order, val aliDgPayResult: AliDgPayResult?, val aliAdaPayResult: AliAdaPayResult?, val aliFkPayResult: AliFkPayResult?,
) {
    class Order(val order_no: String, val server_type: String)
    class AliDgPayResult(val qr_code: String)
    class AliAdaPayResult(val pay_info: String)
    class AliFkPayResult(val pay_url: String)
}

class RechargeBonusEntity(val awardList: List<Any>?)

class SettingsResponse
