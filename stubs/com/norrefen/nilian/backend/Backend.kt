// Stand-in for the app's backend server, answering from backend.json.
package com.norrefen.nilian.backend

import com.google.gson.Gson
import com.niubi.interfaces.entities.*
import java.util.UUID

class Backend {
    class Data(
        var goods: List<DiamondGoodsBean>, var display_switch: DisplaySwitch?, var bonus: RechargeBonusEntity,
        var channels: Map<String, String>, var pay_url: String,
    )

    val data: Data = Gson().fromJson(javaClass.getResource("/backend.json")!!.readText(), Data::class.java)

    fun goods() = data.goods

    fun displaySwitch() = data.display_switch ?: error("未配置支付方式")

    fun rechargeBonus() = data.bonus

    fun order(payType: String, goodsId: Int): PayEntity {
        check(data.goods.any { it.id == goodsId }) { "商品不存在" }
        val order = PayEntity.Order(UUID.randomUUID().toString(), data.channels[payType] ?: error("暂不支持该支付方式"))
        val url = data.pay_url + order.order_no
        val type = order.server_type
        return PayEntity(order, PayEntity.AliDgPayResult(url).takeIf { type == "dg_alipay" },
            PayEntity.AliAdaPayResult(url).takeIf { type == "ada_alipay" }, PayEntity.AliFkPayResult(url).takeIf { type == "fk_alipay" })
    }
}
