/*
 * Runs MainActivity under Robolectric against a served folder and checks the page load and loader,
 * link routing, the offline retry and the update flow. Before each test, AppHost is pointed at a
 * fresh empty TemporaryFolder and installs are denied. publish then writes update.json and an apk
 * under app/ so that the update check finds a version. Launch.open starts the activity and waits
 * for the updater thread, and Launch.settle must follow each pause/resume for the same reason.
 */
package pk.calvimex.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder host = new TemporaryFolder();

    // No update until one is published; installs not allowed (Robolectric keeps them).
    @Before
    public void freshHost() throws Exception {
        // serve only repoints the root after its first call, so every test shares one server but
        // sees its own empty folder.
        AppHost.serve(host.getRoot().toPath());
        allowInstalls(false);
    }

    private void publish(int versionCode) throws Exception {
        Path app = Files.createDirectories(host.getRoot().toPath().resolve("app"));
        // versionName is what the install toast quotes; in the tests below, 19 leads to a download
        // and 18 does not.
        Files.writeString(app.resolve("update.json"), "{\"versionCode\":" + versionCode + ",\"versionName\":\"2.1.2\"}");
        Files.writeString(app.resolve("update.apk"), "apk");
    }

    private static void allowInstalls(boolean allowed) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(allowed);
    }

    private static File apk(ActivityController<MainActivity> app) {
        return new File(app.get().getCacheDir(), "updates/salhaj-x.apk");
    }

    @Test
    public void startLoadsTheWebAppBehindTheLoader() throws Exception {
        MainActivity app = Launch.open().get();
        assertEquals(BuildConfig.START_URL, shadowOf(app.web).getLastLoadedUrl());
        assertTrue(app.web.getSettings().getJavaScriptEnabled() && app.web.getSettings().getDomStorageEnabled());
        assertTrue(app.loader.isShown());
        // onPageFinished is invoked by hand to simulate the page finishing.
        shadowOf(app.web).getWebViewClient().onPageFinished(app.web, BuildConfig.START_URL);
        assertFalse(app.loader.isShown());
    }

    @Test
    public void linksToTheHostStayAndOthersOpenInAnotherAppIfOneCan() throws Exception {
        MainActivity app = Launch.open().get();
        WebViewClient page = shadowOf(app.web).getWebViewClient();
        assertFalse(page.shouldOverrideUrlLoading(app.web, "https://app-host.example/app/x"));
        assertTrue(page.shouldOverrideUrlLoading(app.web, "https://other.example/"));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/"));
        // filterEquals compares action and data but not flags, so this checks that the VIEW intent
        // for the off-host URL was started.
        assertTrue(view.filterEquals(shadowOf(app).getNextStartedActivity()));
        // With checkActivities on, startActivity throws when nothing resolves the intent, so this
        // call exercises the caught ActivityNotFoundException and must still return true.
        shadowOf(app.getApplication()).checkActivities(true);
        assertTrue(page.shouldOverrideUrlLoading(app.web, "https://other.example/"));
    }

    @Test
    public void tryAgainHidesTheOfflinePanelAndReloads() throws Exception {
        MainActivity app = Launch.open().get();
        WebViewClient page = shadowOf(app.web).getWebViewClient();
        page.onReceivedError(app.web, WebViewClient.ERROR_HOST_LOOKUP, "offline", BuildConfig.START_URL);
        // Calling error and then finish matches a failed load: the loader hides and the offline
        // panel stays shown.
        page.onPageFinished(app.web, BuildConfig.START_URL);
        assertTrue(app.offline.isShown());
        ((ViewGroup) app.offline).getChildAt(2).performClick();
        assertFalse(app.offline.isShown());
        assertTrue(app.loader.isShown());
        assertEquals(1, shadowOf(app.web).getReloadInvocations());
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstallerOnceInstallsAreAllowed() throws Exception {
        publish(19);
        ActivityController<MainActivity> app = Launch.open();
        assertTrue(ShadowToast.showedToast("Downloading the new version of Salhaj X…"));
        assertTrue(apk(app).exists());
        // With installs denied, the apk is kept and the user is sent to this package's
        // unknown-sources settings page.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Allow \"Install unknown apps\""));
        Intent settings = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:pk.calvimex.team"));
        assertTrue(settings.filterEquals(shadowOf(app.get()).getNextStartedActivity()));

        allowInstalls(true);
        // Resuming calls maybeCheck; settle waits for its thread and runs what it posted, which
        // now starts the installer.
        app.pause().resume();
        Launch.settle();
        Intent install = shadowOf(app.get()).getNextStartedActivity();
        assertEquals("content://pk.calvimex.team.files/updates/salhaj-x.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Read permission on the content URI lets the installer open the cached apk.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("Update Salhaj X to 2.1.2: tap Update.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hostErrorsAndNothingNewerChangeNothingAndAResumeWithinTheMinuteAsksNothing() throws Exception {
        // With nothing published, update.json answers 404 and no activity is started.
        assertNull(shadowOf(Launch.open().get()).getNextStartedActivity());
        publish(18);
        ActivityController<MainActivity> app = Launch.open();
        // Version 18 is not newer, so no toast appears.
        assertEquals(0, ShadowToast.shownToastCount());
        publish(19);
        // The check on this resume, right after opening, leaves no apk even though 19 is now
        // published, while a fresh launch downloads it.
        app.pause().resume();
        Launch.settle();
        assertFalse(apk(app).exists());
        assertTrue(apk(Launch.open()).exists());
    }
}
