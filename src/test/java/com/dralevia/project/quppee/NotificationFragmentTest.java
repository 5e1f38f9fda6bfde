/*
 * Drives the Notifications tab of MainActivity under Robolectric against a local backend. A
 * signed-in user opens the tab and taps rows, and the test checks three things: which screen each
 * tap starts, the unread badge, and the unread count the backend itself reports. openList opens
 * the tab and waits until a given text shows, and tap clicks a row by position. serve swaps the
 * backend for a small HttpServer that sends one fixed body, so replies the backend would not give
 * can be tried. serve and the closed-port case both redirect the app by setting the backend.url
 * system property, and the tests rely on the app reading it for the calls that follow.
 */
package com.dralevia.project.quppee;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevia.project.quppee.activity.DetailPromotionAcitivity;
import com.dralevia.project.quppee.activity.DetailRestaurantActivity;
import com.dralevia.project.quppee.activity.MainActivity;
import com.dralevia.project.quppee.activity.WebActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Notifications tab. */
public class NotificationFragmentTest extends BackendTestBase {

    @Test
    public void tapMarksReadRecountsBadgeAndOpensNamedPage() throws Exception {
        // The token is kept so the backend's unread count can later be read directly, outside the
        // app.
        final String token = signedInUser("100000000000001").access_token;
        MainActivity main = startMain();
        ListView list = openList(main, "Quppee news");
        TextView badge = (TextView) main.findViewById(R.id.txtNumNoti);
        // Three unread notifications before any tap, so each tap on an unread row should lower the
        // badge by one.
        assertEquals("3", badge.getText().toString());

        // Row 0 names a promotion, so the tap must start DetailPromotionAcitivity with its
        // redeem_id and mark that row read.
        tap(list, 0);
        Intent redeem = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailPromotionAcitivity.class.getName(), redeem.getComponent().getClassName());
        assertEquals("101", redeem.getStringExtra("redeem_id"));
        // The app recounts at once, so the badge goes from 3 to 2 without another call.
        assertEquals("2", badge.getText().toString());
        // The mark-read call reaches the backend asynchronously, so poll until the server also
        // reports 2 unread.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return post("getNotificaiton", new JSONObject().put("access_token", token)).getInt("unread") == 2;
            }
        });

        // Row 1 names a restaurant branch, so both restaurant_id and branch_id travel in the
        // intent.
        tap(list, 1);
        Intent restaurant = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailRestaurantActivity.class.getName(), restaurant.getComponent().getClassName());
        assertEquals("3", restaurant.getStringExtra("restaurant_id"));
        assertEquals("32", restaurant.getStringExtra("branch_id"));

        // Row 2 names a web page, and its title becomes the WebActivity header.
        tap(list, 2);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Quppee news", web.getStringExtra("textheader"));
        assertEquals("www.example.com/quppee/news", web.getStringExtra("url"));
        // After these taps the whole badge frame is GONE, not just showing a lower count.
        assertEquals(View.GONE, main.findViewById(R.id.flNumNoti).getVisibility());
    }

    /**
     * A notification that names no page shows its message; an unreadable reply and a failed
     * connection show text_error_timeout.
     */
    @Test
    public void messageOnlyNotificationAndUnreadableOrFailedReplies() throws Exception {
        // Signing in makes the tab call the backend, and the replies come from the local servers
        // below.
        signedInUser("100000000000001");
        MainActivity main = startMain();
        // One read notification that has only a title and a message, with no page fields.
        HttpServer other = serve("{\"status\":\"ok\",\"notify\":[{\"id\":\"9\",\"title\":\"Hello\",\"message\":\"Only words here\",\"is_read\":1}]}");
        try {
            tap(openList(main, "Hello"), 0);
            // With no page to open, the tap shows the message in a dialog instead of starting an
            // activity.
            waitForDialogText("Only words here");
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            other.stop(0);
        }
        String timeout = main.getString(R.string.text_error_timeout);
        // A 200 reply whose body is not JSON.
        other = serve("<html>Bad gateway</html>");
        try {
            reopenExpecting(main, timeout);
        } finally {
            other.stop(0);
        }
        // Binding port 0 and closing it at once gives a local port that almost surely has no
        // listener, so the connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        System.setProperty("backend.url", "http://127.0.0.1:" + closed.getLocalPort() + "/api");
        // A refused connection must show the same timeout text as the unreadable body.
        reopenExpecting(main, timeout);
    }

    /** The list's call failing after the user has left the tab shows text_error_timeout and closes its progress dialog. */
    @Test
    public void failureAfterLeavingShowsTimeout() throws Exception {
        signedInUser("100000000000001");
        MainActivity main = startMain();
        // Waits for the home tab to load first, so that its calls are not the ones held.
        waitForScreenText(main, "Campaigns");
        // From here backend calls wait unanswered until failHeldCalls, so the list's call is still
        // pending when the user leaves the tab.
        ServerSocket hold = holdCalls();
        main.findViewById(R.id.lnIconNoti).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Leaves for Search while the notification call is still held.
        main.findViewById(R.id.lnIconSearch).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Failing the held calls only now makes the error arrive after the fragment is gone, and
        // the returned text must contain the timeout message.
        assertTrue(failHeldCalls(hold).contains(main.getString(R.string.text_error_timeout)));
    }

    /**
     * Closes the previous dialog first, so the wait sees only the dialog that the reopened tab
     * shows.
     */
    private void reopenExpecting(MainActivity main, String message) throws Exception {
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.lnIconNoti).performClick();
        waitForDialogText(message);
    }

    /**
     * Taps the Notifications icon and keeps the looper advancing until the content frame shows the
     * text, then returns the list inside that frame.
     */
    private ListView openList(final MainActivity main, final String text) throws Exception {
        main.findViewById(R.id.lnIconNoti).performClick();
        waitUntil(advancing(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(main.findViewById(R.id.content)).contains(text);
            }
        }));
        return (ListView) main.findViewById(R.id.content).findViewById(R.id.listView);
    }

    /**
     * The child at an index matches the adapter position only while the list sits at the top; the
     * position is also passed as the id.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** A server on 127.0.0.1 answering every request with the body, and the app pointed at it. */
    private static HttpServer serve(final String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] bytes = body.getBytes("UTF-8");
                // The length is the UTF-8 byte count, not the character count, so multibyte bodies
                // are not cut short.
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        // The handler is bound at / and so answers any path, including /api and the calls under
        // it.
        System.setProperty("backend.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        return server;
    }
}
