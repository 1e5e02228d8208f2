/*
 * Passes a user name straight to Crittercism, which DenaRangers.onCreate initializes.
 */
package com.obtarel.denarangers;

import com.crittercism.app.Crittercism;

public class CrittercismWrapper {
	protected static final String TAG = Crittercism.class.getSimpleName();
	
	public static void SetUsername( String remName )
	{
		Crittercism.setUsername( remName );
	}
}
