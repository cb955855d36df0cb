/*
 * Runs a full-text search over the bundled database. onCreate opens the database through
 * DataBaseHelper, loads every titles row as autocomplete suggestions, and wires both the image
 * button and the keyboard search action to search(). search() finds the contents rows whose HTML
 * contains the typed text, strips the tags and passes each page to countWords. countWords adds one
 * highlighted snippet, its group title and a Page for each occurrence to three parallel lists.
 * MyAdapter shows those lists, and a click opens MainActivity at that page with the search text.
 * The database stays open until onDestroy closes the helper.
 */
package ir.zalbero.manasek_hamrah;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.zalbero.manasek_hamrah.Models.Page;

import java.util.ArrayList;
import java.util.List;

public class Search extends AppCompatActivity {
    RecyclerView list;
    LinearLayoutManager layoutManager;
    MyAdapter resultAdapter;
    AutoCompleteTextView autoCompleteTextView;
    SQLiteDatabase db;
    DataBaseHelper dataBaseHelper;
    ImageView ok;
    /**
     * pages, groups and list_items are parallel lists. search() clears all three together, and
     * countWords appends to each of them once per highlighted occurrence, so one adapter position
     * refers to the same match in all three.
     */
    List<Page> pages = new ArrayList<>();
    List<String> groups = new ArrayList<>();
    List<SpannableStringBuilder> list_items = new ArrayList<>();
    /**
     * matchCount counts matched occurrences. pageCount counts content rows returned by the query.
     */
    int matchCount = 0,pageCount =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The constructor copies the bundled database file into place when needed, so the readable
        // database opened next already holds the titles and contents tables.
        dataBaseHelper = new DataBaseHelper(getApplicationContext());
        db = dataBaseHelper.getReadableDatabase();
        autoCompleteTextView = (AutoCompleteTextView)findViewById(R.id.search_et);
        ok = (ImageView)findViewById(R.id.img);

        List<String> list = new ArrayList<>();
        // Each titles row adds its Title as a suggestion; an empty table leaves moveToFirst false
        // and the suggestion list empty.
        Cursor c = db.rawQuery("SELECT * FROM titles",null);
        if (c.moveToFirst()){
            do {
                list.add(c.getString(c.getColumnIndex("Title")));
            }while (c.moveToNext());
        }
        c.close();

        ArrayAdapter adapter = new ArrayAdapter(Search.this, android.R.layout.simple_list_item_1, list);
        autoCompleteTextView.setAdapter(adapter);

