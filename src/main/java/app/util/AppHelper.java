/*
 * Static helpers for activities: a version check that can send the user to the Play Store listing,
 * launchers for two screens, device and locale lookups, screen width measurement and a message
 * dialog. Dialogs are posted with runOnUiThread, so they are always built on the main thread
 * whichever thread the callback runs on.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import bai.ui.GradeUI;
import bai.ui.JoinUsActivity;
import bai.ui.dialog.ConfirmDialog;
import bai.ui.dialog.MessageDialog;
import app.vpn.ApiManager;
import app.callback.ActionCallback;
import app.callback.ResultCallback;
import app.vpn.DeviceUtils;
import startup.AppInitializer;

import java.util.Locale;

public class AppHelper {
    /**
     * Asks ApiManager for the latest version name and compares it with the installed one. If they
     * are equal, dialog type 9 is shown with no-op buttons; if they differ, type 10 is shown, and
     * confirming it opens the store page. A null or empty answer, or a failed check, shows
     * nothing. For example, a server value of "2.1.0" against an installed "2.0.9" leads to type
     * 10.
     */
    public static void promptMarketRating(Activity activity) {
        ApiManager.getInstance().checkUpdate(activity, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                final String targetVersion = (String) data;
                final String selfVersion = DeviceUtils.getVersionName(activity);

                if (targetVersion != null && !"".equals(targetVersion)) {
                    // Only string equality is checked, so an installed version newer than the
                    // server's still counts as different and gets the store prompt.
                    if (targetVersion.equals(selfVersion)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ConfirmDialog(activity, 9, new ActionCallback() {
                                    @Override
                                    public void onConfirm() {
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                }).show();
                            }
                        });

                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ConfirmDialog(activity, 10, new ActionCallback() {
                                    @Override
                                    public void onConfirm() {
                                        try {
                                            // setPackage limits the intent to the Play Store app.
                                            // If that app is absent, startActivity throws
                                            // ActivityNotFoundException, which the catch swallows,
                                            // so nothing opens.
                                            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                                            intent.setPackage("com.android.vending");
                                            activity.startActivity(intent);

                                        }catch (Exception e) {
                                            e.printStackTrace();
                                        }catch (Error e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                }).show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Passes type under the "page_type" extra for JoinUsActivity to read.
     */
    public static void openJoinUs(Activity activity, int type) {
        Intent intent = new Intent(activity, JoinUsActivity.class);
        intent.putExtra("page_type", type);
        activity.startActivity(intent);
    }

    public static String getAndroidId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Uses the first configured locale on API 24 and later and the legacy single locale before
     * that, giving for example "en-US". A locale with no country yields a trailing hyphen, such as
     * "en-".
     */
    public static String getLanguageTag(Activity activity) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = activity.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = activity.getResources().getConfiguration().locale;
        }

        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * Runs AppInitializer's init before measuring, so calling this is not just a read. It returns
     * the default display's width in pixels.
     */
    public static int getScreenWidth(Activity activity) {
        AppInitializer.getInstance().init(activity);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wmManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wmManager.getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static void openGradeUi(Activity activity) {
        Intent intent = new Intent(activity, GradeUI.class);
        activity.startActivity(intent);
    }

    /**
     * A null activity is ignored. Any exception or error while building or showing the dialog is
     * printed rather than thrown.
     */
    public static void showMessageDialog(final Activity activity, final String message)  {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new MessageDialog(activity, message).show();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }catch (Error e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
