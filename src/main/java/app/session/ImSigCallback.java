/*
 * Parse cloud-function callback that passes the get_sig result and error, with the IM callback
 * given at construction, unchanged to UserSession.
 */
package app.session;

import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.tencent.imsdk.TIMCallBack;

import java.util.HashMap;

/**
 * Result of get_sig: hands the signature on to UserSession, which logs in to IM with it.
 */
public class ImSigCallback implements FunctionCallback<HashMap<String, Object>> {
    private final TIMCallBack back;

    public ImSigCallback(TIMCallBack back) {
        this.back = back;
    }

    @Override
    public void done(HashMap<String, Object> result, ParseException e) {
        UserSession.Companion.dispatchImSig(back, result, e);
    }
}
