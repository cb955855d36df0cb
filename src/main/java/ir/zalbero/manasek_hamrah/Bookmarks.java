/*
 * Lists the bookmarked pages with their titles and opens the reader on a tapped row. onCreate
 * wires the RecyclerView and its adapter once. onResume rebuilds pages from the "Bookmarks" string
 * set in the "Setting" preferences, sorts it, puts each page's title from the titles table into
 * groups, and then tells the adapter. The adapter reads both lists by the same position, so they
 * must stay the same length and be refilled together, which only onResume does.
 */
package ir.zalbero.manasek_hamrah;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The pages bookmarked in MainActivity, in page order. pages and groups are parallel lists, read
 * again on each resume so that a bookmark removed in the reader is gone on return.
 */
public class Bookmarks extends AppCompatActivity {
    RecyclerView list;
    MyAdapter adapter;
    List<Integer> pages = new ArrayList<>();
    List<String> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        list = (RecyclerView) findViewById(R.id.list);
        adapter = new MyAdapter();
        list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are emptied first so that a second resume does not append the same pages
        // again.
        pages.clear();
        groups.clear();
        // Each stored id must parse as a decimal integer, as MainActivity writes it with
        // String.valueOf. With no stored set, the default empty set gives an empty list.
        for (String id : getSharedPreferences("Setting", Context.MODE_PRIVATE).getStringSet("Bookmarks", new HashSet<String>())) {
            pages.add(Integer.valueOf(id));
        }
        // Sorting the parsed numbers rather than the strings gives page order: stored ids "10" and
        // "5" become [5, 10], where string order would put 10 first.
        Collections.sort(pages);
        DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        for (int page : pages) {
            // One query per page keeps groups index-aligned with pages, since exactly one label is
            // added for each page.
            Cursor c = db.rawQuery("SELECT * FROM titles WHERE PageID=?", new String[]{String.valueOf(page)});
            // As in Search, a page with no title row gets a fixed placeholder label.
            groups.add(c.moveToFirst() ? c.getString(c.getColumnIndex("Title")) : "بدون دسته");
            c.close();
        }
        dataBaseHelper.close();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.toc_group, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, final int i) {
            holder.tv.setText(groups.get(i) + " / صفحه: " + pages.get(i));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Bookmarks.this, MainActivity.class);
                    // The cast unboxes the Integer so the int overload of putExtra is chosen,
                    // which the reader's getIntExtra("PageID", 0) can read.
                    intent.putExtra("PageID", (int) pages.get(i));
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            TextView tv;
            public Holder(View itemView) {
                super(itemView);
                tv = (TextView) itemView.findViewById(R.id.listTitle);
            }
        }
    }
}
