/*
 * Shows a list of market coins for one exchange page, keeps it ordered by the sort column and
 * direction stored in preferences, and patches it live from socket messages. getMarket loads the
 * list over REST; on success onReceivedData shows it, builds a MarketAdapter and attaches the
 * socket listener, then makeSort(true) orders the rows. onNewMessage parses each socket payload,
 * finds the matching coin by its position field and updates its price, change and volume in place.
 * EventBus events, received only between onStart and onStop, trigger reloads and sort-click
 * cycles. dataList is shared by the REST callback, the sorter and the socket handler.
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

public class ExchangeFavoriteFragment extends Fragment {

    Context context;
    View view;
    RecyclerView rvData;
    public MarketAdapter marketAdapter;
    SwipeRefreshLayout swipeContainer;
    AVLoadingIndicatorView aviLoading;
    LinearLayout llListIsEmpty;
    RelativeLayout rlInfoBox;

    /**
     * Compared with the current exchange tab in preferences, so only the page that is showing
     * reloads on RELOAD_MARKET and attaches its socket listener.
     */
    String fragmentExchange = "Favorites";
    /**
     * Together with the two keys below, this holds the state of the three-step sort-click cycle in
     * makeSort.
     */
    String tempSortName = "";
    String tempSortKey1 = "";
    String tempSortKey2 = "";
    ArrayList<MarketCoin.Data> dataList = new ArrayList<>();
    /**
     * Set by each SORT_MARKET event and cleared when the cycle falls back to id order.
     */
    boolean clickedSort = false;

    Gson gson = new Gson();

    /**
     * Socket callbacks arrive off the UI thread, so the work is posted to it; dataList and the
     * adapter are only touched there. Nothing runs once the fragment has no activity.
     */
    public Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A row that fails to parse ends the handling of this message; rows before
                        // it stay applied.
                        try {
                            // The payload is a JSON array of string rows [position, close, change
                            // percent, volume], e.g. [["3","101.5","2.1","900"]] updates the coin
                            // whose getPosition is 3.
                            String message = args[0].toString();
                            CcOptions.showTag("Coco", message);

                            Type listType = new TypeToken<List<List<String>>>() {
                            }.getType();
                            List<List<String>> data = gson.fromJson(message, listType);

                            for (int i = 0; i < data.size(); i++) {
                                List<String> row = data.get(i);
                                String position = row.get(0);
                                String close = row.get(1);
                                String priceChangePercent = row.get(2);
                                String volumeBase = row.get(3);

                                if (marketAdapter != null) {
                                    if (dataList != null && dataList.size() > 0) {

                                        int pos = findPosition(Integer.valueOf(position));

                                        // An update for a row this list doesn't hold is skipped.

                                        if (pos < 0) continue;
                                        // The stored close is read before it is overwritten:
                                        // stored 100 with new 101.5 gives "up", with 99 gives
                                        // "down", and an equal value gives "normal".
                                        if(Double.valueOf(close) > dataList.get(pos).getClose()) {
                                            dataList.get(pos).setPriceStateColor("up");
                                        }else if(Double.valueOf(close) < dataList.get(pos).getClose()) {
                                            dataList.get(pos).setPriceStateColor("down");
                                        }else{
                                            dataList.get(pos).setPriceStateColor("normal");
                                        }

                                        dataList.get(pos).setClose(Double.valueOf(close));
                                        dataList.get(pos).setPriceChangePercent(Double.valueOf(priceChangePercent));
                                        dataList.get(pos).setVolumeBase(Double.valueOf(volumeBase));

                                        // Only the changed row is rebound, not the whole list.
                                        marketAdapter.notifyItemChanged(pos);
                                    }
                                }
                            }

                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The list starts hidden behind the loading indicator until the first response arrives in
        // onReceivedData.
        view = inflater.inflate(R.layout.fragment_market_pairs, container, false);
        context = getActivity();

        aviLoading = view.findViewById(R.id.aviLoading);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        rvData = view.findViewById(R.id.rvData);
        llListIsEmpty = view.findViewById(R.id.llListIsEmpty);
        rlInfoBox = view.findViewById(R.id.rlInfoBox);

        rvData.setVisibility(View.GONE);
        aviLoading.setVisibility(View.VISIBLE);
        llListIsEmpty.setVisibility(View.GONE);

        rvData.setLayoutManager(new LinearLayoutManager(getContext()));

        getMarket();

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMarket();
            }
        });

        // Both panels follow the current theme's dark or light background.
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
        // The shared socket is connected on demand before the listener is attached.
        if (!ApplicationLoader.getSocketIo().connected()) {
            ApplicationLoader.getSocketIo().connect();
        }

        CcSocket.offAllExchangeEmitters();

        String marketEvent = CcSocket.getMarketEvent();
        // The hasListeners check keeps onNewMessage from being added again on every reload.
        if (!ApplicationLoader.getSocketIo().hasListeners(marketEvent))
            ApplicationLoader.getSocketIo().on(marketEvent, onNewMessage);
    }

    /**
     * RELOAD_MARKET reloads only the current tab's page, while SORT_MARKET re-sorts every
     * registered page and marks the call as a user click.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        String currentTab;

        if (event.getAction().equals("RELOAD_MARKET")) {
            currentTab = CcPreferences.getInstance(context).getCurrentMarketExchangeTab();
            if (fragmentExchange.equals(currentTab)) {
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
        // Registered only while started, so events sent while the fragment is stopped are not
        // received.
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
     * With fromResponse true the click cycle is skipped and the list is sorted by the stored
     * preferences. With false, one click of the cycle is taken first.
     */
    void makeSort(boolean fromResponse) {
        final String sortName = CcPreferences.getInstance(context).getMarketSortName();
        final String sortType = CcPreferences.getInstance(context).getMarketSortType();

        // Without a stored column or direction the list is left in its current order.
        if (sortName == null || sortType == null)
            return;

        // Traced: click name/ASC sets key1 to ASC, click name/DESC sets key2 to DESC, and a third
        // name click resets everything, stores id/ASC and re-enters with fromResponse true. The
        // third click's own direction is ignored.
        if(!fromResponse) {
            if (clickedSort && !sortName.equals(tempSortName)) {
                // A new column starts its own cycle.
                tempSortName = sortName;
                tempSortKey1 = "";
                tempSortKey2 = "";
            }

            // Successive sort clicks fill tempSortKey1, then tempSortKey2. The next click with
            // both filled clears the state, stores id/ASC in preferences and sorts in id order.
            if (clickedSort && tempSortKey1.equals("") && tempSortKey2.equals(""))
                tempSortKey1 = sortType;
            else if (!tempSortKey1.equals("") && tempSortKey2.equals(""))
                tempSortKey2 = sortType;
            else if (sortName.equals(tempSortName) && !tempSortKey1.equals("") && !tempSortKey2.equals("")) {
                tempSortName = "";
                tempSortKey1 = "";
                tempSortKey2 = "";
                clickedSort = false;
                CcPreferences.getInstance(context).setMarketSortType("ASC");
                CcPreferences.getInstance(context).setMarketSortName("id");
                // The recursive call re-reads the preferences just written, so it sorts by id
                // ascending.
                makeSort(true);
                return;
            }
        }

        //using java's Comparator
        Collections.sort(dataList, new Comparator<MarketCoin.Data>() {
            @Override
            public int compare(MarketCoin.Data obj1, MarketCoin.Data obj2) {
                // The comparator picks its branch from the column and direction captured above;
                // any other pair, such as id/ASC after a reset, falls through to the id comparison
                // at the end.
                if(sortName.equals("name") && sortType.equals("ASC")) {
                    return obj1.getSymbol().compareToIgnoreCase(obj2.getSymbol());
                }else if(sortName.equals("name") && sortType.equals("DESC")) {
                    return obj2.getSymbol().compareToIgnoreCase(obj1.getSymbol());
                }

                else if(sortName.equals("vol") && sortType.equals("ASC")) {
                    // The values are boxed so that Double.compareTo gives a consistent order.
                    return Double.valueOf(obj1.getVolumeBase()).compareTo(Double.valueOf(obj2.getVolumeBase()));
                }else if(sortName.equals("vol") && sortType.equals("DESC")) {
                    return Double.valueOf(obj2.getVolumeBase()).compareTo(Double.valueOf(obj1.getVolumeBase()));
                }

                else if(sortName.equals("price") && sortType.equals("ASC")) {
                    return Double.valueOf(obj1.getClose()).compareTo(Double.valueOf(obj2.getClose()));
                }else if(sortName.equals("price") && sortType.equals("DESC")) {
                    return Double.valueOf(obj2.getClose()).compareTo(Double.valueOf(obj1.getClose()));
                }

                else if(sortName.equals("priceChange") && sortType.equals("ASC")) {
                    return Double.valueOf(obj1.getPriceChangePercent()).compareTo(Double.valueOf(obj2.getPriceChangePercent()));
                }else if(sortName.equals("priceChange") && sortType.equals("DESC")) {
                    return Double.valueOf(obj2.getPriceChangePercent()).compareTo(Double.valueOf(obj1.getPriceChangePercent()));
                }

                else {
                    // Ids compare as text, character by character, ignoring case.
                    return obj1.getId().compareToIgnoreCase(obj2.getId());
                }
            }
        });

        // Before the first response there is no adapter to notify, and the sort only reorders
        // dataList.
        if (marketAdapter != null)
            marketAdapter.notifyDataSetChanged();
    }

    /**
     * Matches the socket's position field against each row's getPosition, not the list index,
     * since the list may be re-sorted. Returns -1 when no row matches.
     */
    private int findPosition(int position) {
        // A linear scan on each socket row; with duplicate positions the first match wins.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getPosition() == position) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Called when a pager shows or hides this page; showing it again reloads the list so it is
     * fresh.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            // Yes, This fragment is now "VISIBLE" to the user.

            try {

                // Refresh only once the fragment's view and its parent's view exist;
                // otherwise onCreateView loads the data.
                if (view != null && getParentFragment() != null && getParentFragment().getView() != null) {
                    getMarket();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Needs the "exchange" argument and the swipe container from onCreateView. The spinner shows
     * until the callback stops it.
     */
    void getMarket() {
        swipeContainer.setRefreshing(true);

        final String pairTab = CcPreferences.getInstance(context).getCurrentMarketPairTab();
        final String exchange = getArguments().getString("exchange");

        // A Retrofit Call does nothing until enqueued, so for Favorites this request is built but
        // only the one below is sent.
        Call<MarketCoin> market = ApplicationLoader.getRestClient().getApi().getLatestMarket(pairTab, exchange.toLowerCase());

        if (exchange.equals("Favorites")) {
            market = ApplicationLoader.getRestClient().getApi().getFavoritesMarket(pairTab);
        }

        market.enqueue(new Callback<MarketCoin>() {
            @Override
            public void onResponse(Call<MarketCoin> call, Response<MarketCoin> response) {
                if (response.isSuccessful()) {
                    // The list is replaced, not merged, so socket updates and sorting act on the
                    // new rows from here on.
                    dataList = response.body().getData();
                    // The adapter is built before sorting so that makeSort's notifyDataSetChanged
                    // reaches it.
                    onReceivedData();
                    makeSort(true);
                }
                // The spinner stops on any response, including unsuccessful ones, which leave the
                // old list in place.
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<MarketCoin> call, Throwable t) {
                swipeContainer.setRefreshing(false);
                CcOptions.showTag(t.getMessage());
            }
        });
    }

    /**
     * Each successful load rebuilds the adapter and re-attaches the socket listener after the rows
     * exist, so findPosition has rows to match.
     */
    private void onReceivedData() {
        rvData.setVisibility(View.VISIBLE);
        aviLoading.setVisibility(View.GONE);

        // With zero rows the empty-list panel shows; the list view stays visible behind it.
        if (dataList.size() == 0) {
            llListIsEmpty.setVisibility(View.VISIBLE);
        } else {
            llListIsEmpty.setVisibility(View.GONE);
        }

        // The adapter needs a context, so a fragment that is no longer attached keeps its old
        // adapter.
        if (getContext() != null) {
            marketAdapter = new MarketAdapter(getContext(), dataList, Boolean.FALSE);
            rvData.setAdapter(marketAdapter);
        }

        socketListener();
    }
}
