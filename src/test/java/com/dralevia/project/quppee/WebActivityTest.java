/*
 * Opens WebActivity with a header and a URL in the intent, then checks the header shown and the
 * URL the WebView last loaded.
 */
package com.dralevia.project.quppee;

import android.content.Intent;
import android.webkit.WebView;

import com.dralevia.project.quppee.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page screen. */
public class WebActivityTest extends BackendTestBase {

    @Test
    public void showsHeaderAndLoadsUrlAddingMissingScheme() {
        WebActivity web = open("Quppee news", "www.example.com/quppee/news");
        assertTrue(screen(web).contains("Quppee news"));
        assertEquals("http://www.example.com/quppee/news", loaded(web));
        assertEquals("https://example.com/a", loaded(open("A", "https://example.com/a")));
        assertEquals("http://example.com/b", loaded(open("B", "http://example.com/b")));
    }

    /**
     * setup runs the activity through create and resume, so the page load has been requested by
     * the time this returns.
     */
    private static WebActivity open(String header, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("textheader", header).putExtra("url", url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static String loaded(WebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
    }
}
