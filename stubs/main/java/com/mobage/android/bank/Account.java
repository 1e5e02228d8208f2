/*
 * Stand-in for the Mobage SDK (platform, sign-in and billing; not rebuilt): the coin balance: the system property mobage.standin.balance, or an error when it is not a number.
 */
package com.mobage.android.bank;

public final class Account {
    private Account() {
    }

    public interface OnGetBalanceComplete {
        void onSuccess(int balance);

        void onError(com.mobage.android.Error error);
    }

    public static void getBalance(OnGetBalanceComplete listener) {
        String balance = System.getProperty("mobage.standin.balance", "0");
        try {
            listener.onSuccess(Integer.parseInt(balance));
        } catch (NumberFormatException e) {
            listener.onError(new com.mobage.android.Error(500, "balance unavailable: " + balance));
        }
    }
}
