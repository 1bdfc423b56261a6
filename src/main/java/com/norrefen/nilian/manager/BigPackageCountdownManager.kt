/*
 * Runs one 24-hour countdown per application, passes each one-second tick to the registered
 * listeners, and runs the action given to startCount when it ends. A startCount call while a timer
 * is running is ignored, so that call's action is dropped.
 */
package com.norrefen.nilian.manager

import android.app.Application
import android.os.CountDownTimer
import com.blankj.utilcode.util.Utils

/** 大礼包倒计时，每个应用一个共享实例 */
class BigPackageCountdownManager private constructor(private val app: Application) {

    interface OnBigPackageListener {
        fun onTicking(seconds: Long)
        fun onTicking(str: String)
    }

    private val listeners = mutableListOf<OnBigPackageListener>()
    private var timer: CountDownTimer? = null

    fun startCount(doAction: () -> Unit) {
        if (timer != null) return
        // The countdown is 86,400,000 ms with 1 s ticks, and seconds are floored; for example,
        // 86,399,500 ms left gives 86,399.
        timer = object : CountDownTimer(24 * 3600 * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) = listeners.forEach { it.onTicking(millisUntilFinished / 1000) }
            override fun onFinish() {
                // Cleared before doAction runs so the action can start a new countdown.
                timer = null
                doAction()
            }
        }.start()
    }

    fun addListener(listener: OnBigPackageListener) = listeners.add(listener)
    fun removeListener(listener: OnBigPackageListener) = listeners.remove(listener)

    companion object {
        private var instance: BigPackageCountdownManager? = null
        // The instance is rebuilt whenever Utils.getApp() returns a different Application, as
        // happens between tests, and the rebuild drops the old listeners.
        fun getInstance() = instance?.takeIf { it.app === Utils.getApp() } ?: BigPackageCountdownManager(Utils.getApp()).also { instance = it }
    }
}
