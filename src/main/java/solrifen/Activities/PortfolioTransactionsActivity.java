/*
 * Shows one exchange's portfolio grouped by coin, and lets the user add or delete spot
 * transactions through a REST API. onCreate reads the exchange key from the launching intent or
 * from saved state, wires up the add form, and calls fetchTransactions. fetchTransactions requests
 * the list, and makeAssets rebuilds every asset card from scratch; makeTransactions and
 * makeTransactionEmpty fill each card with rows. Each successful add or delete calls
 * fetchTransactions again, so the cards follow the server's state. The exchange field is used by
 * the list and add requests, and onSaveInstanceState writes it out so it survives recreation.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

import solrifen.Dialogs.LoadingDialog;
import solrifen.Rest.Models.EchoMessage;
import solrifen.Rest.Models.PortfolioTransaction;
import solrifen.Rest.Models.PortfolioTransactionBody;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A screen with one asset card per coin, each with a plus icon that opens a hidden add form
 * prefilled for that coin and a delete icon on each transaction row.
 */
public class PortfolioTransactionsActivity extends AppCompatActivity {

    Context context;

    MaterialToolbar materialToolBar;
    /**
     * rvLoading is a loading overlay that each fetch shows and both of its callbacks hide; rvBody
     * only receives the theme background.
     */
    RelativeLayout rvLoading,rvBody;
    LinearLayout llAssets, llAddTransaction;

    /**
     * Modal progress dialog that is shown around add and delete requests; the list fetch uses
     * rvLoading instead.
     */
    LoadingDialog loadingdialog;
    Map<String,Boolean> already_enabled = new HashMap<String, Boolean>();

    AppCompatButton btnAdd;
    /**
     * The form fields are read only in btnAdd's click handler, written by the plus icon, and
     * cleared after a successful add.
     */
    TextInputEditText etSymbol, etAmount, etBuyAt;
    AutoCompleteTextView etPair;

    /**
     * The only accepted quote pairs, used both to validate the pair field and to feed its
     * autocomplete suggestions.
     */
    String[] pairs = {"USDT","BUSD"};