        this.list = (RecyclerView)findViewById(R.id.list);
        resultAdapter = new MyAdapter();
        layoutManager = new LinearLayoutManager(getApplicationContext());
        this.list.setLayoutManager(layoutManager);
        this.list.setAdapter(resultAdapter);
        // The image button and the keyboard search action below both run the same search().
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action is consumed by returning true; any other action returns
                // false so the view handles it as usual.
                if (i == EditorInfo.IME_ACTION_SEARCH){
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    public void search(){
        // Only an empty field is rejected here; a one-letter query still passes this check and is
        // searched.
        if (autoCompleteTextView.getText().length() >0) {
            // All results and both counters are reset first, so each search replaces the previous
            // one instead of adding to it.
            list_items.clear();
            pages.clear();
            groups.clear();
            matchCount = 0;
            pageCount = 0;
            final ProgressDialog progressDialog = new ProgressDialog(Search.this);
            progressDialog.show();
            // The text is wrapped in % on both sides and bound as a parameter, so it matches
            // anywhere in Content. Each ي is replaced by ی, the same replacement countWords
            // applies before it looks for occurrences.
            Cursor c = db.rawQuery("select * from contents WHERE Content LIKE ?", new String[]{"%" + autoCompleteTextView.getText().toString().replace("ي","ی") + "%"});
            if (c.moveToFirst()) {
                do {
                    ++pageCount;
                    // LIKE matched the raw HTML, while counting runs on the tag-stripped text. A
                    // row can therefore add to pageCount yet yield no occurrences.
                    countWords(Html.fromHtml(c.getString(c.getColumnIndex("Content"))).toString(), c.getString(c.getColumnIndex("PageNumber")));
                } while (c.moveToNext());
            }
            c.close();
            progressDialog.dismiss();
            // The lists were filled synchronously above, so one notifyDataSetChanged redraws the
            // whole result list.
            resultAdapter.notifyDataSetChanged();
            Toast.makeText(Search.this, String.valueOf(matchCount) + " مورد در " + String.valueOf(pageCount) + " عنوان یافت شد", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(Search.this, "جهت جستجو حد اقل یک کلمه بیش از یک حرف بنویسید", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the helper also closes the database that getReadableDatabase returned in
        // onCreate.
        dataBaseHelper.close();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        // Wraps the base context with ViewPump so that view inflation in this activity passes
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Scans the tag-stripped page text s from left to right for the search text, and adds a
     * snippet for each occurrence it finds. id is the page's PageNumber value, used both to look
     * up the group title and to build the Page. If s holds no occurrence, pos starts at -1, and
     * the page adds nothing except its title lookup.
     */
    public void countWords(String s, String id){
        // for each occurrence of the search text
        int pos = s.indexOf(autoCompleteTextView.getText().toString().replace("ي","ی"));
        // The titles row with the same PageID names the group. With no such row, a fixed fallback
        // label is used; with several rows, the first row's Title is used.
        Cursor c = db.rawQuery("SELECT * FROM titles where PageID="+id, null);
        c.moveToFirst();
        String group = c.getCount() == 0 ? "بدون دسته" : c.getString(c.getColumnIndex("Title"));
        c.close();
        // if we can't find the word then we are done
        while (pos != -1) {
            // match
            matchCount++;
            int first = pos;
            // The replacement swaps one character for one character, so the raw text length equals
            // the searched length. The next indexOf resumes at last, so overlapping occurrences
            // are not counted: "aa" in "aaa" counts once.
            int last = pos+autoCompleteTextView.getText().length();
            String x = s.substring(first,last);
            if (x.equals(autoCompleteTextView.getText().toString().replace("ي","ی"))){
                int spacesBefore =0,spacesAfter =0;
                int snippetStart = first;
                int snippetEnd = last;
                // snippetStart stops on the 15th whitespace before the match, or at 0 if there are
                // fewer.
                // Index 0 itself is never tested.
                for (int j=first;j>0;j--) {
                    // Character.isSpace only accepts space, tab, newline, form feed and carriage
                    // return, so other Unicode spaces don't count toward the 15.
                    if (Character.isSpace(s.charAt(j))){
                        spacesBefore++;
                    }
                    if (spacesBefore == 15)break;
                    // For example, with first=50 and the 15th whitespace at index 30, twenty steps
                    // leave snippetStart=30 on that whitespace. With fewer than 15, all 50 steps
                    // run and snippetStart ends at 0.
                    snippetStart-=1;
                }
                // snippetEnd stops on the 15th whitespace after the match, or at s.length() if there
                // are fewer.
                for (int k = last;k<s.length();k++){
                    if (Character.isSpace(s.charAt(k))){
                        spacesAfter++;
                    }
                    if (spacesAfter == 15) break;
                    // snippetEnd stops on the 15th whitespace but excludes it, because it is the
                    // exclusive end of the substring taken below.
                    snippetEnd+=1;
                }
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                // start is the match offset inside the snippet. For example, first=50 and
                // snippetStart=30 give 20, or 24 when the "... " prefix is added.
                int start = first-snippetStart;
                // The "... " prefix is added only when the snippet was cut short before the match,
                // and start moves by its four characters.
                if (spacesBefore == 15){
                    spannable.append("... ");
                    start+=4;
                }
                spannable.append(s.substring(snippetStart,first));
                // The match is written from the normalized search text rather than from s. The two
                // are equal here, because x was checked against that text.
                spannable.append(autoCompleteTextView.getText().toString().replace("ي","ی"));
                spannable.append(s.substring(last,snippetEnd));
                if (spacesAfter == 15) {
                    spannable.append(" ...");
                }
                // The yellow span covers exactly the match. With start=24 and a 5-letter query, it
                // covers 24 to 29. The exclusive flags keep text inserted at either edge
                // unhighlighted.
                spannable.setSpan(new BackgroundColorSpan(Color.YELLOW),start,start+autoCompleteTextView.getText().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                groups.add(group);
                // Each occurrence stores the page id and the whole stripped page text, so a page
                // with three matches adds three Page objects.
                pages.add(new Page(Integer.valueOf(id),s));
                list_items.add(spannable);
            } else {
                break;
            }
            //getting position to find the next match
            pos = s.indexOf(autoCompleteTextView.getText().toString().replace("ي","ی"), last);
        }
    }

    /**
     * Binds position i to list_items, groups and pages at the same index. The row count comes from
     * pages, which search() grows together with the other two lists.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_search_text, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, final int i) {
                holder.tv.setText(list_items.get(i));
                // The second line shows the group title, then the page id.
                holder.tv2.setText(groups.get(i) + " / صفحه: " + pages.get(i).getPageID());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Search.this, MainActivity.class);
                        // The raw typed text is sent, not the normalized form used for matching,
                        // together with the page id of the clicked row.
                        intent.putExtra("Search", autoCompleteTextView.getText().toString());
                        intent.putExtra("PageID", pages.get(i).getPageID());
                        startActivity(intent);
                    }
                });
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            TextView tv,tv2;
            public Holder(View itemView) {
                super(itemView);
                tv = (TextView)itemView.findViewById(R.id.textView1);
                tv2 = (TextView)itemView.findViewById(R.id.textView2);
            }
        }
    }
}
