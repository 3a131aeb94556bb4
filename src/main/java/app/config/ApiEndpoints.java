/*
 * Builds the full HTTP endpoint URLs the app calls by appending fixed paths under /V1, /Api or
 * /Account to one base URL. The single instance is created on first use, and its constructor fills
 * every URL through initUrls. setBaseUrl rebuilds all of them whenever the host changes, so the
 * getters return URLs on the current base. baseUrl is public, so assigning it directly leaves the
 * derived URLs on the old host until initUrls runs again.
 */
package app.config;

import app.Logger;

public class ApiEndpoints {
    /**
     * The empty-string defaults can only be seen before initUrls runs; the constructor calls it,
     * so every field is already filled by the time getInstance returns.
     */
    private String serverNewUrl = "";
    private String connectStatusUrl = "";
    private String connectUrl = "";
    private String clickRouterUrl = "";
    private String speedUrl = "";
    private String feedBackUrl = "";
    private String checkUpdateUrl = "";
    private String appUrl = "";
    private String googleCheckUrl = "";
    private String reportOrderUrl = "";
    private String bindEmailUrl = "";
    private String sendCodeUrl = "";
    private String removeDeviceUrl = "";
    private String updateDeviceUrl = "";
    private String eventUrl = "";
    private String installAppUrl = "";
    private String indexUrl = "";
    private String changeAccountUrl = "";
    private String updatePasswordUrl = "";
    private String checkIpUrl = "";
    /**
     * Public and mutable: writing this field directly skips the rebuild that setBaseUrl performs.
     */
    public String baseUrl = "https://api.service.example";

    private static ApiEndpoints instance;

    private ApiEndpoints(){
        initUrls();
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static ApiEndpoints getInstance() {
        if(instance == null) {
            instance = new ApiEndpoints();
        }

        return instance;
    }

    public String getBindEmailUrl() {
        return bindEmailUrl;
    }

    public String getChangeAccountUrl() {
        return changeAccountUrl;
    }

    public String getCheckIpUrl() {
        return checkIpUrl;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public String getInstallAppUrl() {
        return installAppUrl;
    }

    public String getUpdateDeviceUrl() {
        return updateDeviceUrl;
    }

    public String getRemoveDeviceUrl() {
        return removeDeviceUrl;
    }

    public String getReportOrderUrl() {
        return reportOrderUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getCheckUpdateUrl() {
        return checkUpdateUrl;
    }

    public String getConnectStatusUrl() {
        return connectStatusUrl;
    }

    public String getConnectUrl() {
        return connectUrl;
    }

    public String getGoogleCheckUrl() {
        return googleCheckUrl;
    }

    public String getIndexUrl() {
        return indexUrl;
    }

    public String getClickRouterUrl() {
        return clickRouterUrl;
    }

    public String getServerNewUrl() {
        return serverNewUrl;
    }

    public String getFeedBackUrl() {
        return feedBackUrl;
    }

    public String getSendCodeUrl() {
        return sendCodeUrl;
    }

    public String getSpeedUrl() {
        return speedUrl;
    }

    public String getUpdatePasswordUrl() {
        return updatePasswordUrl;
    }

    public void setBaseUrl(String baseUrl) {
        Logger.debug("fasthost = " + baseUrl);
        this.baseUrl = baseUrl;
        this.initUrls();
    }

    /**
     * Each URL is plain string concatenation with no encoding or checking; a null baseUrl would
     * produce URLs that begin with the text "null".
     */
    public void initUrls() {
        this.serverNewUrl = this.baseUrl + "/V1/server_new";
        this.connectUrl = this.baseUrl + "/V1/connect";
        String payUrl = this.baseUrl + "/V1/pay";
        this.connectStatusUrl = this.baseUrl + "/V1/connectStatus";
        String clickButtonUrl = this.baseUrl + "/V1/clickButton";
        this.clickRouterUrl = this.baseUrl + "/V1/clickRouter";
        String payButtonUrl = this.baseUrl + "/V1/payButton";
        String initConfigUrl = this.baseUrl + "/V1/initConfig";
        this.feedBackUrl = this.baseUrl + "/V1/feedBack";
        this.speedUrl = this.baseUrl + "/V1/speed";
        String regUrl = this.baseUrl + "/V1/reg";
        this.checkUpdateUrl = this.baseUrl + "/V1/checkUpdate";
        this.appUrl = this.baseUrl + "/V1/app";
        this.googleCheckUrl = this.baseUrl + "/V1/googleCheck";
        String accountIndexUrl = this.baseUrl + "/Account/index";
        this.reportOrderUrl = this.baseUrl + "/V1/reportOrder";
        this.bindEmailUrl = this.baseUrl + "/Api/bindEmail";
        this.sendCodeUrl = this.baseUrl + "/Api/sendCode";
        this.indexUrl = this.baseUrl + "/Api/index";
        this.changeAccountUrl = this.baseUrl + "/Api/changeAccount";
        this.updatePasswordUrl = this.baseUrl + "/Api/updatePassword";
        String forgetPasswordUrl = this.baseUrl + "/Api/forgetPassword";
        this.removeDeviceUrl = this.baseUrl + "/Api/removeDevice";
        this.eventUrl = this.baseUrl + "/Api/event";
        this.updateDeviceUrl = this.baseUrl + "/Api/updateDevice";
        this.installAppUrl = this.baseUrl + "/V1/getInstallApp";
        String reportPortErrorUrl = this.baseUrl + "/Api/report_port_error";
        this.checkIpUrl = this.baseUrl + "/V1/checkIp";
    }
}
