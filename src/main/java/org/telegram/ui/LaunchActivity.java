/*
 * Sets the toolbar as the action bar, then puts one newly built fragment per navigation tab into
 * flContainer; the menu items start the referral and portfolio ledger activities.
 */
package org.telegram.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.telegram.messenger.R;

import solrifen.Activities.PortfolioTransactionsOldActivity;
import solrifen.Activities.ReferralManagementActivity;
import solrifen.NavBarFragments.ClubsNavFragment;
import solrifen.NavBarFragments.ExchangesNavFragment;
import solrifen.NavBarFragments.OrdersNavFragment;
import solrifen.NavBarFragments.PortfolioNavFragment;

/**
 * The launcher: a bottom navigation of the app's tabs, and a menu for the screens no tab opens.
 */
public class LaunchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        BottomNavigationView navigation = findViewById(R.id.bottomNavigation);
        // Returning true lets the navigation mark the tapped item as selected; each tap, even on
        // the current tab, builds a new fragment.
        navigation.setOnItemSelectedListener(item -> {
            showTab(item.getItemId());
            return true;
        });
        // After a recreation the fragment manager restores the shown fragment itself, so only a
        // first start shows the default selected tab.
        if (savedInstanceState == null) {
            showTab(navigation.getSelectedItemId());
        }
    }

    private void showTab(int itemId) {
        // An id other than the four tabs leaves fragment null and the container unchanged.
        Fragment fragment = null;
        if (itemId == R.id.navMarket) fragment = new ExchangesNavFragment();
        if (itemId == R.id.navClubs) fragment = new ClubsNavFragment();
        if (itemId == R.id.navPortfolio) fragment = new PortfolioNavFragment();
        if (itemId == R.id.navOrders) fragment = new OrdersNavFragment();
        if (fragment != null) {
            // replace removes whatever fragment the container held, so only one tab fragment is
            // attached at a time.
            getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_launch, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuReferrals) {
            startActivity(new Intent(this, ReferralManagementActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menuPortfolioLedger) {
            startActivity(new Intent(this, PortfolioTransactionsOldActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
