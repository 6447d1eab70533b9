/*
 * Hosts the app's four tab fragments in a ViewPager whose TabLayout mirrors the pages. The toolbar
 * menu leads to the search screen. The back key is routed away from the default finish.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.fragments.BlockFragment;
import com.altarel.call.blacklist.callblockerfree.callerid.fragments.ContactsFragment;
import com.altarel.call.blacklist.callblockerfree.callerid.fragments.DialerFragment;
import com.altarel.call.blacklist.callblockerfree.callerid.fragments.RecentCallsFragment;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.RateDialog;

/**
 * Home screen: the Dialer, Recent, Contacts and Block tabs, a search action that opens
 * SearchActivity, and the rate dialog on back.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * This array sets both the page count and the tab labels. Its order must match the getItem
     * switch, so a fifth title would show a BlockFragment.
     */
    private final String[] tabTitles = {"Dialer", "Recent", "Contacts", "Block"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // FragmentPagerAdapter calls getItem only when the fragment manager does not already hold
        // the page's fragment. Created tabs are reused rather than rebuilt on each swipe.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new DialerFragment();
                    case 1:
                        return new RecentCallsFragment();
                    case 2:
                        return new ContactsFragment();
                    // Position 3 lands here, and so does any position past the named cases.
                    default:
                        return new BlockFragment();
                }
            }

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // The tabs take their labels from getPageTitle and stay in step with swipes.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search action is consumed here. Every other item falls through to the default
        // handling.
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back asks for a rating instead of leaving; the dialog's cancel finishes this screen.
     */
    @Override
    public void onBackPressed() {
        new RateDialog(this).showRateDialog();
    }
}
