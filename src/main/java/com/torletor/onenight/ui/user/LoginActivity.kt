/*
 * Runs the login screen, which offers Facebook, Google and a hidden test-code sign-in and hands
 * each result to AccountPresenter. onCreate clears any session, shows the update dialog, wires the
 * views and slider, then builds the Google client and Firebase auth. Facebook results arrive
 * through the LoginManager callback, because onActivityResult forwards every result to
 * callbackManager. Google results come back under requestCodeGoogleSignIn and go to
 * presenter.signInWithGoogle, while test codes come from InputNameDialog through onInputResult.
 * The presenter answers through the SettingsRequest methods: showLoading, showLoginOptions,
 * onLoginSuccess, which opens MainActivity, and onRegisterRequired, which opens ProfileActivity.
 */
package com.torletor.onenight.ui.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.account.AccountPresenter
import app.account.SettingsRequest
import app.dialog.InputNameDialog
import app.dialog.InputNameDialog.InputNameListener
import app.session.UserSession
import common.ToastUtil
import app.util.TextHelper
import helper.NetworkHelper
import app.util.UpdateUtils
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.parse.ParseUser
import com.torletor.onenight.MyApplication
import com.torletor.onenight.R
import com.torletor.onenight.ui.base.WebActivity
import com.torletor.onenight.ui.main.MainActivity
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onLongClick
import org.jetbrains.anko.textColorResource

/**
 * Implements SettingsRequest so the presenter can call back into the screen, and InputNameListener
 * so the test-code dialog can return its input.
 */
class LoginActivity : AppCompatActivity(), SettingsRequest, InputNameListener {

    /**
     * These request codes tell results apart: Google sign-in uses 1007, the test dialog echoes
     * 1009 to onInputResult, and 1008 is passed to UpdateUtils.
     */
    private val requestCodeRegister = 1006
    private val requestCodeGoogleSignIn = 1007
    private val requestCodePermission = 1008
    private val requestCodeTest = 1009
    /**
     * Assigned to this in onCreate and cast to Activity where an Activity is needed, so it must
     * not be read before onCreate.
     */
    private var hostContext: Context? = null

    /**
     * Built with this activity as its SettingsRequest, and released in onDestroy.
     */
    private var presenter =
        AccountPresenter(this)

    /**
     * Stays null until initView creates it, which is why onActivityResult calls it with a
     * null-safe call.
     */
    private var callbackManager: CallbackManager? = null

    private var application: MyApplication = MyApplication.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostContext = this
        // Ends any existing session each time the screen is created, before any login path can
        // start.
        UserSession.instance.logOut(null)

