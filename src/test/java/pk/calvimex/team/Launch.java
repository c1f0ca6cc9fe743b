package pk.calvimex.team;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// The start (mvn -q test -Dtest=Launch): opens the app as a phone's launcher would,
// with the stand-in host on stubs/app-host, and prints what it shows.
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        AppHost.serve(Path.of("stubs/app-host"));
        ActivityController<MainActivity> app = open();
        System.out.println("Page:   " + shadowOf(app.get().web).getLastLoadedUrl()
            + ", loader " + (app.get().loader.isShown() ? "showing" : "hidden"));
        print(app);
        System.out.println("-- installs allowed, app resumed --");
        shadowOf(app.get().getPackageManager()).setCanRequestPackageInstalls(true);
        app.pause().resume();
        settle();
        print(app);
    }

    // Starts the app from its launcher intent and lets its update check end.
    static ActivityController<MainActivity> open() throws InterruptedException {
        Context phone = RuntimeEnvironment.getApplication();
        Intent launch = phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName());
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, launch).setup();
        settle();
        return app;
    }

    // Waits (10 s at most) for Updater's thread, then runs what it posted.
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end
                && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("updater"))) {
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(ActivityController<MainActivity> app) {
        System.out.println("Toast:  " + ShadowToast.getTextOfLatestToast());
        System.out.println("Opened: " + shadowOf(app.get()).getNextStartedActivity().toUri(0));
    }
}
