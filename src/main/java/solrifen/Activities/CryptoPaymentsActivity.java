/*
 * Shows the user's crypto payment invoices in a list that is reloaded as a whole, with no paging.
 * onCreate styles the views for the theme, hides the empty placeholder, shows the loading overlay
 * and calls getData; pull-to-refresh calls getData again. getData fetches all invoices, and on
 * success fillInvoices builds a new adapter over them and sets whether the placeholder is shown.
 */
package solrifen.Activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;

import solrifen.Adapters.CryptoPaymentsAdapter;
import solrifen.Rest.Models.CryptoInvoice;
import solrifen.Utilites.CcOptions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CryptoPaymentsActivity extends AppCompatActivity {

    MaterialToolbar materialToolBar;
    RelativeLayout rlBody;
    public CryptoPaymentsAdapter cryptoPaymentsAdapter;
    RecyclerView rvData;
    SwipeRefreshLayout swipeContainer;
    RelativeLayout rvLoading;
    LinearLayout llListIsEmpty;

    /**
     * Replaced by each successful response rather than merged, so it holds the list from the
     * latest successful reply.
     */
    List<CryptoInvoice> cryptoInvoices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crypto_payments);

        materialToolBar = findViewById(R.id.materialToolBar);
        rvLoading = findViewById(R.id.rvLoading);
        rlBody = findViewById(R.id.rlBody);
        rvData = findViewById(R.id.rvData);
        rvData.setLayoutManager(new LinearLayoutManager(this));
        swipeContainer = findViewById(R.id.swipeContainer);
        llListIsEmpty = findViewById(R.id.llListIsEmpty);

        if (Theme.isCurrentThemeDark()) {
            rlBody.setBackgroundColor(Color.parseColor("#1d2733"));
            materialToolBar.setBackgroundColor(Color.parseColor("#1d2733"));
            swipeContainer.setBackgroundColor(Color.parseColor("#1d2733"));
            rvData.setBackground(ContextCompat.getDrawable(this, R.drawable.radius_clubs_home_dark));
        } else {
            rlBody.setBackgroundColor(Color.parseColor("#ffffff"));
            materialToolBar.setBackgroundColor(Color.parseColor("#527da3"));
            swipeContainer.setBackgroundColor(Color.parseColor("#ffffff"));
            rvData.setBackground(ContextCompat.getDrawable(this, R.drawable.radius_clubs_home_light));
        }

        // Hidden until the first response, so the placeholder does not appear while loading.
        llListIsEmpty.setVisibility(View.GONE);

        // A refresh reloads everything. The swipe layout shows its own spinner, so the overlay is
        // not shown again here.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        setSupportActionBar(materialToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Theme.isCurrentThemeDark()) {
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            } else {
                window.setStatusBarColor(Color.parseColor("#527da3"));
            }
        }

        // The overlay is shown here only, for the first load.
        rvLoading.setVisibility(View.VISIBLE);
        getData();

        Bundle bundle = new Bundle();
        ApplicationLoader.getFirebaseAnalytics().logEvent("crypto_payments_activity", bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        //noinspection SimplifiableIfStatement
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches every invoice in one call. Both callbacks hide the overlay and stop the refresh
     * spinner, and only a successful reply replaces the list.
     */
    private void getData() {
        Call<List<CryptoInvoice>> call = ApplicationLoader.getRestClient().getApi().getCryptoPayments();
        call.enqueue(new Callback<List<CryptoInvoice>>() {
            @Override
            public void onResponse(Call<List<CryptoInvoice>> call, Response<List<CryptoInvoice>> response) {
                rvLoading.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);

                // An unsuccessful reply leaves the current list and adapter as they were.
                if (response.isSuccessful()) {
                    cryptoInvoices = response.body();
                    fillInvoices();
                }
            }

            @Override
            public void onFailure(Call<List<CryptoInvoice>> call, Throwable t) {
                rvLoading.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                CcOptions.showTag(t.getMessage());
            }
        });
    }

    /**
     * A null body becomes an empty list, which shows the placeholder. Every call installs a new
     * adapter instead of updating the old one, so the list shows exactly the latest reply.
     */
    private void fillInvoices() {
        if (cryptoInvoices == null) cryptoInvoices = new LinkedList<>();

        // The placeholder follows each load: shown for no invoices, hidden again once some come.
        llListIsEmpty.setVisibility(cryptoInvoices.size() == 0 ? View.VISIBLE : View.GONE);

        cryptoPaymentsAdapter = new CryptoPaymentsAdapter(this, cryptoInvoices, false);
        rvData.setAdapter(cryptoPaymentsAdapter);
    }
}
