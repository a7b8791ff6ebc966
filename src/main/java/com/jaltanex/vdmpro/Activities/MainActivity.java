/*
 * Fills a ViewPager with four fragments made once per activity through a FragmentPagerAdapter, and
 * a TabLayout takes its labels from that adapter's page titles. Each resume checks
 * VDM.updateAvailable again, so the update prompt comes back on every return to the front until
 * something clears the flag. A submitted search starts SearchActivity with ACTION_SEARCH and the
 * query as the SearchManager.QUERY extra. The menu starts AboutActivity or DemoActivity, or calls
 * clearHistory on the history tab.
 */
package com.jaltanex.vdmpro.Activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.jaltanex.vdmpro.R;
import com.jaltanex.vdmpro.VDM;
import com.jaltanex.vdmpro.fragments.DownloadsFragment;
import com.jaltanex.vdmpro.fragments.HistoryFragment;
import com.jaltanex.vdmpro.fragments.HomeFragment;
import com.jaltanex.vdmpro.fragments.WebFragment;

/**
 * The main screen: the Home, Downloads, History and Web tabs, a search box in the action bar and
 * the menu. While an update is available it opens the update prompt whenever it comes to the
 * front.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Kept in a field of its own so the clear-history menu item reaches the same instance that the
     * pager shows.
     */
    private final HistoryFragment historyFragment = new HistoryFragment();
    /**
     * The adapter returns these instances as they are and never builds new ones; tabs and titles
     * are parallel, so titles[i] labels tabs[i] and both arrays must change together.
     */
    private final Fragment[] tabs = {new HomeFragment(), new DownloadsFragment(), historyFragment, new WebFragment()};
    private final int[] titles = {R.string.home, R.string.downloads, R.string.history, R.string.web};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // getCount comes from tabs.length, so adding a tab without a matching title makes
        // getPageTitle throw ArrayIndexOutOfBoundsException.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, not once in onCreate, so the prompt also returns when
        // coming back from another screen.
        if (VDM.updateAvailable) {
            startActivity(new Intent(this, UpdateActivity.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The menu item's action view must be the support SearchView, or this cast fails.
        SearchView searchView = (SearchView) menu.findItem(R.id.search_item).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, query);
                startActivity(intent);
                // Returning true marks the submit as handled, so the SearchView does no default
                // search of its own.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false does nothing while typing; a search runs only on submit.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.about_item:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.demo_item:
                startActivity(new Intent(this, DemoActivity.class));
                return true;
            case R.id.clear_history_item:
                historyFragment.clearHistory();
                return true;
        }
        // Ids not handled above, such as Up, go to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
