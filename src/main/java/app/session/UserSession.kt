/*
 * Holds the signed-in user's session as static state in the companion object, so the single
 * instance and every caller share one current user, match list, location overrides and listener
 * list. onLogin stores the user and starts a background fetch whose handler reloads the extended
 * profile (get_etd) and the match list; it also requests an IM signature (get_sig) whose result
 * logs into the Tencent IM SDK. Async results come back through private companion handlers,
 * reached from lambdas or from the public dispatch functions. logOut clears the user, matches and
 * pinned location, then logs out of ImManager before passing the error on.
 */
package app.session

import android.text.TextUtils
import android.util.Log
import base.AppContextHolder
import app.core.ImManager
import app.model.ExtendUserObject
import app.model.UserInfo
import app.resources.PurchaseListener
import common.ToastUtil
import app.util.PreferenceStore
import app.util.SessionErrorHandler
import com.parse.GetCallback
import com.parse.LogOutCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseGeoPoint
import com.parse.ParseUser
import com.torletor.onenight.MyApplication
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMUser

class UserSession private constructor() {

    /**
     * Wraps the caller's TIMCallBack so that a successful IM login also starts ImManager's login
     * before the caller hears of it; errors are logged and forwarded unchanged, and a null wrapped
     * callback only skips the forwarding.
     */
    private class TimLoginCallback internal constructor(private val back: TIMCallBack?) : TIMCallBack {
        override fun onError(code: Int, desc: String) {
            Log.d("tim", "tim login failed$code$desc")
            back?.onError(code, desc)
        }

        override fun onSuccess() {
            Log.d("tim", "tim login success")
            ImManager.getInstance().login()
            back?.onSuccess()
        }
    }

    val userName: String?
        get() = currentUser?.name

    val userId: String?
        get() = currentUser?.objectId

    val videoId: String?
        get() = currentUser?.vid

    /**
     * Compares with true, so no current user or a missing flag both read as not VIP.
     */
    val isVip: Boolean
        get() = currentUser?.getBoolean("is_vip") == true

    fun getCurrentUser(): UserInfo? = currentUser

    fun getMatchUids(): MutableList<String>? = matchUids

    fun hasProfilePhoto() =
        !TextUtils.isEmpty(currentUser?.photoTinyUrl)

    /**
     * Kotlin's null-safe equals is used, so with no current user this returns true only when uid
     * is also null.
     */
    fun isCurrentUserId(uid: String?) = currentUser?.objectId.equals(uid)

    fun isSameUser(user: UserInfo) = currentUser?.objectId.equals(user.objectId)

    // Allowed for VIPs, unlocked access, matched users or the user itself
    fun canChatWith(uid: String?) =
        isVip || AccessManager.getInstance().isUnlocked() || matchUids?.contains(uid) == true || isCurrentUserId(uid)

    /**
     * Unlike canChatWith, this has no check against the user's own id; a null user makes the match
     * check look for a null id.
     */
    fun canChatWithUser(user: UserInfo?) =
        isVip || AccessManager.getInstance().isUnlocked() || matchUids?.contains(user?.objectId) == true

    fun refreshImSig() {
        fetchImSig(null)
    }

    /**
     * Returns without calling back when nobody is logged in; otherwise the cloud call takes empty
     * parameters and hands the result to ImSigCallback with the caller's callback.
     */
    fun fetchImSig(back: TIMCallBack?) {
        if (currentUser == null) {
            return
        }

        ParseCloud.callFunctionInBackground("get_sig", HashMap<String, Any>(), ImSigCallback(back))
    }

    fun logOut(callback: LogOutCallback?) {
        ParseUser.logOutInBackground { e -> onLogOutDone(callback, e) }
    }

    fun notifyListeners(user: UserInfo) {
        for (listener in listeners) {
            listener.onUserUpdated(user)
        }
    }

    /**
     * Edits the list returned by getList in place; nothing is saved to the server here.
     */
    fun removeLikedUid(uid: String) {
        val uidList = currentUser?.getList<String>("likes_uid") ?: return

        if (uidList.contains(uid)) {
            uidList.remove(uid)
        }
    }

    fun removeMatchUid(uid: String) {
        if (matchUids == null) {
            return
        }

        if (matchUids?.contains(uid) == true) {
            matchUids?.remove(uid)
        }
    }

    fun removeListener(listener: PurchaseListener?) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    /**
     * Each clear*Unread method zeroes one counter and saves in the background; with no current
     * user both steps do nothing.
     */
    fun clearLikeUnread() {
        currentUser?.put("like_unread", 0)
        currentUser?.saveInBackground()
    }

