/*
 * Shows one exchange's market pairs as a refreshable list and patches rows live from the app-wide
 * socket. The tab gate here is "Bybit". getMarket loads the list over REST, using the saved pair
 * tab and the "exchange" argument. onReceivedData binds a new MarketAdapter to that list and calls
 * socketListener, and makeSort(true) then orders it by the saved sort. Afterwards onNewMessage
 * edits rows in place. EventBus events between onStart and onStop trigger reloads or sort steps,
 * and onDestroy removes the socket listener.
 */
package solrifen.Fragments.ExchangesNav;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;

import solrifen.Adapters.MarketAdapter;
import solrifen.Database.CcPreferences;
import solrifen.Rest.Models.MarketCoin;
import solrifen.SocketListeners.CcSocket;
import solrifen.Utilites.CcOptions;
import solrifen.Utilites.MessageEvent;

import io.socket.emitter.Emitter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExchangeBybitFragment extends Fragment {
    View view;
    Context context;
    public MarketAdapter marketAdapter;
    AVLoadingIndicatorView aviLoading;
    /**
     * Checked against the saved current exchange tab, so RELOAD_MARKET and socket listening apply
     * only while this tab is showing.
     */
    String fragmentExchange = "Bybit";
    RecyclerView rvData;
    SwipeRefreshLayout swipeContainer;
    LinearLayout llListIsEmpty;
    RelativeLayout rlInfoBox;

    /**
     * State of the sort cycle: the column being cycled and its first and second directions. An
     * empty string marks a step not yet taken.
     */
    String
            tempSortName = "",
            tempSortKey1 = "",
            tempSortKey2 = "";

    /**
     * Replaced wholesale on each successful load, and shared with the adapter. In-place sorts and
     * setter calls therefore appear after a notify.
     */
    ArrayList<MarketCoin.Data> dataList = new ArrayList<>();

    /**
     * True after each SORT_MARKET event and false again when a cycle resets. The cycle only starts
     * on a click.
     */
    boolean clickedSort = false;

    Gson gson = new Gson();

    /**
     * Called on the socket's thread, so the body is posted to the UI thread before touching
     * dataList or the adapter. It expects a JSON array of four-string arrays: ticker id, price,
     * change percent, volume.
     */
    public Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Once detached there is no activity, and the batch is dropped.
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String tickerId = "",
                                    latestPrice = "",
                                    priceChangePercent = "",
                                    volumeBase = "";
                            String data = args[0].toString();
                            CcOptions.showTag("Coco",data);

                            Type listType = new TypeToken<List<List<String>>>() {
                            }.getType();
                            List<List<String>> res = gson.fromJson(data, listType);


                            // Example: [["7","49.0","-1.2","800"]] finds the row with position 7.
                            // If its close was 50, it is marked "down" and its close set to 49.0.
                            // A short entry or an unparsable number throws, and the empty catch
                            // stops the rest of the batch.
                            for (int j = 0; j < res.size(); j++) {
                                tickerId = res.get(j).get(0);

                                latestPrice = res.get(j).get(1);
                                priceChangePercent = res.get(j).get(2);
                                volumeBase = res.get(j).get(3);

                                // Ticks before the first successful load find no adapter and are
                                // ignored.
                                if (marketAdapter != null&&dataList!=null&&dataList.size()>0) {

                                    int p = findPosition(Integer.valueOf(tickerId));
                                    // An update for a row this list doesn't hold is skipped.
                                    if (p < 0) continue;


                                    // The previous close must be read before it is overwritten
                                    // below. Otherwise every row would compare equal and show
                                    // "normal".
                                    if (Double.valueOf(latestPrice) > dataList.get(p).getClose()) {
                                        dataList.get(p).setPriceStateColor("up");
                                    } else if (Double.valueOf(latestPrice) < dataList.get(p).getClose()) {
                                        dataList.get(p).setPriceStateColor("down");
                                    } else {
                                        dataList.get(p).setPriceStateColor("normal");

                                    }


                                    dataList.get(p).setClose(Double.valueOf(latestPrice));
                                    dataList.get(p).setPriceChangePercent(Double.valueOf(priceChangePercent));
                                    dataList.get(p).setVolumeBase(Double.valueOf(volumeBase));

                                    // Only the touched row is rebound.
                                    marketAdapter.notifyItemChanged(p);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are bound before getMarket runs, because the load uses swipeContainer
        // immediately.
        view = inflater.inflate(R.layout.fragment_market_pairs, container, false);
        context = getActivity();


        aviLoading = view.findViewById(R.id.aviLoading);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        rvData = view.findViewById(R.id.rvData);
        llListIsEmpty = view.findViewById(R.id.llListIsEmpty);
        rlInfoBox = view.findViewById(R.id.rlInfoBox);



        // Loading state until onReceivedData runs: spinner shown, list and empty notice hidden.
        rvData.setVisibility(View.GONE);
        aviLoading.setVisibility(View.VISIBLE);
        llListIsEmpty.setVisibility(View.GONE);


        rvData.setLayoutManager(new LinearLayoutManager(getContext()));

        getMarket();

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMarket();
            }
        });

        // Background colours follow the app's theme as it is when the view is created.
        if (Theme.isCurrentThemeDark()) {
            rlInfoBox.setBackgroundColor(Color.parseColor("#1d2733"));
            llListIsEmpty.setBackgroundColor(Color.parseColor("#1d2733"));
        } else {
            rlInfoBox.setBackgroundColor(Color.parseColor("#ffffff"));
            llListIsEmpty.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        CcOptions.overrideFonts(context, view);
        return view;
    }


    /**
     * Runs after each successful load, so the listener goes on only once there are rows to update.
     */
    private void socketListener() {
        // Only the showing page listens: a page loading off screen must not take the event.
        if (!fragmentExchange.equals(CcPreferences.getInstance(context).getCurrentMarketExchangeTab())) return;

        // The socket is the app-wide one, connected here if it isn't already.
        if (!ApplicationLoader.getSocketIo().connected())
            ApplicationLoader.getSocketIo().connect();

        // Called before this page adds its own listener for the market event.
        CcSocket.offAllExchangeEmitters();

        String marketEvent = CcSocket.getMarketEvent();
        // Repeated loads add no second copy of onNewMessage, and nothing is added when the event
        // already has any listener.
        if (!ApplicationLoader.getSocketIo().hasListeners(marketEvent))
            ApplicationLoader.getSocketIo().on(marketEvent, onNewMessage);

    }


    /**
     * Runs on the main thread. Reload applies only to the showing tab, while a sort event re-sorts
     * every registered instance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getAction().equals("RELOAD_MARKET")) {
            String exchangeTab = CcPreferences.getInstance(context).getCurrentMarketExchangeTab();
            if (fragmentExchange.equals(exchangeTab)) {
                CcOptions.showTag("Eveeent", "RELOAD_MARKET");
                getMarket();
            }
        }

        if (event.getAction().equals("SORT_MARKET")) {
            clickedSort = true;
            makeSort(false);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only between start and stop. Anything sent while the page is stopped is
        // lost.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The app-wide socket outlives this page, so the page's listener goes with it.
        ApplicationLoader.getSocketIo().off(CcSocket.getMarketEvent(), onNewMessage);
    }


    /**
     * onRequest true only re-sorts by the saved preferences. false first steps the click cycle.
     * Example for vol: ASC fills key1, DESC fills key2, and a third vol click clears the state.
     * That click also saves id ASC and re-sorts by id.
     */
    void makeSort(boolean onRequest) {
        String sortName = CcPreferences.getInstance(context).getMarketSortName();
        String sortType = CcPreferences.getInstance(context).getMarketSortType();

        if (sortName != null && sortType != null) {

            if (!onRequest) {
                if (clickedSort && !sortName.equals(tempSortName)) {
                    // A new column starts its own cycle.
                    tempSortName = sortName;
                    tempSortKey1 = "";
                    tempSortKey2 = "";
                }
                if (clickedSort && tempSortKey1.equals("") && tempSortKey2.equals("")) {
                    tempSortKey1 = sortType;
                } else if (!tempSortKey1.equals("") && tempSortKey2.equals("")) {
                    tempSortKey2 = sortType;
                } else if (sortName.equals(tempSortName) && !tempSortKey1.equals("") && !tempSortKey2.equals("")) {
                    tempSortName = "";
                    tempSortKey1 = "";
                    tempSortKey2 = "";
                    clickedSort = false;

                    CcPreferences.getInstance(context).setMarketSortType("ASC");
                    CcPreferences.getInstance(context).setMarketSortName("id");
                    makeSort(true);
                    return;
                }
            }

            // The comparator is picked from the two saved strings on every compare. Unknown pairs,
            // including the reset id/ASC, order by id ignoring case, and numeric columns compare
            // as Doubles.
            Collections.sort(dataList, new Comparator<MarketCoin.Data>() {
                @Override
                public int compare(MarketCoin.Data p1, MarketCoin.Data p2) {

                    if (sortName.equals("name") && sortType.equals("ASC")) {
                        return p1.getSymbol().compareToIgnoreCase(p2.getSymbol());
                    } else if (sortName.equals("name") && sortType.equals("DESC")) {
                        return p2.getSymbol().compareToIgnoreCase(p1.getSymbol());
                    } else if (sortName.equals("vol") && sortType.equals("ASC")) {
                        return Double.valueOf(p1.getVolumeBase()).compareTo(Double.valueOf(p2.getVolumeBase()));
                    } else if (sortName.equals("vol") && sortType.equals("DESC")) {
                        return Double.valueOf(p2.getVolumeBase()).compareTo(Double.valueOf(p1.getVolumeBase()));
                    } else if (sortName.equals("price") && sortType.equals("ASC")) {
                        return Double.valueOf(p1.getClose()).compareTo(Double.valueOf(p2.getClose()));
                    } else if (sortName.equals("price") && sortType.equals("DESC")) {
                        return Double.valueOf(p2.getClose()).compareTo(Double.valueOf(p1.getClose()));
                    } else if (sortName.equals("priceChange") && sortType.equals("ASC")) {
                        return Double.valueOf(p1.getPriceChangePercent()).compareTo(Double.valueOf(p2.getPriceChangePercent()));
                    } else if (sortName.equals("priceChange") && sortType.equals("DESC")) {
                        return Double.valueOf(p2.getPriceChangePercent()).compareTo(Double.valueOf(p1.getPriceChangePercent()));
                    } else {
                        return p1.getId().compareToIgnoreCase(p2.getId());
                    }

                }
            });

            // The list is sorted even when no adapter exists yet.
            if (marketAdapter != null)
                marketAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Returns the list index of the row whose position equals id, or -1 when none matches.
     */
    private int findPosition(int id) {
        // A linear search on each row's position field, not on the list index, returning the first
        // match.
        for (int i = 0; i < dataList.size(); i++) {

            if (dataList.get(i).getPosition() == id)
                return i;
        }
        return -1;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            try {
                if (view != null && getParentFragment() != null && getParentFragment().getView() != null) {
                    getMarket();
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Requires the bound swipeContainer and an "exchange" argument. Without arguments
     * getArguments() is null and the call throws.
     */
    void getMarket() {

        swipeContainer.setRefreshing(true);
        String pairTab = CcPreferences.getInstance(context).getCurrentMarketPairTab();
        String exchange = getArguments().getString("exchange");

        ApplicationLoader
                .getRestClient()
                .getApi()
                .getLatestMarket(pairTab,exchange.toLowerCase())
                .enqueue(new Callback<MarketCoin>() {
                    @Override
                    public void onResponse(Call<MarketCoin> call, Response<MarketCoin> response) {
                        if (response.isSuccessful()) {
                            // The list is swapped first, then gets a new adapter and listener,
                            // then is sorted. Sorting last means notifyDataSetChanged hits the new
                            // adapter.
                            dataList =   response.body().getData();
                            onReceivedData();
                            makeSort(true);
                        }
                        // The spinner stops even on an unsuccessful response, and the previous
                        // list stays.
                        swipeContainer.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<MarketCoin> call, Throwable t) {
                        // A failed request leaves the current list and adapter untouched.
                        swipeContainer.setRefreshing(false);
                        CcOptions.showTag(t.getMessage());
                    }
                });
    }

    private void onReceivedData() {

        rvData.setVisibility(View.VISIBLE);
        aviLoading.setVisibility(View.GONE);

        // No rows means the empty notice is shown instead.
        if (dataList.size() == 0) {
            llListIsEmpty.setVisibility(View.VISIBLE);
        } else {
            llListIsEmpty.setVisibility(View.GONE);
        }

        // A detached page has no context, so the old adapter is kept. socketListener still runs.
        if (getContext() != null) {
            marketAdapter = new MarketAdapter(getContext(), dataList,false);
            rvData.setAdapter(marketAdapter);
        }
        socketListener();
    }
}
