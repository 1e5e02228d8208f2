package unnamed;

import jp.obtarel.sakasho.api.SakashoLogger;

/**
 * Only holds the given logger; it adds no LogSink methods here.
 */
public final class SakashoLogSink implements LogSink {
    private SakashoLogger logger;

    public SakashoLogSink(SakashoLogger logger) {
        this.logger = logger;
    }

}
