package unnamed;

import jp.obtarel.sakasho.api.SakashoLogger;

/**
 * Forwards the SDK's log lines to the given logger.
 */
public final class SakashoLogSink implements LogSink {
    private SakashoLogger logger;

    public SakashoLogSink(SakashoLogger logger) {
        this.logger = logger;
    }

    @Override
    public void d(String tag, String msg) {
        logger.d(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        logger.e(tag, msg);
    }

}
