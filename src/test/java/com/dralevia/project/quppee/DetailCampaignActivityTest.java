/*
 * Drives DetailCampaignActivity under Robolectric for campaigns 201 and 202. Each test builds the
 * activity with a campaign_id extra, waits for loaded text, then reads views or clicks rows. One
 * test checks that a promotion row handed back to the adapter for another position shows that
 * position's stars. The other checks the banner pager, the order and content of the promotion
 * list, and the intent that a row click starts.
 */
package com.dralevia.project.quppee;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.dralevia.project.quppee.activity.DetailCampaignActivity;
import com.dralevia.project.quppee.activity.DetailPromotionAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A campaign's banner and promotions; a promotion opens its detail. */
public class DetailCampaignActivityTest extends BackendTestBase {

    @Test
    public void reusedPromotionRowResetsStars() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the wait and the lookups below.
        final DetailCampaignActivity a = Robolectric.buildActivity(DetailCampaignActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailCampaignActivity.class).putExtra("campaign_id", "201"))
                .setup().get();
        waitForScreenText(a, "Cha yen for 20 baht");
        ListView list = (ListView) a.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list); // Free cake at Sweet Time Cafe
        assertEquals("*****", stars(row));
        // Passing row back as the convertView makes the adapter rebind the same view for position
        // 1, so the pattern must change from "*****" to "***--"; stars left over from position 0
        // would fail here.
        list.getAdapter().getView(1, row, list); // the row reused for Cha Yen House
        assertEquals("***--", stars(row));
    }

    @Test
    public void campaignListsItsPromotions() throws Exception {
        final DetailCampaignActivity a = Robolectric.buildActivity(DetailCampaignActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailCampaignActivity.class).putExtra("campaign_id", "202"))
                .setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, R.id.txtName).equals("Bangkok Food Week");
            }
        });
        // With a single banner, the counter reads 1/1 and the pager adapter holds exactly one
        // page.
        assertEquals("1/1", text(a, R.id.txtNumPager));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
        String list = texts(a.findViewById(R.id.listView));
        // The whole list text is the failure message. The indexOf >= 0 check is needed because a
        // missing som tum title gives -1, which would still pass the order comparison.
        assertTrue(list, list.indexOf("10% off the som tum set") < list.indexOf("Buy 1 get 1 salmon sushi")
                && list.indexOf("10% off the som tum set") >= 0 && list.contains("Free dessert for four diners"));

        ListView listView = (ListView) a.findViewById(R.id.listView);
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        // getNextStartedActivity takes the intent off Robolectric's queue of started activities.
        // The row at position 1 must open DetailPromotionAcitivity for redeem 103.
        Intent promotion = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailPromotionAcitivity.class.getName(), promotion.getComponent().getClassName());
        assertEquals("103", promotion.getStringExtra("redeem_id"));
    }
}
