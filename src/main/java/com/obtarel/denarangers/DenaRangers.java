/*
 * Hosts the Cocos2d-x game on Android and connects it to the Sakasho, Mobage, Facebook,
 * message-SNS and Crittercism libraries. onCreate configures each SDK from string resources,
 * registers notification and dashboard listeners, hands app IDs to native code and calls
 * super.onCreate last. Lifecycle callbacks are forwarded to Mobage. Static getters read package
 * data through the static me reference, so they need onCreate to have run.
 */
package com.obtarel.denarangers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.KeyEvent;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.obtarel.FacebookCppLib.FBClientService;
import com.obtarel.postMessageSNSCppLib.PMSNSClientService;
import com.mobage.android.Mobage;
import com.mobage.android.notification.MobageDashboardObserver;
import com.mobage.android.notification.NotificationCenter;
import com.mobage.android.social.common.RemoteNotification;
import com.mobage.android.social.common.RemoteNotificationPayload;

import jp.obtarel.sakasho.api.SakashoLogin;
import jp.obtarel.signature.AppSignature;
import jp.mbga.a12019106.lite.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.a_2;

public class DenaRangers extends Cocos2dxActivity {
	// Default TAG
	protected static final String TAG = DenaRangers.class.getSimpleName();
	/**
	 * Null until onCreate starts, so getVersionCode, getReleaseVersion and getSignature throw if
	 * called earlier.
	 */
	private static Activity me = null;

	// our JNI Wrappers
	static {
	    // Runs once at class initialization, so these libraries are loaded before any native
	    // method here can run.
	    System.loadLibrary("mobageemoji");
	    System.loadLibrary("postMessageSNSCppLib");
	    System.loadLibrary("FacebookCppLib");
	    System.loadLibrary("deal");
	    System.loadLibrary("sakasho");
	    System.loadLibrary("DenaRangersCppLib");
	}

	private native void initializeSakasho(int serverMode, String gameId, String commonKey);
	private static native void passAppIDs(String sakashoGameId, String mobageGameId);
	private static native void backKeyCallback(boolean pressed);

	/**
	 * Static, so it outlives activity instances; nothing here clears it once set.
	 */
	private static boolean bMobageLoginDialogEnabled = false;
	public static void enableMobageLoginDialog()
	{
		bMobageLoginDialogEnabled = true;
	}
	
	/**
	 * Get signature of this app
	 * @return signature
	 */
	public static String getSignature() {
		return AppSignature.getAppSignature(me);
	}

	/**
	 * Get Version code of this app
	 * @return versionCode
	 */
	public static int getVersionCode() {
		// Returns the manifest versionCode, or 0 if the package lookup fails.
		final PackageManager pm = me.getPackageManager();
		PackageInfo packInfo;

		try {
			packInfo = pm.getPackageInfo(me.getPackageName(),PackageManager.GET_ACTIVITIES);
			return packInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		// Builds the GL view Cocos2dxActivity renders into, setting its surface format before
		// returning it.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// this line is need on some device if we specify an alpha bits
		GL2JNIViewUtils.setSurfaceFormat(glSurfaceView, false, 16,8);
		return glSurfaceView;
	}

	/**
	 * Get Version Name of this app
	 * @return versionName
	 */
	public static String getReleaseVersion() {
		// Same lookup as getVersionCode, falling back to the string "0".
		final PackageManager pm = me.getPackageManager();
		PackageInfo packInfo;

		try {
			packInfo = pm.getPackageInfo(me.getPackageName(),PackageManager.GET_ACTIVITIES);
			return packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "0";
	}

	public static String getBuildVersion() {
		// Decimal text of the version code, e.g. 42 gives "42", or "0" on lookup failure.
		return String.valueOf(getVersionCode());
	}

	// forward hardware back-key presses to native code instead of the default handling
	public boolean dispatchKeyEvent (KeyEvent event){
		boolean result = true;
        // Back-key down and up are both consumed by returning true, so the framework never sees
        // them; native code gets false on down and true on up. Other keys and actions fall through
        // to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    	        backKeyCallback(false);

                return result;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    	        backKeyCallback(true);

                return result;
            }
        }

        result = super.dispatchKeyEvent(event);

        return result;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState){
		me = this;

		boolean bEnabledGameImpress_MobageEmoji = false;
		// An intent with FLAG_ACTIVITY_BROUGHT_TO_FRONT ends this instance at once; super.onCreate
		// still runs first because an Activity must call it before onCreate returns.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			super.onCreate(savedInstanceState);
			finish();
			return;
		}

