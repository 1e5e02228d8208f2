package unnamed;

/**
 * Where the SDK's log lines go; by default they are dropped.
 */
public interface LogSink {
	default void d(String tag, String msg) {
	}

	default void e(String tag, String msg) {
	}
}
