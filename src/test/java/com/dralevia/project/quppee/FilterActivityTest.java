/*
 * Tests FilterActivity in two ways: launched from the Search tab, and launched directly with
 * preset extras. In the first test, the intent that Search starts for a result is captured and
 * used to build FilterActivity. Choices are made, and the result is fed back through receiveResult
 * so Search's new list can be checked. The second test reads the result intent's extras. searchTab
 * has to come first in both, because the filter's food types come from the last search reply;
 * foodType finds a food-type row by its exact text.
 */
package com.dralevia.project.quppee;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.dralevia.project.quppee.activity.FilterActivity;
import com.dralevia.project.quppee.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Filter and the filter's result extras. */
@Config(qualifiers = "w1000dp-h2000dp")
public class FilterActivityTest extends BackendTestBase {

    /**
     * A food-type label that foodType compares with the full text of each row.
     */
    private static final String DESSERT = "ของหวานและเครื่องดื่ม";

    @Test
    public void filterResultMakesSearchSearchAgain() throws Exception {
        final MainActivity main = searchTab();
        main.findViewById(R.id.btnFilter).performClick();
        // The started intent is only recorded, so the activity it names is built here by hand from
        // that same intent, keeping its extras.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request.intent).setup().get();
        // The food-type rows show up in screen's text joined by newlines, so this checks that
        // these two types appear next to each other, in this order.
        assertTrue(screen(filter).contains("อาหารญี่ปุ่น\n" + DESSERT)); // food types of the last search reply

        filter.findViewById(R.id.edtPrice).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "ต่ำกว่า 100 บาท"
        foodType(filter, DESSERT).performClick();
        filter.findViewById(R.id.btnDone).performClick();
        // The filter's result code and intent are delivered to main, and receiving them is what
        // must start the new search that the next lines check.
        shadowOf(main).receiveResult(request.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        // The list must narrow to the one place that fits both choices, and the two other
        // restaurants must be gone.
        waitForScreenText(main, "Cha Yen House"); // the only cheap dessert place
        assertFalse(screen(main).contains("Sweet Time Cafe") || screen(main).contains("Baan Somtum"));
    }

    @Test
    public void resultExtrasAreIdsOfTheChoicesAndTogglesClear() throws Exception {
        searchTab();
        // The choices go in as id strings, with isPromotion as an int. The fields show each id's
        // label: distance "5" becomes "5 กม." and price "2" becomes "100 - 300 บาท".
        Intent in = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class).putExtra("isPromotion", 0)
                .putExtra("selectDistance", "5").putExtra("selectPrice", "2").putExtra("typeFood", "3");
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, in).setup().get();
        assertEquals("5 กม.", text(filter, R.id.edtDistance));
        assertEquals("100 - 300 บาท", text(filter, R.id.edtPrice));

        // Item 3 of the distance dialog comes back as id "100". Price is left alone, so its preset
        // id "2" is returned unchanged.
        filter.findViewById(R.id.edtDistance).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // "100 กม."
        foodType(filter, DESSERT).performClick(); // the chosen type again clears it
        filter.findViewById(R.id.txt).performClick(); // "Promotion" on
        filter.findViewById(R.id.btnDone).performClick();

        // Only the result intent is checked here. Food type "3" was toggled off, so it comes back
        // as an empty string, and the Promotion switch turns isPromotion from 0 to 1.
        Intent out = shadowOf(filter).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertEquals("100", out.getStringExtra("selectDistance"));
        assertEquals("2", out.getStringExtra("selectPrice"));
        assertEquals("", out.getStringExtra("typeFood"));
        assertEquals(1, out.getIntExtra("isPromotion", -1));
    }

    /** Search tab with its first reply in (which fills the filter's lists). */
    private MainActivity searchTab() throws Exception {
        final MainActivity main = startMain();
        waitForScreenText(main, "Campaigns");
        main.findViewById(R.id.lnIconSearch).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // btnFilter is checked for null first, because it only exists once the Search
                // tab's layout has replaced Home's.
                return main.findViewById(R.id.btnFilter) != null && screen(main).contains("Sushi Koba");
            }
        });
        return main;
    }

    /**
     * Only a row whose whole text is the label plus one newline matches, so a row that adds any
     * other text is skipped. If no row matches, an AssertionError is thrown so the test fails at
     * once.
     */
    private static ViewGroup foodType(FilterActivity filter, String label) {
        ViewGroup types = (ViewGroup) filter.findViewById(R.id.lnTypeFood);
        for (int i = 0; i < types.getChildCount(); i++) {
            if (texts(types.getChildAt(i)).equals(label + "\n")) {
                return (ViewGroup) types.getChildAt(i);
            }
        }
        throw new AssertionError("no food type " + label);
    }
}
