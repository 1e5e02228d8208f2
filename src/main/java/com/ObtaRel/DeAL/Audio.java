/*
 * Bridges an Android activity and the native library "deal": SetActivity stores the activity,
 * which the other methods then use to query the audio service, broadcast a pause to a music player
 * and lazily fetch the asset manager. Before SetActivity runs, the music methods return false or
 * do nothing and getAssetManager returns null.
 */
package com.ObtaRel.DeAL;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.AudioManager;

public class Audio {
	static{
		// Runs when the class is first used, so the native methods below can only link if this
		// library loads.
		System.loadLibrary("deal");
	}
	public static void SetActivity(Activity activity, boolean bReStart)
	{
		clientActivity = activity;
		activityWasSet = true;
		if(bReStart)
		{
			resetClientThread();
		}
	}

	public static boolean audioCalledFromNDK() {
		return true;
	}
	public static void audioSetUserMusicPreference(boolean bOn) {
		if(clientActivity != null){
			// Only switching music off acts, and only when some music is already playing.
			if(!bOn){
				AudioManager audioManager;
				audioManager = (AudioManager) clientActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
				if(audioManager.isMusicActive())
				{
				    Intent iService = new Intent(mediaServiceCommand);
				    iService.putExtra("command", "pause");
				    clientActivity.sendBroadcast(iService);
				}
			}
		}
	}
	public static boolean audioIsUserMusicActive() {
		if(clientActivity == null) {
			return false;
		}
		AudioManager audioManager;
		audioManager = (AudioManager) clientActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isMusicActive(); 
	}
	public static AssetManager getAssetManager()
	{
		// The first asset manager is cached, so a later SetActivity with another activity still
		// returns it.
		if (clientActivity!=null && assetManager==null) {
			assetManager = clientActivity.getAssets();
		}
		return assetManager;
    } 
	native private static void resetClientThread();

    public native String audioSaysHelloJNI();

    static private final String mediaServiceCommand="com.android.music.musicservicecommand";
	static Activity clientActivity = null;
	static AssetManager assetManager = null;
	static boolean activityWasSet = false;
}
