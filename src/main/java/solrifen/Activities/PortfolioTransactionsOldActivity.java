/*
 * Lets the user record buy transactions against the assets held in their Binance account and lists
 * them per asset. fetchBalance first loads every ticker price into pricesMap and then loads the
 * account. makeAssets then rebuilds one card for each asset whose free plus locked balance is
 * nonzero, and makeTransactions fills each card with the stored transactions whose symbol matches
 * that asset. The add form stays hidden until an asset's plus icon fills it in; choosing a quote
 * pair fills in the buy price from pricesMap. Saving stores the transaction through CcPreferences
 * and calls fetchBalance again, so every add or remove rebuilds the whole list.
 */
package solrifen.Activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

import solrifen.BinanceLibraires.BinanceApiAsyncRestClient;
import solrifen.BinanceLibraires.BinanceApiCallback;
import solrifen.BinanceLibraires.BinanceApiClientFactory;
import solrifen.BinanceLibraires.domain.account.Account;
import solrifen.BinanceLibraires.domain.account.AssetBalance;
import solrifen.BinanceLibraires.domain.market.TickerPrice;
import solrifen.Database.CcPreferences;
import solrifen.Rest.Models.PortfolioTransaction;
import solrifen.Utilites.CcOptions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;

public class PortfolioTransactionsOldActivity extends AppCompatActivity {

    MaterialToolbar materialToolBar;
    LinearLayout llAssets;
    LinearLayout llAddTransaction;

    Context context;

    TextInputEditText etSymbol;
    AutoCompleteTextView etPair;
    TextInputEditText etAmount;
    TextInputEditText etBuyAt;
    AppCompatButton btnAdd;
    RelativeLayout rvLoading;

    BinanceApiAsyncRestClient binanceClient;
    BinanceApiClientFactory binanceFactory;

    /**
     * Read from CcPreferences in onCreate and passed to binanceFactory; because they are static,
     * every instance of this activity sees the values from the latest onCreate.
     */
    static String binanceApiKey;
    static String binanceApiSecret;

    /**
     * Keyed by ticker symbol, looked up as the asset name followed directly by the quote asset,
     * for example BTC and USDT give BTCUSDT. Filled by fetchBalance and read by
     * getPriceBySymbolAndPair; each reload overwrites entries and never removes them.
     */
    HashMap<String, Double> pricesMap = new HashMap<String, Double>();

