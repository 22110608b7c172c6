/*
 * Robolectric tests of the categories screen and of a single category's list, reached from the
 * offers home through helpers shared with OffersHomeTest. They cover the slider and tiles, paging
 * up to the last page, refresh from the first page, failures made by pointing the app's server
 * property at a closed port or by error replies, and the favourite star. The star's drawn icon is
 * read back from Glide's view tag and compared with the stub server's record.
 */
package dac.corp.ecodreams;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import dac.corp.ecodreams.Models.Category;
import dac.corp.ecodreams.Utilities.Preferences;
import stubserver.StubServer;

import static dac.corp.ecodreams.OffersHomeTest.count;
import static dac.corp.ecodreams.OffersHomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = Stand.server();
        Stand.session("ana@ecodreams.test", "ana12345");
        OffersHomeTest.grantLocation();
    }

    /** The categories screen, opened from "more categories" on the offers home. */
    static CategoriesActivity categories() {
        MainActivity main = OffersHomeTest.main();
        OffersHomeTest.offers(main, true).findViewById(R.id.cv_more_categories).performClick();
        return Stand.next(main, CategoriesActivity.class);
    }

    /** The row at that adapter position, once the list is laid out. */
    static View row(RecyclerView list, int position) {
        // Idling the main looper for 100 ms lets the pending layout pass run, without which the
        // holder for that position may not exist yet.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether Glide was last asked to draw that drawable into the view. */
    static boolean drawn(ImageView view, int drawable) {
        // Depends on the string form of Glide's target tag containing model=<drawable id> followed
        // by a comma; the comma keeps id 12 from matching 123.
        return String.valueOf(view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).contains("model=" + drawable + ",");
    }

    static CategoryActivity alimentacion(CategoriesActivity categories) {
        row(categories.findViewById(R.id.rv_categories), 1).findViewById(R.id.iv_category).performClick();
        return Stand.next(categories, CategoryActivity.class);
    }

    @Test
    public void categoriesShowSliderAndTilesAndATileOpensItsCategory() {
        CategoriesActivity categories = categories();
        View root = categories.findViewById(android.R.id.content);
        assertEquals(4, count(root, R.id.rv_categories));
        assertEquals(3, ((ViewPager) categories.findViewById(R.id.vp_featured_offers)).getAdapter().getCount());
        assertEquals("Ocio", text(row(categories.findViewById(R.id.rv_categories), 2), R.id.tv_category));
        CategoryActivity category = alimentacion(categories);
        assertEquals("ALIMENTACIÓN", text(category.findViewById(android.R.id.content), R.id.tv_title_featured));
    }

    @Test
    public void categoryPagesUntilItsLastPageAndRefreshesFromTheFirst() throws Exception {
        CategoriesActivity categories = categories();
        CategoryActivity category = alimentacion(categories);
        RecyclerView list = category.findViewById(R.id.rv_categories);
        // The first page holds 10 offers; one drag loads a second page of 3, and a further drag
        // adds nothing because that was the last page.
        assertEquals(10, list.getAdapter().getItemCount());
        OffersHomeTest.drag(list);
        Stand.waitFor(() -> list.getAdapter().getItemCount() == 13);
        OffersHomeTest.drag(list);
        // A fixed wait, then idling, gives any stray page request time to land before checking the
        // count stayed at 13.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(13, list.getAdapter().getItemCount());
        OffersHomeTest.refresh(category.findViewById(R.id.swipe_refresh));
        // Refresh drops the later page and reloads only the first, back to 10.
        Stand.waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, category.findViewById(R.id.tv_empty_offers).getVisibility());

        // The category list handed to CategoriesActivity is reused to open the category at index 2
        // directly; it has no offers, so its refresh shows the empty text.
        Category moda = categories.getIntent().<Category>getParcelableArrayListExtra("categorias").get(2);
        CategoryActivity empty = Robolectric.buildActivity(CategoryActivity.class,
                new Intent(categories, CategoryActivity.class).putExtra("categoria", moda)).setup().get();
        OffersHomeTest.refresh(empty.findViewById(R.id.swipe_refresh));
        Stand.waitFor(() -> empty.findViewById(R.id.tv_empty_offers).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedRefreshStopsItsSpinnerAndAFailedPageIsAskedAgain() throws Exception {
        CategoryActivity category = alimentacion(categories());
        RecyclerView list = category.findViewById(R.id.rv_categories);
        SwipeRefreshLayout swipe = category.findViewById(R.id.swipe_refresh);
        // Port 1, where nothing listens, makes the next request fail at the network level.
        System.setProperty("ecodreams.server", "http://127.0.0.1:1/");
        // Set to refreshing first, so the wait below proves the failure path turned the spinner
        // off.
        swipe.setRefreshing(true);
        OffersHomeTest.refresh(swipe);
        Stand.waitFor(() -> !swipe.isRefreshing());

        Stand.errorReplies();
        OffersHomeTest.drag(list);
        Stand.waitForReplies();
        // The port is broken again, so the retry below fails at the network level and shows a
        // toast.
        System.setProperty("ecodreams.server", "http://127.0.0.1:1/");
        int toasts = ShadowToast.shownToastCount();
        // Scrolling back up and dragging again asks for the same page, which is requested again
        // after each failure.
        list.scrollBy(0, -1000);
        OffersHomeTest.drag(list);
        Stand.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // Back on the stub server's address, the same page now loads: 10 + 3 = 13.
        System.setProperty("ecodreams.server", stub.url());
        list.scrollBy(0, -1000);
        OffersHomeTest.drag(list);
        Stand.waitFor(() -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void theStarOfATileOrSliderPageFollowsTheServersAnswer() {
        CategoriesActivity categories = categories();
        ImageView star = row(categories.findViewById(R.id.rv_categories), 2).findViewById(R.id.iv_favourite);
        // Row 2 starts unstarred; the click disables the star until the server answers.
        assertTrue(drawn(star, R.drawable.ic_star_border_green_50p));
        star.performClick();
        assertFalse(star.isEnabled());
        Stand.waitFor(star::isEnabled);
        assertTrue(stub.isFavourite("ana@ecodreams.test", 2));
        assertTrue(drawn(star, R.drawable.ic_star_green_50dp));

        ViewPager slider = categories.findViewById(R.id.vp_featured_offers);
        View page = null;
        // Slider pages are found by their text among the attached children, since ViewPager's
        // child order need not match page order.
        for (int i = 0; i < slider.getChildCount(); i++) {
            if (text(slider.getChildAt(i), R.id.tv_category).equals("Alimentación")) page = slider.getChildAt(i);
        }
        ImageView pageStar = page.findViewById(R.id.iv_favourite);
        assertTrue(drawn(pageStar, R.drawable.ic_star_green_50dp));
        pageStar.performClick();
        Stand.waitFor(pageStar::isEnabled);
        // Alimentación started as a favourite, so this click removes it on the server and clears
        // the star.
        assertFalse(stub.isFavourite("ana@ecodreams.test", 1));
        assertTrue(drawn(pageStar, R.drawable.ic_star_border_green_50p));

        // A token the server does not know makes it refuse the toggle; the star re-enables, keeps
        // its filled icon and the server still holds favourite 2.
        Preferences.setToken("caducado");
        star.performClick();
        Stand.waitFor(star::isEnabled);
        assertEquals("Usuario no logueado", ShadowToast.getTextOfLatestToast());
        assertTrue(drawn(star, R.drawable.ic_star_green_50dp));
        assertTrue(stub.isFavourite("ana@ecodreams.test", 2));
    }
}
