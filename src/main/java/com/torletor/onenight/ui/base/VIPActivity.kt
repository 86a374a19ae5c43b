/*
 * Shows a subscription offer screen with a four-slide pager of benefits, a buy button, a close
 * button, links to the terms and privacy pages, and price text. On creation it builds a
 * BillingManager, connects it with this activity as listener, and passes it the userId and
 * actionType extras from the launching intent. The manager reports back through the
 * BillingListener methods, which toggle the progress bar, replace the price text, show an error
 * toast, or close the screen after a purchase. Buying starts only for a logged-in user; anyone
 * else is sent to the login screen.
 */
package com.torletor.onenight.ui.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import billing.BillingListener
import billing.BillingManager
import com.android.billingclient.api.Purchase
import com.google.android.material.tabs.TabLayout
import com.torletor.onenight.MyApplication
import com.torletor.onenight.R
import com.torletor.onenight.ui.user.LoginActivity
import org.jetbrains.anko.sdk27.coroutines.onClick
import app.session.UserSession
import common.ToastUtil
import view.PublishView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class VIPActivity : AppCompatActivity(), PublishView, BillingListener {

    /**
     * Created in onCreate and disconnected in onDestroy; every use goes through ?. so calls are
     * skipped while it is unset.
     */
    private var billingHelper: BillingManager? = null

    private var userId: String? = null
    private val billingType: String = "iab"

    /**
     * Read from the "actionType" extra, with -1 when the extra is absent, and handed to the
     * billing manager.
     */
    private var actionType: Int = -1

    /**
     * Fallback price shown in tvTip2 until onPriceLoaded delivers a non-empty price from the
     * store.
     */
    private var price: String = "$19.99"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        billingHelper = BillingManager(this)
        // Passing this activity as listener routes the billing callbacks to setLoading,
        // onPriceLoaded, onError and onPurchased below.
        billingHelper?.connect(this)

        userId = intent.getStringExtra("userId")
        actionType = intent.getIntExtra("actionType", -1)
        billingHelper?.setUid(userId)
        billingHelper?.setAction(actionType)

        // The layout must be set before initView and initViewPager, because both look up views by
        // id.
        setContentView(R.layout.activity_vip)

        initView()
        initViewPager()
    }

    override fun onDestroy() {
        super.onDestroy()
        billingHelper?.disconnect()
    }

    override fun onResume() {
        super.onResume()
        billingHelper?.onResume()
    }

    /**
     * A paid VIP sees already-member and close labels, and the try button gets no purchase
     * handler; other users get the purchase handler and a no-thanks label.
     */
    override fun initView() {
        if (UserSession.instance.isPaidVip()) {
            findViewById<Button>(R.id.btn_try).setText(R.string.already_member)
            findViewById<TextView>(R.id.btn_cancel).setText(R.string.close)
        } else {
            val currentUser = UserSession.instance.getCurrentUser()
            // For example, a user with a nonzero vipExpiredTime, or any user while the free trial
            // is off, sees the continue label instead of the layout's default text.
            if (currentUser?.vipExpiredTime != 0L || MyApplication.instance.isFreeTrialOff()) {
                val btnTry: Button = findViewById(R.id.btn_try)
                btnTry.setText(R.string.con_tinue)
            }
            findViewById<View>(R.id.btn_try).onClick { startPurchase() }
            findViewById<TextView>(R.id.btn_cancel).setText(R.string.no_thanks)
        }

        findViewById<View>(R.id.terms_service).onClick {
            openWebPage(getString(R.string.tou_url), getString(R.string.tou))
        }
        findViewById<View>(R.id.privacy_policy).onClick {
            openWebPage(getString(R.string.pp_url),getString(R.string.pp))
        }
        findViewById<View>(R.id.btn_cancel).onClick { finish() }

        // Starts with the fallback price; onPriceLoaded rewrites this text once the store price
        // arrives.
        findViewById<TextView>(R.id.tvTip2).text = getString(R.string.vip_tip_2, price)
    }

    fun initViewPager() {

        val viewPager = findViewById<ViewPager>(R.id.viewPager)

        val tabLayout = findViewById<TabLayout>(R.id.tabDots)
        tabLayout.setupWithViewPager(viewPager)
        viewPager.adapter = object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // context here is the activity, through the getContext override below.
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val itemView: ConstraintLayout = inflater.inflate(R.layout.layout_vip_slide, container, false) as ConstraintLayout

                val icon = itemView.findViewById(R.id.iv_icon) as ImageView
                val title = itemView.findViewById(R.id.tv_title) as TextView
                val tip = itemView.findViewById(R.id.tv_tip) as TextView

                // Pager positions 0 to 3 use the resources numbered 1, 3, 4 and 5.
                when (position) {
                    0 -> {
                        icon.setImageResource(R.drawable.icon_vip_1)
                        title.setText(R.string.vip_t1)
                        tip.setText(R.string.vip_p1)

                        // The first slide also shows the current user's avatar
                        val ivAvatar = itemView.findViewById(R.id.iv_avatar) as ImageView
                        val options = RequestOptions()
                        // Glide loads the avatar resized to 200 by 200 pixels.
                        options.override(200, 200)
                        val user = UserSession.instance.getCurrentUser()
                        Glide.with(context).load(user?.photoTinyUrl).apply(options).into(ivAvatar)
                    }
                    1 -> {
                        icon.setImageResource(R.drawable.icon_vip_3)
                        title.setText(R.string.vip_t3)
                        tip.setText(R.string.vip_p3)
                    }
                    2 -> {
                        icon.setImageResource(R.drawable.icon_vip_4)
                        title.setText(R.string.vip_t4)
                        tip.setText(R.string.vip_p4)
                    }
                    3 -> {
                        icon.setImageResource(R.drawable.icon_vip_5)
                        title.setText(R.string.vip_t5)
                        tip.setText(R.string.vip_p5)
                    }
                }

                // The returned view is the key that isViewFromObject compares against and that
                // destroyItem later removes.
                container.addView(itemView)
                return itemView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as ConstraintLayout?)
            }

            override fun getCount(): Int {
                // Must match the four cases in instantiateItem, or extra slides would keep the
                // layout's default content.
                return 4
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object` as ConstraintLayout?
            }
        }
    }

    /**
     * Opens WebActivity with the url and title in the "extra_url" and "extra_title" extras.
     */
    fun openWebPage(url: String, title:String) {
        val intent = Intent(context, WebActivity::class.java)
        intent.putExtra("extra_url", url)
        intent.putExtra("extra_title", title)
        startActivity(intent)
    }

    /**
     * Takes a View so it can act as a click handler; it only closes the screen.
     */
    fun onFinish(view: View) {
        finish()
    }

    override fun getContext(): Context {
        return this
    }


    /**
     * A logged-in user starts the store flow for product "sub.one.month199". Otherwise
     * LoginActivity opens, and the purchase does not resume on its own after login.
     */
    fun startPurchase() {
        if (UserSession.instance.isLoggedIn()) {
            billingHelper?.launchPurchaseFlow(this, "sub.one.month199", 0)
        } else {
            LoginActivity.start(this)
        }
    }

    override fun onBillingReady(isReady: Boolean) {
    }

    override fun setLoading(isLoading: Boolean) {
        findViewById<ProgressBar>(R.id.pb).visibility = if(isLoading) View.VISIBLE else View.GONE
    }

    /**
     * For example, "$9.99" sets tvPrice to the then text, a space, "$9.99" and the per-month text,
     * and updates tvTip2. A null or empty price leaves the fallback text in place.
     */
    override fun onPriceLoaded(price: String?) {
        if (!TextUtils.isEmpty(price)) {
            findViewById<TextView>(R.id.tvPrice).text = StringBuilder()
                .append(getString(R.string.then))
                .append(" ")
                .append(price)
                .append(getString(R.string.per_mon))
            findViewById<TextView>(R.id.tvTip2).text = getString(R.string.vip_tip_2, price)
        }
    }

    /**
     * errorInfo is not shown; every error shows the same verify_error toast.
     */
    override fun onError(errorInfo: String?) {
        ToastUtil.showError(getString(R.string.verify_error))
    }

    /**
     * Shows a success toast and closes the screen, so the user returns to the previous screen.
     */
    override fun onPurchased(order: Purchase?) {
        ToastUtil.showSuccess(R.string.purchase_succed)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object
}
