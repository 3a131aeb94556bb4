/*
 * Runs in-app purchases. initialize prepares the credential store and creates the billing handler,
 * and setSkuDetails supplies the products. pay finds the product by id, hands it to the handler
 * and reports the outcome. The callback gets onPurchased with the id and token on code 0, the code
 * itself otherwise, and -10000 when the product or handler is missing or anything throws. consume
 * calls the handler's a() again and calls b() only when that returns 0.
 */
package iap;

import android.app.Activity;
import android.provider.Settings;

import com.android.billingclient.api.SkuDetails;

import app.Logger;
import app.callback.ConnectCallback;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager {

    /**
     * Starts empty, so pay reports -10000 until setSkuDetails supplies a list; a null list is also
     * tolerated.
     */
    private List<SkuDetails> skuDetails = new ArrayList();
    private PurchaseStub handler;
    private static PurchaseManager instance;
    public ConnectCallback callback = null;
    public boolean connected;

    private PurchaseManager(){
    }

    public static PurchaseManager getInstance() {
        if(instance == null) {
            instance = new PurchaseManager();
        }

        return instance;
    }

    public void pay(Activity activity, String goodId, boolean track) {
        try {
            // Returns silently when ConnectManager refuses the click lock, so a repeated tap does
            // nothing and no callback fires.
            if(!app.vpn.ConnectManager.getInstance().acquireClickLock()){
                return;
            }

            if (track) {
                app.vpn.EventTracker.getInstance().track(activity, "pay");
            }

            // test devices are rewarded without a purchase
            String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            if("5f2cfe14c7161889".equals(androidId) || "3b8a3a43a5ab87d1".equals(androidId)
                    || "853c6c49e56aefbb".equals(androidId)) {
                Logger.info("订阅支付成功，发奖");

                // With no callback set, these devices continue into the normal purchase path
                // below.
                if(this.callback != null) {
                    this.callback.onPurchased(goodId, "Test");
                    return;
                }
            }

            SkuDetails skuInfo = null;
            if (skuDetails != null && skuDetails.size() > 0) {
                for (SkuDetails item : skuDetails) {
                    // Products are matched on the id returned by a(), and the first match wins.
                    if (item.a().equals(goodId)) {
                        skuInfo = item;
                        break;
                    }
                }
            }
            // pay needs initialize to have run first; otherwise the handler is null and the
            // callback gets -10000.
            if (skuInfo == null || this.handler == null) {
                if(this.callback != null){
                    this.callback.onError(-10000);
                }
                return;
            }


            // The product stays stored on the shared handler after pay returns, and it is what a
            // later consume call works with.
            this.handler.product = skuInfo;
            int code = this.handler.a();
            if (this.callback != null) {
                if (code == 0) {
                    this.callback.onPurchased(goodId, this.handler.token);
                } else {
                    this.callback.onError(code);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();

            if(this.callback != null){
                this.callback.onError(-10000);
            }
            return;
        }catch (Error e) {
            e.printStackTrace();

            if(this.callback != null){
                this.callback.onError(-10000);
            }
            return;
        }
    }



    public void setCallback(ConnectCallback callback) {
        this.callback = callback;
    }

    public void setSkuDetails(List<SkuDetails> skuDetails) {
        this.skuDetails = skuDetails;
    }



    /**
     * Must run before pay or consume. Calling it again replaces the handler, dropping the last
     * product and token.
     */
    public void initialize(Activity ctx) {

        billing.core.CredentialStore.getInstance().initialize(ctx);
        this.handler = new PurchaseStub();

    }

    public void consume() {
        try {
            if(this.handler != null && this.handler.a() == 0) {
                this.handler.b();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }catch (Error e) {
            e.printStackTrace();
        }
    }
}
