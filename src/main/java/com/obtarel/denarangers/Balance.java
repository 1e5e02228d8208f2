/*
 * Fetches the user's Mobage bank balance asynchronously, caches it in a static field for
 * GetBalance, and reports each outcome to native code through callNativeUpdateBalanceCallback.
 */
package com.obtarel.denarangers;

import com.mobage.android.bank.Account;

public class Balance
{
	protected static final String TAG = Balance.class.getSimpleName();

	public static void UpdateBalance()
	{
		Account.getBalance ( new Account.OnGetBalanceComplete() {
			@Override
			public void onSuccess(int balance) {
				m_Balance = balance;

				callNativeUpdateBalanceCallback(true, m_Balance, 0);
			}
			@Override
			public void onError(com.mobage.android.Error err) {
				callNativeUpdateBalanceCallback(false, -1, err.getCode());
			}
		} );
	}

	public static int GetBalance()
	{
		return m_Balance;
	}

	/**
	 * Reads 999 until the first successful fetch; a failed fetch leaves it unchanged and sends -1
	 * with the error code instead.
	 */
	static int m_Balance = 999;

	private native static void callNativeUpdateBalanceCallback(boolean result, int balance, int errorCode);
}
