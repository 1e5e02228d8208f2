/*
 * Fetches the current Mobage user's grade asynchronously and caches it for GetMobageUserGrade,
 * which returns -1 until a fetch succeeds.
 */
package com.obtarel.denarangers;

import com.mobage.android.Mobage;
import com.mobage.android.social.User;
import com.mobage.android.social.common.People;

public class MobageUserGrade {
	protected static final String TAG = MobageUserGrade.class.getSimpleName();

	public static void UpdateMobageUserGrade() {
		// Only the GRADE field is requested; a failed fetch keeps the previous cached value.
		People.getCurrentUser(new User.Field[] { User.Field.GRADE },
	    		new People.OnGetUserComplete() {

				@Override
				public void onSuccess(User user)
				{
					m_MobageUserGrade = user.getGrade();
				}

			    @Override
			    public void onError(com.mobage.android.Error err) {
			        // errors are ignored
			    }
		});
	}

	public static int GetMobageUserGrade()
	{
		// Returns whatever the latest completed fetch stored, not a fresh lookup.
		return m_MobageUserGrade;
	}

	public static void OpenMobageUserUpgrade( int target ) {
		if ( target >= Mobage.TargetUserGrade.values().length )
		{
			// target out of range: nothing to do
		}
	}

	static int m_MobageUserGrade = -1; // default == unknown
}
