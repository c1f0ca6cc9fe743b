package pk.calvimex.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final ShadowWebView web = shadowOf(activity.web);
    private final WebViewClient client = web.getWebViewClient();

    @Test
    public void startLoadsTheWebAppBehindTheLoader() {
        assertEquals(BuildConfig.START_URL, web.getLastLoadedUrl());
        assertTrue(activity.web.getSettings().getJavaScriptEnabled());
        assertTrue(activity.web.getSettings().getDomStorageEnabled());
        assertEquals(View.VISIBLE, activity.loader.getVisibility());
        client.onPageFinished(activity.web, BuildConfig.START_URL);
        assertEquals(View.GONE, activity.loader.getVisibility());
    }

    @Test
    public void linksToTheHostStayAndOthersOpenElsewhere() {
        assertFalse(client.shouldOverrideUrlLoading(activity.web, "https://app-host.example/app/x"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(activity.web, "https://other.example/page"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://other.example/page"), view.getData());
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(activity.web, "mailto:someone@other.example"));
    }

    @Test
    public void offlinePanelRetries() {
        client.onReceivedError(activity.web, WebViewClient.ERROR_HOST_LOOKUP, "offline", BuildConfig.START_URL);
        client.onPageFinished(activity.web, BuildConfig.START_URL);
        assertEquals(View.VISIBLE, activity.offline.getVisibility());
        ((ViewGroup) activity.offline).getChildAt(2).performClick();
        assertEquals(View.GONE, activity.offline.getVisibility());
        assertEquals(View.VISIBLE, activity.loader.getVisibility());
        assertEquals(1, web.getReloadInvocations());
    }
}
