package app.callback;

/**
 * 操作结果回调接口
 */
public interface ResultCallback {
    /**
     * 操作成功
     */
    default void onSuccess() { onSuccess(null); }

    /**
     * 操作失败
     *
     * @param message 错误信息
     */
    default void onFailure(String message) { onFailure(); }

    // ApiManager.checkUpdate answers in these two forms, with the version as data. Each callback
    // overrides one form of each pair; the other form hands on to it.
    default void onSuccess(Object data) { onSuccess(); }

    default void onFailure() { onFailure(""); }
}
