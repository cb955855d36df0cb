/*
 * Checks that pages bookmarked through the reader are listed in page order with their titles, that
 * a row opens its page, and that a bookmark removed while the list is paused is gone on resume.
 */
package ir.zalbero.manasek_hamrah;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    static List<String> rows(RecyclerView list) {
        // Measuring and laying out the list makes it create its row views, so getChildAt can read
        // them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    @Test
    public void listsBookmarkedPagesInOrderAndOpensThem() throws Exception {
        new DataBaseHelper(RuntimeEnvironment.getApplication()).createDatabase();
        // Page 5 is bookmarked before page 1, so the expected order comes from sorting, not from
        // insertion.
        MainActivityTest.open(5, null).bookmark.performClick();
        MainActivity first = MainActivityTest.open(1, null);
        first.bookmark.performClick();

        ActivityController<Bookmarks> controller = Robolectric.buildActivity(Bookmarks.class).setup();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.list);
        assertEquals(Arrays.asList("احرام / صفحه: 1", "وقوف در عرفات / صفحه: 5"), rows(list));
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("PageID", -1));

        controller.pause();
        // Clicking in the page 1 reader again removes that bookmark, and the resume then rereads
        // the set.
        first.bookmark.performClick();
        controller.resume();
        assertEquals(Arrays.asList("وقوف در عرفات / صفحه: 5"), rows(list));
    }
}
