/*
 * Stand-in for the C++ game's calls into Java (the game is not rebuilt): makes the calls that it
 * makes through JNI, one per line, each run on the main thread, then runs the loopers until the
 * answers have come. A line is one of:
 *   pkg.Class.method(args)    a static method; args are JSON values (strings, numbers, booleans,
 *                             arrays; an array of {"key":..,"value":..} for KeyValuePair[])
 *   new pkg.Class             a controller made with (activity, content FrameLayout), named "it"
 *   it.method(args)           a method of the last controller made
 * A parameter of type Activity or Context gets the game's activity.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

public final class CallDriver {
    /** The last activity that the app started. */
    public static ActivityController<? extends Activity> started;
    private final Activity activity;
    private Object it;

    public CallDriver(Activity activity) {
        this.activity = activity;
    }

    public Object run(String line) throws Exception {
        line = line.trim();
        Object result;
        if (line.startsWith("new ")) {
            Class<?> type = Class.forName(line.substring(4).trim());
            ViewGroup content = (FrameLayout) activity.findViewById(android.R.id.content);
            for (Constructor<?> constructor : type.getConstructors()) {
                if (constructor.getParameterCount() == 2) {
                    it = constructor.newInstance(activity, content);
                }
            }
            result = it;
        } else {
            int open = line.indexOf('(');
            String target = line.substring(0, open);
            JSONArray args = new JSONArray("[" + line.substring(open + 1, line.lastIndexOf(')')) + "]");
            int dot = target.lastIndexOf('.');
            String owner = target.substring(0, dot);
            String name = target.substring(dot + 1);
            Object receiver = owner.equals("it") ? it : null;
            Class<?> type = (receiver != null) ? receiver.getClass() : Class.forName(owner);
            Method method = find(type, name, args.length(), receiver == null);
            method.setAccessible(true);
            Object[] values = new Object[args.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = convert(args.get(i), method.getParameterTypes()[i]);
            }
            try {
                result = method.invoke(receiver, values);
            } catch (InvocationTargetException e) {
                throw (e.getCause() instanceof Exception) ? (Exception) e.getCause() : e;
            }
        }
        System.out.println("[call] " + line + " -> " + NativeLog.spell(result));
        settle();
        return result;
    }

    private static Method find(Class<?> type, String name, int count, boolean isStatic) throws NoSuchMethodException {
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == count
                    && Modifier.isStatic(method.getModifiers()) == isStatic) {
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + count + " arguments");
    }

    private Object convert(Object value, Class<?> type) throws Exception {
        if (type == Activity.class || type == Context.class) {
            return activity;
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (type == float.class) {
            return ((Number) value).floatValue();
        }
        if (type.isArray()) {
            JSONArray array = (JSONArray) value;
            Object out = Array.newInstance(type.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(out, i, convert(array.get(i), type.getComponentType()));
            }
            return out;
        }
        if (value instanceof JSONObject) {
            Object out = type.getDeclaredConstructor().newInstance();
            JSONObject json = (JSONObject) value;
            for (Field field : type.getFields()) {
                if (json.has(field.getName())) {
                    field.set(out, json.get(field.getName()));
                }
            }
            return out;
        }
        return value;
    }

    /**
     * Runs the main looper until no native line has come for half a second, at most 20 seconds.
     * An activity of the app that the app starts is made, started and resumed, as the device does.
     */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        int seen = NativeLog.lines().size();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 500) {
            ShadowLooper.idleMainLooper();
            Application application = RuntimeEnvironment.getApplication();
            Intent next = shadowOf(application).peekNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(application.getPackageName())) {
                shadowOf(application).getNextStartedActivity();
                started = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            }
            Thread.sleep(10);
            int now = NativeLog.lines().size();
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** Settles the loopers again and again until the condition holds, at most 20 seconds; tells whether it holds. */
    public static boolean settleUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        do {
            settle();
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
        return condition.getAsBoolean();
    }
}
