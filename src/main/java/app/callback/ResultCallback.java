package app.callback;

/**
 * 操作结果回调接口
 */
public interface ResultCallback {
    /**
     * 操作成功
     */
    void onSuccess();

    /**
     * 操作失败
     *
     * @param message 错误信息
     */
    void onFailure(String message);
}
