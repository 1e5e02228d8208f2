/*
 * Sends a named custom ad event through Mobage and tells native code whether it succeeded.
 */
package com.obtarel.denarangers;

import com.mobage.android.ad.MobageAdEventReporter;

public class MobageCustomEvent {
	protected static final String TAG = DenaRangers.class.getSimpleName();
	
	public static void SendCustomEvent( String eventName )
	{
		MobageAdEventReporter.sendCustomEvent ( eventName, new MobageAdEventReporter.OnSendCustomEventComplete() {
			@Override
			public void onSuccess()
			{
		    	callCustomEventCallback(true);
			}

			@Override
			public void onError(com.mobage.android.Error error) {
		    	// Only failure reaches native code; the error object and its code are dropped.
		    	callCustomEventCallback(false);
			}
		} );
	}

	private native static void callCustomEventCallback(boolean result);
}
