/*
 * Settles one pending purchase transaction per task. Tasks form a doubly linked chain: each
 * constructor links itself as the next of the task passed as previous. A finished task posts its
 * previous task to the main handler, so the chain runs from the last-built task back to the first.
 * The first task, which has no previous, walks next from itself and hands every task, in
 * construction order, to its listCallback. The result getters then expose succeeded, errorCode,
 * responseJson and purchaseInfo.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;

class TransactionRestoreTask implements Runnable {

    private static final String TAG = TransactionRestoreTask.class.getSimpleName();

    /**
     * Only the head task's callback is invoked, and it receives the whole chain.
     */
    interface ListCallback {
        void onResult(List<TransactionRestoreTask> completedTasks);
    }

    /**
     * Set only when closeTransaction fails with an error other than an invalid receipt.
     */
    private String errorCode;
    /**
     * Stays false until a completion path sets it.
     */
    private boolean succeeded;
    private PaymentManager.TransactionInfo purchaseInfo;
    /**
     * Decoded body of a successful closeTransaction; null otherwise.
     */
    private String responseJson;
    private Purchase purchaseData;
    private PaymentManager purchaseManager;
    private TransactionRestoreTask previous, next;
    private ListCallback listCallback;

    TransactionRestoreTask(
            PaymentManager manager,
            PaymentManager.TransactionInfo transactionWithoutPurchase,
            Purchase purchase,
            ListCallback listCallback,
            TransactionRestoreTask previous
    ) {
        this.purchaseManager = manager;
        this.purchaseInfo = transactionWithoutPurchase;
        this.purchaseData = purchase;
        this.listCallback = listCallback;

        // Each task must be given the task built just before it, or the forward walk from the head
        // misses tasks.
        this.previous = previous;
        if (previous != null) {
            previous.next = this;
        }
    }

    @Override
    public void run() {
        // A purchase without stored transaction info recovers that info from its developer
        // payload.
        if (purchaseInfo == null && purchaseData != null) {
            // Restore the transaction information from the developer payload
            purchaseInfo = PaymentManager.TransactionInfo.decode(purchaseData.developerPayload);
            // If the payload cannot be decoded, the purchase is consumed and counted as succeeded,
            // and no transaction is closed.
            if (purchaseInfo == null) {
                // Nothing could be restored: consume the purchase
                PurchaseFlow.consumePurchase(purchaseManager, purchaseData, new PaymentManager.ConsumeCallback() {
                    @Override
                    public void onComplete() {
                        succeeded = true;
                        // Hands control back to the previous task on the main handler. At the
                        // head, it instead collects the chain from here forward and reports it.
                        // Every completion branch below repeats this step.
                        if (previous != null) {
                            SakashoSystem.getMainHandler().post(previous);
                        } else {
                            List<TransactionRestoreTask> results = new ArrayList<TransactionRestoreTask>();
                            for (TransactionRestoreTask task = TransactionRestoreTask.this;
                                 task != null;
                                 task = task.next) {
                                results.add(task);
                            }
                            listCallback.onResult(results);
                        }
                    }
                });
            }
        }
        // Reached both when transaction info was given and when it was just decoded from the
        // payload.
        if (purchaseInfo != null) {
            // With transaction info alone, updateTransaction uses its recoveryAction, and
            // succeeded mirrors the reported flag.
            if (purchaseData == null) {
                // This is a transaction without purchase
                PurchaseFlow.updateTransaction(
                        purchaseManager,
                        purchaseInfo.productId,
                        purchaseInfo.transactionId,
                        purchaseInfo.recoveryAction,
                        new PaymentManager.FlagCallback() {
                            @Override
                            public void onResult(boolean success) {
                                succeeded = success;
                                if (previous != null) {
                                    SakashoSystem.getMainHandler().post(previous);
                                } else {
                                    List<TransactionRestoreTask> results = new ArrayList<TransactionRestoreTask>();
                                    for (TransactionRestoreTask task = TransactionRestoreTask.this;
                                         task != null;
                                         task = task.next) {
                                        results.add(task);
                                    }
                                    listCallback.onResult(results);
                                }
                            }
                        }
                );
            } else {
                // With both a purchase and its transaction, the transaction is closed at the
                // platform price passed as an Integer.
                PurchaseFlow.closeTransaction(
                        purchaseManager,
                        purchaseInfo.productId,
                        purchaseInfo.transactionId,
                        Integer.valueOf(purchaseInfo.platformPrice),
                        purchaseData,
                        new ResponseCallback() {
                            @Override
                            public void onSuccess(byte[] content) {
                                responseJson = BodyDecoder.decodeUtf8(content);
                                succeeded = true;
                                if (previous != null) {
                                    SakashoSystem.getMainHandler().post(previous);
                                } else {
                                    List<TransactionRestoreTask> results = new ArrayList<TransactionRestoreTask>();
                                    for (TransactionRestoreTask task = TransactionRestoreTask.this;
                                         task != null;
                                         task = task.next) {
                                        results.add(task);
                                    }
                                    listCallback.onResult(results);
                                }
                            }

                            @Override
                            public void onError(int httpStatusCode, String reasonPhrase, byte[] content) {
                                String errorCode = ResponseErrorParser.extractErrorCode(reasonPhrase, content);
                                // An invalid-receipt error counts as settled: the task is marked
                                // succeeded and no error code is kept.
                                if (PurchaseFlow.isInvalidReceiptError(errorCode)) {
                                    succeeded = true;
                                    if (previous != null) {
                                        SakashoSystem.getMainHandler().post(previous);
                                    } else {
                                        List<TransactionRestoreTask> results = new ArrayList<TransactionRestoreTask>();
                                        for (TransactionRestoreTask task = TransactionRestoreTask.this;
                                             task != null;
                                             task = task.next) {
                                            results.add(task);
                                        }
                                        listCallback.onResult(results);
                                    }
                                } else {
                                    // Other errors keep the extracted code for getErrorCode and
                                    // mark the task failed, but the chain still continues.
                                    TransactionRestoreTask.this.errorCode = errorCode;
                                    succeeded = false;
                                    if (previous != null) {
                                        SakashoSystem.getMainHandler().post(previous);
                                    } else {
                                        List<TransactionRestoreTask> results = new ArrayList<TransactionRestoreTask>();
                                        for (TransactionRestoreTask task = TransactionRestoreTask.this;
                                             task != null;
                                             task = task.next) {
                                            results.add(task);
                                        }
                                        listCallback.onResult(results);
                                    }
                                }
                            }
                        }
                );
            }
        }
    }

    public final boolean isSucceeded() {
        return succeeded;
    }

    public final String getErrorCode() {
        return errorCode;
    }

    public final String getResponseJson() {
        return responseJson;
    }

    public final PaymentManager.TransactionInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    /**
     * Null when the task had no purchase.
     */
    public final String getPayload() {
        return purchaseData != null ? purchaseData.payload : null;
    }
}