        setContentView(R.layout.activity_login)
        UpdateUtils.showUpdateDialog(hostContext as Activity, requestCodePermission)
        initView()
        // The views are wired before googleSignInClient and firebaseAuth are assigned below. This
        // works because the handlers that read them only run after onCreate returns.
        initSlider()

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(this, gso)
        // Initialize Firebase Auth
        firebaseAuth = FirebaseAuth.getInstance()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter, which was created with a reference to this activity.
        presenter.release()
    }

    fun initView() {
        // Asks the presenter for the current config, which it answers through showLoginOptions to
        // show or restyle the Facebook button.
        presenter.refreshConfig()
        find<View>(R.id.tv_help).onClick {
            TextHelper.sendFeedbackEmail(hostContext, 0)
        }
        // Passing true consumes the long press, so a long press opens only the test-code dialog
        // and not the feedback email.
        find<View>(R.id.tv_help).onLongClick(returnValue = true) {
            showTestCodeDialog()
        }
        find<View>(R.id.terms_service).onClick {
            openWebPage(getString(R.string.tou_url), getString(R.string.tou))
        }
        find<View>(R.id.privacy_policy).onClick {
            openWebPage(getString(R.string.pp_url), getString(R.string.pp))
        }
        find<View>(R.id.btn_log_phone).onClick {
            if (hasNoNetwork()) {
                ToastUtil.showToast("something error.")
                return@onClick
            }
        }
        find<View>(R.id.btn_log_google).onClick {
            if (hasNoNetwork()) {
                ToastUtil.showToast("something error.")
                return@onClick
            }
            startGoogleSignIn()
        }
        // The manager must exist before the Facebook login starts, so that the result forwarded in
        // onActivityResult reaches the callback registered here.
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                // A non-empty Facebook user id goes to checkLogin with login type 1 and the access
                // token, and the presenter then picks onLoginSuccess or onRegisterRequired. An
                // empty id hides the spinner.
                override fun onSuccess(result: LoginResult) {
                    presenter?.apply {
                        var token = result.accessToken
                        var fbUserId = token?.userId
                        var fbToken = token?.token
                        if (!fbUserId.isNullOrEmpty())
                            checkLogin(fbUserId, 1, fbToken, null)
                        else {
                            ToastUtil.showToast("none user id,please try again.")
                            showLoading(false)
                        }
                    }
                }

                override fun onCancel() {
                    ToastUtil.showToast("facebook login cancel")
                    showLoading(false)
                }

                override fun onError(error: FacebookException) {
                    ToastUtil.showToast("something error,please try again." + error.localizedMessage);
                    // Logs out a Facebook token left from the failed attempt so it does not carry
                    // into the next one.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                    showLoading(false)
                }
            })
        find<Button>(R.id.login_button).onClick {
            if (hasNoNetwork()) {
                ToastUtil.showToast("something error.")
                return@onClick
            }
            // The spinner stays up until onCancel, onError or a presenter callback hides it.
            showLoading(true)
            LoginManager.getInstance()
                .logInWithReadPermissions(
                    hostContext as Activity,
                    listOf("public_profile")
                )
        }
    }

    fun showTestCodeDialog() {
        var dialog = InputNameDialog()
        dialog.setTitle(getString(R.string.test_user_code))
        // The request code is echoed back to onInputResult, which is how the input is recognised
        // as a test code.
        dialog.setRequestCode(requestCodeTest)
        dialog.show(supportFragmentManager, "input_test")
    }

    /**
     * Both are lateinit and set in onCreate. Reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var firebaseAuth: FirebaseAuth


     fun startGoogleSignIn() {
        val signInIntent = googleSignInClient.getSignInIntent()
        // The chosen account returns through onActivityResult under requestCodeGoogleSignIn.
        startActivityForResult(signInIntent, requestCodeGoogleSignIn)
    }

    fun initSlider() {
        val viewPager = find<ViewPager>(R.id.viewPager)
        // The TabLayout draws one dot per page of the three-page pager.
        find<TabLayout>(R.id.tabDots).setupWithViewPager(viewPager)
        viewPager.adapter = object : PagerAdapter() {
            // instantiateItem returns the page layout itself as the key, so a plain comparison
            // matches a page to its view.
            override fun isViewFromObject(view: View, `object`: Any) = view == `object` as LinearLayout

            override fun getCount() = 3

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                var layout = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.layout_login_slide_image, container, false) as LinearLayout
                var imageView = layout.find<ImageView>(R.id.iv_slide)
                // Position picks the image, for example position 1 shows icon_login2.
                when (position) {
                    0 -> imageView.setImageResource(R.drawable.icon_login1)
                    1 -> imageView.setImageResource(R.drawable.icon_login2)
                    2 -> imageView.setImageResource(R.drawable.icon_login3)
                }
                // The layout was inflated with attachToRoot false, so it has to be added here to
                // show up.
                container.addView(layout)
                return layout
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // removing the page from the container
                container.removeView(`object` as LinearLayout)
            }
        }
    }


    fun goToMain() {
        val intent = Intent(context, MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK makes MainActivity the root of a fresh task, so Back cannot
        // return to the login screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    override fun showLoading(enable: Boolean) {
        if (enable) {
            find<ProgressBar>(R.id.pb).visibility = View.VISIBLE
        } else {
            find<ProgressBar>(R.id.pb).visibility = View.GONE
        }
    }

    override fun showLoginOptions(
        showFb: Boolean,
        fbDeprecated: Boolean,
    ) {
        // Only showFb sets visibility. For example, showFb true with fbDeprecated true leaves the
        // button visible, with the deprecated label, no background and 12sp text.
        if (showFb) {
            find<Button>(R.id.login_button).visibility = View.VISIBLE
        } else {
            find<Button>(R.id.login_button).visibility = View.GONE
        }

        if (fbDeprecated) {
            find<Button>(R.id.login_button).text =
                getString(R.string.log_facebook) + getString(R.string.deprecated)
            find<Button>(R.id.login_button).background = null
            find<Button>(R.id.login_button).textSize = 12.0f
            find<Button>(R.id.login_button).textColorResource = R.color.colorText
        }

    }

    fun openWebPage(url: String, title: String) {
        val intent = Intent(context, WebActivity::class.java)
        // WebActivity reads the page address and the toolbar title from these two extras.
        intent.putExtra("extra_url", url)
        intent.putExtra("extra_title", title)
        startActivity(intent)
    }

    fun loginWithTestCode(type: String) {
        var currentUser = UserSession.instance.getCurrentUser()
        if (currentUser == null) {
            // Only runs when no user is in the session. The id is "test" plus the type, so "0"
            // gives "test0", sent with login type 4 and an empty token.
            presenter.checkLogin(
                "test$type",
                4,
                "",
                null
            )
        } else
            goToMain()
    }

    fun hasNoNetwork(): Boolean = NetworkHelper.hasNoNetwork(this)

    companion object {
        private var requestCodeMain = 1002
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }

    /**
     * Hands the current Parse user to UserSession before leaving for MainActivity.
     */
    override fun onLoginSuccess() {
        showLoading(false)
        val dbUser = ParseUser.getCurrentUser()
        UserSession.instance.onLogin(dbUser)
        goToMain()

    }

    override fun onRegisterRequired(loginId: String, userType: Int, loginToken: String?, email: String?) {
        // Passes the login id, type, token and email to ProfileActivity, flagged as a
        // registration.
        val intent = Intent(context, ProfileActivity::class.java)
        intent.putExtra("extra_register", true)
        intent.putExtra("extra_login_id", loginId)
        intent.putExtra("extra_login_type", userType)
        intent.putExtra("extra_login_token", loginToken)
        intent.putExtra("extra_email", email)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes through Facebook's callback manager first, so the LoginManager
        // callback can fire.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeMain && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
        when (requestCode) {
            requestCodeGoogleSignIn -> {
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    // Google Sign In was successful, pass the account to the presenter
                    val account = task.getResult(ApiException::class.java)!!
                    presenter.signInWithGoogle(account, true)
                } catch (e: Exception) {
                    // Google Sign In failed, update UI appropriately
                    Log.w("Google Sign", "Google sign in failed", e)

                    ToastUtil.showError("google sign error(0)")
                }
            }
        }
    }

    fun onRequestComplete() {
        TODO("not implemented")
    }

    /**
     * Used as the context for the intents built in this class.
     */
    override fun getContext(): Context = this

    override fun setRetryVisible(visible: Boolean) {
        // Shows the no-network toast whatever value visible has.
        ToastUtil.showToastRes(R.string.no_network)
    }

    override fun onBindSuccess() {
    }

    override fun onCancel() {
    }

    override fun onInputResult(code: Int, inputStr: String?) {
        if (code == requestCodeTest) {
            // Compares the trimmed input with the t_code string resource. Null input never
            // matches, so it gets the wrong-code message.
            if (getString(R.string.t_code) == inputStr?.trim())
                loginWithTestCode("0")
            else
                ToastUtil.showMessage(
                    hostContext,
                    getString(R.string.test_code_wrong)
                )
        }
    }

}
