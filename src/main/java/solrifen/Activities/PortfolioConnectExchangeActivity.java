/*
 * Screen where the user picks an exchange from a radio group, types API credentials and sends them
 * to the app's REST backend. Each radio listener stores the chosen exchange string and relabels or
 * hides the credential fields. The Add button first checks the user's membership state, then calls
 * saveApi, which validates the fields for that exchange, shows a loading dialog and enqueues one
 * Retrofit call. A response with status 1 closes the screen, and for binance the key pair is
 * stored in preferences first. Whenever the activity is destroyed it posts a reload event on
 * EventBus for portfolio listeners.
 */
package solrifen.Activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.google.android.material.appbar.MaterialToolbar;

import solrifen.Database.CcPreferences;
import solrifen.Dialogs.LoadingDialog;
import solrifen.Rest.Models.EchoMessage;
import solrifen.Utilites.CcOptions;
import solrifen.Utilites.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PortfolioConnectExchangeActivity extends AppCompatActivity {

    /**
     * The fields ending in 2 hold the future credentials when kucoin is selected. The password
     * fields are hidden by every other selection, and all six are still read and sent by saveApi.
     */
    EditText etPortfolioApi,etPortfolioApi2, etPortfolioSecret,etPortfolioSecret2, etPortfolioPassword,etPortfolioPassword2;
    TextView tvPrivacyPolicy, tvHowTo,tvApiKey,tvApiSecret,tvApiKey2,tvApiSecret2,tvApiPassword,tvApiPassword2;
    RelativeLayout rvBody;
    MaterialToolbar materialToolBar;
    Button btnAdd, btnCancel;
    RadioGroup rgAllExchanges;
    AppCompatRadioButton rbCoinex,rbBybit,rbKucoin,rbBinanceUs,rbBinance;
    LinearLayout llApi2;

    LoadingDialog loadingdialog;
    /**
     * Stays null until a supported radio button is checked, and is set back to null by checking
     * rbBinanceUs. saveApi branches on it, and the response callback reads it again when the reply
     * arrives.
     */
    String exchange=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portfolio_connect_exchange);
        loadingdialog = new LoadingDialog(this);

        rvBody = findViewById(R.id.rvBody);
        materialToolBar = findViewById(R.id.materialToolBar);
        tvHowTo = findViewById(R.id.tvHowTo);
        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);
        etPortfolioApi = findViewById(R.id.etPortfolioApi);
        etPortfolioApi2 = findViewById(R.id.etPortfolioApi2);
        etPortfolioSecret = findViewById(R.id.etPortfolioSecret);
        etPortfolioSecret2 = findViewById(R.id.etPortfolioSecret2);
        etPortfolioPassword = findViewById(R.id.etPortfolioPassword);
        etPortfolioPassword2 = findViewById(R.id.etPortfolioPassword2);
        btnAdd = findViewById(R.id.btnAdd);
        btnCancel = findViewById(R.id.btnCancel);
        rgAllExchanges = findViewById(R.id.rgAllExchanges);
        rbBinance = findViewById(R.id.rbBinance);
        rbBinanceUs = findViewById(R.id.rbBinanceUs);
        rbKucoin = findViewById(R.id.rbKucoin);
        rbBybit = findViewById(R.id.rbBybit);
        rbCoinex = findViewById(R.id.rbCoinex);
        llApi2 = findViewById(R.id.llApi2);
        tvApiKey = findViewById(R.id.tvApiKey);
        tvApiSecret = findViewById(R.id.tvApiSecret);
        tvApiKey2 = findViewById(R.id.tvApiKey2);
        tvApiSecret2 = findViewById(R.id.tvApiSecret2);
        tvApiPassword = findViewById(R.id.tvApiPassword);
        tvApiPassword2 = findViewById(R.id.tvApiPassword2);

        setSupportActionBar(materialToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Membership gate: only vip state "free" together with a trial state other than "active"
        // blocks the request. For example, "free" with trial "active" proceeds, and any vip state
        // other than "free" proceeds whatever the trial state is.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String trialStatus = CcPreferences.getInstance(PortfolioConnectExchangeActivity.this).getUserTrialState();
                if (CcPreferences.getInstance(PortfolioConnectExchangeActivity.this).getUserVipState().equals("free") && !trialStatus.equals("active")) {
                    Toast.makeText(PortfolioConnectExchangeActivity.this, "You are a free user!", Toast.LENGTH_SHORT).show();
                } else {
                    saveApi();
                }

            }
        });


        // The toolbar and body colours follow the Telegram theme's dark flag once, at creation. A
        // theme change while the screen is open is not applied.
        if (Theme.isCurrentThemeDark()) {
            materialToolBar.setBackgroundColor(Color.parseColor("#212d3b"));
            rvBody.setBackgroundColor(Color.parseColor("#1d2733"));
        } else {
            materialToolBar.setBackgroundColor(Color.parseColor("#527da3"));
            rvBody.setBackgroundColor(Color.parseColor("#ffffff"));

        }

        tvHowTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CcOptions.openWeb(PortfolioConnectExchangeActivity.this, "https://help.portfolio.example/kb/connecting-your-exchange-accounts-and-wallets/");
            }
        });
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CcOptions.openWeb(PortfolioConnectExchangeActivity.this, "https://portfolio.example/privacy-policy");
            }
        });


        // Acts only on check. Unchecking does nothing here because the newly checked button's
        // listener sets the layout and the exchange value.
        rbCoinex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton b,boolean checked) {
                if(checked==true){
                    exchange="coinex";
                    llApi2.setVisibility(View.GONE);
                    tvApiPassword.setVisibility(View.GONE);
                    etPortfolioPassword.setVisibility(View.GONE);
                    tvApiKey.setText("API Key:");
                    tvApiSecret.setText("Secret Key:");
                    tvApiKey2.setText("");
                    tvApiSecret2.setText("");
                }
            }
        });

        // The only listener that also handles uncheck. It hides llApi2 so the single-set layout
        // returns, and leaves exchange for the next checked button to overwrite.
        rbKucoin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton b,boolean checked) {
                if(checked==true){
                    exchange="kucoin";
                    llApi2.setVisibility(View.VISIBLE);
                    tvApiPassword.setVisibility(View.VISIBLE);
                    tvApiPassword2.setVisibility(View.VISIBLE);
                    etPortfolioPassword.setVisibility(View.VISIBLE);
                    etPortfolioPassword2.setVisibility(View.VISIBLE);
                    tvApiKey.setText("API Key (spot):");
                    tvApiSecret.setText("Secret Key (spot):");
                    tvApiPassword.setText("Api Password (spot):");
                    tvApiKey2.setText("API Key (future):");
                    tvApiSecret2.setText("Secret Key (future):");
                    tvApiPassword2.setText("Api Password (future):");
                }else{
                    llApi2.setVisibility(View.GONE);
                }
            }
        });

        // Same layout as the coinex selection; only the exchange value differs.
        rbBybit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton b,boolean checked) {
                if(checked==true){
                    exchange="bybit";
                    llApi2.setVisibility(View.GONE);
                    tvApiPassword.setVisibility(View.GONE);
                    etPortfolioPassword.setVisibility(View.GONE);
                    tvApiKey.setText("API Key:");
                    tvApiSecret.setText("Secret Key:");
                    tvApiKey2.setText("");
                    tvApiSecret2.setText("");
                }
            }
        });
        // Same single-set layout. Only this value triggers the preference copy in the success
        // callback of saveApi.
        rbBinance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton b,boolean checked) {
                if(checked==true){
                    exchange="binance";
                    llApi2.setVisibility(View.GONE);
                    tvApiPassword.setVisibility(View.GONE);
                    etPortfolioPassword.setVisibility(View.GONE);
                    tvApiKey.setText("API Key:");
                    tvApiSecret.setText("Secret Key:");
                    tvApiKey2.setText("");
                    tvApiSecret2.setText("");
                }
            }
        });
        // This runs on both check and uncheck. Checking it clears the exchange, so Add asks for a
        // supported one instead of sending the keys under the previous selection.
        rbBinanceUs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton b,boolean checked) {
                if(checked==true){
                    exchange=null;
                }
                Toast.makeText(PortfolioConnectExchangeActivity.this, "Currently this exchange not supported!", Toast.LENGTH_SHORT).show();
            }
        });


        // Cancel finishes without sending anything, but onDestroy still posts the reload event.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // From API 21 the window draws its own bar backgrounds so the status and navigation bar
        // colours take effect. The light theme sets the light-navigation-bar flag so the bar icons
        // are drawn dark; the dark theme passes 0, which clears all such flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Theme.isCurrentThemeDark()) {
                window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
                window.setNavigationBarColor(Color.parseColor("#151e27"));
                window.getDecorView().setSystemUiVisibility(0);
            } else {
                window.setStatusBarColor(Color.parseColor("#517da2"));
                window.setNavigationBarColor(Color.parseColor("#f0f0f0"));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
        // Logs one analytics event with an empty bundle each time the screen is created, including
        // re-creation after a configuration change.
        Bundle params = new Bundle();
        ApplicationLoader.getFirebaseAnalytics().logEvent("portfolio_connect_exchange_activity",params);
    }

    /**
     * Checks the fields the selected exchange needs and stops at the first one that is empty or
     * only spaces, with a toast.
     * Otherwise it shows the loading dialog and enqueues the request.
     */
    private void saveApi(){
        // Checks run in field order and stop at the first blank one. For example, with kucoin,
        // spot key "abc" and spot secret "  ", the trim makes the secret empty, the "Spot Secret
        // Key" toast shows and no dialog or request follows.
        if (exchange==null){
            Toast.makeText(PortfolioConnectExchangeActivity.this, "Please select exchange!", Toast.LENGTH_SHORT).show();
            return;
        }else if (exchange.equals("kucoin")){
            if (etPortfolioApi.getText().toString().trim().equals("")) {
                Toast.makeText(PortfolioConnectExchangeActivity.this, "Please enter Spot Api Key!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (etPortfolioSecret.getText().toString().trim().equals("")) {
                Toast.makeText(PortfolioConnectExchangeActivity.this, "Please enter Spot Secret Key!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (etPortfolioPassword.getText().toString().trim().equals("")) {
                Toast.makeText(PortfolioConnectExchangeActivity.this, "Please enter Spot Api Password!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (etPortfolioApi2.getText().toString().trim().equals("")) {
                Toast.makeText(PortfolioConnectExchangeActivity.this, "Please enter Future Api Key!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (etPortfolioSecret2.getText().toString().trim().equals("")) {
                Toast.makeText(PortfolioConnectExchangeActivity.this, "Please enter Future Secret Key!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (etPortfolioPassword2.getText().toString().trim().equals("")) {
                Toast.makeText(PortfolioConnectExchangeActivity.this, "Please enter Future Api Password!", Toast.LENGTH_SHORT).show();
                return;
            }
        }else{
            if (etPortfolioApi.getText().toString().trim().equals("")) {
                Toast.makeText(PortfolioConnectExchangeActivity.this, "Please enter Api Key!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (etPortfolioSecret.getText().toString().trim().equals("")) {
                Toast.makeText(PortfolioConnectExchangeActivity.this, "Please enter Secret Key!", Toast.LENGTH_SHORT).show();
                return;
            }
        }


        // Reached only after validation passes, so each shown dialog is matched by a dismiss in
        // one of the two callbacks below.
        loadingdialog.startLoadingDialog();
        String portfolioApi = etPortfolioApi.getText().toString().trim();
        String portfolioSecret = etPortfolioSecret.getText().toString().trim();
        String portfolioPassword = etPortfolioPassword.getText().toString().trim();
        String portfolioApi2 = etPortfolioApi2.getText().toString().trim();
        String portfolioSecret2 = etPortfolioSecret2.getText().toString().trim();
        String portfolioPassword2 = etPortfolioPassword2.getText().toString().trim();
        // All six trimmed values are always sent, whatever the exchange. For selections other than
        // kucoin, the hidden fields go along with whatever text they hold.
        Call<EchoMessage> addExchangeApiCall = ApplicationLoader.getRestClient().getApi().addExchangeApi(exchange,portfolioApi,portfolioSecret,portfolioPassword,portfolioApi2,portfolioSecret2,portfolioPassword2);
        addExchangeApiCall.enqueue(new Callback<EchoMessage>() {
            @Override
            public void onResponse(Call<EchoMessage> call, Response<EchoMessage> response) {
                // Dismissed before any check, so an unsuccessful HTTP response just closes the
                // dialog and leaves the screen open with no message.
                loadingdialog.dismissDialog();
                if (response.isSuccessful()){
                    Toast.makeText(PortfolioConnectExchangeActivity.this, response.body().getData(), Toast.LENGTH_SHORT).show();
                    // The server's data text is shown for every successful HTTP reply. Only status
                    // 1 stores keys and closes the screen; any other status keeps the screen open.
                    if (response.body().getStatus() == 1) {
                        // A Binance key and secret are also kept for the on-device Binance screen.
                        if (exchange.equals("binance")) {
                            // portfolioApi and portfolioSecret are the trimmed values captured
                            // when the request was built, not a fresh read of the fields.
                            CcPreferences.getInstance(PortfolioConnectExchangeActivity.this).setBinanceApiKey(portfolioApi);
                            CcPreferences.getInstance(PortfolioConnectExchangeActivity.this).setBinanceApiSecret(portfolioSecret);
                        }
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<EchoMessage> call, Throwable t) {
                // Network or parsing failures show the throwable's localized message and dismiss
                // the dialog, leaving the entered values in place for another Add.
                Toast.makeText(PortfolioConnectExchangeActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                loadingdialog.dismissDialog();
            }
        });
    }

    /**
     * Takes the view whose id should become the checked one. clearCheck runs first and fires the
     * uncheck side of any listener, so leaving kucoin hides llApi2 and leaving rbBinanceUs shows
     * its toast before the new button's listener runs.
     */
    public void onRadioButtonSubClicked(View view) {
        rgAllExchanges.clearCheck();
        rgAllExchanges.check(view.getId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate closes the screen the same way Cancel does.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onDestroy() {
        // Posted on every destroy, whether after success, Cancel, back or a configuration change,
        // so subscribers reload the portfolio even when nothing was added.
        EventBus.getDefault().post(new MessageEvent("RELOAD_PORTFOLIO"));
        super.onDestroy();
    }

}
