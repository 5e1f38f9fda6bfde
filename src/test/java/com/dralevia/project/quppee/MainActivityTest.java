/*
 * Tests MainActivity's footer tabs, its exit after two back presses, and the routing of a tapped
 * notification through checkNoti. tab clicks a footer item, idles the looper so the fragment
 * change is applied, and returns the header text plus the shown fragment's simple class name. The
 * notification test stores a ListDataNotification with UtilNotification and builds a fresh
 * MainActivity for each noti_id. It then checks the next activity started and that the stored list
 * loses the opened entry.
 */
package com.dralevia.project.quppee;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dralevia.project.quppee.activity.DetailPromotionAcitivity;
import com.dralevia.project.quppee.activity.DetailRestaurantActivity;
import com.dralevia.project.quppee.activity.MainActivity;
import com.dralevia.project.quppee.activity.RegisterActvity;
import com.dralevia.project.quppee.activity.WebActivity;
import com.dralevia.project.quppee.fragment.FavoriteFragment;
import com.dralevia.project.quppee.fragment.HomeFragment;
import com.dralevia.project.quppee.fragment.NotificationFragment;
import com.dralevia.project.quppee.fragment.SearchFragment;
import com.dralevia.project.quppee.utils.DataNotification;
import com.dralevia.project.quppee.utils.ListDataNotification;
import com.dralevia.project.quppee.utils.UtilNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main shell and MainActivity.checkNoti, which opens a tapped push message's screen. */
public class MainActivityTest extends BackendTestBase {

    /** The header text and the fragment shown after tapping the footer tab. */
    private String tab(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) main.findViewById(R.id.text_header2)).getText() + " "
                + main.getSupportFragmentManager().findFragmentById(R.id.content).getClass().getSimpleName();
    }

    @Test
    public void job19_footerTabsSwitchScreensAndBackTwiceExits() throws Exception {
        MainActivity main = startMain();
        assertEquals("Search " + SearchFragment.class.getSimpleName(), tab(main, R.id.lnIconSearch));
        assertEquals("Favorites " + FavoriteFragment.class.getSimpleName(), tab(main, R.id.lnIconFav));
        assertEquals("Notifications " + NotificationFragment.class.getSimpleName(), tab(main, R.id.lnIconNoti));
        assertEquals("Quppee " + HomeFragment.class.getSimpleName(), tab(main, R.id.lnIconHome));
        // More as a guest asks to sign in and leaves Home showing.
        assertEquals("Quppee " + HomeFragment.class.getSimpleName(), tab(main, R.id.lnIconProfile));
        assertEquals(RegisterActvity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first press only shows the toast. Idling 2100 ms lets that press lapse, so the press
        // at 490 again only warns, and the immediate press at 492 finishes the activity.
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * The id is what a noti_id extra is matched against. content_id and sub_content_id become the
     * opened screen's extras.
     */
    private static DataNotification entry(int id, String type, String contentId, String subId) {
        DataNotification d = new DataNotification();
        d.id = id;
        d.type = type;
        d.content_id = contentId;
        d.sub_content_id = subId;
        return d;
    }

    /** MainActivity as RegisterActvity opens it for a tapped notification. */
    private MainActivity open(int notiId) {
        // setup runs the activity through its start-up, and opened reads the started activity as
        // soon as get returns.
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("noti_id", notiId)).setup().get();
    }

    private Intent opened(int notiId, Class<?> screen) {
        Intent page = shadowOf(open(notiId)).getNextStartedActivity();
        assertEquals(screen.getName(), page.getComponent().getClassName());
        return page;
    }

    @Test
    public void checkNotiRoutesByTypeAndDeletesTheEntry() throws Exception {
        ListDataNotification list = new ListDataNotification();
        list.data.add(entry(0, "redeem_detail", "101", ""));
        list.data.add(entry(1, "restaurant_detail", "3", "32"));
        list.data.add(entry(2, "web", "www.example.com/quppee/news", ""));
        list.data.add(entry(3, "coupon", "9", ""));
        list.id = 4;
        UtilNotification.save(RuntimeEnvironment.getApplication(), list);

        assertEquals("101", opened(0, DetailPromotionAcitivity.class).getStringExtra("redeem_id"));
        assertEquals(3, UtilNotification.getListDataNotification(RuntimeEnvironment.getApplication()).data.size());
        Intent restaurant = opened(1, DetailRestaurantActivity.class);
        // content_id becomes restaurant_id and sub_content_id becomes branch_id, so "3" and "32"
        // join to "3/32".
        assertEquals("3/32", restaurant.getStringExtra("restaurant_id") + "/" + restaurant.getStringExtra("branch_id"));
        assertEquals("www.example.com/quppee/news", opened(2, WebActivity.class).getStringExtra("url"));

        // An unknown type opens nothing and shows the Notifications list instead of Home.
        MainActivity unknown = open(3);
        assertNull(shadowOf(unknown).getNextStartedActivity());
        assertTrue(unknown.getSupportFragmentManager().findFragmentById(R.id.content) instanceof NotificationFragment);
        assertEquals("Notifications", ((TextView) unknown.findViewById(R.id.text_header2)).getText().toString());
        assertTrue(UtilNotification.getListDataNotification(RuntimeEnvironment.getApplication()).data.isEmpty());
    }

    @Test
    public void startedWithoutExtrasShowsHome() {
        // With no noti_id extra, no routing happens and Home is shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
        assertEquals("Quppee", ((TextView) main.findViewById(R.id.text_header2)).getText().toString());
    }
}
