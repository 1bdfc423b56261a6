/*
 * Robolectric tests of the big-package dialog that MainActivity opens at launch, run against the
 * Backend stub's editable data. Helpers treat the last child of the content view as the dialog,
 * advance the main looper by seconds, click views and popup buttons, and detect payments through
 * the WeChat log. Tests edit the data and then call reopen so that a fresh dialog reloads it.
 */
package com.norrefen.nilian

import android.content.DialogInterface.*
import android.content.pm.PackageInfo
import android.os.Looper.getMainLooper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.*
import android.webkit.WebView
import android.widget.TextView
import com.niubi.interfaces.entities.DisplaySwitch
import com.norrefen.nilian.manager.BigPackageCountdownManager
import com.norrefen.nilian.target.view.dialog.BigPackageDialog
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class BigPackageDialogTest {
    // This is the same app object the production wiring uses, so app.backend.data is the data
    // every injected support reads.
    private val app get() = RuntimeEnvironment.getApplication() as NilianApp
    private val data get() = app.backend.data
    // Lazy, so the activity and its dialog are created at first use; data edited before that point
    // applies to the first dialog.
    private val a by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    // Runs main-looper tasks due within that many seconds, which advances the countdown ticks; 0
    // runs only tasks that are already due.
    private fun idle(seconds: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    // show attaches the dialog as the last child of the content view, so null means it was
    // dismissed or something else sits on top.
    private fun dialog() = a.findViewById<ViewGroup>(android.R.id.content).run { getChildAt(childCount - 1) } as? BigPackageDialog
    // Dismisses any current dialog and shows a new one, manual by default, so goods and switches
    // are loaded again.
    private fun reopen(auto: Boolean = false) = dialog()?.dismiss().also { BigPackageDialog(a, auto).show() }
    private fun view(id: Int) = a.findViewById<View>(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun click(id: Int) = view(id).performClick().also { idle() }
    // Confirm popups are AlertDialogs in the stub, so this clicks a button on the latest one and
    // then drains the looper.
    private fun popup(button: Int) = ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick().also { idle() }
    private fun toasted(text: String) = ShadowToast.showedCustomToast(text, android.R.id.message)
    // A WeChat payment leaves no other trace than the SDK stub's log line.
    private fun wechatPaid() = ShadowLog.getLogsForTag("WeChat").any { it.msg.startsWith("payReq") }

    // Makes WxSupport's package lookup succeed.
    private fun installWechat() = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })

    @Test
    fun startOpensAutomaticDialogOverLauncher() = assertTrue(dialog()!!.isFromAuto)

    @Test
    fun countdownTicksOutlivesDialogAndIsNotRestarted() {
        val time = view(R.id.tv_time) as TextView
        idle(2)
        // This call is ignored; if it were not, the clock would restart from 24 hours.
        BigPackageCountdownManager.getInstance().startCount {}
        idle(1)
        assertEquals("23:59:56", "${time.text}")
        // After dismissal the label is detached, so it stops changing while the timer keeps
        // running.
        dialog()!!.dismiss()
        idle(1)
        assertEquals("23:59:56", "${time.text}")
        BigPackageDialog(a).show()
        idle(1)
        // The new dialog joins the same running timer, so two more seconds give 23:59:54.
        assertEquals("23:59:54", text(R.id.tv_time))
    }

    @Test
    fun goodsComeFromBackendUntilCacheHoldsOnlyOnceItem() {
        val goods = data.goods
        data.goods = goods.filter { !it.only_once }
        assertEquals("", text(R.id.dtv_coins))
        data.goods = goods
        reopen()
        val ids = listOf(R.id.dtv_coins, R.id.tv_money, R.id.tv_free_chat_message, R.id.tv_free_video_message)
        // Expects the only-once item's coins, its price (a cost of 990 fen shown as 9.90元), and
        // its message and video card counts.
        assertEquals(listOf("赠送300金币", "9.90元", "X8", "X2"), ids.map(::text))
        assertEquals(View.VISIBLE, view(R.id.tv_free_video_message).visibility)
        data.goods = emptyList()
        reopen()
        // The cache already holds the only-once item, so the empty backend list is not used.
        assertEquals("赠送300金币", text(R.id.dtv_coins))
    }

    @Test
    fun paymentRowsFollowDisplaySwitch() {
        val rows = { listOf(R.id.ll_wechat_pay, R.id.ll_alipay).map { view(it).visibility } }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), rows())
        assertTrue(view(R.id.ll_wechat_pay).isSelected && !view(R.id.ll_alipay).isSelected)
        // With ali "Y" and wechat "N", the WeChat row is gone and Alipay becomes the selected row.
        data.display_switch = DisplaySwitch("Y", "N")
        reopen()
        assertEquals(listOf(View.GONE, View.VISIBLE), rows())
        assertTrue(view(R.id.ll_alipay).isSelected)
        // With no switch, displaySwitch throws, so both rows stay invisible rather than gone.
        data.display_switch = null
        reopen()
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), rows())
    }

    @Test
    fun bonusTextShowsAwardCountInRed() {
        val content = (view(R.id.tv_content) as TextView).text as Spanned
        assertEquals("首次充值赠送3张视频卡", content.toString())
        // Only the count digit, characters 6 to 7 of the 11, carries the colour.
        val span = content.getSpans(0, content.length, ForegroundColorSpan::class.java).single()
        assertEquals(listOf(6, 7), listOf(content.getSpanStart(span), content.getSpanEnd(span)))
        assertEquals(0xFFFF0505.toInt(), span.foregroundColor)
    }

    @Test
    fun wechatTapInitialisesThenOffersInstallThenPays() {
        // The first tap only initialises WeChat and toasts a failure. The second tap finds WeChat
        // missing and offers the download page. After install, a third tap pays and closes the
        // dialog.
        click(R.id.ll_wechat_pay)
        assertTrue(toasted(a.getString(R.string.wechat_init_failed)))
        click(R.id.ll_wechat_pay)
        assertEquals("是否下载并安装微信?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        popup(BUTTON_POSITIVE)
        assertEquals("https://weixin.qq.com", shadowOf(a).nextStartedActivity.dataString)
        assertFalse(wechatPaid())
        installWechat()
        click(R.id.ll_wechat_pay)
        assertTrue(wechatPaid() && dialog() == null)
    }

    @Test
    fun alipayOpensTheChannelTheBackendChose() {
        click(R.id.ll_alipay)
        val qr = shadowOf(a).nextStartedActivity.dataString
        // The default channel opens Alipay through an alipays scheme link that carries the pay
        // URL; fk_alipay opens the pay URL in WebViewActivity instead.
        assertTrue(qr, qr.startsWith("alipays://platformapi/startapp?saId=10000007&qrcode=${data.pay_url}") && dialog() == null)
        data.channels = mapOf("alipay" to "fk_alipay")
        reopen()
        click(R.id.ll_alipay)
        // Turns the started intent into a real WebViewActivity so its title and loaded URL can be
        // checked.
        val web = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertEquals("支付宝支付", web.title)
        val url = shadowOf(web.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl
        assertTrue(url, url.startsWith(data.pay_url))
    }

    @Test
    fun refusedOrderShowsBackendMessage() {
        // With no channels the backend order throws, and the dialog toasts that exception's
        // message.
        data.channels = emptyMap()
        click(R.id.ll_alipay)
        assertTrue(toasted("暂不支持该支付方式"))
    }

    @Test
    fun closeIsImmediateWhenManualAndOffersRedeemWhenAutomatic() {
        click(R.id.ll_wechat_pay)
        installWechat()
        // The launch dialog is automatic, so closing it first offers the redeem prompt; declining
        // closes the dialog without paying.
        click(R.id.iv_close)
        popup(BUTTON_NEGATIVE)
        assertTrue(dialog() == null && !wechatPaid())
        // Manual dialogs close at once from either the close icon or the blank area.
        for (id in listOf(R.id.iv_close, R.id.view_blank)) {
            reopen()
            click(id)
            assertNull(dialog())
        }
        reopen(true)
        click(R.id.view_blank)
        // Accepting pays through the selected WeChat row and closes the dialog.
        popup(BUTTON_POSITIVE)
        assertTrue(wechatPaid() && dialog() == null)
    }
}
