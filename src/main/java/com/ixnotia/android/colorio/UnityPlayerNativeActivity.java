/*
 * Hosts the Unity game view in a single Android activity and connects it to ads, analytics, push,
 * purchases and deep links. onCreate builds the view tree (the Unity player, a full-size overlay
 * inside it, and a banner box inside the overlay), starts each SDK, and shows the first banner.
 * Lifecycle, key and touch callbacks go to the Unity player and to the ADSupport singleton. Game
 * requests through GameBaseHandlerInterface mostly go to ADSupport. Two listener objects turn ad
 * events back into UnityMessenger calls, and the reward-interstitial flag and the Bbanner
 * placement are the state shared between the two directions.
 */
package com.ixnotia.android.colorio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.bigcake.android.funmatch.R;
import com.dralerix.diguo.template.DDIap;
import com.dralerix.diguo.template.DDJni;
import com.dralerix.diguo.template.GameBaseHandlerInterface;
import com.dralerix.diguo.template.PubShareService;
import com.dralerix.diguo.template.SHNotification;
import com.dralerix.diguo.template.UnityFB;
import com.dralerix.diguo.template.UnityFirebase;
import com.dralerix.diguo.template.UnityIap;
import com.dralerix.diguo.template.UnityMessenger;
import com.dralerix.diguo.template.Utils;
import com.crashlytics.android.Crashlytics;
import com.lanvavo.diguogameshow.AppConfig;
import com.lanvavo.diguogameshow.DiguoGameShow;
import com.lanvavo.diguogameshow.DiguoGameShowDelegate;
import com.lanvavo.diguogameshow.DiguoSta;
import com.lanvavo.diguogameshow.FGHelper;
import com.lanvavo.diguogameshow.FGNativeHelper;
import com.lanvavo.diguogameshow.FGOnDeviceIdsRead;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.common.DGAdLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.tinypiece.android.common.app.FAppUtil;
import com.tinypiece.android.common.support.ADSupport;
import com.tinypiece.android.common.support.ADSupportListener;
import com.tinypiece.android.common.support.UISupport;
import com.unity3d.player.UnityPlayer;

import io.fabric.sdk.android.Fabric;

import java.util.List;

/**
 * This activity is handed to PubShareService in onCreate as the game handler, so game-side
 * requests reach the interface methods below.
 */
public class UnityPlayerNativeActivity extends Activity implements GameBaseHandlerInterface {
	/**
	 * This is the manifest meta-data key read in onCreate to get the Adjust app token. It is the
	 * key name, not the token.
	 */
	protected static final String Adjust_App_Token = "Adjust_App_Token";
	/**
	 * Request code given to the Play services error dialog; its result comes back through
	 * onActivityResult.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Set in onCreate and used by every lifecycle and input callback below, so none of them may
     * run before onCreate assigns it.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * Built during field initialisation, so it is bound to the looper of the thread that creates
     * the activity, and posted runnables run there.
     */
    public Handler mHandler = new Handler();
    /**
     * Written through setWillShowRewardInterstitial. Both interstitial-close handlers read it,
     * clear it and then send videoDismiss(2), so one set produces at most one such dismiss.
     */
    protected boolean willShowRewardInterstitial = false;
    protected String mVideoToken = null;
	/**
	 * Guard that lets ADSupport.loadEcpm run at most once per activity instance.
	 */
	private boolean mInitedSdk = false;

	final List<String> mNonConsumedSkus = null;
	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	/**
	 * Chooses the Adjust setup in onCreate: true gives production with suppressed logs, false
	 * gives sandbox with verbose logs.
	 */
	public boolean isProductionEnvironment = true;


	/**
	 * Placement of the last Bbanner shown. Only a hide that resumes native ads clears it, and a
	 * finished purchase uses it to hide that Bbanner.
	 */
	private String mBbannerPlacement = null;
	/**
	 * Created lazily by getBannerADLayout and reused on later calls.
	 */
	private RelativeLayout mADContentLayout = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Crash reporting is set up before anything else, so the later steps, the native library
		// load included, already run with it active.
		Fabric.with(this, new Crashlytics());
		// System.loadLibrary throws UnsatisfiedLinkError if the library cannot be loaded, which
		// would end onCreate here.
		System.loadLibrary("fungame");
		
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Utils.setActivity(this);
        
