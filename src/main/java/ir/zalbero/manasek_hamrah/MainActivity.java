/*
 * Shows one page and toggles its bookmark, all set up once in onCreate. The PageID extra, 0 if
 * absent, is stored as LastPage and used to read the page title into the action bar and the page's
 * HTML into a SpannableStringBuilder. Each non-overlapping match of the Search extra in that text
 * gets a yellow background. The bookmark view's selected state mirrors whether the page id is in
 * the stored set, and each click writes back a changed copy taken from getBookmarks.
 */
package ir.zalbero.manasek_hamrah;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashSet;
import java.util.Set;

/**
 * The page reader. Shows the contents row whose PageNumber is the PageID extra, highlights the
 * Search extra in it, stores the page as LastPage and bookmarks it. Bookmarks are the page ids in
 * the "Bookmarks" set of the "Setting" preferences, which Bookmarks lists.
 */
public class MainActivity extends AppCompatActivity {
    TextView text;
    ImageView bookmark;
    SharedPreferences sharedPreferences;
    int pageID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sharedPreferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // A missing extra gives page 0, which is still stored as LastPage.
        pageID = getIntent().getIntExtra("PageID", 0);
        sharedPreferences.edit().putInt("LastPage", pageID).apply();

        DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        // The same argument serves both queries: titles are keyed by PageID, contents by
        // PageNumber.
        String[] args = new String[]{String.valueOf(pageID)};
        Cursor c = db.rawQuery("SELECT * FROM titles WHERE PageID=?", args);
        // With no title row, the action bar keeps its default title.
        if (c.moveToFirst()) {
            getSupportActionBar().setTitle(c.getString(c.getColumnIndex("Title")));
        }
        c.close();
        // A PageID with no row leaves the page empty.
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        c = db.rawQuery("SELECT * FROM contents WHERE PageNumber=?", args);
        if (c.moveToFirst()) {
            spannable.append(Html.fromHtml(c.getString(c.getColumnIndex("Content"))));
        }
        c.close();
        dataBaseHelper.close();

        String search = getIntent().getStringExtra("Search");
        // The length check matters because indexOf of an empty string returns the start index, so
        // the loop below would never advance.
        if (search != null && search.length() > 0) {
            // Arabic yeh is turned into Persian yeh, as Search does.
            search = search.replace("ي", "ی");
            String s = spannable.toString();
            // Each next search starts at the end of the last match, so matches never overlap: "aa"
            // in "aaaa" is marked at 0 and 2, not at 1.
            for (int pos = s.indexOf(search); pos != -1; pos = s.indexOf(search, pos + search.length())) {
                spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), pos, pos + search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        text = (TextView) findViewById(R.id.text);
        text.setText(spannable);

        bookmark = (ImageView) findViewById(R.id.bookmark);
        bookmark.setSelected(getBookmarks().contains(String.valueOf(pageID)));
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Set<String> bookmarks = getBookmarks();
                // remove returns true only when the id was present, which makes each click a
                // toggle.
                if (bookmarks.remove(String.valueOf(pageID))) {
                    Toast.makeText(MainActivity.this, "نشان این صفحه برداشته شد", Toast.LENGTH_SHORT).show();
                } else {
                    bookmarks.add(String.valueOf(pageID));
                    Toast.makeText(MainActivity.this, "این صفحه نشان شد", Toast.LENGTH_SHORT).show();
                }
                sharedPreferences.edit().putStringSet("Bookmarks", bookmarks).apply();
                // Setting the state from the written set keeps the icon in step with what
                // Bookmarks will list.
                bookmark.setSelected(bookmarks.contains(String.valueOf(pageID)));
            }
        });
    }

    /**
     * A copy of the stored set, which must not be changed in place.
     */
    Set<String> getBookmarks() {
        return new HashSet<>(sharedPreferences.getStringSet("Bookmarks", new HashSet<String>()));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
