package jp.obtarel.sakasho.api;

/**
 * Receives the SDK's log lines once set through {@link SakashoSystem#setLogger}.
 */
public interface SakashoLogger {
    public void d(String tag, String msg);

    public void e(String tag, String msg);
}