    /**
     * onCreate overwrites this default on every path, with the intent extra, with null when there
     * are no extras, or with the saved value, so the initializer never reaches a request.
     */
    String exchange = "binance";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portfolio_transactions);

        context = this;

        // A null savedInstanceState means a fresh launch, so the key comes from the intent;
        // otherwise the activity is being recreated and reads back what onSaveInstanceState
        // stored.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                exchange = null;
            } else {
                // Bundle.getString returns null when the key is absent, so exchange can be null
                // here as well.
                exchange= extras.getString("exchange");
            }
        } else {
            // onSaveInstanceState stores the key with putSerializable, so it is read back the same
            // way and cast to String.
            exchange= (String) savedInstanceState.getSerializable("exchange");
        }

        loadingdialog = new LoadingDialog(this);
        materialToolBar = findViewById(R.id.materialToolBar);

        llAssets = findViewById(R.id.llAssets);
        llAddTransaction = findViewById(R.id.llAddTransaction);

        etSymbol = findViewById(R.id.etSymbol);
        etPair = findViewById(R.id.etPair);
        etAmount = findViewById(R.id.etAmount);
        etBuyAt = findViewById(R.id.etBuyAt);

        btnAdd = findViewById(R.id.btnAdd);

        rvLoading = findViewById(R.id.rvLoading);
        rvBody = findViewById(R.id.rvBody);

        // The toolbar and body colours are chosen once at creation, so a theme change made while
        // this screen is open is not reflected until it is recreated.
        if(Theme.isCurrentThemeDark()){
            materialToolBar.setBackgroundColor(Color.parseColor("#212d3b"));
            rvBody.setBackgroundColor(Color.parseColor("#1d2733"));
        }else{
            materialToolBar.setBackgroundColor(Color.parseColor("#527da3"));
            rvBody.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        setSupportActionBar(materialToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // setStatusBarColor and setNavigationBarColor exist only from API 21, and they take effect
        // only when the window draws the system bar backgrounds and the status bar is not
        // translucent, hence the flag changes first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if(Theme.isCurrentThemeDark()){
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                window.setNavigationBarColor(Color.parseColor("#151e27"));
                // Passing 0 clears any light-bar flag so that the bar icons stay light on the dark
                // bars; the light theme instead asks for dark navigation icons.
                window.getDecorView().setSystemUiVisibility(0);
            }else{
                window.setStatusBarColor(Color.parseColor("#517da2"));
                window.setNavigationBarColor(Color.parseColor("#f0f0f0"));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }

        // The overlay stays up until the first fetch returns, and the add form stays hidden until
        // a plus icon on an asset card reveals it.
        rvLoading.setVisibility(View.VISIBLE);
        llAddTransaction.setVisibility(View.GONE);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fields are checked in order and the first empty or invalid one shows a toast
                // and returns, so no request is sent and the dialog never opens.
                if(Objects.requireNonNull(etSymbol.getText()).length() == 0){
                    Toast.makeText(context,"Please enter symbol!",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(Objects.requireNonNull(etPair.getText()).length() == 0){
                    Toast.makeText(context,"Please enter pair!",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The pair must match an entry exactly, including case: "USDT" passes but "usdt"
                // or "USDT " is rejected.
                if(!Arrays.asList(pairs).contains(etPair.getText().toString())){
                    Toast.makeText(context,"Pair Not Valid!",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(Objects.requireNonNull(etAmount.getText()).length() == 0){
                    Toast.makeText(context,"Please enter amount!",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(Objects.requireNonNull(etBuyAt.getText()).length() == 0){
                    Toast.makeText(context,"Please enter buy At!",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Double.parseDouble throws for text such as "abc", and the catch below reports
                // it; because parsing comes before startLoadingDialog, a bad number never leaves
                // the dialog open.
                try{

                    String symbol = etSymbol.getText().toString();
                    String pair = etPair.getText().toString();
                    double amount = Double.parseDouble(etAmount.getText().toString());
                    double buyAt = Double.parseDouble(etBuyAt.getText().toString());

                    loadingdialog.startLoadingDialog();
                    // The market type is fixed to "spot", and the price is passed before the
                    // amount, so this argument order must match the API method's parameter order.
                    ApplicationLoader.getRestClient().getApi().addPortfolioTransaction(
                            exchange,
                            symbol,
                            pair,
                            "spot",
                            buyAt,
                            amount
                            ).enqueue(new Callback<EchoMessage>() {
                        @Override
                        public void onResponse(Call<EchoMessage> call, Response<EchoMessage> response) {

                            // The dialog is closed on every outcome; a non-success HTTP status
                            // closes it silently, without a toast or a refresh.
                            loadingdialog.dismissDialog();

                            if(response.isSuccessful()){

                                Toast.makeText(context,response.body().getData(),Toast.LENGTH_SHORT).show();

                                // The list is reloaded so the new transaction appears, and then
                                // the form is cleared but left visible for another entry.
                                fetchTransactions();

                                etSymbol.setText("");
                                etPair.setText("");
                                etAmount.setText("");
                                etBuyAt.setText("");


                            }

                        }

                        @Override
                        public void onFailure(Call<EchoMessage> call, Throwable t) {
                            loadingdialog.dismissDialog();
                            // Network or conversion failures end up here and show the throwable's
                            // message; the dialog was already opened, so it must be closed here
                            // too.
                            Toast.makeText(context,t.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                        }
                    });


                }catch (Exception e){
                    // Reached when a number fails to parse or the request could not be built; two
                    // toasts show a generic notice and then the exception text.
                    Toast.makeText(context,"Input not valid!",Toast.LENGTH_SHORT).show();
                    Toast.makeText(context,e.toString(),Toast.LENGTH_SHORT).show();
                }


            }
        });

        // With a threshold of 1, the pair suggestions appear after the first typed character.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, pairs);
        etPair.setThreshold(1);
        etPair.setAdapter(adapter);

        // The watcher's three callbacks are empty, so typing into the pair field has no side
        // effect beyond the autocomplete.
        etPair.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Initial load; it runs after the listeners are set, so a tap during loading already has a
        // working handler.
        fetchTransactions();

        Bundle params = new Bundle();
        // Logs that this screen was opened, with an empty parameter bundle.
        ApplicationLoader.getFirebaseAnalytics().logEvent("portfolio_transactions_activity", params);

    }



    /**
     * Asynchronous refresh used at startup and after every successful add or delete; it only
     * renders the data on a successful response.
     */
    private void fetchTransactions() {
        // The overlay is shown again on each refresh and hidden in both callbacks, whether the
        // call succeeds or fails.
        rvLoading.setVisibility(View.VISIBLE);
        ApplicationLoader.getRestClient().getApi().getPortfolioTransactions(
                exchange
        ).enqueue(new Callback<PortfolioTransactionBody>() {
            @Override
            public void onResponse(Call<PortfolioTransactionBody> call, Response<PortfolioTransactionBody> response) {
                rvLoading.setVisibility(View.GONE);

                if(response.isSuccessful()){
                    makeAssets(response.body().getData());
                }

            }

            @Override
            public void onFailure(Call<PortfolioTransactionBody> call, Throwable t) {
                rvLoading.setVisibility(View.GONE);
                Toast.makeText(context,t.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void makeAssets(List<PortfolioTransactionBody.Data> data){
        // Clearing first makes each refresh a full rebuild; without it every fetch would append a
        // duplicate set of cards.
        llAssets.removeAllViews();

        for(int i=0; i<data.size(); i++){

            PortfolioTransactionBody.Data asset = data.get(i);

            String coinName = asset.getCoinName();
            double coinTotalBalanceFree = asset.getCoinTotalBalanceFree();
            List<PortfolioTransaction> transactions = asset.getTransactions();

            LinearLayout llNewAsset = new LinearLayout(context);

            LinearLayout.LayoutParams assetParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // An 8dp bottom margin separates consecutive asset cards.
            assetParams.setMargins(0, 0, 0, AndroidUtilities.dp(8));
            llNewAsset.setLayoutParams(assetParams);
            llNewAsset.setBackground(ContextCompat.getDrawable(this, R.drawable.radius_bg_market_gray2));
            llNewAsset.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
            llNewAsset.setOrientation(LinearLayout.VERTICAL);

            LinearLayout llNewHeader = new LinearLayout(context);
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llNewHeader.setLayoutParams(headerParams);
            llNewHeader.setOrientation(LinearLayout.HORIZONTAL);

            TextView tvSymbol = new TextView(context);
            // Weight 1 lets the coin name take all spare width, which pushes the plus icon to the
            // right edge of the header.
            LinearLayout.LayoutParams symbolParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1
            );
            tvSymbol.setText(coinName);
            tvSymbol.setTextSize(18);
            tvSymbol.setTextColor(Color.parseColor("#ffffff"));
            tvSymbol.setLayoutParams(symbolParams);

            llNewHeader.addView(tvSymbol);

            MaterialIconView mivAdd = new MaterialIconView(context);

            LinearLayout.LayoutParams addIconParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            mivAdd.setColor(Color.parseColor("#ffffff"));
            mivAdd.setLayoutParams(addIconParams);
            mivAdd.setIcon(MaterialDrawableBuilder.IconValue.PLUS);
            mivAdd.setSizeDp(24);


            // The plus icon prefills the symbol with this card's coin and the amount with its free
            // balance, clears the pair and price, and reveals the form; for a coin "BTC" with a
            // free balance of 0.5, the fields read "BTC" and "0.5". The listener captures this
            // iteration's locals, so each card fills in its own coin.
            mivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    etSymbol.setText(coinName);
                    etAmount.setText(String.valueOf(coinTotalBalanceFree));
                    etPair.setText("");
                    etBuyAt.setText("");

                    llAddTransaction.setVisibility(View.VISIBLE);


                }
            });

            llNewHeader.addView(mivAdd);

            LinearLayout llNewTransactions = new LinearLayout(context);

            LinearLayout.LayoutParams transactionsParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // An 8dp top margin separates the transaction rows from the card header.
            transactionsParams.setMargins(0, AndroidUtilities.dp(8), 0, 0);
            llNewTransactions.setLayoutParams(transactionsParams);
            llNewTransactions.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
            llNewTransactions.setOrientation(LinearLayout.VERTICAL);

            // The rows are added to their container before it is attached to the card, so each
            // card is complete when it joins llAssets.
            makeTransactions(transactions, llNewTransactions);

            llNewAsset.addView(llNewHeader);
            llNewAsset.addView(llNewTransactions);

            llAssets.addView(llNewAsset);

        }

        // fetchTransactions already hid the overlay before calling here; this repeats the hide
        // after the cards are built.
        rvLoading.setVisibility(View.GONE);

    }

    private void makeTransactions(List<PortfolioTransaction> transactions, LinearLayout llNewTransactions){

        for(int i=0; i<transactions.size(); i++){

            PortfolioTransaction transaction = transactions.get(i);

            LinearLayout llNewTransaction = new LinearLayout(context);

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // A 4dp bottom margin separates consecutive transaction rows.
            rowParams.setMargins(0, 0, 0, AndroidUtilities.dp(4));

            llNewTransaction.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
            llNewTransaction.setLayoutParams(rowParams);
            llNewTransaction.setBackground(ContextCompat.getDrawable(this, R.drawable.radius_clubs_home_dark));
            llNewTransaction.setOrientation(LinearLayout.HORIZONTAL);

            TextView tvTransaction = new TextView(context);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1
            );
            // Built by string concatenation in the form "<amount> <coin> bought at <buyAt> price
            // in <pair> pair", so numbers appear in Java's default toString format.
            String transactionText = transaction.getAmount() + " " + transaction.getCoinName() + " bought at "+transaction.getBuyAt()+" price in "+ transaction.getPair() +" pair";
            tvTransaction.setText(transactionText);
            tvTransaction.setTextSize(12);
            tvTransaction.setTextColor(Color.parseColor("#ffffff"));
            tvTransaction.setLayoutParams(textParams);

            llNewTransaction.addView(tvTransaction);

            MaterialIconView mivDelete = new MaterialIconView(context);

            LinearLayout.LayoutParams deleteIconParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // A red close icon, smaller than the 24dp plus icon, marks the delete action for this
            // row.
            mivDelete.setColor(Color.parseColor("#B71C1C"));
            mivDelete.setLayoutParams(deleteIconParams);
            mivDelete.setIcon(MaterialDrawableBuilder.IconValue.CLOSE);
            mivDelete.setSizeDp(16);


            // Deletes by the row's id at once, with no confirmation; on success it toasts the
            // server message and reloads the whole list, and on a non-success status it only
            // closes the dialog.
            mivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    loadingdialog.startLoadingDialog();
                    ApplicationLoader.getRestClient().getApi().removePortfolioTransaction(
                            transaction.getId()
                            ).enqueue(new Callback<EchoMessage>() {
                        @Override
                        public void onResponse(Call<EchoMessage> call, Response<EchoMessage> response) {
                            loadingdialog.dismissDialog();
                            if(response.isSuccessful()){
                                Toast.makeText(context,response.body().getData(),Toast.LENGTH_SHORT).show();
                                fetchTransactions();
                            }
                        }

                        @Override
                        public void onFailure(Call<EchoMessage> call, Throwable t) {
                            loadingdialog.dismissDialog();
                            Toast.makeText(context,t.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });

            llNewTransaction.addView(mivDelete);

            llNewTransactions.addView(llNewTransaction);

        }

        // An asset with no transactions gets a centred placeholder row, so its card never shows an
        // empty area under the header.
        if(transactions.isEmpty()){
            makeTransactionEmpty(llNewTransactions);
        }

    }

    /**
     * Adds one full-width, centred notice row to the given container; it is called only when the
     * asset's transaction list is empty.
     */
    private void makeTransactionEmpty(LinearLayout llNewTransactions){

        TextView tvTransaction = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1
        );
        tvTransaction.setText("Transaction not set!");
        tvTransaction.setTextSize(12);
        tvTransaction.setTextColor(Color.parseColor("#ffffff"));
        tvTransaction.setLayoutParams(textParams);
        tvTransaction.setGravity(Gravity.CENTER);

        llNewTransactions.addView(tvTransaction);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back on recreation, so requests keep
        // targeting the same exchange after a rotation.
        outState.putSerializable("exchange", exchange);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen and returns to the previous one; every other
        // menu item goes to the default handling.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
