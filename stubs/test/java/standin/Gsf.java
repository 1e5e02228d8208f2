/*
 * Stand-in for the push registration service (Google Services Framework, package
 * com.google.android.gsf, C2DM intents; a device service, not rebuilt): install() puts the package
 * in Robolectric's package manager, and the shadow answers a REGISTER service intent with a
 * REGISTRATION broadcast to the app, carrying a registration id made from the sender id;
 * deliver() hands the app a pushed message as a RECEIVE broadcast. The shadow also lets an app whose target is below 21 start an implicit service intent, as the
 * platform does; from target 21 on it refuses it as Robolectric does.
 */
package standin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import static org.robolectric.Shadows.shadowOf;

public final class Gsf {
    public static final String PACKAGE = "com.google.android.gsf";

    private Gsf() {
    }

    /** Puts the framework's package on the device. */
    public static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The registration id that the service gives an app for a sender id. */
    public static String registrationId(String packageName, String senderId) {
        return "registration-" + senderId + "-" + Integer.toHexString(packageName.hashCode());
    }

    /** Delivers a pushed message to the app, as the service does when the game server sends one. */
    public static void deliver(String message, String title, String extras) {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName())
                .setPackage(context.getPackageName()).putExtra("message", message).putExtra("message_title", title)
                .putExtra("extras", extras));
    }

    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class Shadow extends ShadowContextImpl {
        @Override
        @Implementation
        protected void validateServiceIntent(Intent service) {
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
                super.validateServiceIntent(service);
            }
        }

        @Override
        @Implementation
        protected ComponentName startService(Intent service) {
            if (!"com.google.android.c2dm.intent.REGISTER".equals(service.getAction())) {
                return super.startService(service);
            }
            Context context = RuntimeEnvironment.getApplication();
            System.out.println("[gsf] register sender " + service.getStringExtra("sender"));
            Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION")
                    .addCategory(context.getPackageName()).setPackage(context.getPackageName())
                    .putExtra("registration_id", registrationId(context.getPackageName(), service.getStringExtra("sender")));
            context.sendBroadcast(registration);
            return new ComponentName(PACKAGE, PACKAGE + ".gcm.GcmService");
        }
    }
}