    /**
     * The quote assets accepted by the add form and offered as suggestions in etPair. The check in
     * btnAdd's listener is an exact, case-sensitive match, so "usdt" is rejected.
     */
    String pairs[] = {"USDT", "BTC", "ETH" , "BUSD"};


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portfolio_transactionsold);
        context = this;
        materialToolBar = findViewById(R.id.materialToolBar);
        llAssets = findViewById(R.id.llAssets);
        llAddTransaction = findViewById(R.id.llAddTransaction);
        etSymbol = findViewById(R.id.etSymbol);
        etPair  = findViewById(R.id.etPair);
        etAmount = findViewById(R.id.etAmount);
        etBuyAt = findViewById(R.id.etBuyAt);
        btnAdd = findViewById(R.id.btnAdd);
        rvLoading = findViewById(R.id.rvLoading);


        // The credentials are read again on each onCreate, and the one async client built from
        // them serves both requests in fetchBalance.
        binanceApiKey = CcPreferences.getInstance(this).getBinanceApiKey();
        binanceApiSecret = CcPreferences.getInstance(this).getBinanceApiSecret();
        binanceFactory = BinanceApiClientFactory.newInstance(binanceApiKey, binanceApiSecret);
        binanceClient = binanceFactory.newAsyncRestClient();

        setSupportActionBar(materialToolBar);
        // Not null here because setSupportActionBar has just run; the up arrow it enables is
        // handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Status bar colouring needs API 21; the flags make the window draw the bar background
        // itself instead of a translucent one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }


        // The overlay stays up until fetchBalance ends, and the form stays hidden until a plus
        // icon on an asset card opens it.
        rvLoading.setVisibility(View.VISIBLE);
        llAddTransaction.setVisibility(View.GONE);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and only the first failing one shows a toast, so an
                // empty symbol is reported even when every field is empty.
                if (Objects.requireNonNull(etSymbol.getText()).length() == 0) {
                    Toast.makeText(context, "Please enter symbol!", Toast.LENGTH_SHORT).show();
                } else if (Objects.requireNonNull(etPair.getText()).length() == 0) {
                    Toast.makeText(context, "Please enter pair!", Toast.LENGTH_SHORT).show();
                } else if (!Arrays.asList(pairs).contains(etPair.getText().toString())) {
                    Toast.makeText(context, "Pair Not Valid!", Toast.LENGTH_SHORT).show();
                } else if (Objects.requireNonNull(etAmount.getText()).length() == 0) {
                    Toast.makeText(context, "Please enter amount!", Toast.LENGTH_SHORT).show();
                } else if (Objects.requireNonNull(etBuyAt.getText()).length() == 0) {
                    Toast.makeText(context, "Please enter buy At!", Toast.LENGTH_SHORT).show();
                } else {
                    // Amount and price are parsed before anything is stored. A value such as "1,5"
                    // makes parseDouble throw NumberFormatException, which the catch below
                    // reports, and nothing is saved and the form stays open.
                    try {
                        String symbol = etSymbol.getText().toString();
                        String pair = etPair.getText().toString();
                        double amount = Double.parseDouble( etAmount.getText().toString());
                        double buyAt = Double.parseDouble( etBuyAt.getText().toString());
                        PortfolioTransaction transaction = new PortfolioTransaction();
                        transaction.setId(CcOptions.getRandomString(10));
                        transaction.setSymbol(symbol);
                        transaction.setPair(pair);
                        transaction.setAmount(amount);
                        transaction.setBuyAt(buyAt);
                        // The transaction is stored before the reload, because makeTransactions
                        // reads the stored list when fetchBalance finishes, and that is how the
                        // new row appears.
                        CcPreferences.getInstance(context).addTransactionPortfolio(transaction);
                        llAddTransaction.setVisibility(View.GONE);
                        Toast.makeText(context, "Transaction Added!", Toast.LENGTH_SHORT).show();
                        fetchBalance();
                        etSymbol.setText("");
                        // Clearing etPair fires its TextWatcher. With the symbol already empty,
                        // the lookup key is "", which finds no price, so 0.0 is written into
                        // etBuyAt. The next line then empties it.
                        etPair.setText("");
                        etAmount.setText("");
                        etBuyAt.setText("");
                    } catch (Exception e) {
                        Toast.makeText(context, "Input not valid!", Toast.LENGTH_SHORT).show();
                        Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, pairs);
        // With a threshold of 1, the suggestions filtered from pairs appear after one typed
        // character.
        etPair.setThreshold(1);
        etPair.setAdapter(adapter);

        etPair.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // This runs after every change to etPair, including changes made by code, so each
                // keystroke or picked suggestion replaces etBuyAt with the price for symbol plus
                // pair. A partial pair such as "US" finds no entry and writes 0.0.
                double price =  getPriceBySymbolAndPair(etSymbol.getText().toString(), etPair.getText().toString());
                etBuyAt.setText(String.valueOf(price));

            }
        });

        // This is the first load. The add and remove handlers call fetchBalance again, so the
        // cards always match the stored transactions.
        fetchBalance();
        Bundle bundle = new Bundle();
        ApplicationLoader.getFirebaseAnalytics().logEvent("portfolio_transactions_activity", bundle);
    }

    /**
     * Returns 0 instead of null when the joined ticker is missing, for example before prices have
     * loaded or for a combination not in pricesMap.
     */
    private double getPriceBySymbolAndPair(String symbol, String pair) {
        String ticker = symbol+pair;
        return pricesMap.get(ticker) != null ? pricesMap.get(ticker) : 0;
    }

    /**
     * Two chained async calls. Prices are loaded first, and the account is requested only after
     * they arrive. The overlay is hidden once makeAssets has run, or with the error's message
     * when either call fails.
     */
    private void fetchBalance() {
        // The overlay is shown here as well because add and remove reuse this method after the
        // overlay from onCreate is gone.
        rvLoading.setVisibility(View.VISIBLE);
        binanceClient.getAllPrices(new BinanceApiCallback<List<TickerPrice>>() {
            @Override
            public void onResponse(List<TickerPrice> response) {
                // Each price string is parsed into pricesMap before the account request starts, so
                // the plus icon and pair watcher in the rebuilt cards use these prices.
                for (int i = 0; i < response.size(); i++) {
                    TickerPrice tickerPrice = response.get(i);
                    pricesMap.put(tickerPrice.getSymbol(), Double.parseDouble(tickerPrice.getPrice()));
                }

                // The account request is nested inside the price callback, so makeAssets never
                // runs before the price map has been refreshed.
                binanceClient.getAccount(new BinanceApiCallback<Account>() {
                    @Override
                    public void onResponse(Account response) {
                        makeAssets(response);
                    }

                    @Override
                    public void onFailure(Throwable f) {
                        // Either failure hides the overlay and shows the error message, and leaves
                        // the cards already in llAssets as they were.
                        rvLoading.setVisibility(View.GONE);
                        Toast.makeText(context, f.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Throwable f) {
                rvLoading.setVisibility(View.GONE);
                Toast.makeText(context, f.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void makeAssets(Account account) {
        // The old cards are removed first, so each reload rebuilds the list instead of adding
        // duplicates.
        llAssets.removeAllViews();
        List<AssetBalance> assets =  account.getBalances();
        for (int position = 0; position < assets.size(); position++) {
            AssetBalance assetBalance = assets.get(position);
            // Free and locked amounts are added together: free 0.5 and locked 0.25 give 0.75,
            // which the plus icon also copies into etAmount. An asset whose sum is exactly 0 gets
            // no card.
            double balance = Double.parseDouble(assetBalance.getFree()) + Double.parseDouble(assetBalance.getLocked());
            if (balance != 0) {
                LinearLayout llAsset = new LinearLayout(context);
                LinearLayout.LayoutParams paramsAsset = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                paramsAsset.setMargins(0, 0, 0, AndroidUtilities.dp(8));

                llAsset.setLayoutParams(paramsAsset);
                llAsset.setBackground(ContextCompat.getDrawable(this , R.drawable.radius_bg_market_gray2 ));
                llAsset.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
                llAsset.setOrientation(LinearLayout.VERTICAL);
                //children

                LinearLayout llHeader = new LinearLayout(context);
                LinearLayout.LayoutParams paramsHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llHeader.setLayoutParams(paramsHeader);
                llHeader.setOrientation(LinearLayout.HORIZONTAL);

                TextView textViewSymbol = new TextView(this);
                // With weight 1 the symbol takes the row's spare width, which pushes the plus icon
                // to the right edge.
                LinearLayout.LayoutParams paramsTvSymbol = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                textViewSymbol.setText(assetBalance.getAsset());
                textViewSymbol.setTextSize(18);
                textViewSymbol.setTextColor(Color.parseColor("#ffffff"));

                textViewSymbol.setLayoutParams(paramsTvSymbol);
                llHeader.addView(textViewSymbol);


                MaterialIconView iconViewAdd = new MaterialIconView(this);
                LinearLayout.LayoutParams paramsAdd = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                iconViewAdd.setColor(Color.parseColor("#ffffff"));
                iconViewAdd.setLayoutParams(paramsAdd);
                iconViewAdd.setIcon(MaterialDrawableBuilder.IconValue.PLUS);
                iconViewAdd.setSizeDp(24);
                // The listener captures this asset's name and summed balance and fills the form
                // with them. Pair is cleared before price, so the 0.0 that the pair watcher writes
                // is then blanked, and the form is shown.
                iconViewAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        etSymbol.setText(assetBalance.getAsset());
                        etAmount.setText(String.valueOf(balance));
                        etPair.setText("");
                        etBuyAt.setText("");
                        llAddTransaction.setVisibility(View.VISIBLE);

                    }
                });
                llHeader.addView(iconViewAdd);

                llAsset.addView(llHeader);

                //make transactions

                LinearLayout llTransactions = new LinearLayout(context);
                LinearLayout.LayoutParams paramsTransaction = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                paramsTransaction.setMargins(0, AndroidUtilities.dp(8), 0, 0);

                llTransactions.setLayoutParams(paramsTransaction);
                llTransactions.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
                llTransactions.setOrientation(LinearLayout.VERTICAL);
                // Fills llTransactions from the stored data, or with a placeholder row when no
                // stored transaction matches this asset.
                makeTransactions(assetBalance, llTransactions);

                llAsset.addView(llTransactions);
                llAssets.addView(llAsset);
            }
        }
        // On the success path this is where the overlay is hidden, after every card has been
        // built.
        rvLoading.setVisibility(View.GONE);
    }

    private void makeTransactions(AssetBalance assetBalance, LinearLayout llTransactions) {
        // The full stored list is read once per asset card. Matching compares the asset name
        // exactly, including case, with the symbol typed in the form, so a transaction saved as
        // "btc" never appears under BTC.
        List<PortfolioTransaction> portfolioTransactions = CcPreferences.getInstance(context).getTransactionPortfolio();
        for (int i = 0; i < portfolioTransactions.size(); i++) {
            final PortfolioTransaction transaction = portfolioTransactions.get(i);
            if (assetBalance.getAsset().equals(transaction.getSymbol())) {
                //child
                LinearLayout llTransaction = new LinearLayout(context);
                LinearLayout.LayoutParams paramsTransaction = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                paramsTransaction.setMargins(0, 0, 0, AndroidUtilities.dp(4));

                llTransaction.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
                llTransaction.setLayoutParams(paramsTransaction);
                llTransaction.setBackground(ContextCompat.getDrawable(this, R.drawable.radius_clubs_home_dark));
                llTransaction.setOrientation(LinearLayout.HORIZONTAL);

                TextView textViewTransaction = new TextView(this);
                LinearLayout.LayoutParams paramsTransactions = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                // For example, amount 0.5, symbol BTC, buyAt 30000.0 and pair USDT display as "0.5
                // BTC bought at 30000.0 price in USDT pair".
                textViewTransaction.setText(transaction.getAmount() + " " + transaction.getSymbol()  + " " + "bought at " + transaction.getBuyAt() + " price" + " in " + transaction.getPair() + " pair");
                textViewTransaction.setTextSize(12);
                textViewTransaction.setTextColor(Color.parseColor("#ffffff"));

                textViewTransaction.setLayoutParams(paramsTransactions);
                llTransaction.addView(textViewTransaction);


                MaterialIconView iconViewRemove = new MaterialIconView(this);
                LinearLayout.LayoutParams paramsRemove = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                iconViewRemove.setColor(Color.parseColor("#B71C1C"));
                iconViewRemove.setLayoutParams(paramsRemove);
                iconViewRemove.setIcon(MaterialDrawableBuilder.IconValue.CLOSE);
                iconViewRemove.setSizeDp(16);
                // Removes the captured transaction through CcPreferences, passing false as the
                // second argument, then reloads everything so the row disappears.
                iconViewRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CcPreferences.getInstance(context).removeTransactionPortfolio(transaction , false);
                        Toast.makeText(context, "Transaction Removed!", Toast.LENGTH_SHORT).show();
                        fetchBalance();
                    }
                });
                llTransaction.addView(iconViewRemove);
                llTransactions.addView(llTransaction);
            }
        }

        // A second pass over the same list checks whether any transaction matched this asset; if
        // none did, the placeholder row is added.
        boolean isEmpty = true;

        for (int i = 0; i < portfolioTransactions.size(); i++) {
            PortfolioTransaction transaction = portfolioTransactions.get(i);
            if (assetBalance.getAsset().equals(transaction.getSymbol()))
                isEmpty = false;
        }

        if (isEmpty) {
            makeTransactionEmpty(llTransactions);
        }
    }

    /**
     * Placeholder row for an asset card with no matching stored transaction; weight 1 and centre
     * gravity place the text in the middle of the card's width.
     */
    private void makeTransactionEmpty(LinearLayout llTransactions) {
        TextView textViewTransaction = new TextView(this);
        LinearLayout.LayoutParams paramsTransactions = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        textViewTransaction.setText("Transaction not set!");
        textViewTransaction.setTextSize(12);
        textViewTransaction.setTextColor(Color.parseColor("#ffffff"));
        textViewTransaction.setLayoutParams(paramsTransactions);
        textViewTransaction.setGravity(Gravity.CENTER);
        llTransactions.addView(textViewTransaction);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and closes this screen; any other
        // item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
