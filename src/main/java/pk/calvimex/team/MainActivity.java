/*
 * Hosts a web app in a full-screen WebView, stacked in a FrameLayout under an offline panel and a
 * loader panel, so the loader covers everything until a page finishes. The WebViewClient keeps
 * links on BuildConfig.HOST inside the WebView and hands other links to another app. A main-frame
 * error reveals the offline panel, whose retry text swaps back to the loader and reloads. The
 * Updater bound to this activity is asked to check at creation and again on every resume.
 */
package pk.calvimex.team;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainActivity extends Activity {

    WebView web;
    View loader;
    View offline;
    private final Updater updater = new Updater(this);

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            // Links off the app's host open in another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Returning false lets the WebView load the URL itself; a URL with no host gives a
                // null host, which never matches, so it goes out to another app.
                if (BuildConfig.HOST.equals(uri.getHost())) return false;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException ignored) {
                    // No app opens this link.
                }
                // True is returned even when no app took the link, so the WebView never loads
                // off-host pages itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This also runs after a failed load, so the loader hides and leaves the offline
                // panel beneath it visible.
                loader.setVisibility(View.GONE);
            }

            // Called for the main frame only.
            @Override
            public void onReceivedError(WebView view, int code, String description, String url) {
                offline.setVisibility(View.VISIBLE);
            }
        });

        PulseView pulse = new PulseView(this);
        pulse.setLayoutParams(new LinearLayout.LayoutParams(dp(160), dp(160)));
        loader = panel(pulse, text(getString(R.string.app_name), R.color.loader_text));

        ImageView alert = new ImageView(this);
        alert.setImageResource(R.drawable.ic_alert);
        FrameLayout root = new FrameLayout(this);
        TextView retry = text("Try again", R.color.accent);
        // The lambda reads the offline and loader fields only when clicked, so offline being
        // assigned further down is fine.
        retry.setOnClickListener(v -> {
            offline.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
            web.reload();
        });
        // Retry is the third child (index 2), which the test clicks by position.
        offline = panel(alert, text("The page could not load. Check your connection.", R.color.ink), retry);
        offline.setVisibility(View.GONE);

        // Add order sets stacking: the loader goes last so it covers both the offline panel and
        // the page.
        root.addView(web);
        root.addView(offline);
        root.addView(loader);
        setContentView(root);
        web.loadUrl(BuildConfig.START_URL);
        updater.checkNow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after the first onCreate, so maybeCheck always follows
        // checkNow.
        updater.maybeCheck();
    }

    /**
     * The opaque background lets a visible panel fully hide the WebView below it.
     */
    private View panel(View... views) {
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setBackgroundColor(getResources().getColor(R.color.background));
        for (View view : views) panel.addView(view);
        return panel;
    }

    private TextView text(String text, int color) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(getResources().getColor(color));
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(24), dp(16), dp(24), dp(16));
        return view;
    }

    private int dp(int value) {
        // Converts dp to pixels, rounding; at density 2.0, dp(160) gives 320 and dp(24) gives 48.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
