/*
 * Hosts a Cocos2d-x game activity and connects native game code to Android features. Native code
 * calls onJniCall with a message id, and the main-thread Handler built in initHandler sends it on
 * to banner or interstitial ads, sharing, rating, vibration, feedback, toasts or analytics events.
 * Static state (the handlers, ad views, launch image and flags such as isAdsRemoved, isSharing and
 * AD_SHOW_COUNT) lets static entry points reach the live activity. onCreate must run first, since
 * it sets the tracker, the UI handler and the message handler that the other paths use. Lifecycle
 * callbacks pass pause, resume and destroy on to the banner and analytics SDKs.
 */
package com.ralrebex.jumppenguin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorritia.game.common.FeedbackUtils;
import com.lorritia.game.common.GooglePlayUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	
	// handler Message defines
	public static final int MSG_LOAD_LAUNCH_VIEW=4112;
	public static final int MSG_REMOVE_LAUNCH_VIEW=4113;
	public static final int MSG_RATE_ANDROID=4115;
	public static final int MSG_SHARE_IMGAE=4114;
	public static final int MSG_SHOW_BIGAD=4116;
	/**
	 * All ids here and below share one switch in initHandler, so each value must stay distinct.
	 */
	private static final int MSG_REMOVE_BANNER=4128;
	private static final int MSG_SHOW_ADMOB=4119;
	private static final int MSG_HIDE_ADMOB=4120;
	private static final int MSG_FEED_BACK=4121;
	
	// Rating, share and other messages sent from native code via onJniCall
	public static final int MSG_RATING=4660;
	public static final int MSG_SHARE=4661;
	public static final int MSG_SHOW_BIG_AD=4662;
	public static final int MSG_SHAKE=4663;
	public static final int MSG_EVENT_SETTING=4664;
	public static final int MSG_EVENT_HOW_TO_PLAY=4665;
	public static final int MSG_TOAST_EXIT=4666;
	/**
	 * Created in initHandler during onCreate; until then onJniCall drops every message because
	 * this is null.
	 */
	public static Handler handler = null;
	
	/**
	 * Matched in onActivityResult to clear isSharing once the share chooser returns.
	 */
	private static final int shareRequestCode = 3038;
	private static final String fileSaverName = "defaultFileSaver";
	/**
	 * Bound to the main looper, so Runnables posted by the static methods run on the UI thread
	 * whichever thread calls them.
	 */
	private static Handler mUIHandler = null;
	
	/**
	 * Counts showBigAd calls since the last interstitial was shown; showBigAd compares it against
	 * its threshold.
	 */
	private static int AD_SHOW_COUNT = 0;
	private static Boolean isAdsRemoved = false;
	private static Boolean isLaunchViewGone = false;
	private static Boolean isSharing = false;
	/**
	 * Gates the banner: the onAdLoaded listener reveals it only after the launch image has been
	 * removed.
	 */
	private static Boolean shouldShowAdmob = false;
	private static AdView adView;
	private static ImageView imageView = null;
	 private static Tracker mTracker;
	                                
	/**
	 * Replaced with a fresh instance by every showFullScreenAd call.
	 */
	private InterstitialAd interstitial; 
	private Vibrator vibrator;
	/**
	 * Last created activity, returned to callers through getActivity.
	 */
	private static AppActivity _mainActivity = null;

	private static final String kRemoveAdsIAPKey = "removeads";
	
	private static final String kAppsFlyerID = "YOUR_APPSFLYER_KEY";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AppsFlyer
		AppsFlyerLib.setAppsFlyerKey(kAppsFlyerID);
		AppsFlyerLib.sendTracking(this);
	
		MyApplication application = (MyApplication) getApplication();
		mTracker = application.getDefaultTracker();
		// Must exist before any message or logEvent call, since the static paths post their work
		// through it.
		mUIHandler = new Handler(Looper.getMainLooper());
	
		// Reset before initAd, which builds the banner only while this is false.
		isAdsRemoved = false;
		// The launch image covers the game view until MSG_REMOVE_LAUNCH_VIEW arrives.
		addContentView(createLaunchImg(), new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		isLaunchViewGone = false;
		shouldShowAdmob = false;
		AD_SHOW_COUNT = 0;
		
		_mainActivity = this;
	
		// The handler is built here on the main thread, so its Callback runs there.
		initHandler();
		initAd();
		initVibrator();
	// preload the interstitial without showing it
		showFullScreenAd(false);
	}

	// IAP functions, not support
	public void purchaseIAB(String item){
	}
	
	public void requestProductPrice(){
	}
	
	public void restore(){
	}
	
	//Launch img
	public ImageView createLaunchImg() {
		// imageView is static and outlives an activity instance until onDestroy clears it, so an
		// existing view is reused rather than rebuilt.
		if (imageView == null) {
			imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.launch_image);
			imageView.setScaleType(ScaleType.CENTER_CROP);
		}
		return imageView;
	}
	
	private void removeImgView() {
		// The flag is set only inside the posted Runnable, so calls made before it runs each post
		// another Runnable; running it again only hides the already hidden image.
		if (!isLaunchViewGone) {
			Log.w("removeLaunchView", "removing launchView.");
			
			mUIHandler.post(new Runnable(){

				@Override
				public void run() {
					if (imageView != null) {
						Log.e("android","removing imgview");
						imageView.setVisibility(View.GONE);
						isLaunchViewGone = true;
						
						// Setting this lets a banner that loads later show itself, and the banner
						// is made visible right away in case it has already loaded.
						shouldShowAdmob = true;
						adView.setVisibility(View.VISIBLE);
					}
				}});
		}
	}
	

	
	//AdMob
	private void initAd() {
			if (!isAdsRemoved) {
			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setBackgroundColor(Color.TRANSPARENT);
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			addContentView(adView, params);
			// Starts hidden behind the launch image; onAdLoaded or removeImgView reveals it.
			adView.setVisibility(View.GONE);
			adView.setAdListener(new AdListener() {
				  @Override
				  public void onAdLoaded() {
					  // If the ad loads while the launch image is still up, it stays hidden until
					  // removeImgView shows it.
					  if (shouldShowAdmob) {
						  adView.setVisibility(View.VISIBLE);
					  }
				  }
				  
				  @Override
				  public void onAdClosed() {
				  }
				});
		}
	}
	
	public static void removeBanner() {
		// Static so native code can call it from any thread; the work itself runs on the main
		// looper.
		mUIHandler.post(new Runnable() {

			@Override
			public void run() {
				if (adView != null) {
					adView.setVisibility(View.GONE);
				}
				// Once this is true, showAdmob(true) and new interstitial loads skip ads; the
				// choice is also written synchronously by commit to the private preference file
				// under kRemoveAdsIAPKey.
				isAdsRemoved = true;
				AppActivity.getContext().getSharedPreferences(fileSaverName, MODE_PRIVATE)
						.edit().putBoolean(kRemoveAdsIAPKey, true).commit();
			}
		});
	}
	
	/**
	 * Hiding always applies; showing is refused once ads have been removed.
	 */
	private void showAdmob(Boolean isShowing) {
		if (adView != null) {
			if (isShowing) {
				if (!isAdsRemoved) {
					adView.setVisibility(View.VISIBLE);
				}
			} 
			else {
				adView.setVisibility(View.GONE);
			}
		}
	}
	

	private void initVibrator(){
		vibrator=(Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
	}

	//show full screen AD
	private void showFullScreenAd(final boolean show) {
				// Each call builds and loads a new interstitial and replaces the field, so only
				// the latest instance is tracked; show decides whether it is displayed as soon as
				// it loads.
				if (!isAdsRemoved) {
				interstitial = new InterstitialAd(this);
				interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
					
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
				interstitial.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						if (show) {
							interstitial.show();
						}
					}

					@Override
					public void onAdClosed() {	
						// Preloads the next interstitial without showing it, so showBigAd usually
						// finds one already loaded.
						showFullScreenAd(false);
						super.onAdClosed();
					}
				});
			}
	}
	
		private void initHandler() {
		// Returning false lets Handler.handleMessage run after this Callback, and that method is
		// not overridden here, so nothing more happens.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_LOAD_LAUNCH_VIEW:
					break;
				case MSG_REMOVE_LAUNCH_VIEW:
					removeImgView();
					break;
				case MSG_REMOVE_BANNER:
					removeBanner();
					break;
				case MSG_HIDE_ADMOB:
					showAdmob(false);
					break;
				case MSG_SHOW_BIGAD:
					break;
				case MSG_SHOW_ADMOB:
					showAdmob(true);
					break;
				case MSG_RATE_ANDROID:
					break;
				case MSG_SHARE_IMGAE:
					break;
				case MSG_FEED_BACK:
					FeedbackUtils.feedBack(AppActivity.this, getString(R.string.app_name));
					break;
				case MSG_RATING:
					rating();
					break;
				case MSG_SHARE: 
					share();
					break;
				case MSG_SHOW_BIG_AD:
					showBigAd();
					break;
				case MSG_SHAKE:
					shake();
					break;
				case MSG_EVENT_SETTING:
					logEvent("event_setting");
					break;
				case MSG_EVENT_HOW_TO_PLAY:
					logEvent("event_how_to_paly");
					break;
				case MSG_TOAST_EXIT:
					Toast.makeText(AppActivity.this,AppActivity.this.getString(R.string.press_back_game), Toast.LENGTH_SHORT).show();
				default:
					break;
				}
				return false;
			}
		});
	}
		
	public static Object getActivity(){
		return _mainActivity;
	}
	
	public static final int LANGUAGE_ENGLISH = 0;
	public static final int LANGUAGE_CHINESE_SIMPLE = 1;
	public static final int LANGUAGE_CHINESE_TRADI  =2;
	public static final int LANGUAGE_JAPANESE  =3;
	//	Share

	/**
	 * share string.
	 */
	private void share() {
			// isSharing blocks a second chooser until onActivityResult sees shareRequestCode; the
			// shared text is share_string followed by the package name.
			if (!isSharing) {
			isSharing = true;
			String str = getString(R.string.share_string);
			str = str + this.getPackageName();
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, str);
			startActivityForResult(Intent.createChooser(share, "Share via:"),
					shareRequestCode);
			logEvent("event_share");
		}
	}
	
	/**
	 * Inserts the bitmap into the device image store and parses the content Uri string that
	 * insertImage returns, so the receiving app can read the image.
	 */
	public  Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}
	
	public void share(String imgpath) {
			if (!isSharing) {
			isSharing = true;
			String str = getString(R.string.share_string);
			str = str + this.getPackageName();
			Intent share = new Intent(Intent.ACTION_SEND);
			File filepath = new File(imgpath);
			// A missing file falls back to a text-only share with the same message.
			if (filepath.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(imgpath);
				share.setType("image/*");
		
				share.putExtra(Intent.EXTRA_STREAM,
						getImageUri(this,bm));
				share.putExtra(Intent.EXTRA_TEXT, str);
				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			else {
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, str);
			}

			startActivityForResult(Intent.createChooser(share, "Share via:"),
					shareRequestCode);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String TAG = "IAB";
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Other request codes leave isSharing unchanged.
        if (requestCode == shareRequestCode){
        	isSharing = false;
        }
    }
	

    public static int getBannerHeight() {
    	// Returns 200 when there is no banner or it is not on screen; otherwise returns the
    	// banner's laid-out height in pixels.
    	int height = 200;
        if (adView != null && adView.isShown()) {
			height = adView.getHeight();
		}
        return height;
    }
  
	   private void rating() {
	    	GooglePlayUtils.getRating(this);
	    	logEvent("event_rating");
	    }
	    
	    public void showBigAd() {
	    		AD_SHOW_COUNT++;
	    		// Only every third call or later can show an ad: calls one and two only count, and
	    		// the third shows a loaded interstitial and resets the count to 0.
	    		if (AD_SHOW_COUNT >= 3) {
	    			// Null only before any load; the counter keeps rising, so a later call tries
	    			// again.
	    			if (interstitial==null) {
						return;
					}
	    			
					if (interstitial.isLoaded()) {
						interstitial.show();
						AD_SHOW_COUNT = 0;
					} 
					else {
						// The counter is not reset here, so the next call retries as soon as the
						// reload has finished.
						showFullScreenAd(false);
					}
				}
		}

		
		public void shake(){
				if (this.vibrator != null) {
					// Android reads the pattern as alternating off and on durations in
					// milliseconds, starting with a delay, so this gives four 100 ms pulses over
					// 800 ms; -1 plays it once without repeating.
					long [] pattern = {100, 100, 100, 100, 100, 100, 100, 100   };
					this.vibrator.vibrate(pattern, -1);
				}
		}
		
		//call back
		public static void onJniCall(int msgSelector) {
			// Messages are delivered in order on the main thread; ids with no matching case are
			// ignored.
			if (handler != null) {
				handler.sendEmptyMessage(msgSelector);
			}
		}
		
		//Log Event
	   public static void logEvent(final String eventCategory){
		   // Posted so the tracker is used on the UI thread; mTracker must already be set by
		   // onCreate.
		   mUIHandler.post(new Runnable (){

			@Override
			public void run() {
			    mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("ui_action")
				.setAction("btn_press")
				.setLabel(eventCategory)
			    .build());	
				
				
			}
			   
		   });
	    }
	   
	    public static void logEvent(final String eventCategory, final String strkey, final String strValue){
	    	mUIHandler.post(new Runnable (){

				@Override
				public void run() {
					  // Tracker.set keeps this field for every later hit from the tracker, not
					  // just this event.
					  mTracker.set(strkey, strValue);
					  	mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ui_action")
						.setAction("btn_press")
						.setLabel(eventCategory)
					    .build());
					
				    	Log.d("Event", "Log event : " + eventCategory  + "key " + strkey + " value " + strValue);
				}
				   
			   }); 
		}
	    
	    public static void trackEvent(String eventName, String eventKey, String eventValue){
        }
	    
	    
	    public static int getCurrentLanguage(){
	    	int curLanguage = LANGUAGE_ENGLISH;
	    	String strLanguage = Locale.getDefault().getLanguage();
			String strArea = Locale.getDefault().getCountry();
			
			if (strLanguage.compareToIgnoreCase("en") == 0) {
				curLanguage = LANGUAGE_ENGLISH;
			} else if (strLanguage.compareToIgnoreCase("zh") == 0) {
				// Any zh country other than CN, including an empty one, maps to traditional
				// Chinese: zh_TW gives 2, zh_CN gives 1.
				if (strArea.compareToIgnoreCase("CN") == 0) {
					curLanguage = LANGUAGE_CHINESE_SIMPLE;
				}
				else {
					curLanguage = LANGUAGE_CHINESE_TRADI;
				}
			} else if(strLanguage.compareToIgnoreCase("ja")==0) {
				curLanguage = LANGUAGE_JAPANESE;
				Log.e("curLanguage", "The local language is Japanese.");
			}
			
			// Languages other than en, zh and ja fall back to English (0).
			return curLanguage;
	    }
	    
		// return the localized string by word id
		
		public static String getLocalizationString(int wordID) {
			// Ids 0 to 19 map to string resources in the current locale; any other id returns the
			// empty string.
			String localstr = "";
			switch (wordID) {
			case 0:
				localstr = getContext().getString(R.string.language);
				break;
			case 1:
				localstr = getContext().getString(R.string.share_string);
				break;
			case 2:
				localstr = getContext().getString(R.string.classical);
				break;
			case 3:
				localstr = getContext().getString(R.string.baby);
				break;
			case 4:
				localstr = getContext().getString(R.string.rocker);
				break;
			case 5:
				localstr = getContext().getString(R.string.qbean);
				break;
			case 6:
				localstr = getContext().getString(R.string.unclepiggie);
				break;
			case 7:
				localstr = getContext().getString(R.string.crocodiles);
				break;
			case 8:
				localstr = getContext().getString(R.string.doumyouji);
				break;
			case 9:
				localstr = getContext().getString(R.string.jello);
				break;
			case 10:
				localstr = getContext().getString(R.string.nessie);
				break;
			case 11:
				localstr = getContext().getString(R.string.pinklady);
				break;
			case 12:
				localstr = getContext().getString(R.string.babyduck);
				break;
			case 13:
				localstr = getContext().getString(R.string.composerb);
				break;
			case 14:
				localstr = getContext().getString(R.string.cashewjr);
				break;
			case 15:
				localstr = getContext().getString(R.string.rebelious);
				break;
			case 16:
				localstr = getContext().getString(R.string.taro);
				break;
			case 17:
				localstr = getContext().getString(R.string.sound); 
				break;
			case 18:
				localstr = getContext().getString(R.string.ver);
				break;
			case 19:
				localstr = getContext().getString(R.string.version);
				break;
				
			default:
				break;
			}
	     return localstr;
    }
	    
	    // GoogleAnalytics caller
	    @Override
		public void onStart() {
			super.onStart();
			// Analytics session start and stop follow the activity's visible lifetime.
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
			AppsFlyerLib.onActivityResume(this);
		}
		@Override
		public void onStop() {
			super.onStop();
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
			AppsFlyerLib.onActivityPause(this);
		}
	    @Override
		protected void onResume() {
			super.onResume();
			// The banner's ad refresh is paused and resumed together with the activity.
			if (adView != null) {
				adView.resume();
			}
			AppsFlyerLib.onActivityResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			if (adView != null) {
				adView.pause();
			}
			AppsFlyerLib.onActivityPause(this);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			if (adView != null) {
				adView.destroy();
			}
			
			if (imageView != null) {
				imageView.destroyDrawingCache();
				// Clearing the static field makes the next createLaunchImg build a new view
				// instead of reusing one attached to the destroyed activity.
				imageView = null;
			}
		}
	    
}
