/*
 * Shows one exchange's market pairs in a list that loads over REST and then stays current from a
 * socket event. getMarket fetches the list for the stored pair tab and the "exchange" argument. On
 * success, onReceivedData builds the adapter and attaches onNewMessage, then makeSort orders the
 * rows by the stored sort preferences. Socket batches update rows in place. EventBus messages,
 * received only between onStart and onStop, trigger reloads and sort clicks. dataList is shared by
 * all these paths and is replaced wholesale on every successful load.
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

public class ExchangeCoinexFragment extends Fragment {

    Context context;
    /**
     * Compared with the stored current exchange tab, so reloads and socket updates only act when
     * this page is the tab showing.
     */
    String fragmentExchange = "CoinEx";
    /**
     * State of the sort-click cycle for one column: the column name and the first and second sort
     * types seen for it; an empty string means that step hasn't happened yet.
     */
    String tempSortName = "", tempSortKey1 = "", tempSortKey2 = "";
    AVLoadingIndicatorView aviLoading;
    SwipeRefreshLayout swipeContainer;
    LinearLayout llListIsEmpty;
    RecyclerView rvData;
    View view;
    RelativeLayout rlInfoBox;
    ArrayList<MarketCoin.Data> dataList = new ArrayList<>();
    /**
     * Set by each SORT_MARKET event and cleared when the cycle resets, so makeSort can tell a
     * user's click from other calls.
     */
    boolean clickedSort = false;
    public MarketAdapter marketAdapter;
    Gson gson = new Gson();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_market_pairs, container, false);
        context = getActivity();

        aviLoading = view.findViewById(R.id.aviLoading);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        rvData = view.findViewById(R.id.rvData);
        llListIsEmpty = view.findViewById(R.id.llListIsEmpty);
        rlInfoBox = view.findViewById(R.id.rlInfoBox);

        // Until the first response arrives, only the loading indicator shows; onReceivedData swaps
        // these states.
        rvData.setVisibility(View.GONE);
        aviLoading.setVisibility(View.VISIBLE);
        llListIsEmpty.setVisibility(View.GONE);

        rvData.setLayoutManager(new LinearLayoutManager(getContext()));
        // The first load runs as soon as the view exists; swipe refreshes below repeat the same
        // request.
        getMarket();

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMarket();
            }
        });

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


    private void socketListener() {
        // Only the showing page listens: a page loading off screen must not take the event.
        if (!fragmentExchange.equals(CcPreferences.getInstance(context).getCurrentMarketExchangeTab())) return;

        if (!ApplicationLoader.getSocketIo().connected()) {
            ApplicationLoader.getSocketIo().connect();
        }

        // Emitters are cleared before attaching, and hasListeners stops a second copy of
        // onNewMessage being added when getMarket runs again on refresh or reload.
        CcSocket.offAllExchangeEmitters();
        String marketEvent = CcSocket.getMarketEvent();

        if (!ApplicationLoader.getSocketIo().hasListeners(marketEvent))
            ApplicationLoader.getSocketIo().on(marketEvent, onNewMessage);
    }

    public Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket callbacks arrive off the main thread, and the page may be detached by then,
            // so work runs on the UI thread only while an activity is attached.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String data = args[0].toString();
                            CcOptions.showTag("Coco", data);
                            Type type = new TypeToken<List<List<String>>>() {
                            }.getType();
                            // The payload is a JSON array of string arrays, for example
                            // [["12","10.7","2.5","3400"]], parsed as lists of strings.
                            List<List<String>> changeData = gson.fromJson(data, type);

                            // each entry: [position, close, priceChangePercent, volumeBase]
                            for (int i = 0; i < changeData.size(); i++) {
                                List<String> row = changeData.get(i);
                                String dataId = row.get(0);
                                if (marketAdapter != null) {
                                    if (dataList != null && dataList.size() > 0) {
                                        // The first field matches the row's own position value,
                                        // not its index in dataList, because sorting moves rows
                                        // around; findPosition maps one to the other.
                                        int position = findPosition(Integer.valueOf(dataId));
                                        // An update for a row this list doesn't hold is skipped.
                                        if (position < 0) continue;
                                        // The colour state compares the new close with the
                                        // previous one before it is overwritten: an old close of
                                        // 10.5 and a new "10.7" gives "up", while equal values
                                        // give "normal".
                                        if (Double.valueOf(row.get(1)) > dataList.get(position).getClose())
                                            dataList.get(position).setPriceStateColor("up");
                                        else if (Double.valueOf(row.get(1)) < dataList.get(position).getClose())
                                            dataList.get(position).setPriceStateColor("down");
                                        else
                                            dataList.get(position).setPriceStateColor("normal");

                                        dataList.get(position).setClose(Double.valueOf(row.get(1)));
                                        dataList.get(position).setPriceChangePercent(Double.valueOf(row.get(2)));
                                        dataList.get(position).setVolumeBase(Double.valueOf(row.get(3)));

                                        // Only the changed row is redrawn, so the list's order and
                                        // scroll position stay as they are.
                                        marketAdapter.notifyItemChanged(position);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // A reload only runs for the page whose exchange is the current tab, while SORT_MARKET
        // below is applied by every page registered at that time.
        if (event.getAction().equals("RELOAD_MARKET")) {

            String marketTabName = CcPreferences.getInstance(context).getCurrentMarketExchangeTab();
            if (fragmentExchange.equals(marketTabName)) {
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
        // Registration follows onStart and onStop, so a stopped page misses events and picks up
        // fresh data on its next load.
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
     * Orders dataList by the stored sort name and type. When isFromResponse is true, the stored
     * sort is applied as is. Otherwise the call steps the click cycle first.
     */
    void makeSort(boolean isFromResponse) {

        String sortName = CcPreferences.getInstance(context).getMarketSortName();
        String sortType = CcPreferences.getInstance(context).getMarketSortType();

        // With no stored sort, the list keeps the order the server sent.
        if (sortName == null || sortType == null)
            return;

        // repeated clicks on the same column cycle through two sort types, then reset to the default order
        if (!isFromResponse) {
            if (clickedSort) {
                // A new column starts its own cycle.
                if (!sortName.equals(tempSortName)) {
                    tempSortName = sortName;
                    tempSortKey1 = "";
                    tempSortKey2 = "";
                }
            }

            // Cycle trace for "name": the first click sets key1 to the stored type (say ASC) and
            // sorts; the second click sets key2 to the type stored then and sorts; the third click
            // on "name" sees both keys set and resets to the default order.
            if (clickedSort && tempSortKey1.equals("") && tempSortKey2.equals("")) {
                tempSortKey1 = sortType;
            } else if (!tempSortKey1.equals("") && tempSortKey2.equals("")) {
                tempSortKey2 = sortType;
            } else {
                if (sortName.equals(tempSortName) && !tempSortKey1.equals("") && !tempSortKey2.equals("")) {
                    tempSortName = "";
                    tempSortKey1 = "";
                    tempSortKey2 = "";
                    clickedSort = false;

                    // The reset stores id ASC and re-runs as a response sort, so the cycle logic
                    // is skipped and the rows fall to the id comparison at the end of the
                    // comparator.
                    CcPreferences.getInstance(context).setMarketSortType("ASC");
                    CcPreferences.getInstance(context).setMarketSortName("id");
                    makeSort(true);
                    return;
                }
            }
        }


        // The list is sorted in place, so the adapter built from this same list object is told to
        // redraw rather than being replaced.
        Collections.sort(dataList, new Comparator<MarketCoin.Data>() {
            public int compare(MarketCoin.Data v1, MarketCoin.Data v2) {


                if (sortName.equals("name") && sortType.equals("ASC")) {
                    return v1.getSymbol().compareToIgnoreCase(v2.getSymbol());

                } else if (sortName.equals("name") && sortType.equals("DESC")) {
                    return v2.getSymbol().compareToIgnoreCase(v1.getSymbol());
                } else if (sortName.equals("vol") && sortType.equals("ASC")) {
                    return Double.valueOf(v1.getVolumeBase()).compareTo(v2.getVolumeBase());
                } else if (sortName.equals("vol") && sortType.equals("DESC")) {
                    return Double.valueOf(v2.getVolumeBase()).compareTo(v1.getVolumeBase());
                } else if (sortName.equals("price") && sortType.equals("ASC")) {
                    return Double.valueOf(v1.getClose()).compareTo(v2.getClose());
                } else if (sortName.equals("price") && sortType.equals("DESC")) {
                    return Double.valueOf(v2.getClose()).compareTo(v1.getClose());
                } else if (sortName.equals("priceChange") && sortType.equals("ASC")) {
                    return Double.valueOf(v1.getPriceChangePercent()).compareTo(v2.getPriceChangePercent());
                } else if (sortName.equals("priceChange") && sortType.equals("DESC")) {
                    return Double.valueOf(v2.getPriceChangePercent()).compareTo(v1.getPriceChangePercent());
                }

                // Any name/type pair not matched above, including "id", orders by id as a
                // case-insensitive string, so "10" sorts before "9".
                return v1.getId().compareToIgnoreCase(v2.getId());
            }
        });


        if (marketAdapter != null) marketAdapter.notifyDataSetChanged();
    }

    /**
     * Returns -1 when no row has this position.
     */
    private int findPosition(int position) {
        for (int i = 0; i < dataList.size(); i++) {
            // Linear scan per update row; the first row with a matching position wins.
            if (dataList.get(i).getPosition() == position)
                return i;
        }
        return -1;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, when the views that getMarket uses don't exist
        // yet; the null checks skip those calls, and any exception here is dropped.
        if (isVisibleToUser) {
            try {

                if (view != null && getParentFragment() != null && getParentFragment().getView() != null)
                    getMarket();

            } catch (Exception e) {
            }
        }
    }


    void getMarket() {
        swipeContainer.setRefreshing(true);
        String currency = CcPreferences.getInstance(context).getCurrentMarketPairTab();
        // The exchange name comes from the fragment arguments and is lowercased for the request,
        // while fragmentExchange keeps its own fixed spelling for tab matching.
        String exchange = getArguments().getString("exchange");
        ApplicationLoader.getRestClient()
                .getApi().getLatestMarket(currency, exchange.toLowerCase())
                .enqueue(new Callback<MarketCoin>() {
                    @Override
                    public void onResponse(Call<MarketCoin> call, Response<MarketCoin> response) {
                        if (response.isSuccessful()) {
                            // The response list replaces dataList outright, so earlier socket
                            // changes and colour states are discarded on each reload.
                            dataList = response.body().getData();
                            // The adapter is rebuilt before sorting so that makeSort's
                            // notifyDataSetChanged reaches the adapter holding the new list.
                            onReceivedData();
                            makeSort(true);
                        }
                        // The refresh spinner stops whether or not the response succeeded; a
                        // failed response leaves the previous list on screen.
                        swipeContainer.setRefreshing(false);

                    }

                    @Override
                    public void onFailure(Call<MarketCoin> call, Throwable t) {
                        swipeContainer.setRefreshing(false);
                        // A network failure is only logged, and the list keeps whatever it showed
                        // before.
                        CcOptions.showTag(t.getMessage());
                    }
                });
    }

    private void onReceivedData() {
        rvData.setVisibility(View.VISIBLE);
        aviLoading.setVisibility(View.GONE);
        // An empty result shows the empty-state layout alongside the now visible, empty list.
        if (dataList.size() == 0) {
            llListIsEmpty.setVisibility(View.VISIBLE);
        } else
            llListIsEmpty.setVisibility(View.GONE);

        // The adapter is skipped if the page has lost its context. The socket subscription below
        // still runs, and updates are ignored while marketAdapter is null.
        if (getContext() != null) {
            marketAdapter = new MarketAdapter(getContext(), dataList, false);
            rvData.setAdapter(marketAdapter);
        }
        // The socket is attached only after data arrives, because updates can only be matched
        // against rows already in dataList.
        socketListener();
    }
}
