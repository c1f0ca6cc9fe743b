package pk.calvimex.team;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start: opens the app as a phone's launcher would and prints what its screen shows.
// Run it with: mvn -q test -Dtest=Launch
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Context phone = RuntimeEnvironment.getApplication();
        Intent launch = phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName());
        Class<? extends Activity> start =
            Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity app = (MainActivity) Robolectric.buildActivity(start, launch).setup().get();
        System.out.println("Page:   " + shadowOf(app.web).getLastLoadedUrl());
        System.out.println("Loader: " + (app.loader.isShown() ? "showing" : "hidden"));
    }
}
