package jp.obtarel.sakasho.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;


import unnamed.PurchaseFlow;

// This class implements a "dummy" Activity, which starts purchasing flow and gets result.
public class SakashoIabPurchasingActivity extends Activity {
	private static final String TAG = SakashoIabPurchasingActivity.class.getSimpleName();

	/**
	 * Set once PurchaseFlow handles an activity result. onDestroy uses it to tell a finished flow
	 * from one that closed without a result.
	 */
	private boolean purchasingResultHandled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		purchasingResultHandled = false;
		PurchaseFlow.continuePurchaseFlow(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Set only when PurchaseFlow handles this result; after any other result onDestroy still
		// reports a cancel.
		boolean handled = PurchaseFlow.handleActivityResult(requestCode, resultCode, data);
		if (handled) {
			purchasingResultHandled = true;
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// If the activity goes away without any result, the purchase is reported as canceled so
		// the caller is not left waiting.
		if (!purchasingResultHandled) {
			PurchaseFlow.isSetupDone();
		}
		super.onDestroy();
	}
}
