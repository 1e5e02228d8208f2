/*
 * Stand-in for the Mobage SDK (platform, sign-in and billing; not rebuilt): coin payments, which are never paid: the payment dialog answers cancel, and a transaction cancels.
 * Each step is printed as a line.
 */
package com.mobage.android.bank;

public final class Debit {
    private Debit() {
    }

    public static class Transaction {
        private final String id;

        Transaction(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public interface OnProcessTransactionWithDialogComplete {
        void onSuccess(Transaction transaction);

        void onCancel();

        void onError(com.mobage.android.Error error);
    }

    public interface OnProcessTransactionComplete {
        void onSuccess(Transaction transaction);

        void onError(com.mobage.android.Error error);
    }

    public static void continueTransaction(String transactionId, OnProcessTransactionWithDialogComplete listener) {
        System.out.println("[mobage] payment dialog for transaction " + transactionId + " cancelled");
        listener.onCancel();
    }

    public static void cancelTransaction(String transactionId, OnProcessTransactionComplete listener) {
        System.out.println("[mobage] transaction " + transactionId + " cancelled");
        listener.onSuccess(new Transaction(transactionId));
    }
}
