/*
 * Checks a JSON manifest for a versionCode higher than the built one. If one is found, it
 * downloads the APK into the cache directory and opens the system installer through a FileProvider
 * content URI. Network work runs on a background thread, gated by the volatile running flag and a
 * checked_at timestamp in the updater preferences. Toasts and the install step are posted back to
 * the activity's UI thread. On Android 8+ without install permission, the timestamp is reset, so
 * the next automatic check retries at once.
 */
package pk.calvimex.team;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

// Self-updating without the Play Store. Checks the update manifest for a newer
// versionCode, downloads the APK and hands it to Android's package installer.
// Automatic checks run at most once a minute.
final class Updater {

    private static final String PREFS = "updater";
    private static final long CHECK_EVERY_MS = 60_000;

    private final Activity activity;
    private volatile boolean running;

    Updater(Activity activity) {
        this.activity = activity;
    }

    void maybeCheck() {
        check(false);
    }

    // Ignores the once-a-minute limit.
    void checkNow() {
        check(true);
    }

    private void check(boolean force) {
        var prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing timestamp reads as 0, so the first check always passes the interval test.
        long last = prefs.getLong("checked_at", 0);
        if (running) return;
        // For example, a check 45 s ago gives 45000 < 60000, so an unforced call returns here.
        if (!force && System.currentTimeMillis() - last < CHECK_EVERY_MS) return;
        running = true;
        new Thread(() -> {
            try {
                var meta = new JSONObject(new String(
                    get("https://app-host.example/app/update.json"),
                    java.nio.charset.StandardCharsets.UTF_8));
                // The timestamp is stored only after the manifest is fetched and parsed, so a
                // failed fetch leaves the old value and the next call may retry immediately.
                prefs.edit().putLong("checked_at", System.currentTimeMillis()).apply();
                // A missing or non-numeric versionCode reads as 0, and an equal code is also
                // treated as no update.
                if (meta.optInt("versionCode", 0) <= BuildConfig.VERSION_CODE) return;
                activity.runOnUiThread(() -> Toast.makeText(activity,
                    "Downloading the new version of Salhaj X…", Toast.LENGTH_SHORT).show());
                File apk = download("https://app-host.example/app/update.apk");
                // Installation runs on the UI thread because it shows toasts and starts
                // activities.
                activity.runOnUiThread(() ->
                    install(apk, meta.optString("versionName", "")));
            } catch (Exception ignored) {
                // Failures are ignored; the current version keeps working.
            } finally {
                // Clearing the flag in finally lets later checks run after an up-to-date result or
                // any failure.
                running = false;
            }
        }, "updater").start();
    }

    private void install(File apk, String version) {
        // Android 8+ asks the user once whether this app may install packages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && !activity.getPackageManager().canRequestPackageInstalls()) {
            Toast.makeText(activity, "A new version of Salhaj X is ready. Allow "
                + "\"Install unknown apps\" for Salhaj X, then come back.",
                Toast.LENGTH_LONG).show();
            // Resetting to 0 makes the next maybeCheck skip the one-minute wait, so returning from
            // settings triggers a fresh check and download.
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong("checked_at", 0).apply();
            try {
                activity.startActivity(new Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:" + activity.getPackageName())));
            } catch (ActivityNotFoundException ignored) {
                // No settings screen for this permission.
            }
            return;
        }
        // The authority is the package name plus ".files"; getUriForFile needs a provider with
        // that authority whose paths cover the cache updates directory.
        Uri apkUri = FileProvider.getUriForFile(
            activity, activity.getPackageName() + ".files", apk);
        var intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task; GRANT_READ_URI_PERMISSION lets it read
        // the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            Toast.makeText(activity, version.isEmpty()
                ? "Update Salhaj X: tap Update."
                : "Update Salhaj X to " + version + ": tap Update.",
                Toast.LENGTH_LONG).show();
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No installer found.
        }
    }

    /**
     * Buffers the whole response body in memory, which suits the small manifest.
     */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection conn = open(new URL(url));
        try (InputStream in = conn.getInputStream();
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            copy(in, out);
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    private File download(String url) throws Exception {
        File dir = new File(activity.getCacheDir(), "updates");
        dir.mkdirs();
        // Downloading to a .part file and renaming it means salhaj-x.apk only ever names a
        // complete download; an interrupted one remains as .part and is overwritten next time.
        File part = new File(dir, "salhaj-x.apk.part");
        File apk = new File(dir, "salhaj-x.apk");
        HttpURLConnection conn = open(new URL(url));
        try (InputStream in = conn.getInputStream();
             FileOutputStream out = new FileOutputStream(part)) {
            copy(in, out);
        } finally {
            conn.disconnect();
        }
        // The old APK is removed first because renameTo can fail when the target already exists.
        if (apk.exists()) apk.delete();
        if (!part.renameTo(apk)) {
            throw new IllegalStateException("update not saved");
        }
        return apk;
    }

    // Bypasses caches so update answers are always fresh.
    private static HttpURLConnection open(URL target) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        conn.setUseCaches(false);
        // Gives 15 s to connect and 60 s for each read that waits for data.
        conn.setConnectTimeout(15_000);
        conn.setReadTimeout(60_000);
        conn.setRequestProperty("Cache-Control", "no-cache");
        // Any status other than 200 throws, and check's catch treats that as a failed attempt.
        if (conn.getResponseCode() != 200) {
            conn.disconnect();
            throw new IllegalStateException("HTTP " + conn.getResponseCode());
        }
        return conn;
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[16384];
        // Copies until read returns -1; both streams are closed by the callers'
        // try-with-resources.
        for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
    }

}
