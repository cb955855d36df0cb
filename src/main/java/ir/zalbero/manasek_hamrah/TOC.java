/*
 * Shows the book's table of contents as an expandable list and acts as the app's home screen with
 * a navigation drawer. onCreate sets up the toolbar, the search icon and the drawer, makes sure
 * the bundled database is in place, and reads every titles row into items. It then shows the level
 * 0 and 1 rows and starts a background version check. Clicking a row either toggles its children
 * in visibleItems and re-sorts by BookID, or, for a row without children, opens MainActivity at
 * that row's page. Drawer items open fixed pages, the last page read, bookmarks or search.
 */
package ir.zalbero.manasek_hamrah;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Table of contents. items holds every title row ordered by BookID. visibleItems is the subset shown:
 * it starts with levels 0 and 1 and grows or shrinks as rows are clicked.
 */
public class TOC extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{
    RecyclerView list;
    MyAdapter adapter;
    LinearLayoutManager layoutManager;
    List<ir.zalbero.manasek_hamrah.Models.TOC> items = new ArrayList<>();
    List<ir.zalbero.manasek_hamrah.Models.TOC> visibleItems = new ArrayList<>();
    Typeface face;
    TextView title;
    ImageView search_icon;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toc);
        // The font is loaded from the app's assets and used only for the toolbar title set below.
        face = Typeface.createFromAsset(getAssets(), "sans.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // These preferences are read only when the history drawer item is picked, for the saved
        // LastPage value.
        sharedPreferences = getSharedPreferences("Setting", Context.MODE_APPEND);

        title = (TextView)findViewById(R.id.title);
        title.setText("مناسک همراه");
        title.setTypeface(face);

        search_icon = (ImageView)findViewById(R.id.search_icon);

        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Search.class));
            }
        });

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Each slide callback sets the click listener again on the drawer view with id android; a
        // click opens an external link with ACTION_VIEW.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                TextView telegram = (TextView) drawer.findViewById(R.id.android);
                telegram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            Intent i = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://telegram.me/example_user"));
                            startActivity(i);
                    }
                });
            }
        };
        drawer.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer indicator match the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());
        try {
            // A failure here only shows the exception text in a toast; the query below still runs
            // against whatever file is present.
            dataBaseHelper.createDatabase();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        // BookID order is the reading order. visibleItems is later sorted by the same key, and the
        // collapse pass counts on parents coming before their children.
        Cursor c = dataBaseHelper.getWritableDatabase().rawQuery("SELECT * FROM titles ORDER BY BookID" ,null);
        if (c.moveToFirst()){
            do {
                ir.zalbero.manasek_hamrah.Models.TOC toc = new ir.zalbero.manasek_hamrah.Models.TOC();

                // Each row's column values are copied into a new model object, so the table is not
                // needed once this loop ends.
                toc.setTOCID(c.getInt(c.getColumnIndex("TitleID")));
                toc.setLevel(c.getInt(c.getColumnIndex("Level")));
                toc.setPageID(c.getInt(c.getColumnIndex("PageID")));
                toc.setParentID(c.getInt(c.getColumnIndex("ParentID")));
                toc.setTitle(c.getString(c.getColumnIndex("Title")));
                toc.setBookID(c.getInt(c.getColumnIndex("BookID")));

                items.add(toc);

            }while (c.moveToNext());
        }
        c.close();
        // The helper is closed right after the cursor, because from here on the screen works only
        // with the items list kept in memory.
        dataBaseHelper.close();
        // The first view shows levels 0 and 1 in BookID order; deeper rows appear only when their
        // parent is clicked.
        for (int i =0;i<items.size();i++){
            if (items.get(i).getLevel() == 0 || items.get(i).getLevel() ==1){
                visibleItems.add(items.get(i));
            }
        }

        list = (RecyclerView)findViewById(R.id.list);

        layoutManager = new LinearLayoutManager(getApplicationContext());
        adapter = new MyAdapter();

        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);

        // Asks the version server for the newest version code; a newer one than this build is
        // told to the user. A failed call or a body that is no number shows nothing. The reply is
        // handed to the main thread, where the toast may be shown.
        String versionUrl = getString(R.string.version_url);
        // The same string is used as both the base URL and the @Url argument, so the request goes
        // to that full address. The callback executor moves onResponse and onFailure onto the main
        // thread.
        new Retrofit.Builder().baseUrl(versionUrl).callbackExecutor(ContextCompat.getMainExecutor(this))
                .build().create(ApiServices.class)
                .GetVersion(versionUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // string() reads the whole body and trim drops surrounding whitespace before
                    // parsing. With VERSION_CODE 5, a body of "6\n" shows the toast, while "5" or
                    // "4" shows nothing.
                    if (response.isSuccessful() && Integer.parseInt(response.body().string().trim()) > BuildConfig.VERSION_CODE) {
                        Toast.makeText(getApplicationContext(), "نسخه جدید برنامه منتشر شده است", Toast.LENGTH_LONG).show();
                    }
                } catch (IOException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // About opens page 21. History opens the page saved as LastPage, or page 0 if none was
        // saved. Bookmarks and search open their screens. Returning false leaves the picked item
        // unmarked as selected.
        switch (item.getItemId()) {
            case R.id.nav_about:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("PageID", 21);
                startActivity(intent);
                break;
            case R.id.nav_history:
                Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                intent1.putExtra("PageID",sharedPreferences.getInt("LastPage",0));
                startActivity(intent1);
                break;
            case R.id.nav_fav:
                startActivity(new Intent(getApplicationContext(),Bookmarks.class));
                break;
            case R.id.nav_search:
                startActivity(new Intent(getApplicationContext(),Search.class));
                break;
        }
        return false;
    }

    /**
     * Renders visibleItems. Every view type inflates the same toc_group layout, and the type only
     * decides how onBindViewHolder styles the row.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.toc_group, parent, false);
            return new Holder(view);
        }

        @Override
        public int getItemViewType(int i) {
            // Level 0 maps to type 1, level 1 to type 2, and every deeper level to type 3.
            if (visibleItems.get(i).getLevel() == 0)
                return 1;
            else if (visibleItems.get(i).getLevel() == 1)
                return 2;
            else
                return 3;
        }

        @Override
        public void onBindViewHolder(MyAdapter.Holder holder, final int i) {
            // RecyclerView reuses holders only within the same view type, so the heading styles
            // set for type 1 are never carried over to other rows and need no reset.
            if (holder.getItemViewType() == 2) {
                holder.tv.setText(visibleItems.get(i).getTitle());
                holder.itemView.setBackgroundColor(Color.parseColor("#eeeeee"));
            } else if (holder.getItemViewType() == 1) {
                holder.tv.setText(visibleItems.get(i).getTitle());
                // A disabled view does not run its click listener on touch, so level-0 headings
                // neither expand nor open a page.
                holder.itemView.setEnabled(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    holder.tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                holder.tv.setTextSize(18);
                holder.tv.setTextColor(Color.parseColor("#ffffff"));
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            } else {
                // Rows at level 2 and below get no background and are marked only by six leading
                // spaces.
                holder.tv.setText("      " + visibleItems.get(i).getTitle());
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the direct children: rows whose ParentID equals this TOCID are added
                    // if absent and removed if present. contains and remove match the same objects
                    // taken from items.
                    boolean found = false;
                    for (int a = 0; a < items.size(); a++) {
                        // For example, clicking the row with TOCID 7 adds every row whose ParentID
                        // is 7, or removes those rows if they are already shown.
                        if (items.get(a).getParentID() == visibleItems.get(i).getTOCID()) {
                            if (visibleItems.contains(items.get(a)) == false) {
                                visibleItems.add(items.get(a));
                            } else {
                                visibleItems.remove(items.get(a));
                            }
                            found = true;
                        }
                    }
                    // A row with no children opens its own page in MainActivity instead of
                    // changing the list.
                    if (found == false) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("PageID", visibleItems.get(i).getPageID());
                        startActivity(intent);
                    }else{
                        // Rows whose parent is no longer shown go too, so a collapse hides every
                        // level below the row. items is in BookID order, parents before children.
                        for (int a = 0; a < items.size(); a++) {
                            for (int b = 0; b < items.size(); b++) {
                                // A row whose ParentID matches no TOCID, as top-level rows may, is
                                // never removed here. Removing a row earlier in the pass makes its
                                // own children fail this test later in the same pass.
                                if (items.get(b).getTOCID() == items.get(a).getParentID() && visibleItems.contains(items.get(b)) == false) {
                                    visibleItems.remove(items.get(a));
                                }
                            }
                        }
                        // The newly added children were appended at the end of the list, so
                        // sorting by BookID puts them back under their parent. The comparator
                        // returns -1 when o1 has the smaller BookID, and 1 otherwise.
                        Collections.sort(visibleItems, new Comparator<ir.zalbero.manasek_hamrah.Models.TOC>() {
                            @Override
                            public int compare(ir.zalbero.manasek_hamrah.Models.TOC o1, ir.zalbero.manasek_hamrah.Models.TOC o2) {
                                return o2.getBookID() > o1.getBookID() ? -1 : 1;
                            }
                        });
                        // The whole list is redrawn, because rows may have been added, removed and
                        // reordered in a single click.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Only the shown subset is counted, not every row in items.
            return visibleItems.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            TextView tv;
            public Holder(View itemView) {
                super(itemView);
                // listTitle is the single text view in toc_group that every view type writes to.
                tv = (TextView)itemView.findViewById(R.id.listTitle);
            }
        }
    }
}
