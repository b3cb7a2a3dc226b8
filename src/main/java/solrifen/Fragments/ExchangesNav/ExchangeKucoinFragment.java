/*
 * Shows one exchange's market pairs in a list. getMarket fetches them over REST, onReceivedData
 * builds the adapter and joins the shared socket, and onNewMessage then patches close, change and
 * volume in place as ticks arrive. dataList is shared by the fetch, the socket handler, the
 * adapter and makeSort, which reorders it by the saved sort column and direction. EventBus
 * messages, received only between onStart and onStop, reload the matching exchange tab or step the
 * sort. Swipe-to-refresh and becoming visible also refetch, and each successful fetch replaces
 * dataList and the adapter.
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

public class ExchangeKucoinFragment extends Fragment {
    View view;
    RecyclerView rvData;
    AVLoadingIndicatorView aviLoading;
    SwipeRefreshLayout swipeContainer;
    LinearLayout llListIsEmpty;
    RelativeLayout rlInfoBox;
    Context context;
    /**
     * Compared against the saved current exchange tab, so reloads and socket listening happen only
     * while this exchange's tab is the chosen one.
     */
    String fragmentExchange="KuCoin";
    /**
     * These three hold the click-driven sort cycle in makeSort: the column being cycled and the
     * first and second directions seen for it, where empty means not yet set.
     */
    String tempSortName = "";
    String tempSortKey1 = "";
    String tempSortKey2 = "";
    /**
     * Replaced wholesale by each successful fetch; the adapter built in onReceivedData is handed
     * this same list object, and sorting and socket updates change it in place.
     */
    ArrayList<MarketCoin.Data> dataList =new ArrayList<>();
    /**
     * Set by a SORT_MARKET event and cleared when a cycle resets; a fresh cycle only starts while
     * it is true.
     */
    boolean clickedSort = false;
    public MarketAdapter marketAdapter;
    Gson gson=new Gson();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_market_pairs,container,false);
        context=getActivity();
        aviLoading= view.findViewById(R.id.aviLoading);
        swipeContainer= view.findViewById(R.id.swipeContainer);
        rvData= view.findViewById(R.id.rvData);
        llListIsEmpty= view.findViewById(R.id.llListIsEmpty);
        rlInfoBox= view.findViewById(R.id.rlInfoBox);

        // Until the first response arrives only the loading indicator shows; onReceivedData swaps
        // them.
        rvData.setVisibility(View.GONE);
        aviLoading.setVisibility(View.VISIBLE);
        llListIsEmpty.setVisibility(View.GONE);
        rvData.setLayoutManager(new LinearLayoutManager(getContext()));
        // The fetch starts before the refresh listener and colors are set, but its Retrofit
        // callback runs later on the main thread, so the rest of this method completes first.
        getMarket();
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMarket();
            }
        });
        if (Theme.isCurrentThemeDark()){
            rlInfoBox.setBackgroundColor(Color.parseColor("#1d2733"));
            llListIsEmpty.setBackgroundColor(Color.parseColor("#1d2733"));
        }else{
            rlInfoBox.setBackgroundColor(Color.parseColor("#ffffff"));
            llListIsEmpty.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        CcOptions.overrideFonts(context,view);
        return  view;
    }
    /**
     * Socket.io callbacks arrive off the UI thread, so the work is posted with runOnUiThread; if
     * the fragment has no activity the message is dropped.
     */
    public Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            String message=args[0].toString();
                            CcOptions.showTag("Coco",message);
                            Type type = new TypeToken<List<List<String>>>() {
                            }.getType();
                            // The payload is a JSON array of string arrays, one per updated pair;
                            // any parse or number error jumps to the empty catch and the rest of
                            // that message is not applied.
                            List<List<String>> responseArray = gson.fromJson(message, type);
                            for (int i = 0; i < responseArray.size(); i++) {
                                // each entry holds: id, last close, change percent, volume
                                List<String> row = responseArray.get(i);
                                String closeStr = row.get(1);
                                String changePercentStr = row.get(2);
                                String volStr = row.get(3);
                                String id = row.get(0);
                                // Updates are ignored until a fetch has filled the list and built
                                // an adapter.
                                if (marketAdapter != null && dataList != null && dataList.size() > 0) {
                                    // findPosition gives -1 for an id it doesn't find, and
                                    // such an update is skipped.
                                    int position = findPosition(Integer.valueOf(id));
                                    if (position < 0) continue;
                                    // The new close is compared with the stored one before it is
                                    // overwritten: a stored close of 1.25 and an incoming "1.30"
                                    // gives "up", "1.20" gives "down", and "1.25" gives "normal".
                                    if (Double.valueOf(closeStr) > dataList.get(position).getClose()) {
                                        dataList.get(position).setPriceStateColor("up");
                                        //set color green
                                    } else if (Double.valueOf(closeStr) < dataList.get(position).getClose()) {
                                        dataList.get(position).setPriceStateColor("down");
                                        //set color red
                                    } else {
                                        dataList.get(position).setPriceStateColor("normal");
                                        //set color white
                                    }
                                    dataList.get(position).setClose(Double.valueOf(closeStr));
                                    dataList.get(position).setPriceChangePercent(Double.valueOf(changePercentStr));
                                    dataList.get(position).setVolumeBase(Double.valueOf(volStr));
                                    // Only the changed row is redrawn and the list is not
                                    // resorted, so the row keeps its place even if its new values
                                    // would move it.
                                    marketAdapter.notifyItemChanged(position);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }
    };
    private void socketListener() {
        // Only the showing page listens: a page loading off screen must not take the event.
        if (!fragmentExchange.equals(CcPreferences.getInstance(context).getCurrentMarketExchangeTab())) return;
        // The socket is shared app-wide and is connected here on demand before the listener is
        // added.
        if (!ApplicationLoader.getSocketIo().connected())
            ApplicationLoader.getSocketIo().connect();
        CcSocket.offAllExchangeEmitters();
        //add listener for new emitter
        if(!ApplicationLoader.getSocketIo().hasListeners(CcSocket.getMarketEvent())) {
            ApplicationLoader.getSocketIo().on(CcSocket.getMarketEvent(), onNewMessage);
        }

    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloading only once the view and the parent fragment's view exist keeps getMarket, which
        // touches swipeContainer, from running before onCreateView.
        if(isVisibleToUser){
            //visible
            try {
                if (view != null && getParentFragment() != null && getParentFragment().getView() != null) {
                    getMarket();
                }
            }catch (Exception e){

            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // A reload request reaches every started exchange page, and only the one matching the
        // current tab refetches.
        if(event.getAction().equals("RELOAD_MARKET")){
            String currentMarketExchange= CcPreferences.getInstance(context).getCurrentMarketExchangeTab();
            if(fragmentExchange.equals(currentMarketExchange)) {
                CcOptions.showTag("Eveeent", "RELOAD_MARKET");
                getMarket();
            }
        }
        // Unlike a reload, a sort event is acted on by every started page, each reordering its own
        // list.
        if(event.getAction().equals("SORT_MARKET")){
            clickedSort=true;
            makeSort(false);

        }

    }
    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so this page gets events only while started.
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
     * Sorts dataList in place by the saved column and direction, then redraws the whole list. With
     * isFromResponse true, as after a fetch, the saved order is just applied. With false, as after
     * a sort click, a three-step cycle per column runs first: the first click stores the direction
     * in tempSortKey1, the second in tempSortKey2, and the third resets to id ascending.
     */
    void makeSort(boolean isFromResponse){
        String sortName=CcPreferences.getInstance(context).getMarketSortName();
        String sortType=CcPreferences.getInstance(context).getMarketSortType();
        // If either preference is missing, nothing is sorted or redrawn.
        if (sortName!=null && sortType!=null){
            if(!isFromResponse) {
                // Example: a click on price with ASC saved starts a cycle and sorts ascending; a
                // second click with DESC saved fills tempSortKey2 and sorts descending; a third
                // click on price clears the cycle.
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
                    // The reset writes id ascending back to preferences and recurses with true, so
                    // the inner call rereads those values, skips the cycle logic and ends in id
                    // order.
                    CcPreferences.getInstance(context).setMarketSortType("ASC");
                    CcPreferences.getInstance(context).setMarketSortName("id");
                    makeSort(true);
                    return;
                }
            }
            // sortName and sortType are read once above, so the comparator uses the values saved
            // when this call began.
            Collections.sort(dataList, new Comparator<MarketCoin.Data>() {
                @Override
                public int compare(MarketCoin.Data coin1, MarketCoin.Data coin2) {
                    // Any column or direction not matched below, including id, falls back to
                    // comparing ids as text ignoring case, so "10" sorts before "9".
                    if (sortName.equals("name") && sortType.equals("ASC"))
                        return coin1.getSymbol().compareToIgnoreCase(coin2.getSymbol());
                    else if (sortName.equals("name") && sortType.equals("DESC"))
                        return coin2.getSymbol().compareToIgnoreCase(coin1.getSymbol());
                    else if (sortName.equals("vol") && sortType.equals("ASC"))
                        return (Double.valueOf(coin1.getVolumeBase())).compareTo((Double.valueOf(coin2.getVolumeBase())));
                    else if (sortName.equals("vol") && sortType.equals("DESC"))
                        return (Double.valueOf(coin2.getVolumeBase())).compareTo(Double.valueOf(coin1.getVolumeBase()));
                    else if (sortName.equals("price") && sortType.equals("ASC"))
                        return (Double.valueOf(coin1.getClose())).compareTo((Double.valueOf(coin2.getClose())));
                    else if (sortName.equals("price") && sortType.equals("DESC"))
                        return (Double.valueOf(coin2.getClose())).compareTo(Double.valueOf(coin1.getClose()));
                    else if (sortName.equals("priceChange") && sortType.equals("ASC"))
                        return Double.valueOf(coin1.getPriceChangePercent()).compareTo((Double.valueOf(coin2.getPriceChangePercent())));
                    else if (sortName.equals("priceChange") && sortType.equals("DESC"))
                        return Double.valueOf(coin2.getPriceChangePercent()).compareTo(Double.valueOf(coin1.getPriceChangePercent()));
                    else
                        return coin1.getId().compareToIgnoreCase(coin2.getId());
                }
            });
            if (marketAdapter != null)
                marketAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Matches the socket id against each row's getPosition value, not its list index; -1 when
     * no row matches.
     */
    private int findPosition(int id) {
        for (int i=0;i<dataList.size();i++){
            if (dataList.get(i).getPosition()==id)
                return i;
        }
        return -1;
    }
    void getMarket(){
        // The spinner is cleared in both callbacks, including for an unsuccessful HTTP response.
        swipeContainer.setRefreshing(true);
        String currentMarketPairTab= CcPreferences.getInstance(context).getCurrentMarketPairTab();
        // The fragment must be created with an "exchange" argument, which is sent lowercased, so
        // "KuCoin" becomes "kucoin".
        String exchange=getArguments().getString("exchange");
        ApplicationLoader.getRestClient().getApi().getLatestMarket(currentMarketPairTab,exchange.toLowerCase()).enqueue(new Callback<MarketCoin>() {
            @Override
            public void onResponse(Call<MarketCoin> call, Response<MarketCoin> response) {
                if (response.isSuccessful()){
                    // A successful response replaces the list object, so the adapter is rebuilt in
                    // onReceivedData and the saved sort is reapplied after it.
                    dataList = response.body().getData();
                    onReceivedData();
                    makeSort(true);
                }
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<MarketCoin> call, Throwable t) {
                swipeContainer.setRefreshing(false);
                CcOptions.showTag(t.getMessage());
            }
        });
    }
    private void onReceivedData() {
        rvData.setVisibility(View.VISIBLE);
        aviLoading.setVisibility(View.GONE);
        // An empty result shows the empty box while the list itself stays visible.
        if(dataList.size()==0){
            llListIsEmpty.setVisibility(View.VISIBLE);
        }else{
            llListIsEmpty.setVisibility(View.GONE);
        }
        if(getContext()!=null) {
            marketAdapter = new MarketAdapter(getContext(), dataList,false);
            rvData.setAdapter(marketAdapter);
        }
        // Socket updates are joined only once there is data to patch; socketListener itself
        // returns early on pages that are not currently chosen.
        socketListener();
    }

}
