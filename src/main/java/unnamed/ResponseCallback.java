/*
 * Receives a request's result: the body, or the status, reason and body.
 */
package unnamed;

public interface ResponseCallback {
    public void onSuccess(byte[] content);
    public void onError(int httpStatus, String reasonPhrase, byte[] content);
}
