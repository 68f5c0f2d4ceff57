/*
 * Exercises the link portal tab: the server is given one menu (id 1) with two child links (ids 11
 * and 12), and the tab shows a menu grid and a link list. Tapping the menu lists its links, the
 * search bar narrows them by title, and the like button records a like on the server. The grid's
 * first cell lists the user's liked links, from which a link opens an `HtmlActivity` and a second
 * tap on the like button removes it.
 */
package com.fendanix.hiibook.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.HtmlActivity;
import com.fendanix.hiibook.entitys.WinlinkLocal;
import com.fendanix.hiibook.fragments.MainWindowFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The link portal tab: menus synced from the server, their links, search, likes. */
@RunWith(RobolectricTestRunner.class)
public class WindowTest extends DiscoverTestBase {

    /**
     * Index handed to `showTab` to pick the portal tab.
     */
    static final int WINDOW_TAB = 4;

    @Test
    public void menuLinksAreFoundLikedOpenedAndUnliked() throws Exception {
        // Parent 0 with an empty URL makes entry 1 a menu; entries 11 and 12 name 1 as parent, so
        // they are its links.
        api.windowLinks().add(1, 0, "News", "");
        api.windowLinks().add(11, 1, "Hiibook daily", "http://127.0.0.1/daily");
        api.windowLinks().add(12, 1, "Weather", "http://127.0.0.1/weather");
        MainWindowFragment portal = showTab(start(ME), WINDOW_TAB, MainWindowFragment.class);
        final GridView menus = (GridView) portal.getView().findViewById(R.id.grid);
        final ListView links = (ListView) portal.getView().findViewById(R.id.window);
        // Two cells: the liked-links cell first, then the server's one menu.
        await("the menu", () -> menus.getAdapter().getCount() == 2);
        // Cell 1 is the server menu, whose two links then fill the list.
        menus.getAdapter().getView(1, null, menus).performClick();
        await("its links", () -> links.getAdapter().getCount() == 2);

        // The menu button shows the search bar that holds the edit text.
        portal.getView().findViewById(R.id.menu).performClick();
        EditText search = (EditText) portal.getView().findViewById(R.id.search_title).findViewById(R.id.editText1);
        search.setText("daily");
        // The search runs on the keyboard's search action, not on text change; only "Hiibook
        // daily" matches "daily".
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await("the found link", () -> links.getAdapter().getCount() == 1);
        // The `shoucang` button on the found row likes link 11, which the server then records for
        // ME.
        links.getAdapter().getView(0, null, links).findViewById(R.id.shoucang).performClick();
        await("the like", () -> api.windowLinks().likesOf(11).contains(ME));

        // The first title is the user's liked links.
        menus.getAdapter().getView(0, null, menus).performClick();
        // The liked list holds exactly the liked link, checked by its id 11.
        await("the liked link", () -> links.getAdapter().getCount() == 1
                && ((WinlinkLocal) links.getAdapter().getItem(0)).getWinId() == 11);
        shadowOf(links).performItemClick(0);
        // The link's URL is handed to `HtmlActivity` as an extra.
        assertEquals("http://127.0.0.1/daily", shadowOf(main).getNextStartedActivity()
                .getStringExtra(HtmlActivity.EXTRA_HTML_PATH));
        // The same button on a liked row unlikes it, emptying the liked list and the server's
        // record.
        links.getAdapter().getView(0, null, links).findViewById(R.id.shoucang).performClick();
        await("the unlike", () -> links.getAdapter().getCount() == 0);
        assertTrue(api.windowLinks().likesOf(11).isEmpty());
    }
}
