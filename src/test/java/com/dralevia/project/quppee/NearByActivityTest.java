/*
 * Tests NearByActivity: star rebinding on promotion cards, and how the map markers and list follow
 * the startup data, a marker tap, a location fix, a keyword search and a filter result. It also
 * covers a fix that arrives while the startup search is still waiting. markers reads the map's
 * private marker list through ReflectionHelpers and formats the positions as "[(lat,lng), ...]"
 * for exact comparison. Fixes are fed in through the shadow LocationManager's simulateLocation.
 */
package com.dralevia.project.quppee;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dralevia.project.quppee.activity.DetailRestaurantActivity;
import com.dralevia.project.quppee.activity.FilterActivity;
import com.dralevia.project.quppee.activity.MainActivity;
import com.dralevia.project.quppee.activity.NearByActivity;
import com.dralevia.project.quppee.adapter.AdapterHomeRedeem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** NearBy (from the near-by button on the Search tab), with its filter result. */
public class NearByActivityTest extends BackendTestBase {

    @Test
    public void reboundPromotionCardResetsStars() throws Exception {
        // The "redeem" type makes the list show promotion cards rather than restaurants.
        NearByActivity nearBy = Robolectric.buildActivity(NearByActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NearByActivity.class).putExtra("type", "redeem")).setup().get();
        waitForScreenText(nearBy, "Free cake with any drink");
        RecyclerView list = (RecyclerView) nearBy.findViewById(R.id.ryc_home);
        // Position 1 shows five stars. Rebinding the same holder to position 0 mimics recycling
        // and must leave four filled and one empty.
        AdapterHomeRedeem.ViewHolder holder = (AdapterHomeRedeem.ViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("*****", stars(holder.itemView)); // Free cake at Sweet Time Cafe
        ((AdapterHomeRedeem) list.getAdapter()).onBindViewHolder(holder, 0); // scrolled: 10% off at Baan Somtum
        assertEquals("****-", stars(holder.itemView));
    }

    @Test
    public void mapAndListFollowSearchLocationFixAndFilter() throws Exception {
        final MainActivity main = startMain();
        waitForScreenText(main, "Campaigns");
        main.findViewById(R.id.lnIconSearch).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.btnNearBy).isShown();
            }
        });
        main.findViewById(R.id.btnNearBy).performClick();
        NearByActivity nearBy = startedActivity(main, NearByActivity.class);
        waitForScreenText(nearBy, "Sweet Time Cafe"); // no location yet: data order, two cards in view
        // Before any fix, the markers follow the data's order, and only two cards fit on screen,
        // so Sushi Koba's card is not yet shown.
        final GoogleMap map = ((SupportMapFragment) nearBy.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals("[(13.7457,100.534), (13.7325,100.583), (13.7286,100.534)]", markers(map));
        // The marker click listener is read from the map's field and called directly with the
        // third marker (index 2, at 13.7286,100.534). That call must scroll the list to Sushi
        // Koba's card.
        GoogleMap.OnMarkerClickListener markerClick = ReflectionHelpers.getField(map, "onMarkerClickListener");
        assertFalse(screen(nearBy).contains("Sushi Koba"));
        markerClick.onMarkerClick(ReflectionHelpers.<List<Marker>>getField(map, "markers").get(2));
        waitForScreenText(nearBy, "Sushi Koba"); // the list scrolled to the marker's entry

        // With a fix at 13.7405,100.51, a new search must put the marker at (13.74,100.509) first,
        // because results are ordered nearest first.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(13.7405);
        fix.setLongitude(100.51);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitForScreenText(nearBy, "Cha Yen House"); // searched again from the fix: nearest first
        assertEquals("[(13.74,100.509), (13.7457,100.534), (13.7286,100.534)]", markers(map));

        EditText search = (EditText) nearBy.findViewById(R.id.edtSearch);
        search.setText("sushi");
        // The keyword search must leave one marker, the Silom branch, which is the nearer of Sushi
        // Koba's branches to the fix.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return markers(map).equals("[(13.7286,100.534)]"); // Sushi Koba at Silom, the nearer branch
            }
        });
        RecyclerView list = (RecyclerView) nearBy.findViewById(R.id.ryc_home);
        tap(list, list.getChildAt(0));
        assertStarted(nearBy, DetailRestaurantActivity.class, "restaurant_id", "3");

        // Turning on promotions in the filter must keep the "sushi" keywords, so the result is the
        // sushi promotion.
        nearBy.findViewById(R.id.btnFilter).performClick();
        ShadowActivity.IntentForResult request = shadowOf(nearBy).getNextStartedActivityForResult();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request.intent).setup().get();
        filter.findViewById(R.id.img).performClick(); // promotions
        filter.findViewById(R.id.btnDone).performClick();
        shadowOf(nearBy).receiveResult(request.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitForScreenText(nearBy, "Buy 1 get 1 salmon sushi"); // the keywords stay
    }

    private static String markers(GoogleMap map) {
        StringBuilder sb = new StringBuilder();
        for (Marker m : ReflectionHelpers.<List<Marker>>getField(map, "markers")) {
            // substring strips LatLng's "lat/lng: " prefix, leaving "(lat,lng)". The first marker
            // opens with "[" and each later one with ", ". With no markers the result is just "]".
            sb.append(sb.length() == 0 ? "[" : ", ").append(m.getPosition().toString().substring("lat/lng: ".length()));
        }
        return sb.append("]").toString();
    }

    @Test
    public void firstFixDuringStartupSearchSearchesAgain() throws Exception {
        // A half-sent request holds the stand-in (it serves one at a time): the startup search stays in flight.
        Socket hold = new Socket("127.0.0.1", backend.getAddress().getPort());
        hold.getOutputStream().write("POST /api/search HTTP/1.1\r\n".getBytes("UTF-8"));
        // The pause gives the backend time to take the held connection before the activity sends
        // its search.
        Thread.sleep(200);
        NearByActivity nearBy = Robolectric.buildActivity(NearByActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NearByActivity.class).putExtra("radius", "100").putExtra("type", "restaurant")).setup().get();
        final GoogleMap map = ((SupportMapFragment) nearBy.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(13.7405);
        fix.setLongitude(100.51);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling two seconds lets the fix be handled while the startup search is still waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Closing the socket frees the backend. The test then passes only if a search from the fix
        // runs after the startup one, putting the nearest marker first.
        hold.close();
        waitUntil(advancing(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return markers(map).startsWith("[(13.74,100.509)"); // searched again from the fix: nearest first
            }
        }));
    }
}