    fun clearMatchUnread() {
        currentUser?.put("match_unread", 0)
        currentUser?.saveInBackground()
    }

    fun clearViewUnread() {
        currentUser?.put("view_unread", 0)
        currentUser?.saveInBackground()
    }

    fun setPinnedLocation(pinnedLoc: ParseGeoPoint?) {
        pinnedLocation = pinnedLoc
    }

    fun setMatchUids(uidList: MutableList<String>) {
        matchUids = uidList
    }

    fun setFallbackLocation(fallbackLocation: ParseGeoPoint?) {
        UserSession.fallbackLocation = fallbackLocation
    }

    /**
     * Changes only the local user object; no save is made.
     */
    fun setVid(vid: String?) {
        if (vid == null) {
            currentUser?.remove("vid")
        } else {
            currentUser?.put("vid", vid)
        }
    }

    /**
     * Sends the user's own objectId as ot_uid; with no current user nothing is called and the
     * callback is never invoked.
     */
    fun fetchEtd(callback: GetCallback<ExtendUserObject>?) {
        currentUser?.let {
            val params = HashMap<String, Any>()
            params["ot_uid"] = it.objectId
            ParseCloud.callFunctionInBackground("get_etd", params, MediaView(callback))
        }
    }

    /**
     * A null user is ignored and the previous user stays; a ParseUser that is not a UserInfo makes
     * the cast throw.
     */
    fun setCurrentUser(user: ParseUser?) {
        if (user != null) {
            currentUser = user as UserInfo?
            fetchEtd(null)
        }
    }

    fun refreshCurrentUser(callback: GetCallback<UserInfo>?) {
        currentUser?.fetchInBackground(GetCallback<UserInfo> { user, e ->
            onUserRefreshed(callback, user, e)
        })
    }

    fun addLikedUid(uid: String) {
        // No duplicate check: adding the same uid twice stores it twice, and the change is not
        // saved.
        val likedUids = currentUser?.getList<String>("likes_uid") ?: mutableListOf()
        likedUids.add(uid)
        currentUser?.put("likes_uid", likedUids)
    }

    /**
     * Priority is pinned, then fallback, then the profile's loc, so the result is never null; with
     * none set it is (0.0, 0.0).
     */
    fun getLocation(): ParseGeoPoint? {
        return when {
            pinnedLocation != null -> pinnedLocation
            fallbackLocation != null -> fallbackLocation
            currentUser?.getParseGeoPoint("loc") != null -> currentUser?.getParseGeoPoint("loc")
            else -> ParseGeoPoint(0.0, 0.0)
        }
    }

    /**
     * Any null counter or a missing user throws through !! and the catch returns 0; with counters
     * 2, 1, 0 and 3 unread IM messages the result is 6.
     */
    fun getTotalUnreadCount(): Int? {
        return try {
            currentUser?.matchUnread!! + currentUser?.likeUnread!! + currentUser?.viewUnread!! + ImManager.getInstance().unreadCount.toInt()
        } catch (e: Exception) {
            0
        }
    }

    /**
     * The user must be stored first: fetchImSig returns early while currentUser is null, and
     * setLastUserId reads userId.
     */
    fun onLogin(user: ParseUser?) {
        if (user != null) {
            currentUser = user as UserInfo?
            currentUser?.fetchInBackground(GetCallback<ParseUser> { user1, e ->
                onCurrentUserFetched(user1, e)
            })
            refreshImSig()
            app.updateInstallationUser()
            app.fetchRemoteConfig()
            PreferenceStore.setLastUserId(app, userId)
        }
    }

    /**
     * When the user has no match field the old list is kept; otherwise matchUids becomes the list
     * object read from the user.
     */
    fun loadMatchList() {
        if (currentUser?.getList<String>("match") != null) {
            matchUids = currentUser?.getList<String>("match")
        }
    }

    fun addListener(listener: PurchaseListener) {
        listeners.add(listener)
    }

    fun hasLocation(): Boolean {
        return (currentUser?.getParseGeoPoint("loc") != null)
    }

    /**
     * Returns false when there is no block list, no current user or a null user id not in the
     * list.
     */
    fun isBlocked(user: UserInfo?): Boolean {
        if (currentUser?.getList<String>("block_list_uid") != null) {
            val blockedUids = currentUser?.getList<String>("block_list_uid")
            return blockedUids?.contains(user?.objectId) == true
        }
        return false
    }

