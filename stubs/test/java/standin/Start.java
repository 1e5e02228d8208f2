/*
 * The start (not a test): launches the game's activity under Robolectric with the stand-ins
 * (create, start, resume), makes the calls listed in the file that the system property
 * start.calls names (see CallDriver), then pauses, stops and destroys it. Run it with
 * mvn test -Dtest=Start [-Dstart.calls=calls.txt].
 */
package standin;

import com.mobage.android.Mobage;
import com.obtarel.denarangers.DenaRangers;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Start {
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
        ActivityController<DenaRangers> controller = Robolectric.buildActivity(DenaRangers.class).create().start()
                .resume();
        CallDriver.settle();
        return controller;
    }
}
