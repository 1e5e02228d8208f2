/*
 * Pairs a store response code with its message; isFailure is exactly the negation of isSuccess,
 * and toString prints the message as given, so a null one shows as null.
 */
package unnamed;

/**
 * The outcome of a store operation: response code 0 is success.
 */
public final class IabResult {
    public final int responseCode;
    private final String message;

    public IabResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return responseCode == BillingClient.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + responseCode + ")";
    }
}