    fun isVipOrMatched(matchId: String?) = isVip || matchUids?.contains(matchId) == true

    fun isAdmin(): Boolean {
        return currentUser?.username == "8qXMFO9z47dMnY5N3KqIuncYX"
    }

    fun hasLikedUser(user: UserInfo): Boolean {
        if (currentUser?.getList<String>("likes_uid") != null) {
            val likedUids = currentUser?.getList<String>("likes_uid")
            return likedUids?.contains(user.objectId) == true
        }

        return false
    }

    fun isLoggedIn() =
        ParseUser.getCurrentUser() != null && currentUser != null

    fun isMatched(uid: String?) = matchUids?.contains(uid) == true

    fun hasPinnedLocation() =
        pinnedLocation != null

    /**
     * Requires is_vip true and free_v false on a present user; with no user both comparisons are
     * false.
     */
    fun isPaidVip() = currentUser?.getBoolean("is_vip") == true && currentUser?.getBoolean("free_v") == false

    companion object {
        /**
         * Companion properties are static, so every UserSession instance reads and writes the same
         * session.
         */
        private var currentUser : UserInfo? = null
        private var pinnedLocation : ParseGeoPoint? = null
        private var fallbackLocation : ParseGeoPoint? = null
        @JvmField
        val instance = UserSession()

        private val app = AppContextHolder.getApplication() as MyApplication
        /**
         * Starts empty, so isMatched and the chat checks fall through to other rules until
         * loadMatchList runs.
         */
        private var matchUids: MutableList<String>? = ArrayList()
        private val listeners = ArrayList<PurchaseListener>()

        fun dispatchUserFetched(callback: GetCallback<ExtendUserObject>?, extendUser: ExtendUserObject?, e: ParseException?) {
            onUserFetched(callback, extendUser, e)
        }

        fun dispatchImSig(back: TIMCallBack?, returnObject: HashMap<String, Any>?, e: ParseException?) {
            loginImWithSig(back, returnObject, e)
        }

        private fun loginImWithSig(back: TIMCallBack?, returnObject: HashMap<String, Any>?, e: ParseException?) {
            // An error, a missing user or a missing result all end here with the Parse error code
            // and message, or -1 and an empty message.
            if (e != null || currentUser == null || returnObject == null) {
                back?.onError(e?.code ?: -1, e?.message.orEmpty())
                return
            }

            // The cast throws if the result has no String under sig.
            val sig = returnObject["sig"] as String

            val user = TIMUser()
            user.identifier = currentUser!!.objectId
            user.appIdAt3rd = "YOUR_TIM_APP_ID"

            Log.d("jsmith", "tim sig received")
            TIMManager.getInstance()
                .login(currentUser!!.objectId, sig, TimLoginCallback(back))
        }

        /**
         * Runs whether or not the server logout failed, so local state is always cleared;
         * fallbackLocation and listeners are left as they are.
         */
        private fun onLogOutDone(callback: LogOutCallback?, e: ParseException?) {
            currentUser = null
            matchUids?.clear()
            pinnedLocation = null

            ImManager.getInstance().logout()

            callback?.done(e)
        }

        /**
         * The callback gets the same arguments on both paths; only success attaches the extended
         * user, and failure shows the error message as a toast.
         */
        private fun onUserFetched(callback: GetCallback<ExtendUserObject>?, extendUser: ExtendUserObject?, e: ParseException?) {
            if (e == null) {
                currentUser?.setExtendUser(extendUser)
                callback?.done(extendUser, e)
            } else {
                ToastUtil.show(e.message)
                callback?.done(extendUser, e)
            }
        }

        /**
         * On error or a null user the callback is told and nothing else runs; otherwise the ban
         * flag is stored, the extended profile and match list reload, and listeners are told after
         * the callback.
         */
        private fun onUserRefreshed(callback: GetCallback<UserInfo>?, user: UserInfo?, e: ParseException?) {
            if (e != null || user == null) {
                callback?.done(user, e)
                return
            }

            if (user.isBanned) {
                PreferenceStore.setBanned(app)
            }

            instance.fetchEtd(null)
            instance.loadMatchList()

            callback?.done(user, e)
            instance.notifyListeners(user)
        }

        /**
         * Success reloads the extended profile and match list; a failure goes to
         * SessionErrorHandler with the application context.
         */
        private fun onCurrentUserFetched(user: ParseUser?, e: ParseException?) {
            if (e == null) {
                instance.fetchEtd(null)
                instance.loadMatchList()
            } else {
                SessionErrorHandler.handleParseError(app, e)
            }
        }
    }
}
