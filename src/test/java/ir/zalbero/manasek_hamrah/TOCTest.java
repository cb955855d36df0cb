/*
 * Checks TOC: the start list of level 0 and 1 rows with disabled headers, expanding and collapsing
 * a row with children, a leaf opening its page, the drawer items and search icon, the drawer
 * header link, and the version check. rows reads titles from visibleItems, clickRow lays out the
 * list and taps a holder, and openedBy calls onNavigationItemSelected directly and returns the
 * started intent. versionToast serves one answer from a MockWebServer at the fixed address and
 * port that TOC requests, then waits for a toast.
 */
package ir.zalbero.manasek_hamrah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TOCTest {

    static List<String> rows(TOC toc) {
        List<String> titles = new ArrayList<>();
        // visibleItems is what the list shows, so titles are read from it rather than from views.
        for (ir.zalbero.manasek_hamrah.Models.TOC row : toc.visibleItems) {
            titles.add(row.getTitle());
        }
        return titles;
    }

    static void clickRow(TOC toc, int position) {
        RecyclerView list = (RecyclerView) toc.findViewById(R.id.list);
        list.measure(0, 0);
        // Layout is forced so that findViewHolderForAdapterPosition has a holder to return.
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static Intent openedBy(TOC toc, int item) {
        NavigationView nav = (NavigationView) toc.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        toc.onNavigationItemSelected(menu.findItem(item));
        return shadowOf(toc).getNextStartedActivity();
    }

    @Test
    public void startListsLevelsZeroAndOneWithDisabledHeaders() {
        TOC toc = Robolectric.buildActivity(TOC.class).setup().get();
        assertEquals(Arrays.asList("بخش نخست: عمره تمتع", "مقدمه", "احرام", "طواف",
                "بخش دوم: حج تمتع", "وقوف در عرفات", "رمی جمرات"), rows(toc));
        assertEquals("مناسک همراه", ((TextView) toc.findViewById(R.id.title)).getText().toString());
        RecyclerView list = (RecyclerView) toc.findViewById(R.id.list);
        // Position 0 is a section header, and its row view is disabled.
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.isEnabled());
    }

    @Test
    public void rowWithChildrenShowsThemInBookIdOrderAndHidesThemAgain() {
        TOC toc = Robolectric.buildActivity(TOC.class).setup().get();
        // Row 2 has children: a click inserts them right after it and starts no activity, and a
        // second click hides them again, back to 7 rows.
        clickRow(toc, 2);
        assertEquals(Arrays.asList("بخش نخست: عمره تمتع", "مقدمه", "احرام", "میقات‌ها", "نیت و تلبیه",
                "طواف", "بخش دوم: حج تمتع", "وقوف در عرفات", "رمی جمرات"), rows(toc));
        assertNull(shadowOf(toc).getNextStartedActivity());
        clickRow(toc, 2);
        assertEquals(7, rows(toc).size());
    }

    @Test
    public void leafRowOpensItsPage() {
        TOC toc = Robolectric.buildActivity(TOC.class).setup().get();
        // Row 3 opens the reader on its page, 4, instead of expanding.
        clickRow(toc, 3);
        Intent intent = shadowOf(toc).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("PageID", -1));
    }

    @Test
    public void drawerAndSearchIconOpenWhatTheySay() {
        TOC toc = Robolectric.buildActivity(TOC.class).setup().get();
        assertEquals(21, openedBy(toc, R.id.nav_about).getIntExtra("PageID", -1));
        // With no LastPage stored, the history item opens page 0.
        assertEquals(0, openedBy(toc, R.id.nav_history).getIntExtra("PageID", -1));
        // commit writes at once, so the next history click reads 6.
        toc.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putInt("LastPage", 6).commit();
        Intent history = openedBy(toc, R.id.nav_history);
        assertEquals(MainActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(6, history.getIntExtra("PageID", -1));
        assertEquals(Bookmarks.class.getName(), openedBy(toc, R.id.nav_fav).getComponent().getClassName());
        assertEquals(Search.class.getName(), openedBy(toc, R.id.nav_search).getComponent().getClassName());
        toc.findViewById(R.id.search_icon).performClick();
        assertEquals(Search.class.getName(), shadowOf(toc).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void headerLinkOpensTelegramOnceTheDrawerHasOpened() {
        TOC toc = Robolectric.buildActivity(TOC.class).setup().get();
        ((DrawerLayout) toc.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Idling the main looper runs the work queued by opening the drawer before the header link
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        toc.findViewById(R.id.android).performClick();
        Intent intent = shadowOf(toc).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://telegram.me/example_user", intent.getDataString());
    }

    /** Starts TOC against a version server that answers body, and returns the toast it shows. */
    static String versionToast(String body) throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(body));
        // The port is fixed because TOC requests this address; the server is shut down in finally
        // so the next call can bind it again.
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        try {
            Robolectric.buildActivity(TOC.class).setup();
            assertEquals("/version/", server.takeRequest(10, TimeUnit.SECONDS).getPath());
            // The toast appears after the reply arrives off the main thread, so the loop idles the
            // main looper up to 20 times, about a second, and a null return means no toast was
            // shown.
            for (int i = 0; i < 20 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return ShadowToast.getTextOfLatestToast();
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void versionCheckTellsOfANewerVersionOnly() throws Exception {
        // 6 must compare as newer than the app's own version, while 5, below, must not.
        assertEquals("نسخه جدید برنامه منتشر شده است", versionToast("6"));
    }

    @Test
    public void versionCheckIsSilentForTheSameVersion() throws Exception {
        assertNull(versionToast("5"));
    }

    @Test
    public void versionCheckIsSilentForABodyThatIsNoNumber() throws Exception {
        // A body that is not a number gives no toast.
        assertNull(versionToast("<html>"));
    }
}
