/*
 * Tests SearchActivity reached from the home search box, the categories screen and a category
 * screen, with a fresh seeded server, a logged-in account and location granted in setUp. Results
 * come from the server asynchronously, so each check waits on the list adapter's count or on the
 * empty view.
 */
package dac.corp.ecodreams;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import dac.corp.ecodreams.Models.Offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        Stand.server();
        Stand.session("ana@ecodreams.test", "ana12345");
        OffersHomeTest.grantLocation();
    }

    @Test
    public void searchFromTheHomeListsTheOffersFoundAndOpensOne() {
        MainActivity main = OffersHomeTest.main();
        EditText box = OffersHomeTest.offers(main, true).findViewById(R.id.et_search);
        box.setText("aceite");
        // Sends the keyboard's search action, which leaves the home screen for SearchActivity with
        // the typed text.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchActivity search = Stand.next(main, SearchActivity.class);
        assertEquals(search.getString(R.string.search), search.findViewById(R.id.cv_search).getTransitionName());
        RecyclerView list = search.findViewById(R.id.rv_offers);
        // The query matches one offer; tapping its row opens OfferActivity with that offer as a
        // parcelable whose pk is "3".
        Stand.waitFor(() -> list.getAdapter().getItemCount() == 1);
        CategoriesTest.row(list, 0).performClick();
        Intent offer = shadowOf(search).getNextStartedActivity();
        assertEquals(OfferActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("3", offer.<Offer>getParcelableExtra("oferta").getPk());
    }

    @Test
    public void searchOpenedWithoutATextWaitsForAQueryAndSaysWhenNothingIsFound() throws Exception {
        CategoriesActivity categories = CategoriesTest.categories();
        categories.findViewById(R.id.ib_search).performClick();
        SearchActivity search = Stand.next(categories, SearchActivity.class);
        RecyclerView list = search.findViewById(R.id.rv_offers);
        View empty = search.findViewById(R.id.tv_empty_offers);
        EditText box = search.findViewById(R.id.et_search);
        // Opened without text, the box takes focus and nothing is searched yet.
        assertTrue(box.hasFocus());
        search.findViewById(R.id.iv_search).performClick();
        // Searching with an empty box must leave the list empty and keep the empty view hidden;
        // the sleep and idle give any request time to come back.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());
        box.setText("patinete");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query that matches nothing shows the empty view.
        Stand.waitFor(() -> empty.getVisibility() == View.VISIBLE);

        CategoryActivity category = CategoriesTest.alimentacion(categories);
        category.findViewById(R.id.ib_search).performClick();
        SearchActivity byName = Stand.next(category, SearchActivity.class);
        // Opened from a category, results load with no typed query; 10 is the count the seed
        // gives.
        Stand.waitFor(() -> ((RecyclerView) byName.findViewById(R.id.rv_offers)).getAdapter().getItemCount() == 10);
    }
}
