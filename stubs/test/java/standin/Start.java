/*
 * The start (not a test): launches the game's activity under Robolectric with the stand-ins
 * (create, start, resume, shown), makes the calls listed in the file that the system property
 * start.calls names (see CallDriver), then pauses, stops and destroys it. Run it with
 * mvn test -Dtest=Start [-Dstart.calls=calls.txt]. It plays the device's part too: the app's
 * package has one signing certificate (made once with the JDK's keytool), every movie is one second
 * long, and a SurfaceView's surface is created once the view is attached (Surface; the engine's GL
 * view has no renderer, so not its surface).
 */
package standin;

import com.mobage.android.Mobage;
import com.obtarel.denarangers.DenaRangers;

import android.content.pm.Signature;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private static byte[] signingCertificate;

    @Test
    public void start() throws Exception {
        ActivityController<DenaRangers> controller = launch();
        String calls = System.getProperty("start.calls");
        if (calls != null && !calls.isEmpty()) {
            CallDriver driver = new CallDriver(controller.get());
            for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    driver.run(line);
                }
            }
        }
        controller.pause().stop().destroy();
        CallDriver.settle();
    }

    /**
     * The game's activity made, started and resumed, with the loopers run until it is quiet. Tests
     * share one JVM, so what a new process would not hold is dropped first: the Mobage stand-in's
     * listeners and the SDK's cached preferences of an earlier test's application.
     */
    public static ActivityController<DenaRangers> launch() throws Exception {
        Field listeners = Mobage.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        Field preferences = SakashoSystem.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
        // The device's media player knows every movie: one second long, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Gsf.install();
        new Store().install();
        String app = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app).signatures =
                new Signature[] {new Signature(signingCertificate())};
        ActivityController<DenaRangers> controller = Robolectric.buildActivity(DenaRangers.class).create().start()
                .resume().visible();
        CallDriver.settle();
        return controller;
    }

    /** The app's signing certificate (DER), made once. */
    public static synchronized byte[] signingCertificate() throws Exception {
        if (signingCertificate == null) {
            signingCertificate = GameServer.keytool("app", "-validity", "10000", "-dname", "CN=DenaRangers")
                    .getCertificate("app").getEncoded();
        }
        return signingCertificate;
    }

    /** The device's SurfaceView: its surface is created (the holder's callbacks told) once it is attached. */
    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        @Override
        @Implementation
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            new Handler(Looper.getMainLooper()).post(() -> {
                for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceCreated(getFakeSurfaceHolder());
                }
            });
        }
    }

    /** The engine's GL view: its surface is its renderer's, and the engine stand-in has none. */
    @Implements(GLSurfaceView.class)
    public static class GlSurface extends Surface {
        @Override
        @Implementation
        protected void onAttachedToWindow() {
        }
    }
}
