// Stand-in for the Tencent IM SDK (imsdk 5.1.62): a user id pair (plain value object).
package com.tencent.imsdk;

public class TIMUser {
    private String identifier;
    private String appIdAt3rd;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getAppIdAt3rd() {
        return appIdAt3rd;
    }

    public void setAppIdAt3rd(String appIdAt3rd) {
        this.appIdAt3rd = appIdAt3rd;
    }
}
