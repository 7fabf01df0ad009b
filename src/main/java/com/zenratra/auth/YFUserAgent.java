/*
 * Runs the client login flow. At startup it captures the package name and advertising id. Every
 * public login variant funnels into the private four-argument login, which compares the cached
 * user, the advertising id and any linked account, then either returns the cached user directly or
 * picks an action code for HttpHelper.getUser. The two static fields are shared by all calls, so
 * onApploctionCreated must run first.
 */
package com.zenratra.auth;

import android.content.Context;
import android.text.TextUtils;

import com.common.utils.DLog;
import com.common.utils.PlayServicesUtils;
import com.zenratra.auth.data.CacheHelper;
import com.zenratra.auth.data.HttpHelper;
import com.zenratra.auth.data.YFUser;

public class YFUserAgent {

    private static String pkg;
    /**
     * Empty until the ad id lookup returns a non-empty value, so a login with no cached user made
     * before that, or with no ad id at all, uses ACTION_LOGIN_NO_IDFA.
     */
    private static String cidfa = "";

    /**
     * 初始化
     *
     * @param context
     */
    public static void onApploctionCreated(Context context) {
        pkg = context.getPackageName();
        CacheHelper.init(context);

        PlayServicesUtils.getPlayAdId(context, new PlayServicesUtils.PlayAdIdReadListener() {
            @Override
            public void onPlayAdIdRead(String adId) {
                if (!TextUtils.isEmpty(adId)) {
                    cidfa = adId;
                }
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_YFUser] onApploctionCreated idfa=> " + cidfa);
                }
                // Login runs before the alive notice; the notice reads whatever user is cached at
                // the moment it is called and does nothing if none is.
                YFUserAgent.login(null);        //if user empty, to login !!!!!
                HttpHelper.noticeUserAlive();   //notice remote app is aliving
            }
        });
    }

    /**
     * @param callBack[非必须]
     */
    public static void login(LoginCallBack callBack) {
        // With no id to check, type or account, this returns the cached user if one exists,
        // otherwise it requests a new one.
        login(null, null, null, callBack);
    }

    /**
     * @param userid
     * @param callBack [非必须]
     */
    public static void checkLogin(String userid, LoginCallBack callBack) {
        // Forces ACTION_C_LOGIN so the server confirms the given id; on success that id replaces
        // the cached user.
        login(userid, null, null, callBack);
    }

    /**
     * @param sType
     * @param sAccount
     * @param callBack[非必须]
     */
    public static void login(final STYPE sType, final String sAccount, final LoginCallBack callBack) {
        // Linking needs a cached user id, so with none an anonymous login runs first and the link
        // is retried from its success callback; if that first login fails, the caller gets code
        // 409.
        YFUser user = getCurrentUser();
        if (user == null || TextUtils.isEmpty(user.getUserid())) {
            DLog.e("YiFans_YFUser_[login] userid is null, auto login first !");
            login(new LoginCallBack() {
                @Override
                public void onSuccess(YFUser user) {
                    login(null, sType, sAccount, callBack);
                }

                @Override
                public void onFailed(int code, String msg) {
                    DLog.e("YiFans_[login] userid is null, auto login first => end onFailed!");
                    if (null != callBack) {
                        callBack.onFailed(409, "userid is null, auto login first => end onFailed!");
                    }
                }
            });
        } else {
            login(null, sType, sAccount, callBack);
        }
    }

    /**
     * 登陆
     *
     * @param old_userid  [非必须]
     * @param sType       用户所关联的类型[非必须]
     * @param sAccount    用户所关联的帐号[非必须,与sType同时存在]
     * @param callBack    [非必须]
     */
    private static void login(String old_userid, STYPE sType, String sAccount, LoginCallBack callBack) {
        String idfa = cidfa;
        String bundleid = pkg;
        String old_idfa = "";
        String userId = "";
        YFUser user = getCurrentUser();
        if (user != null) {
            // When the cached ad id differs from the current one it is sent as old_idfa, e.g.
            // cached "A" and current "B" give old_idfa "A"; equal ids leave it empty.
            if (!cidfa.equals(user.getIdfa())) {
                old_idfa = user.getIdfa();
            }
            userId = user.getUserid();
        }

        String check_userId = "";
        if (!TextUtils.isEmpty(old_userid)) {
            check_userId = old_userid;
        }

        String sToken = "";
        if (!TextUtils.isEmpty(sAccount)) {
            sToken = sAccount;
        }

        int action = HttpHelper.ACTION_LOGIN;

        //需要拉取后台数据:
        //1、try_check_id 不为空，进行验证
        //2、user本地用户信息为空，且idfa不为空
        //3、第三方信息不为空
        //然后，以用户本地信息再次request 后台数据

        //不需要拉取后台数据，直接使用本地数据
        if (!TextUtils.isEmpty(check_userId)) {
            // An explicit id to verify wins over every other case.
            action = HttpHelper.ACTION_C_LOGIN;
        } else if (user == null && !TextUtils.isEmpty(idfa) && (sType == null || TextUtils.isEmpty(sToken))) {
            // No cached user and no complete linked account: an anonymous login keyed by the
            // advertising id, or by nothing when it is still unknown.
            action = HttpHelper.ACTION_LOGIN;
        } else if (user == null && TextUtils.isEmpty(idfa) && (sType == null || TextUtils.isEmpty(sToken))) {
            action = HttpHelper.ACTION_LOGIN_NO_IDFA;
        } else if (sType != null && !TextUtils.isEmpty(sToken) && (user == null || (user != null && !sToken.equals(user.getSaccount())))) {
            // A type plus account that differs from the cached account, or arrives with no cached
            // user, triggers a linking login.
            action = HttpHelper.ACTION_S_LOGIN;
        } else {
            // Only reached with a cached user, which is returned with no request; a linked account
            // equal to the cached one also ends here.
            if (user != null) {
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_YFUser] return cache user data ! " + user);
                }
                if (null != callBack) {
                    callBack.onSuccess(user);
                }
                return;
            }
        }

        // userId is the cached id or empty; the result and the cache update arrive through the
        // callback.
        HttpHelper.getUser(action, idfa, old_idfa, userId, check_userId, sType, sToken, bundleid, callBack);
    }

    /**
     * 获取当前用户
     *
     * @return
     */
    public static YFUser getCurrentUser() {
        return CacheHelper.getCurrentUser();
    }


    /**
     * 登出当前用户,
     * 清空缓存数据
     * @return
     */
    public static boolean logout() {
        return CacheHelper.clearCurrentUser();
    }

    /**
     * 获取应用包名
     * @return
     */
    public static String getPkg() {
        return pkg;
    }

    /**
     * 获取IDFA
     * @return
     */
    public static String getIdfa() {
        return cidfa;
    }
}