        // The Unity player becomes the whole content view and takes focus so key events reach it.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
		
        // A full-size RelativeLayout is added as a child of the player, giving ad views a
        // container that can position its children.
        ViewGroup.LayoutParams fullLayout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout playbackLayout = new RelativeLayout(this);
        playbackLayout.setLayoutParams(fullLayout);
        mUnityPlayer.addView(playbackLayout);
		
        // The 320 by 50 dp banner box goes inside the overlay, and the same instance is later
        // given to ADSupport as its banner layout.
        RelativeLayout contentLayout = getBannerADLayout();
        playbackLayout.addView(contentLayout);
        // The promo native ad shows over the game too, in the full-size layout.
        FGNativeHelper.setAdParentLayout(playbackLayout);
        
		UISupport.getInstance().setMainView(mUnityPlayer);
		PubShareService.getInstance().setGameHandler(this);
        UnityFirebase.getInstance().initFirebase();
        UnityFB.getInstance().onCreate();
		UnityIap.getInstance().onCreate(base64EncodedPublicKey, mNonConsumedSkus);
        // Notification channels exist only from API 26 on. Creating the channel again on a later
        // launch with the same id does not reset the user's importance choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH));
        }
        
        // Looks up a dynamic link in the launch intent and passes the result to
        // UnityFirebase.handleDynamicLink. A failed lookup is ignored.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                    	UnityFirebase.handleDynamicLink(pendingDynamicLinkData);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });
        
		// Fetches the instance ID token asynchronously and uploads it for remote push. A failed
		// task is dropped with no retry.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							return;
						}

						// Get new Instance ID token
						String token = task.getResult().getToken();
						
						// If the native method behind uploadRemotePushToken is not linked, the
						// UnsatisfiedLinkError is logged here instead of escaping the callback.
						try {
							DiguoSta.uploadRemotePushToken(token);
						}
						catch (java.lang.UnsatisfiedLinkError e) {
							DGAdLog.e("DiguoSta.uploadRemotePushToken UnsatisfiedLinkError");
						}
					}
				});
        

        String appToken = FAppUtil.getMetaData(this, Adjust_App_Token);
		String environment = isProductionEnvironment ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
		// The fourth argument allows the SUPRESS log level to take effect, which the production
		// branch below relies on.
		AdjustConfig config = new AdjustConfig(this, appToken, environment, true);
		if (environment.equals(AdjustConfig.ENVIRONMENT_SANDBOX)) {
			config.setLogLevel(LogLevel.VERBOSE);
		}else {
			config.setLogLevel(LogLevel.SUPRESS);
		}
		
		// Adjust is started here, before the Adjust.onResume and Adjust.onPause calls made by the
		// lifecycle methods.
		Adjust.onCreate(config);
		
		
        // ADSupport gets the handler, the banner box and the listener before loadDiguoGameShow, so
        // they are in place before it starts loading.
        ADSupport.getInstance(this).setGameHandle(mHandler);
        ADSupport.getInstance(this).setBannerContentLayout(contentLayout);
        ADSupport.getInstance(this).setADSupportListener(mADSupportListener);
        ADSupport.getInstance(this).loadDiguoGameShow(dgGameDelegate);

		// The advertising ID is read asynchronously. DiguoGameShow starts only inside this
		// callback, whether or not an ID was found. A null ID leaves the device ID untouched.
		FGHelper.getGoogleAdId(this, new FGOnDeviceIdsRead() {
			@Override
			public void onGoogleAdIdRead(String adId) {
				if (adId != null){
					FGHelper.setDeviceIdEx(adId);
				}
				
				DiguoGameShow.start();
				DiguoGameShow.cacheInterstitial();
				DiguoGameShow.cacheAppConfig();
			}
		});

        // This first call does the load and sets mInitedSdk, so later calls from the game return
        // at once.
        loadEcpm();
		
		// Shows the first banner using the configured show time and no placement.
		showAD(false, false, 0);

        checkPlayServices();
    }


	/**
	 * Returns true only for SUCCESS. For SERVICE_VERSION_UPDATE_REQUIRED it also shows the
	 * resolution dialog. Every non-success result, that one included, is logged and returns false.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		if (googleAPI != null) {
			int result = googleAPI.isGooglePlayServicesAvailable(this);
			if (result == ConnectionResult.SUCCESS) {
				return true;
			} else if (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == result) {
				googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			
			DGAdLog.e("checkPlayServices: %s", googleAPI.getErrorString(result));
		}
		return false;
	}

	private RelativeLayout getBannerADLayout() {
		if (mADContentLayout == null) {
			mADContentLayout = new RelativeLayout(this);
			// The dp sizes are converted to pixels for this screen and then truncated by the int
			// cast. For example, at density 2.0 the box is 640 by 100 px, and at 1.5 it is 480 by
			// 75 px.
			int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, this.getResources().getDisplayMetrics());
			int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(w, h);
			mADContentLayout.setLayoutParams(contentParams);
		}
		
		return mADContentLayout;
	}
	
	public void hideSystemUI() {
		UISupport.getInstance().hideSystemUI();
	}	
  
	@Override
	public void loadHandlerPostMethod(Runnable runnable) {
		// Queues the runnable on mHandler's looper instead of running it now, so it has not run
		// yet when this returns.
		mHandler.post(runnable);
	}
	
	// show banner with the configured show time.
	@Override
	public float showAD(boolean pauseNativeAd, boolean funShow, int type) {
		// Takes the interval from AppConfig.getHBannerShowTime and passes null placement and extra
		// data.
		return showBanner(AppConfig.getHBannerShowTime(), pauseNativeAd, funShow, type, null, null);
	}
	
	// show banner with specific placement.
	@Override
	public float showBanner(float interval, boolean pauseNativeAd, boolean funShow, int type, String placement, String additionalData) {
		return ADSupport.getInstance(this).showBanner(interval, pauseNativeAd, funShow, type, placement, additionalData);
	}
	
	// pause banner
	@Override
	public void pauseADBanner() {
		ADSupport.getInstance(this).pauseADBanner();
	}
	
	// resume banner
	@Override
	public void resumeADBanner() {
		ADSupport.getInstance(this).resumeADBanner();
	}

	@Override
    protected void onStart() {
    	super.onStart();
    	
        mUnityPlayer.start();
        hideSystemUI();
        // Runs after the Unity player starts. Since onStart runs on each return to the foreground,
        // the open-app reminder below is cancelled and set again each time, with a delay of 72 *
        // 3600 = 259200, seventy-two hours in seconds.
        ADSupport.getInstance(this).onStart();
        
        // cancel the pending local push.
		DDJni.cancelLocalNotification(2);
		// build new local push
		DDJni.setOpenAppNotification("", "Game is Ready!", 72 * 3600);


    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent() calls see the newest intent. A link opened while the
		// game runs comes here, so it is looked up as onCreate looks up the launch intent's.
		setIntent(intent);
		// Unlike onCreate, no failure listener is attached here, so a failed lookup is simply
		// dropped.
		FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener(this, UnityFirebase::handleDynamicLink);
		ADSupport.getInstance(this).onNewIntent(intent);
	}
    
    @Override
    protected void onDestroy() {
	    // Ads are torn down before the Unity player quits. DDIap is released only after
	    // super.onDestroy.
	    ADSupport.getInstance(this).onDestroy();
	    mUnityPlayer.quit();
        super.onDestroy();
        DDIap.getInstance().onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
	    Adjust.onPause();
        ADSupport.getInstance(this).onPause();
		ADSupport.getInstance(this).setSuspend(true);
        
        // about FunGame pause
		DiguoGameShow.onPause();

        // Local notifications are switched on while the app is paused and off again in onResume.
        SHNotification.switchNotification(true);


    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Unity resumes first, then Adjust, then immersive mode is restored before ADSupport,
        // DiguoGameShow and UnityIap resume.
        mUnityPlayer.resume();

	    Adjust.onResume();
	    hideSystemUI();
	    ADSupport.getInstance(this).onResume();


        // about FunGame resume
	    DiguoGameShow.onResume();

        // about UnityIap resume
        UnityIap.getInstance().onResume();

        SHNotification.switchNotification(false);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        mUnityPlayer.stop();
	    ADSupport.getInstance(this).onStop();
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is passed to Unity; other trim levels get just the
        // superclass handling.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }
    

    /**
     * ADSupport sees the back press first, and then the native side is asked to show the exit
     * confirmation.
     */
    public void _onBackPressed(){
	    ADSupport.getInstance(this).onBackPressed();
		DDJni.showExitConfirmDlg();
    }

    // Handle back on the game handler thread
    @Override     public void onBackPressed()
    {
	    // super.onBackPressed is not called here, so back does not finish the activity from this
	    // method; the exit confirmation path is used instead.
	    loadHandlerPostMethod(new Runnable() {
		    @Override
		    public void run() {
			    _onBackPressed();
		    }
	    });
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }
    
    @Override
	public void onRestart() {
	    super.onRestart();
	    ADSupport.getInstance(this).onRestart();

    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
        if (hasFocus) {
        	hideSystemUI();       
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Multi-character key events go straight to Unity. Ordinary presses take the normal route,
        // which ends in onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key, touch and generic motion events are all injected into Unity, and Unity's return
        // value is reported as whether the event was handled.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
    
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Pass on the activity result to the helper for handling
		DDIap.getInstance().onActivityResult(requestCode, resultCode, intent);
		UnityFB.getInstance().onActivityResult(requestCode,resultCode,intent);
		// DDIap and UnityFB see the result before the superclass and ADSupport after it. Each gets
		// every result, whatever the request code.
		super.onActivityResult(requestCode, resultCode, intent);
		ADSupport.getInstance(this).onActivityResult(requestCode, resultCode, intent);
	}
	
	
	@Override
	public boolean showGameInterstitialAd(String placement, String data){
		return ADSupport.getInstance(this).showGameInterstitialAd(placement, data);
	}
	
	@Override
	public boolean isGameInterstitialAdReady(String placement) {
		return ADSupport.getInstance(this).isGameInterstitialAdReady(placement);
	}

	@Override
	public boolean showGameInterstitialAd(String placement, String data, long delayedInSeconds) {
		// Same as the two-argument form, but passes a delay in seconds through to ADSupport.
		return ADSupport.getInstance(this).showGameInterstitialAd(placement, data, delayedInSeconds);
	}
	
	@Override
	public boolean isGameInterstitialAdReady(String placement, long delayedInSeconds) {
		return ADSupport.getInstance(this).isGameInterstitialAdReady(placement, delayedInSeconds);
	}	
	
	@Override
	public boolean showGameRewardedInterstitialAd(){
		return ADSupport.getInstance(this).showRewardedGameInterstitialAd();
	}
    
	@Override
	public boolean isGameRewardedInterstitialAdReady() {
		return ADSupport.getInstance(this).isGameRewardedInterstitialAdReady();
	}
	
	@Override
	public boolean isRewardVideoReady() {
		if (ADSupport.getInstance(this).isRewardVideoReady()) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public void showRewardVideo() {
		// A video is shown only when one is ready. Otherwise the call does nothing, and no
		// callback is sent from here.
		if (ADSupport.getInstance(this).isRewardVideoReady()) {
			ADSupport.getInstance(this).showRewardVideo();
		}
	}	

	@Override
	public void setRewardVideoToken(String token) {
		mVideoToken = token;
		// The token is also kept in mVideoToken on this activity.
		ADSupport.getInstance(this).setRewardedVideoToken(token);
	}	
	
	@Override
	public void setWillShowRewardInterstitial(boolean willShow) {
		willShowRewardInterstitial = willShow;
	}
	
	@Override
	public boolean hasTapjoyRewards() {
		return ADSupport.getInstance(this).hasTapjoyRewards();		
	}	
    
	@Override
	public void showTapjoyRewards() {
		ADSupport.getInstance(this).showTapjoyRewards();
	}	

	@Override
	public void loadEcpm() {
        // The flag is set before the load starts, so even if ADSupport.loadEcpm fails, it is not
        // attempted again.
        if (mInitedSdk) return;

        mInitedSdk = true;
        ADSupport.getInstance(this).loadEcpm();		
	}
	
    @Override
    public void onIabPurchaseFinished(String sku) {
		// After a purchase, the default banner is shown again. Any recorded Bbanner is hidden with
		// native ads resumed, which also clears mBbannerPlacement. Then the mediation manager is
		// set to its no-ad default. The sku is not used.
		showAD(false, false, 0);		
        
		if (mBbannerPlacement != null) {
			hideBbanner(mBbannerPlacement, true);
		}

		DGAdMediationManager.getInstance().setNoAdDefault();
    }
    
    
	@Override
	public boolean hasBbanner(String placement) {
		return ADSupport.getInstance(this).hasBbanner(placement);
	};

	@Override
	public void showBbanner(String placement, String token, Rect screenPosition, boolean pauseNativeAd) {
		// Recorded before delegating so that a later purchase can find and hide it.
		mBbannerPlacement = placement;
		ADSupport.getInstance(this).showBbanner(placement, token, screenPosition, pauseNativeAd);
	};

	@Override
	public void hideBbanner(String placement, boolean resumeNativeAd) {
		// A hide that keeps native ads paused leaves the placement recorded; only a resuming hide
		// forgets it.
		if (resumeNativeAd) {
			mBbannerPlacement = null;
		}
		ADSupport.getInstance(this).hideBbanner(placement, resumeNativeAd);
	};

	@Override
	public void resumeBbanner(String placement, String token) {
		ADSupport.getInstance(this).resumeBbanner(placement, token);
	}

	public void pauseBbanner() {
		ADSupport.getInstance(this).pauseBbanner();
	}
	
	public void resumeBbanner() {
		ADSupport.getInstance(this).resumeBbanner();
	}	

	@Override
	public void showExitConfirmDlg() {
        // The positive button tells Unity to quit. Cancel has no listener and only dismisses the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.dlg_exit_title)
                .setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                		UnityMessenger.onAppQuit();
                    }
                })
                .setNegativeButton(R.string.dlg_cancel, null)
                .show();  
	}
	
	@Override
	public boolean hasNativeAdX() {
		return false;
	}
	
	@Override
	public void showNativeAdX(String placement, String token, int adBgImgId) {
		
	}

	@Override
	public boolean hasDiguoInterstitial() {
		return ADSupport.getInstance(this).hasDiguoInterstitial();
	}
	
	public void showChartboost(String screenName) {
		
	}
	
	@Override
	public void showDiguoInterstitial() {
		ADSupport.getInstance(this).showDiguoInterstitial();
	}

	@Override
	public boolean hasNativeAd() {
		return false;
	}

	@Override
	public boolean hasAdMobNativeAd() {
		return false;
	}

	@Override
	public void setIsPlayingMiniGame(boolean yn) {
		
	}

	// 2: android
	@Override
	public int getPlatform() {
		return 2;
	}
	
	@Override
	public boolean isAmazon() {
		return false;
	}
	
	@Override
	public boolean isAndroid() {
		return true;
	}
	
	// for DiguoGameShow
	private DiguoGameShowDelegate dgGameDelegate = new DiguoGameShowDelegate() {
    	
		// Receives DiguoGameShow events and relays them to Unity. shouldDisplayInterstitial always
		// returns true.
		@Override
		public boolean shouldDisplayInterstitial() {
			return true;
		}

		@Override
		public void didCloseInterstitial() {
			// Interstitial close, click and display events are posted to the UI thread. The
			// start-interstitial, more, banner and stickee events below call UnityMessenger on the
			// calling thread.
			runOnUiThread(new Runnable() {
				public void run() {
					UnityMessenger.interstitialDidClose("");
					
			        // When a rewarded interstitial was flagged, closing it also sends
			        // videoDismiss(2), after interstitialDidClose.
			        if (willShowRewardInterstitial) {
				        setWillShowRewardInterstitial(false);
						UnityMessenger.videoDismiss(2);
			        }
				}
			});	
		}


		@Override
		public void didClickInterstitial(final String info) {
			runOnUiThread(new Runnable() {
				public void run() {
		            UnityMessenger.interstitialDidClick(info);
				}
			});
		}
		
		
		@Override
		public void didDisplayInterstitial(final String info) {
			runOnUiThread(new Runnable() {
				public void run() {
		            UnityMessenger.interstitialDidShow(info);
				}
			});
		}		

		@Override
		public void didDisplayStartInterstitial(String info) {
			UnityMessenger.startInterstitialDidShow(info);
		}			

		@Override
		public void didClickStartInterstitial(String info) {
			UnityMessenger.startInterstitialDidClick(info);
		}		
		
		
		@Override
		public void didDisplayMore(String info) {
			UnityMessenger.moreDidShow(info);
		}		

		@Override
		public void didClickMore(String info) {
		}
		
    	
		@Override
		public void didReciveError(String placement, String error, String payload) {
		}

		@Override
		public void didCacheAlertData() {
		}

		@Override
		public void didDisplayAlert(String info) {
			
		}
		
		
		@Override
		public void didClickAlert(final String info) {
			
		}

		@Override
		public void didDisplayBanner(String info) {
			UnityMessenger.onAdDidShow(info);
		}
		

		@Override
		public void didHideBanner(String info) {
		}

		@Override
		public void didClickBanner(String info) {
			UnityMessenger.onAdDidClick(info);
		}


		@Override
		public void didDisplayNative(String info) {			
		}

		@Override
		public void didClickNative(String info) {			
		}

		@Override
		public void didHideNative(String info) {			
		}

		@Override
		public void didDisplayStickee(String info) {
			UnityMessenger.stickeeDidShow(info);
		}

		@Override
		public void didClickStickee(final String info) {
			UnityMessenger.stickeeDidClick(info);
		}
	   
	};
  
	
	/**
	 * Receives ADSupport events and is registered in onCreate. Video completion and close,
	 * interstitial click and dismiss are posted to the UI thread; the other events run on the
	 * caller's thread.
	 */
	private ADSupportListener mADSupportListener = new ADSupportListener(){

		@Override
		public void onAdMediationDidLaunch() {
		}
		
		@Override
		public void onBannerDidShow(String info, boolean fullScreen) {	
		}

		@Override
		public void onBannerFailToLoad(String error, boolean fullScreen) {
		}

		@Override
		public void onBannerDidLoad(String info, boolean fullScreen) {
			UnityMessenger.onAdDidLoad(info);
		}

		@Override
		public void onBbannerWillShow(String placement, String token) {
			UnityMessenger.onBbannerShown(placement, token);
		}

		@Override
		public void onBbannerDidShow(String placement, String info) {
		}

		@Override
		public void onInterstitialWillShow(String placement, String token) {
			UnityMessenger.onInterstitialShown(placement, token);
		}
		
		@Override
		public void onInterstitialDidShow(String placement, String info) {
		}

		@Override
		public void onVideoWillShow(String placement, String token) {
			UnityMessenger.onRewardedVideoShown(placement, token);
		}
		
		@Override
		public void onVideoDidShow(String placement, String token) {
			// Both the start of playback and a failure to play hide the loading indicator, so it
			// does not stay visible after either.
			DDJni.hideLoadingIndicator();
		}

		@Override
		public void onVideoDidFailToPlay(String info) {
			DDJni.hideLoadingIndicator();
		}

		@Override
		public void onVideoDidComplete(String placement) {
			// A finished video sends videoDismiss(1) and a closed one sends videoDismiss(0). Both
			// clear the reward-interstitial flag, so a later interstitial close does not also send
			// 2.
			runOnUiThread(new Runnable() {
				public void run() {
					hideSystemUI();
					setWillShowRewardInterstitial(false);
					UnityMessenger.videoDismiss(1);
					DDJni.hideLoadingIndicator();
				}
			});
		}

		@Override
		public void onVideoDidClose(String placement) {
			runOnUiThread(new Runnable() {
				public void run() {
					hideSystemUI();
					setWillShowRewardInterstitial(false);
					UnityMessenger.videoDismiss(0);
					DDJni.hideLoadingIndicator();
				}
			});

		}

		@Override
		public void onInterstitialDidClick(String placement) {
			// A click restores the banner, native and Bbanner ads and immersive mode, as a dismiss
			// does, but sends nothing to Unity.
			runOnUiThread(new Runnable() {
				public void run() {
					resumeADBanner();
					resumeNativeAD();
					resumeBbanner();
					hideSystemUI();
				}
			});				
		}

		@Override
		public void onInterstitialDidDismiss(final String placement) {
			runOnUiThread(new Runnable() {
				public void run() {
					resumeADBanner();
					resumeNativeAD();
					resumeBbanner();
					hideSystemUI();
					// Unity is told of the dismissal before the optional videoDismiss(2).
					UnityMessenger.onInterstitialDismissed(placement);
					
			        if (willShowRewardInterstitial) {
				        setWillShowRewardInterstitial(false);
						UnityMessenger.videoDismiss(2);
			        }
				}
			});
		}

		@Override
		public void onNativeDidShow(String info) {
		}

		@Override
		public void onNativeDidClick(String info) {
		}

		@Override
		public void tapjoyContentIsReady() {
			UnityMessenger.tapjoyContentIsReady();
		}

		@Override
		public void addTapjoyCurrency(int amount) {
			UnityMessenger.addTapjoyCurrency(amount);
			
		}

		@Override
		public void onPauseDialogDidClose() {
			// Resumes what onPauseDialogDidShow paused, in the same order, then tells Unity
			// through onNativeXDismissed with an empty string.
			resumeADBanner();
			resumeNativeAD();
			resumeBbanner();
			resumeMCAdStickee();
			resumeExitDialog();
			UnityMessenger.onNativeXDismissed("");
		}

		@Override
		public void onPauseDialogDidShow() {
			// Banner and Bbanner pausing goes through ADSupport. The native, stickee and
			// exit-dialog calls go to this activity's methods, whose bodies are empty here.
			pauseADBanner();
			pauseNativeAD();
			pauseBbanner();
			pauseMCAdStickee();
			pauseExitDialog();
		}

		@Override
		public void onExitDialogDidCancel() {
			// Cancelling the exit dialog resumes the same ads but leaves the exit dialog alone and
			// sends nothing to Unity.
			resumeADBanner();
			resumeNativeAD();
			resumeBbanner();
			resumeMCAdStickee();			
		}

		@Override
		public void onBannerDidHide(boolean fullScreen) {
		}

		@Override
		public void onBannerDidClick(String info, boolean fullScreen) {
		}		
		
	};
	
	
	
	protected void delayedShowNormalAlert(float interval){
		
	}
	

	public void pauseExitDialog(){	
	}
	
	public void resumeExitDialog(){	
	}
	
	@Override
	public void startGAIScreenForApp(String screenName) {
	}

	@Override
	public void saveAssetsFileToSD(String szFileName) {
	}
	
	@Override
	public void loadAD() {
	}	
	
	@Override
	public void resumeNativeAD(){
	}
	
	@Override
	public void pauseNativeAD(){
	}

	@Override
	public void hideNativeAD(){
	}
	
	@Override
	public void showNativeAD(String placement, float x_pct, float y_pct, float w_pct, float h_pct, String token) {
	}

	@Override
	public void showNativeAD(String placement, String token) {		
	}

	@Override
	public void setNativeAdRect(float xPct, float yPct, float widthPct, float heightPct) {
	}
	
	
	@Override
	public void resumeMCAdStickee(){
		
	}
	
	@Override
	public void pauseMCAdStickee(){
		
	}

    @Override
    public void setWillPausingAllAdsOnNativeShow() {

    }    
    
    @Override
    public void setADLayoutUp(boolean bUp) {

    }   	
}
