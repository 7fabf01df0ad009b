/*
 * Receives a login's outcome: the resolved user on success, or an error code and message on
 * failure.
 */
package com.zenratra.auth;

import com.zenratra.auth.data.YFUser;

public interface LoginCallBack {

    /**
     * 成功需要处理的
     * @param user
     */
    void onSuccess(YFUser user);

    /**
     *失败消息
     * @param code
     * @param msg
     */
    void onFailed(int code, String msg);
}
