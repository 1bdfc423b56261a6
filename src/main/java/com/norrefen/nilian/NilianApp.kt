/*
 * Wires the app together. The Application is the injector: it hands out a new PayPresenter for
 * each IPayPresenter request and one shared instance for every other bound interface, all built
 * over a single Backend. MainActivity opens the automatic big-package dialog at launch.
 * WebViewActivity shows a URL passed as an extra and is reached through RouterManager's path
 * table. AppConfigSupport and PayPresenter make backend calls on the caller's thread and turn
 * exceptions into failure callbacks, while PopSupport shows a two-button prompt over the top
 * Activity and reports the choice as true or false.
 */
package com.norrefen.nilian

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.foundation.base.mvp.ComponentUtils
import com.lxj.xpopup.XPopup
import com.niubi.interfaces.callback.IBaseCallback
import com.niubi.interfaces.entities.*
import com.niubi.interfaces.presenter.IPayPresenter
import com.niubi.interfaces.router.IRouterManager
import com.niubi.interfaces.support.*
import com.niubi.interfaces.view.IPayPopup
import com.norrefen.nilian.backend.Backend
import com.norrefen.nilian.sdk.*
import com.norrefen.nilian.target.view.dialog.BigPackageDialog

class NilianApp : Application(), ComponentUtils.Injector {
    /**
     * One instance is shared by the config support and every presenter, so tests can edit its data
     * and later requests see the change.
     */
    val backend = Backend()

    /**
     * Built with the app, so each interface maps to one instance for the process; for example,
     * WxSupport's init flag survives across injections.
     */
    private val bindings = mapOf(
        IAppConfigSupport::class.java to AppConfigSupport(backend),
        IRouterManager::class.java to RouterManager(),
        IPopSupport::class.java to PopSupport(),
        IWxSupport::class.java to WxSupport(this),
        IAlipaySupport::class.java to AlipaySupport(),
        ILoginSupport::class.java to LoginSupport(),
    )

    override fun onCreate() {
        super.onCreate()
        // Must run before anything uses Utils.getApp() or ActivityUtils, which
        // BigPackageCountdownManager and PopSupport depend on.
        Utils.init(this)
    }

    /**
     * IPayPresenter is created anew on each call because a presenter holds a single view. Any type
     * that is neither it nor bound makes getValue throw NoSuchElementException.
     */
    override fun provide(type: Class<*>): Any =
        if (type == IPayPresenter::class.java) PayPresenter(backend) else bindings.getValue(type)
}

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BigPackageDialog(this, true).show()
    }
}

class WebViewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras arrive as strings because RouterManager converts every param with toString.
        title = intent.getStringExtra("title")
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra("url").orEmpty()) })
    }
}

class AppConfigSupport(private val backend: Backend) : IAppConfigSupport {
    /**
     * Null until getGoodsListFromRemote first succeeds; a failed fetch leaves the previous list in
     * place.
     */
    private var goodsList: List<DiamondGoodsBean>? = null

    override fun getGoodsList() = goodsList
    override fun getGoodsListFromRemote(callback: IBaseCallback<List<DiamondGoodsBean>?>, tag: Any?) =
        request(callback) { backend.goods().also { goodsList = it } }
    override fun getPaymentDisplay(callback: IBaseCallback<DisplaySwitch>) = request(callback) { backend.displaySwitch() }
    override fun getRechargeBonusList(callback: IBaseCallback<RechargeBonusEntity?>) = request(callback) { backend.rechargeBonus() }

    /**
     * Runs call on the caller's thread. Any exception it throws becomes onFailed with its message;
     * for example, displaySwitch throws when no switch is configured. An exception thrown by
     * onSuccess itself is not caught here, because fold runs outside runCatching.
     */
    private fun <T> request(callback: IBaseCallback<T>, call: () -> T) =
        runCatching(call).fold({ callback.onSuccess(it) }, { callback.onFailed(it.message) })
}

class PayPresenter(private val backend: Backend) : IPayPresenter {
    /**
     * Set only between onCreate and onDestroy; results that arrive while it is null are dropped.
     */
    private var view: IPayPopup? = null

    override fun onCreate(view: IPayPopup) { this.view = view }
    override fun onDestroy(view: IPayPopup) { this.view = null }

    override fun confirmCharge(payType: String, goods: DiamondGoodsBean) {
        // A failed order reaches onPayError with its message, or an empty string if the exception
        // has none; for example, a pay type with no channel fails this way.
        runCatching { backend.order(payType, goods.id) }
            .fold({ view?.onStartPay(it) }, { view?.onPayError(it.message.orEmpty()) })
    }
}

class RouterManager : IRouterManager {
    /**
     * Only this path is registered; any other path makes getValue throw before an Intent is built.
     */
    private val routes = mapOf("/ui/webview" to WebViewActivity::class.java)

    override fun routeToPath(context: Context, path: String, params: Map<String, Any?>?) {
        val intent = Intent(context, routes.getValue(path))
        // Each value is stored as a string extra, and a null value is stored as a null String.
        params?.forEach { (key, value) -> intent.putExtra(key, value?.toString()) }
        context.startActivity(intent)
    }
}

class PopSupport : IPopSupport {
    override fun showRechargeRedeemPopup(callback: IBaseCallback<Boolean>) {
        // Uses whichever Activity is on top, so it needs one to be showing. Confirm reports true
        // and cancel reports false; the final false keeps the cancel button.
        XPopup.Builder(ActivityUtils.getTopActivity())
            .asConfirm("充值红包", "充值即可领取", "放弃", "去充值",
                { callback.onSuccess(true) }, { callback.onSuccess(false) }, false).show()
    }
}
