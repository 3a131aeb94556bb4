/*
 * Receives either the product and token of a successful purchase, or an error code when buying
 * fails.
 */
package app.callback;

/**
 * Purchase result from PurchaseManager.
 */
public interface ConnectCallback {
    /**
     * @param sku   the product bought
     * @param token the purchase token
     */
    void onPurchased(String sku, String token);

    void onError(int code);
}
