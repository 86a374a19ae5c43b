// Stand-in for the Tencent IM SDK (imsdk 5.1.62): user profiles, kept in process (set by modifySelfProfile or TIMStandIn.setProfile).
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();
    static final Map<String, TIMUserProfile> profiles = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /** One profile per id; a user with no profile set gets one holding only the identifier. */
    public void getUsersProfile(List<String> identifiers, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> cb) {
        if (TIMManager.getInstance().getLoginUser().isEmpty()) {
            TIMStandIn.fail(cb, TIMStandIn.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMUserProfile> out = new ArrayList<>();
        for (String id : identifiers) {
            TIMUserProfile p = queryUserProfile(id);
            out.add(p != null ? p : profile(id));
        }
        TIMStandIn.value(cb, out);
    }

    /** The profile set for this user, or null. */
    public TIMUserProfile queryUserProfile(String identifier) {
        synchronized (profiles) {
            return profiles.get(identifier);
        }
    }

    /** Sets the logged-in user's TIM_PROFILE_TYPE_KEY_NICK and/or TIM_PROFILE_TYPE_KEY_FACEURL (String values). */
    public void modifySelfProfile(HashMap<String, Object> values, TIMCallBack cb) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me.isEmpty()) {
            TIMStandIn.fail(cb, TIMStandIn.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (profiles) {
            TIMUserProfile p = profiles.get(me);
            if (p == null) profiles.put(me, p = profile(me));
            if (values.containsKey(TIMUserProfile.TIM_PROFILE_TYPE_KEY_NICK))
                p.nickName = (String) values.get(TIMUserProfile.TIM_PROFILE_TYPE_KEY_NICK);
            if (values.containsKey(TIMUserProfile.TIM_PROFILE_TYPE_KEY_FACEURL))
                p.faceUrl = (String) values.get(TIMUserProfile.TIM_PROFILE_TYPE_KEY_FACEURL);
        }
        TIMStandIn.ok(cb);
    }

    static TIMUserProfile profile(String identifier) {
        TIMUserProfile p = new TIMUserProfile();
        p.setIdentifier(identifier);
        return p;
    }
}
