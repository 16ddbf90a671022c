// Stand-in for the third-party login (OAuth) manager, a sign-in service: no platform is set up or
// authorized here, so each platform's settings are empty, no token is valid and no result or share
// address is known.
package com.sankuai.meituan.oauth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OauthManager {
    private static OauthManager instance;

    private final Map<String, Oauth> oauths = new HashMap<>();

    private OauthManager() {
    }

    public static synchronized OauthManager getInstance(Context context) {
        if (instance == null) {
            instance = new OauthManager();
        }
        return instance;
    }

    public boolean isTokenValid(String platform) {
        return false;
    }

    /** Whether the user has authorized the platform: none is, here. */
    public boolean isAuthorized(String platform) {
        return false;
    }

    /** The user's account on the platform: none is known, here. */
    public OauthResult getAccount(String platform) {
        return null;
    }

    public OauthResult getResult(String platform) {
        return null;
    }

    public String getShareUrl(String platform) {
        return null;
    }

    public synchronized Oauth getOauth(String platform) {
        Oauth oauth = oauths.get(platform);
        if (oauth == null) {
            oauth = new Oauth();
            oauths.put(platform, oauth);
        }
        return oauth;
    }
}