		ApplicationInfo ai = null;
		try {
			ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		Bundle aBundle = ai.metaData;
		// Manifest meta-data flag; getBoolean yields false when the key is absent.
		bEnabledGameImpress_MobageEmoji = aBundle.getBoolean("mobageemoji");

		if ( a_2.a( this ) )
		{
			// finish immediately if the check succeeds while mobageemoji is enabled; super.onCreate
			// is still called first, as Android requires.
			if ( bEnabledGameImpress_MobageEmoji ) {
				super.onCreate(savedInstanceState);
				finish();
				return;
			}
        }

		// Sakasho
		initializeSakasho(Integer.parseInt(getString(R.string.sakasho_server_mode)), getString(R.string.sakasho_game_id), getString(R.string.sakasho_common_key));

		// Server modes for Sakasho and Mobage are parsed from string resources, so a non-numeric
		// value throws NumberFormatException. Mobage is initialized for region JP before onCreate
		// is forwarded to it.
		Mobage.initialize(
				Mobage.Region.JP,
				Mobage.ServerMode.fromInt(Integer.parseInt(this.getString(R.string.mobage_server_mode))),
				getString(R.string.mobage_client_consumer_key),
				getString(R.string.mobage_client_consumer_secret),
				getString(R.string.mobage_game_id),
				this,
				true
				) ;
		Mobage.onCreate( this );
		
		// Facebook
		FBClientService.Initialize(this, getString(R.string.facebook_app_id));

		PMSNSClientService.Initialize(this);

		// Each remote notification received is shown in the status bar; nothing is passed to
		// native code.
		RemoteNotification.setListener(new RemoteNotification.RemoteNotificationListener() {
			@Override
			public void handleReceive(Context context, Intent intent){
				// Display the received remote notification in the status bar.
				RemoteNotificationPayload payload = RemoteNotification.extractPayloadFromIntent(intent);
				RemoteNotification.displayStatusBarNotification(context, intent);
			}
		});

		// Handling initial intent
		// only once
		if ( !this.bRemoteNotificationStarted )
		{
			// Handles the launch intent; intents delivered to the running activity arrive through
			// onNewIntent instead.
			handleIntent(this.getIntent());
			this.bRemoteNotificationStarted = true;
		}

		// Dashboard open and dismiss reach native code as 1 and 0; the observer is kept so
		// onDestroy can unregister it.
		this.mObserver = new MobageDashboardObserver()
		        {
		            @Override
		            public void onDashboardOpen()
		            {
		                callNativeMobageDashboardNotifyCallback(1);
		            }

		            @Override
		            public void onDashboardDismiss()
		            {
		                callNativeMobageDashboardNotifyCallback(0);
		            }
		        };
		        NotificationCenter.addObserver(mObserver);

		// Crash reports include logcat output and a version string carrying the version code.
		CrittercismConfig config = new CrittercismConfig();
		config.setLogcatReportingEnabled(true);
		config.setVersionCodeToBeIncludedInVersionString(true);
		Crittercism.initialize(getApplicationContext(), getString(R.string.crittercism_app_id), config);

		Cocos2dxActivity.setResourceID( R.drawable.icon , R.string.app_name );

		passAppIDs(getString(R.string.sakasho_game_id), getString(R.string.mobage_game_id));

		// Runs last, after every SDK is configured and native code holds its app IDs.
		super.onCreate(savedInstanceState);
	}

	private static native void callNativeMobageDashboardNotifyCallback(int onOff);

	private boolean bRemoteNotificationStarted = false;
	private MobageDashboardObserver mObserver = null;
	@Override
	protected void onStart() {
		super.onStart();

		Mobage.onStart( this );

		// Once enableMobageLoginDialog has been called, the Sakasho Mobage listener is set on
		// every start.
		if ( bMobageLoginDialogEnabled ) {
			SakashoLogin.setMobagePlatformListener();
		}
	}

    @Override
    protected void onRestart(){
        super.onRestart();

        Mobage.onRestart( this );
    }

    @Override
    protected void onResume(){
        super.onResume();

        Mobage.onResume( this );
    }

	@Override
	protected void onPause(){
		super.onPause();

		Mobage.onPause( this );
	}

	@Override
	protected void onStop(){
		super.onStop();

		Mobage.onStop( this );
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();

		Mobage.onDestroy( this );

		// Clearing the field after removal keeps a repeated pass from removing the observer twice.
		if(null != this.mObserver){
			NotificationCenter.removeObserver(this.mObserver);
			this.mObserver = null;
		}
	}

    /**
     * handleIntent also makes the new intent the activity's current one.
     */
    protected void onNewIntent(Intent intent) {
    	handleIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Facebook
	    FBClientService.onActivityResult(this, requestCode, resultCode, data);
	    
	    PMSNSClientService.onActivityResult(requestCode, resultCode, data);
    }

    private void handleIntent(Intent intent) {
        if (intent == null)
            return;

        // Later getIntent calls return this intent rather than the launch intent.
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        String message = extras.getString("message");
        String payload = extras.getString("extras");

    }

}
