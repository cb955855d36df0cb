/*
 * Checks Search through its three ways to start a search: the keyboard search action, the icon,
 * and search() called directly. It checks the result and title counts in the toast, each snippet's
 * single highlight, the row label, the intent a row starts, Arabic yeh matching, and the hint for
 * an empty field.
 */
package ir.zalbero.manasek_hamrah;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.style.BackgroundColorSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    Search search;
    AutoCompleteTextView field;

    @Before
    public void setUp() throws Exception {
        new DataBaseHelper(RuntimeEnvironment.getApplication()).createDatabase();
        search = Robolectric.buildActivity(Search.class).setup().get();
        field = (AutoCompleteTextView) search.findViewById(R.id.search_et);
    }

    @Test
    public void searchKeyListsEveryOccurrenceWithSnippetTitleAndPage() {
        // Before any typing, the field's suggestion adapter holds ten entries.
        assertEquals(10, field.getAdapter().getCount());
        field.setText("احرام");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The toast carries 5 results in 3 titles, matching the five groups below, which hold
        // three different titles.
        assertEquals("5 مورد در 3 عنوان یافت شد", ShadowToast.getTextOfLatestToast());
        assertEquals(5, search.resultAdapter.getItemCount());
        for (int i = 0; i < 5; i++) {
            BackgroundColorSpan[] spans = search.list_items.get(i).getSpans(0, search.list_items.get(i).length(), BackgroundColorSpan.class);
            assertEquals(1, spans.length);
            assertEquals("احرام", search.list_items.get(i).subSequence(search.list_items.get(i).getSpanStart(spans[0]), search.list_items.get(i).getSpanEnd(spans[0])).toString());
        }
        assertEquals(Arrays.asList("احرام", "احرام", "احرام", "میقات‌ها", "نیت و تلبیه"), search.groups);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.list);
        list.measure(0, 0);
        // A tall layout makes a holder exist for position 3.
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(3);
        assertEquals("میقات‌ها / صفحه: 2", ((Search.MyAdapter.Holder) row).tv2.getText().toString());
        row.itemView.performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("PageID", -1));
        // The search text is passed on so the reader can highlight it.
        assertEquals("احرام", intent.getStringExtra("Search"));
    }

    @Test
    public void arabicYehMatchesPersianYehThroughTheIcon() {
        // The query is typed with Arabic yeh and still finds text written with Persian yeh.
        field.setText("ميقات");
        search.findViewById(R.id.img).performClick();
        assertEquals("2 مورد در 2 عنوان یافت شد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldOnlyShowsTheHint() {
        field.setText("احرام");
        search.search();
        field.setText("");
        search.findViewById(R.id.img).performClick();
        assertEquals("جهت جستجو حد اقل یک کلمه بیش از یک حرف بنویسید", ShadowToast.getTextOfLatestToast());
        // The results from the earlier search() call stay listed; the empty field only raises the
        // hint toast.
        assertEquals(5, search.resultAdapter.getItemCount());
    }
}
