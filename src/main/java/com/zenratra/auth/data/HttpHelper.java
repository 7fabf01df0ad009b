/*
 * Builds, signs and posts the auth server's JSON requests and turns the replies into the cached
 * YFUser. getUser serves every login action: it builds the body with createRequest, signs it with
 * a fresh nonce and timestamp, and posts it. On reply it either accepts or rejects a checked id,
 * or takes the reply text as the user id, then saves the user through CacheHelper before calling
 * back. noticeUserAlive reuses the same body and header scheme to refresh a cached user's alive
 * time at most once per thirty days.
 */
package com.zenratra.auth.data;

import android.text.TextUtils;

import com.common.utils.DLog;
import com.common.utils.http.Callback;
import com.common.utils.http.HttpUtils;
import com.common.utils.http.Request;
import com.common.utils.http.Response;
import com.zenratra.auth.LoginCallBack;
import com.zenratra.auth.STYPE;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

    /**
     * Action codes sent as the action field; createRequest uses them to decide which optional
     * fields go into the body.
     */
    public static final int ACTION_LOGIN = 10;
    public static final int ACTION_LOGIN_NO_IDFA = 11;
    public static final int ACTION_S_LOGIN = 20;
    public static final int ACTION_C_LOGIN = 30;
    public static final int ACTION_NOTICE_ALIVE = 50;
    public static final int ACTION_UPDATE_ATTRIBUTE = 60;
    /**
     * Read once at class load from the auth.host system property, falling back to a fixed default.
     */
    private static final String HOST = System.getProperty("auth.host", "http://auth-server.example:21212/auth");

    private static final String SECRET = "YOUR_SIGN_SECRET";

    /**
     * 获取YFUser
     *
     * @param action
     * @param idfa
     * @param old_idfa
     * @param userid
     * @param check_userid
     * @param sType
     * @param saccount
     * @param bundleid
     * @param callBack
     */
    public static void getUser(final int action, final String idfa, final String old_idfa, final String userid, final String check_userid, final STYPE sType, final String saccount, final String bundleid,
                               final LoginCallBack callBack) {
        // A null type becomes an empty stype string rather than a missing value.
        String stype = "";
        if (sType != null) {
            stype = sType.getName();
        }
        //参数组成的json
        String requestContent = createRequest(action, idfa, old_idfa, userid, check_userid, stype, saccount, bundleid);
        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFUser] getUser requestContet=> " + requestContent);
        }

        String uuid = UUID.randomUUID().toString();
        String ts = String.valueOf(System.currentTimeMillis());
        // The signature covers the exact body string that is posted, plus the nonce and timestamp
        // sent as headers, so the body must not be rebuilt between signing and posting.
        String sign = SignTools.getSHA1(requestContent + uuid + ts + SECRET);     //requestContent + X-User-Nonce + X-User-TS + 秘钥
        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFUser] getUser uuid=> " + uuid + "; ts=> " + ts + "; sign=> " + sign);
        }

        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put("X-User-Nonce", uuid);
        headerParams.put("X-User-TS", ts);
        headerParams.put("X-User-SN", sign);
        headerParams.put("X-User-Ver", "1.0");

        //参数为json
        HttpUtils.post(HOST, headerParams, requestContent, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_YFUser] getUser onFailure=> " + e.getLocalizedMessage());
                }
                if (null != callBack) {
                    // Transport failures report code 400 with the exception's message.
                    callBack.onFailed(400, e.getLocalizedMessage());
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The reply body is decoded as UTF-8 and treated as plain text.
                    String responseContent = new String(response.responseContent, "utf-8");
                    if (DLog.isDebug()) {
                        DLog.d("[YiFans_YFUser] getUser responseContent=> " + responseContent);
                    }

                    YFUser user = new YFUser();
                    // For a check, the reply "1" confirms the id; any other reply fails with 406
                    // and leaves the cache untouched.
                    if (action == ACTION_C_LOGIN) {
                        //若为校验，进入以下逻辑
                        if ("1".equals(responseContent)) {
                            user.setUserid(check_userid);
                        } else {
                            //校验失败，用户非法
                            if (null != callBack) {
                                callBack.onFailed(406, "checkLogin is failed, the userid is illegal!");
                            }
                            return;
                        }
                    } else {
                        // Otherwise the reply text is the user id; an empty reply keeps the userid
                        // argument, which is the cached id or empty.
                        if (TextUtils.isEmpty(responseContent)) {
                            user.setUserid(userid);
                        } else {
                            user.setUserid(responseContent);
                        }
                    }
                    // The saved user is rebuilt from the request values, so fields held only by a
                    // previous cached object, such as attribute, are not carried over.
                    user.setIdfa(idfa);
                    user.setStype(sType);
                    user.setSaccount(saccount);
                    user.setBundleid(bundleid);
                    // Stamping the time here means noticeUserAlive will not contact the server for
                    // this user for thirty days.
                    user.setLastAliveTime();        //获取到user数据的时间，更新为lastAliveTime

                    CacheHelper.saveCurrentUser(user);
                    if (null != callBack) {
                        callBack.onSuccess(user);
                    }
                } catch (Exception e) {
                    // Any failure while decoding, while saving, or inside the success callback
                    // itself reports code 401.
                    DLog.e(e);
                    if (null != callBack) {
                        callBack.onFailed(401, e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * 创建请求 json
     *
     * @param action
     * @param idfa
     * @param old_idfa
     * @param userid
     * @param check_userid
     * @param stype
     * @param saccount
     * @param bundleid
     * @return
     */
    private static String createRequest(int action, String idfa, String old_idfa, String userid, String check_userid, String stype, String saccount, String bundleid) {

        try {
            // Every body carries action as a string, idfa, old_idfa, bundleid and platform "1";
            // ACTION_LOGIN and ACTION_LOGIN_NO_IDFA send nothing else.
            JSONObject requestJO = new JSONObject();
            requestJO.put("action", String.valueOf(action));
            requestJO.put("idfa", idfa);
            requestJO.put("old_idfa", old_idfa);
            requestJO.put("bundleid", bundleid);
            requestJO.put("platform", "1");
            // Only linking logins and alive notices send userid, stype and saccount; e.g.
            // ACTION_S_LOGIN with a GOOGLE account adds stype "google".
            if (action == ACTION_S_LOGIN || action == ACTION_NOTICE_ALIVE) {
                requestJO.put("userid", userid);
                requestJO.put("stype", stype);
                requestJO.put("saccount", saccount);
            }
            // Only a check sends the id to verify.
            if (action == ACTION_C_LOGIN) {
                requestJO.put("check_userid", check_userid);
            }
            return requestJO.toString();
        } catch (JSONException e) {
            DLog.e(e);
        }
        return "";
    }

    /**
     * 启动时，告知远端服务刷新当前客户存活时间即可.
     */
    public static void noticeUserAlive() {
        // Runs only for a cached user that has an id and whose last alive stamp is over thirty
        // days old; otherwise it only logs.
        final YFUser user = CacheHelper.getCurrentUser();
        //判断是否需要更新 LastAliveTime
        if (null != user && !TextUtils.isEmpty(user.getUserid()) && user.needUpdateAliveTime()) {
            String stype = "";
            if (user.getStype() != null) {
                stype = user.getStype().getName();
            }
            // Sends the cached user's own fields under ACTION_NOTICE_ALIVE, with no old_idfa.
            String requestContent = createRequest(HttpHelper.ACTION_NOTICE_ALIVE, user.getIdfa(), "", user.getUserid(), "", stype, user.getSaccount(), user.getBundleid());
            if (DLog.isDebug()) {
                DLog.d("[YiFans_YFUser] noticeUserAlive requestContet=> " + requestContent);
            }

            String uuid = UUID.randomUUID().toString();
            String ts = String.valueOf(System.currentTimeMillis());
            String sign = SignTools.getSHA1(requestContent + uuid + ts + SECRET);
            if (DLog.isDebug()) {
                DLog.d("[YiFans_YFUser] noticeUserAlive uuid=> " + uuid + "; ts=> " + ts + "; sign=> " + sign);
            }

            HashMap<String, String> headerParams = new HashMap<>();
            headerParams.put("X-User-Nonce", uuid);
            headerParams.put("X-User-TS", ts);
            headerParams.put("X-User-SN", sign);
            headerParams.put("X-User-Ver", "1.0");

            HttpUtils.post(HOST, headerParams, requestContent, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A failed notice changes nothing, so the next start tries again.
                    if (DLog.isDebug()) {
                        DLog.d("[YiFans_YFUser] noticeUserAlive onFailure=> " + e.getLocalizedMessage());
                    }
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        String responseContent = new String(response.responseContent, "utf-8");
                        if (DLog.isDebug()) {
                            DLog.d("[YiFans_YFUser] noticeUserAlive responseContent=> " + responseContent);
                        }
                        // Any reply, whatever its content, renews the stamp on the same user
                        // object read before the request and saves it back.
                        if (null != user) {
                            //更新请求到的时间为LastAliveTime
                            user.setLastAliveTime();
                            CacheHelper.saveCurrentUser(user);
                        }
                    } catch (Exception e) {
                        DLog.e(e);
                    }
                }
            });
        } else {
            if (DLog.isDebug()) {
                DLog.d("[YiFans_YFUser] noticeUserAlive, not need notice rmote to update!");
            }
        }
    }

    private static String getUrlConfig(int action, String idfa, String old_idfa, String userid, String old_userid, String stype, String saccount, String bundleid) {

        StringBuilder urlBuilder = new StringBuilder(HOST + "?action=" + action + "&idfa=" + idfa + "&bundleid=" + bundleid + "&platform=1");
        if (action == ACTION_S_LOGIN) {
            urlBuilder.append("&userid=" + userid);
            urlBuilder.append("&stype=" + stype);
            urlBuilder.append("&saccount=" + saccount);
        }
        return urlBuilder.toString();
    }

    private static String getSign(int action, String idfa, String uuid, String userid, String ts, String stype, String saccount, String bundleid) {

        String content = action + bundleid + idfa + uuid + "1" + saccount + stype + ts + userid + SECRET;
        return SignTools.getSHA1(content);
    }
}
