/*
 * Stand-in for the native side (the C++ game is not rebuilt): each callback into native code
 * prints one readable line and is kept, so that the start and the tests can wait for it.
 */
package standin;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;

public final class NativeLog {
    private static final List<String> lines = new ArrayList<String>();

    private NativeLog() {
    }

    public static synchronized void call(String name, Object... args) {
        StringBuilder sb = new StringBuilder("[native] ").append(name).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i > 0 ? ", " : "").append(spell(args[i]));
        }
        String line = sb.append(')').toString();
        lines.add(line);
        System.out.println(line);
    }

    static String spell(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof byte[]) {
            return "<" + ((byte[]) value).length + " bytes>";
        }
        if (value.getClass().isArray()) {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < Array.getLength(value); i++) {
                sb.append(i > 0 ? ", " : "").append(spell(Array.get(value, i)));
            }
            return sb.append(']').toString();
        }
        if (value instanceof String) {
            return "\"" + value + "\"";
        }
        if (value.getClass().getName().endsWith("$UserInfo")) {
            StringBuilder sb = new StringBuilder("{");
            for (Field field : value.getClass().getFields()) {
                if (field.getName().startsWith("__")) {
                    continue;
                }
                try {
                    sb.append(sb.length() > 1 ? ", " : "").append(field.getName()).append('=')
                            .append(spell(field.get(value)));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            return sb.append('}').toString();
        }
        return String.valueOf(value);
    }

    public static synchronized List<String> lines() {
        return new ArrayList<String>(lines);
    }

    public static synchronized void clear() {
        lines.clear();
    }

    /** The first kept line that starts with the prefix, or null. */
    public static synchronized String find(String prefix) {
        for (String line : lines) {
            if (line.startsWith("[native] " + prefix)) {
                return line;
            }
        }
        return null;
    }

    /**
     * Runs the main looper (and lets background work run) until a line starting with the prefix
     * has come, for at most 20 seconds; answers that line, or null.
     */
    public static String await(String prefix) {
        long end = System.currentTimeMillis() + 20000;
        String line;
        while ((line = find(prefix)) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return line;
    }
}
