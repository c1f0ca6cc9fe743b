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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// The web app in a WebView, behind the pulsing loader until its page has loaded.
public class MainActivity extends Activity {

    WebView web;
    View loader;
    View offline;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            // Links to the app's host stay here; any other opens in another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri link = Uri.parse(url);
                if (BuildConfig.HOST.equals(link.getHost())) return false;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, link));
                } catch (ActivityNotFoundException ignored) {
                    // No app opens this link.
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loader.setVisibility(View.GONE);
            }

            // Called for the main frame only.
            @Override
            public void onReceivedError(WebView view, int code, String description, String url) {
                offline.setVisibility(View.VISIBLE);
            }
        });

        LinearLayout pulse = panel();
        pulse.addView(new PulseView(this), new LinearLayout.LayoutParams(dp(160), dp(160)));
        pulse.addView(text(getString(R.string.app_name), R.color.loader_text));
        loader = pulse;

        LinearLayout error = panel();
        ImageView alert = new ImageView(this);
        alert.setImageResource(R.drawable.ic_alert);
        error.addView(alert);
        error.addView(text("The page could not load. Check your connection.", R.color.ink));
        Button retry = new Button(this);
        retry.setText("Try again");
        retry.setTextColor(getResources().getColor(R.color.accent));
        retry.setOnClickListener(v -> {
            offline.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
            web.reload();
        });
        error.addView(retry);
        error.setVisibility(View.GONE);
        offline = error;

        FrameLayout root = new FrameLayout(this);
        root.addView(web);
        root.addView(offline);
        root.addView(loader);
        setContentView(root);
        web.loadUrl(BuildConfig.START_URL);
    }

    private LinearLayout panel() {
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setBackgroundColor(getResources().getColor(R.color.background));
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
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
