/*
 * Base for the app's screens. In onCreate it initialises the app, makes the window draw beneath a
 * light status bar, and records the screen size in pixels. Subclasses size views with helpers that
 * scale values from a 375 by 667 design grid or take a percentage of the screen. Because of that,
 * subclasses must call super.onCreate before building any views.
 */
package bai.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.util.DrawableCache;

import startup.AppInitializer;

public class BaseActivity extends Activity {

    /**
     * Stays 0 if initialisation or reading the display fails, and then every scaling helper
     * returns 0.
     */
    protected int screenWidth = 0 ;

    protected int screenHeight = 0 ;

    protected int wrapSize = LinearLayout.LayoutParams.WRAP_CONTENT;

    protected int matchParent = LinearLayout.LayoutParams.MATCH_PARENT ;

    protected int wrapContent = LinearLayout.LayoutParams.WRAP_CONTENT ;



    protected void applyLayoutParams(View view, ViewGroup.LayoutParams params){
        view.setLayoutParams(params);
    }

    /**
     * The return type is inferred from the assignment target, so callers need no cast.
     */
    public <T extends View> T findView(int resourceId){
        return findViewById(resourceId);
    }


    /**
     * Multiplies before dividing so integer division loses less: 8 percent of a 1920 px height is
     * 8*1920/100 = 153.
     */
    protected int getHeightPercent(int percent){
        return percent * screenHeight / 100 ;
    }

    protected Drawable loadAssetDrawable(String fileName){
        return DrawableCache.getInstance().loadDrawable(this,fileName);
    }

    /**
     * Looks up the platform's status_bar_height dimension. getIdentifier returns 0 when it is
     * absent, and that case, like any thrown failure, yields 0.
     */
    protected int getStatusBarHeight()
    {
        int statusBarHeight = 0;
        try {
            int resourceId=this.getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    protected int getWidthPercent(int percent){
        return percent * screenWidth / 100 ;
    }

    /**
     * Converts a height from the 667-unit design: 51 on a 1920 px screen gives 51*1920/667 = 146
     * after truncation.
     */
    protected int scaleHeight(int checkHeight){
        return checkHeight * screenHeight / 667 ;
    }

    /**
     * Same conversion for widths on the 375-unit design: 343 on a 1080 px screen gives 987.
     */
    protected int scaleWidth(int checkWidth){
        return checkWidth * screenWidth / 375 ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // App-wide initialisation runs first. If it throws, the display is never read and both
            // screen fields stay 0.
            AppInitializer.getInstance().init(this);
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // The layout extends under the status bar and requests dark status bar icons, which is
            // why subclasses add getStatusBarHeight to their top spacing.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
    }
}
