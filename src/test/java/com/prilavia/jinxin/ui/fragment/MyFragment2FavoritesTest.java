/*
 * Checks the favourites screens reached from HallActivity2's "my" tab. Before each test the
 * servers and services start, the hall opens on tab 3, the favourites button is tapped, and the
 * FavoritesActivity that tap started is built and kept in a field. One test follows the first
 * favourite into its detail page. The other goes through the search page's category entry into the
 * result list and taps its third row. HallBScreens.started and HallBScreens.open carry each intent
 * from one screen to the next.
 */
package com.prilavia.jinxin.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.FavoriteItem;
import com.prilavia.jinxin.ui.FavoritesActivity;
import com.prilavia.jinxin.ui.FavoritesDetailActivity;
import com.prilavia.jinxin.ui.FavoritesSearchActivity;
import com.prilavia.jinxin.ui.FavoritesSearchResultActivity;
import com.prilavia.jinxin.ui.HallActivity;
import com.prilavia.jinxin.ui.HallActivity2;
import com.prilavia.jinxin.ui.HallBScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The favourites of HallActivity2's "my" tab, as the code has them (placeholders). */
@RunWith(RobolectricTestRunner.class)
public class MyFragment2FavoritesTest {

    /**
     * Set anew by openFavorites before every test, so each test starts from a freshly opened list.
     */
    private FavoritesActivity favorites;

    @Before
    public void openFavorites() throws Exception {
        HallBScreens.serverAndService();
        // The hall is opened with tab 3 shown, and the favourites button is looked up on that
        // hall.
        HallActivity hall = HallBScreens.hall(HallActivity2.class, 3);
        hall.findViewById(R.id.hall_my_favorites).performClick();
        favorites = HallBScreens.open(HallBScreens.started(hall, FavoritesActivity.class));
    }

    /** The list holds the six kinds; a link opens in the detail page's WebView. */
    @Test
    public void favouriteOpensItsDetail() throws Exception {
        ListView list = (ListView) favorites.findViewById(R.id.favorites_list);
        assertEquals(6, list.getAdapter().getCount());
        // The row view is built by the adapter itself and passed with the click, so the handler
        // gets the same kind of view a tap would give it. Position and id are both 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent open = HallBScreens.started(favorites, FavoritesDetailActivity.class);
        // The first favourite has type 7, the kind whose detail shows a WebView.
        assertEquals(7, ((FavoriteItem) open.getSerializableExtra("bean")).getType());
        FavoritesDetailActivity detail = HallBScreens.open(open);
        LinearLayout body = (LinearLayout) detail.findViewById(R.id.favorites_detail_layout);
        // For this kind exactly one view is added to the detail body.
        assertEquals(1, body.getChildCount());
        assertTrue(detail.findViewById(R.id.favorites_detail_wangzhi) instanceof WebView);
    }

    /** A category of the search page lists favourites of that kind, named in the box. */
    @Test
    public void searchByCategoryListsThatKind() throws Exception {
        favorites.findViewById(R.id.favorites_search_sure).performClick();
        FavoritesSearchActivity search = HallBScreens.open(HallBScreens.started(favorites, FavoritesSearchActivity.class));
        search.findViewById(R.id.favorites_search_tupianTextView).performClick();

        FavoritesSearchResultActivity result = HallBScreens.open(
                HallBScreens.started(search, FavoritesSearchResultActivity.class));
        // The result screen puts the chosen category's name into its search box.
        assertEquals("图片", ((EditText) result.findViewById(R.id.favorites_search_searchEditText)).getText().toString());
        ListView list = (ListView) result.findViewById(R.id.favorites_list);
        // Four favourites belong to the category chosen by the tupian entry.
        assertEquals(4, list.getAdapter().getCount());
        // Position 2 and id 2 pick the third row; the intent's bean is the item that row holds,
        // which has type 2.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent open = HallBScreens.started(result, FavoritesDetailActivity.class);
        assertEquals(2, ((FavoriteItem) open.getSerializableExtra("bean")).getType());
    }
}
