package app.callback;

import app.model.Account;

/**
 * 登录回调接口
 */
public interface LoginCallback {
    /**
     * 登录成功回调
     *
     * @param status 登录状态码
     * @param account 账号信息
     */
    void onSuccess(int status, Account account);

    /**
     * 登录失败回调
     *
     * @param status 错误状态码
     * @param message 错误信息
     */
    void onError(int status, String message);
}
