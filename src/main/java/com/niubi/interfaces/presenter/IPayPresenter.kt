/*
 * Lets a pay popup attach and detach itself and ask for a charge of chosen goods by pay type.
 */
package com.niubi.interfaces.presenter

import com.niubi.interfaces.entities.DiamondGoodsBean
import com.niubi.interfaces.view.IPayPopup

interface IPayPresenter {
    fun onCreate(view: IPayPopup)
    fun onDestroy(view: IPayPopup)
    fun confirmCharge(payType: String, goods: DiamondGoodsBean)
}
