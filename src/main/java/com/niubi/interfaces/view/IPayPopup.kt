/*
 * Callbacks a presenter uses to drive the pay popup: show messages and goods, report settings, and
 * start a payment or report its failure.
 */
package com.niubi.interfaces.view

import com.niubi.interfaces.entities.DiamondGoodsBean
import com.niubi.interfaces.entities.PayEntity
import com.niubi.interfaces.entities.SettingsResponse

interface IPayPopup {
    fun toast(message: String)
    fun onGoodsChanged(goodList: List<DiamondGoodsBean>)
    fun onSettingsResponse(success: Boolean, settings: SettingsResponse?, message: String)
    fun onInfoUpdated()
    fun onStartPay(payEntity: PayEntity)
    fun onPayError(message: String)
}
