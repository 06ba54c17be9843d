/*
 * Robolectric tests of the promo screen and the store link. MyFullScreenAdsActivity must build one
 * row per entry of home_ad_links, with the matching name and an image; a row click starts
 * CheckInternetActivity with that row's link as AdvPackage and finishes. The close button finishes
 * without starting anything. CheckInternetActivity is then started once with a connected Wi-Fi
 * network and once with no active network, checking for the market URI or the no_internet toast.
 */
package net.mivira.android.graffitinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.mivira.android.graffitinotes.activity.CheckInternetActivity;
import net.mivira.android.graffitinotes.activity.MyFullScreenAdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The promo list and the store link behind each row. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {

    @Test
    public void promoListShowsEveryAppAndOpensItsLink() {
        MyFullScreenAdsActivity promo = Robolectric.buildActivity(MyFullScreenAdsActivity.class).setup().get();
        String[] links = promo.getResources().getStringArray(R.array.home_ad_links);
        String[] names = promo.getResources().getStringArray(R.array.home_ad_names);
        ViewGroup rows = promo.findViewById(R.id.adv_conteiner);
        // Rows and links must match one for one, and the name and image are checked at each index.
        assertEquals(links.length, rows.getChildCount());
        for (int i = 0; i < links.length; i++) {
            assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.adv_item_text)).getText().toString());
            assertNotNull(((ImageView) rows.getChildAt(i).findViewById(R.id.adv_item_image)).getDrawable());
        }

        // Row 3 is clicked so that passing the first link, or any other fixed one, would fail.
        rows.getChildAt(3).performClick();
        Intent next = shadowOf(promo).getNextStartedActivity();
        assertEquals(CheckInternetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(links[3], next.getStringExtra("AdvPackage"));
        assertTrue(promo.isFinishing());

        MyFullScreenAdsActivity closed = Robolectric.buildActivity(MyFullScreenAdsActivity.class).setup().get();
        closed.findViewById(R.id.ads_close).performClick();
        assertTrue(closed.isFinishing());
        // ads_close finishes the screen and starts nothing, so getNextStartedActivity returns
        // null.
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void storeLinkOpensOnlyWhenConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same start intent is reused for both launches, so only the network state differs
        // between them.
        Intent start = new Intent(App.context(), CheckInternetActivity.class).putExtra("AdvPackage", "com.example.promo.dice");

        // A connected Wi-Fi NetworkInfo passes both checks in onCreate, so ACTION_VIEW starts with
        // the market URI built from the extra.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        CheckInternetActivity online = Robolectric.buildActivity(CheckInternetActivity.class, start).setup().get();
        Intent store = shadowOf(online).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.promo.dice", store.getDataString());
        assertTrue(online.isFinishing());

        // With no active network, getActiveNetworkInfo returns null; the activity starts nothing,
        // shows the no_internet toast and still finishes.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CheckInternetActivity offline = Robolectric.buildActivity(CheckInternetActivity.class, start).setup().get();
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertEquals(App.context().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
    }
}
