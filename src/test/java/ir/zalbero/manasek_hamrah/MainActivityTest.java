/*
 * Checks the reader: the page text and title for a page id, one highlight per match of the search
 * text, an empty page for an id with no row, and the bookmark toggle with its stored set and
 * toasts. open starts MainActivity through create, start and resume with the given extras, and
 * bookmarks reads the stored set.
 */
package ir.zalbero.manasek_hamrah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test first gets the bundled database copied into place.
        new DataBaseHelper(RuntimeEnvironment.getApplication()).createDatabase();
    }

    static MainActivity open(int pageID, String search) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("PageID", pageID);
        // With null no Search extra is put, so the reader sees null and skips highlighting.
        if (search != null) {
            intent.putExtra("Search", search);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static Set<String> bookmarks() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE)
                .getStringSet("Bookmarks", Collections.<String>emptySet());
    }

    @Test
    public void showsThePageAndHistoryReopensIt() {
        MainActivity page = open(4, null);
        assertTrue(page.text.getText().toString().startsWith("طواف هفت دور گرد خانه کعبه"));
        assertEquals("طواف", page.getSupportActionBar().getTitle());
        TOC toc = Robolectric.buildActivity(TOC.class).setup().get();
        Menu menu = ((NavigationView) toc.findViewById(R.id.nav_view)).getMenu();
        // Opening page 4 stored it as LastPage, so TOC's history item starts the reader on page 4.
        toc.onNavigationItemSelected(menu.findItem(R.id.nav_history));
        assertEquals(4, shadowOf(toc).getNextStartedActivity().getIntExtra("PageID", -1));
    }

    @Test
    public void highlightsEveryOccurrenceOfTheSearchText() {
        TextView text = open(1, "احرام").text;
        Spanned shown = (Spanned) text.getText();
        BackgroundColorSpan[] spans = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
        // Page 1 holds three matches, and each span must cover exactly the searched word.
        assertEquals(3, spans.length);
        for (BackgroundColorSpan span : spans) {
            assertEquals("احرام", shown.subSequence(shown.getSpanStart(span), shown.getSpanEnd(span)).toString());
        }
    }

    @Test
    public void pageWithNoRowIsEmpty() {
        // Page 99 has no contents row, so the text stays empty even with a search.
        assertEquals("", open(99, "احرام").text.getText().toString());
    }

    @Test
    public void bookmarkControlAddsAndRemovesTheBookmark() {
        MainActivity page = open(3, null);
        page.bookmark.performClick();
        assertEquals(Collections.singleton("3"), bookmarks());
        assertEquals("این صفحه نشان شد", ShadowToast.getTextOfLatestToast());
        assertTrue(page.bookmark.isSelected());
        // The second click on the same page removes the id, leaving the stored set empty.
        page.bookmark.performClick();
        assertTrue(bookmarks().isEmpty());
        assertEquals("نشان این صفحه برداشته شد", ShadowToast.getTextOfLatestToast());
    }
}
