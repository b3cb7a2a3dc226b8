/*
 * Shows a list of exchange orders fetched from the app's REST client, with a loading overlay,
 * pull-to-refresh and an empty-state panel that can offer VIP packages. onCreateView binds the
 * views, colours them for the current theme and starts the first fetch. getData runs
 * asynchronously and on success replaces ordersList before calling fillTrades. fillTrades rebuilds
 * the adapter and decides whether the empty panel is shown. Swipe-to-refresh repeats the same
 * getData call.
 */
package solrifen.NavBarFragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;

import solrifen.Activities.VipPackagesActivity;
import solrifen.Adapters.ExchangeOrderAdapter;
import solrifen.Database.CcPreferences;
import solrifen.Rest.Models.BinanceOrder;
import solrifen.Utilites.CcOptions;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrdersNavFragment extends Fragment {
    RelativeLayout rlBody, rvLoading, rvBody;
    SwipeRefreshLayout swipeContainer;
    LinearLayout llListIsEmpty;
    ExchangeOrderAdapter exchangeTradeAdapter;
    /**
     * Starts empty and is replaced wholesale by each successful response, never appended to; the
     * adapter is handed this reference.
     */
    List<BinanceOrder.Data> ordersList = new ArrayList<>();
    View view;
    Context context;
    RecyclerView rvData;

    TextView tvBuyVIP, tvEmpty;
    MaterialToolbar materialToolBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_nav_trades, container, false);
        context = getActivity();
        rlBody = view.findViewById(R.id.rlBody);
        rvLoading = view.findViewById(R.id.rvLoading);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        rvData = view.findViewById(R.id.rvData);
        tvBuyVIP = view.findViewById(R.id.tvBuyVIP);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        llListIsEmpty = view.findViewById(R.id.llListIsEmpty);
        rvBody = view.findViewById(R.id.rvBody);
        materialToolBar = view.findViewById(R.id.materialToolBar);

        // Start state: the empty panel stays hidden and the loading overlay covers the list until
        // the first callback arrives.
        llListIsEmpty.setVisibility(View.GONE);
        rvLoading.setVisibility(View.VISIBLE);

        rvData.setLayoutManager(new LinearLayoutManager(getContext()));
        // Picks background colours for the toolbar and content panels from the dark or light
        // theme, once, at view creation.
        if (Theme.isCurrentThemeDark()) {
            materialToolBar.setBackgroundColor(Color.parseColor("#212d3b"));
            rvBody.setBackgroundColor(Color.parseColor("#1d2733"));
            swipeContainer.setBackgroundColor(Color.parseColor("#1d2733"));
            rvLoading.setBackgroundColor(Color.parseColor("#1d2733"));
            llListIsEmpty.setBackgroundColor(Color.parseColor("#1d2733"));
        } else {
            materialToolBar.setBackgroundColor(Color.parseColor("#527da3"));
            rvBody.setBackgroundColor(Color.parseColor("#ffffff"));
            swipeContainer.setBackgroundColor(Color.parseColor("#ffffff"));
            rvLoading.setBackgroundColor(Color.parseColor("#ffffff"));
            llListIsEmpty.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // The loading overlay is set visible only here, so later refreshes show just the swipe
        // spinner.
        getData();
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        tvBuyVIP.setOnClickListener(v -> {
            Intent intent = new Intent(context, VipPackagesActivity.class);
            context.startActivity(intent);
        });
        rlBody.setBackground(Theme.getCachedWallpaper2());
        CcOptions.overrideFonts(context, view);
        return view;
    }

    /**
     * Both callbacks hide the overlay and stop the refresh spinner, so the loading UI ends whether
     * the request succeeds or fails.
     */
    void getData() {
        ApplicationLoader.getRestClient().getApi().getExchangeOrders(null).enqueue(new Callback<BinanceOrder>() {
            @Override
            public void onResponse(Call<BinanceOrder> call, Response<BinanceOrder> response) {
                rvLoading.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                // For a non-successful HTTP response the list, adapter and empty panel are left as
                // they were, and no message is shown.
                if (response.isSuccessful()) {
                    ordersList = response.body().getData();
                    fillTrades();
                }
            }

            @Override
            public void onFailure(Call<BinanceOrder> call, Throwable t) {
                rvLoading.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                // On a network or conversion failure, the throwable's localized message is shown
                // as a short toast.
                Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A new adapter is built on every load rather than updating the old one. The context check
     * skips this when the fragment is no longer attached as the response arrives, yet the
     * empty-state check below still runs.
     */
    private void fillTrades() {
        if (getContext() != null) {
            exchangeTradeAdapter = new ExchangeOrderAdapter(getContext(), getActivity(), ordersList, false);
            rvData.setAdapter(exchangeTradeAdapter);
        }
        if (ordersList.size() == 0) {
            llListIsEmpty.setVisibility(View.VISIBLE);
            // Only the "free" VIP state gets the VIP hint and the buy button; any other state gets
            // the plain message. Example: zero orders with state "free" gives the two-line text
            // and a visible buy button.
            if (CcPreferences.getInstance(context).getUserVipState().equals("free")) {
                tvEmpty.setText("No open orders! \nThis section only available for VIP users!");
                tvBuyVIP.setVisibility(View.VISIBLE);
            } else {
                tvEmpty.setText("No open orders!");
                tvBuyVIP.setVisibility(View.GONE);
            }
        } else {
            llListIsEmpty.setVisibility(View.GONE);
        }
    }

}
