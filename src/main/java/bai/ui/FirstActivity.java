/*
 * Runs the app's first screen. After recording a start event, it exits on a duplicate launcher
 * start, locks portrait, runs AppInitializer, builds its views in code, hands them to
 * SplashManager and then calls SplashManager's init. Any Exception or Error in that sequence sends
 * the user to HomeActivity and closes this screen. SplashManager is fetched as a singleton on each
 * use and released in onDestroy, and every resume calls PurchaseManager.consume.
 */
package bai.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bai.ui.home.HomeActivity;

import app.vpn.SplashManager;
import app.vpn.EventTracker;
import app.listener.AdListener;
import app.analytics.Analytics;

import iap.PurchaseManager;

import startup.AppInitializer;

/**
 * Launch screen. It binds the ad container and loading text to SplashManager, and falls back to
 * HomeActivity if startup fails.
 */
public class FirstActivity extends BaseActivity
{
	private FrameLayout adContainer = null;
	private TextView loadingText = null;
	
	/**
	 * The empty body compiles only because AdListener declares no abstract methods, so every
	 * callback keeps its default behaviour.
	 */
	private AdListener adListener = new AdListener()
	{
	};
	
	/**
	 * loadingText is added before adContainer; since both align to the parent bottom, the ad
	 * container draws above the text where they overlap.
	 */
	private void buildLayout()
	{
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		blp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		adContainer = new FrameLayout(this);
		adContainer.setLayoutParams(blp);
		
		loadingText = new TextView(this);
		loadingText.setGravity(Gravity.CENTER_HORIZONTAL);
		loadingText.setTextColor(Color.WHITE);
		loadingText.setTextSize(20f);
		
		RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		loadingText.setLayoutParams(tlp);
		
		layout.addView(loadingText);
		layout.addView(adContainer);
		
		this.setContentView(layout);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			EventTracker.getInstance().track(this, "first");
			
			// a second launcher start while the app is already running just closes this screen
			if (!isTaskRoot())
			{
				Intent in = getIntent();
				String action = in.getAction();
				if (in.hasCategory(Intent.CATEGORY_LAUNCHER)
						&& action.equals(Intent.ACTION_MAIN))
				{
					finish();
					return;
				}
			}
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			

			// Runs before any view is built, so a failure here goes straight to the HomeActivity
			// fallback.
			AppInitializer.getInstance().init(this);
			
			// Must come before bindAds, which passes adContainer and loadingText to SplashManager;
			// in the reverse order both would still be null.
			buildLayout();
			
			bindAds();
			
			SplashManager.getInstance(this).init();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			Intent in = new Intent(FirstActivity.this, HomeActivity.class);
			startActivity(in);
			finish();
		}
		catch (Error e)
		{
			e.printStackTrace();
			
			Intent in = new Intent(FirstActivity.this, HomeActivity.class);
			startActivity(in);
			finish();
		}
	}

	private void bindAds()
	{
		SplashManager.getInstance(this).showLogoAd(adContainer, adListener);
		SplashManager.getInstance(this).startLoadingAnimation(loadingText);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		try
		{
			Analytics.getInstance().logEvent(this, "close_loading_page");
			
			// Drops the references to views and the listener before SplashManager is released.
			loadingText = null;
			adContainer = null;
			adListener = null;
			SplashManager.getInstance(this).release();
			
			// This only requests a collection; the runtime is free to ignore it.
			System.gc();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Called on every resume, including the first one after onCreate.
		PurchaseManager.getInstance().consume();
	}
}
