/*
 * Lists the exchange API connections the server stores for the portfolio and lets the user delete
 * them. onCreate builds the screen, themes it for dark or light mode and calls getData. getData's
 * Retrofit callback hands the returned list to showApis, which rebuilds one card per entry inside
 * llApis. A confirmed delete calls the server and then runs getData again, so the cards are
 * rebuilt from fresh data. Leaving the screen posts a RELOAD_PORTFOLIO event on the default
 * EventBus so that subscribers can refresh.
 */
package solrifen.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.MaterialToolbar;

import solrifen.Dialogs.LoadingDialog;
import solrifen.Rest.Models.EchoMessage;
import solrifen.Rest.Models.PortfolioExchangeApis;
import solrifen.Utilites.CcOptions;
import solrifen.Utilites.MessageEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PortfolioManageExchangeActivity extends AppCompatActivity {
    /**
     * Blocking progress dialog, shown only while a delete request runs; rvLoading covers the first
     * load instead.
     */
    LoadingDialog loadingdialog;
    MaterialToolbar materialToolBar;
    /**
     * Set to this in onCreate before getData runs; the callbacks use it for toasts, and showApis
     * uses it to construct every card view.
     */
    Context context;
    LinearLayout llApis;
    RelativeLayout rvBody;
    RelativeLayout rvLoading;
    TextView tvConnectNow;
    /**
     * Hidden at start and made visible when the fetch fails or returns an empty list.
     */
    LinearLayout llListIsEmpty;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_portfolio_manage_exchange);
        this.context = this;
        this.loadingdialog = new LoadingDialog(this);
        this.materialToolBar = findViewById(R.id.materialToolBar);
        this.llListIsEmpty= findViewById(R.id.llListIsEmpty);
        this.rvLoading= findViewById(R.id.rvLoading);
        this.llApis= findViewById(R.id.llApis);
        this.rvBody= findViewById(R.id.rvBody);
        this.tvConnectNow= findViewById(R.id.tvConnectNow);
        setSupportActionBar(this.materialToolBar);
        // getSupportActionBar returns the toolbar just installed by setSupportActionBar; the up
        // arrow enabled here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Starting state: spinner showing and empty view hidden until getData's callback decides
        // what replaces them.
        this.llListIsEmpty.setVisibility(View.GONE);
        this.rvLoading.setVisibility(View.VISIBLE);
        // Opens the connect screen; this list is not refreshed on return, because getData runs
        // only from onCreate and after a delete.
        tvConnectNow.setOnClickListener(view->{
            Intent intent= new Intent(PortfolioManageExchangeActivity.this,PortfolioConnectExchangeActivity.class);
            startActivity(intent);
        });


        // setStatusBarColor and setNavigationBarColor need API 21, so older devices keep the
        // default system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            // setStatusBarColor and setNavigationBarColor only take effect while this flag is set.
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Cleared so the solid status bar colour shows.
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Theme.isCurrentThemeDark()) {
                w.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                w.setNavigationBarColor(Color.parseColor("#151e27"));
                w.getDecorView().setSystemUiVisibility(0);
            } else {
                w.setStatusBarColor(Color.parseColor("#517da2"));
                w.setNavigationBarColor(Color.parseColor("#f0f0f0"));
                // Navigation icons turn dark against the light "#f0f0f0" background; the dark theme
                // passes 0 to clear the flag.
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }

        // Runs at every API level; the toolbar, body and empty view take matching backgrounds per
        // theme so the screen reads as one surface.
        if (Theme.isCurrentThemeDark()) {

            this.materialToolBar.setBackgroundColor(Color.parseColor("#212d3b"));
            this.rvBody.setBackgroundColor(Color.parseColor("#1d2733"));
            this.llListIsEmpty.setBackgroundColor(Color.parseColor("#1d2733"));
        } else {

            this.materialToolBar.setBackgroundColor(Color.parseColor("#527da3"));
            this.rvBody.setBackgroundColor(Color.parseColor("#ffffff"));
            this.llListIsEmpty.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // The request is asynchronous, so onCreate returns before any data arrives.
        getData();

        Bundle params = new Bundle();
        // Logs an analytics event with an empty parameter bundle each time onCreate runs, which
        // includes recreation after a configuration change.
        ApplicationLoader.getFirebaseAnalytics().logEvent("portfolio_manage_exchange_activity", params);
    }




    /**
     * Fetches the stored connections, and Retrofit delivers the callbacks on the main thread, so
     * they touch views directly. rvLoading is not shown again here, so after a delete the old
     * cards stay visible until the new list replaces them.
     */
    private void getData(){
        ApplicationLoader.getRestClient().getApi().getPortfolioApis().enqueue(new Callback<List<PortfolioExchangeApis>>() {
            @Override
            public void onResponse(Call<List<PortfolioExchangeApis>> call, Response<List<PortfolioExchangeApis>> response) {
                // The spinner is hidden for any HTTP response; only a 2xx response reaches
                // showApis, and any other status leaves the list and empty view as they are.
                rvLoading.setVisibility(View.GONE);
                if (response.isSuccessful()){
                    showApis(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<PortfolioExchangeApis>> call, Throwable t) {
                // Network or conversion failure: the message is shown and the empty view takes the
                // spinner's place.
                Toast.makeText(context,t.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                rvLoading.setVisibility(View.GONE);
                llListIsEmpty.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Each card stacks the exchange name, key, secret, delete button and optional warning, in that
     * order. removeAllViews runs first so a refresh after a delete replaces the old cards instead
     * of appending; three entries followed by a delete that leaves two gives two cards, not five.
     */
    private void showApis(List<PortfolioExchangeApis> list) {
        llApis.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            // api is a fresh local on each iteration, so the delete listener created below
            // captures this entry's id, not the last entry's.
            PortfolioExchangeApis api = list.get(i);

            // Create a LinearLayout for the items only
            LinearLayout llItems = new LinearLayout(context);
            LinearLayout.LayoutParams llItemsParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The bottom margin separates successive cards, and the padding keeps the text off the
            // edge of the rounded background drawable.
            llItemsParams.setMargins(0,0,0,AndroidUtilities.dp(16));
            llItems.setLayoutParams(llItemsParams);
            llItems.setBackground(ContextCompat.getDrawable(this,R.drawable.radius_bg_market_dark3));
            llItems.setPadding(AndroidUtilities.dp(8),AndroidUtilities.dp(8),AndroidUtilities.dp(8),AndroidUtilities.dp(8));
            llItems.setOrientation(LinearLayout.VERTICAL);

            // Add desired items to the LinearLayout
            TextView tvExchange = new TextView(context);
            LinearLayout.LayoutParams tvExchangeParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvExchangeParams.setMargins(0,0,0,AndroidUtilities.dp(8));
            // The exchange name is passed through CcOptions.stringToCapital before it is
            // displayed.
            tvExchange.setText(CcOptions.stringToCapital(api.getExchange()));
            tvExchange.setTextSize(16);
            // White text in both themes, drawn on the card's drawable background rather than on a
            // theme-dependent colour.
            tvExchange.setTextColor(Color.parseColor("#ffffff"));
            tvExchange.setLayoutParams(tvExchangeParams);
            llItems.addView(tvExchange);

            TextView tvApiKey = new TextView(context);
            LinearLayout.LayoutParams tvApiKeyParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvApiKeyParams.setMargins(0,0,0,AndroidUtilities.dp(8));
            tvApiKey.setText("Api Key: "+api.getApiKey());
            tvApiKey.setTextSize(14);
            tvApiKey.setTextColor(Color.parseColor("#ffffff"));
            tvApiKey.setLayoutParams(tvApiKeyParams);
            llItems.addView(tvApiKey);

            TextView tvApiSecret = new TextView(context);
            LinearLayout.LayoutParams tvApiSecretParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvApiSecretParams.setMargins(0,0,0,AndroidUtilities.dp(8));
            tvApiSecret.setText("Api Secret: "+api.getApiSecret());
            tvApiSecret.setTextSize(14);
            tvApiSecret.setTextColor(Color.parseColor("#ffffff"));
            tvApiSecret.setLayoutParams(tvApiSecretParams);
            llItems.addView(tvApiSecret);

            Button btnDelete = new Button(context);
            LinearLayout.LayoutParams btnDeleteParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(36));
            btnDelete.setBackgroundColor(Color.parseColor("#B71C1C"));
            btnDelete.setText("Delete");
            btnDelete.setTextColor(Color.parseColor("#ffffff"));
            btnDelete.setLayoutParams(btnDeleteParams);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is sent to the server until the user confirms with Yes.
                    new AlertDialog.Builder(PortfolioManageExchangeActivity.this)
                            .setTitle("Delete Exchange Api")
                            .setMessage("Are you sure want to delete this exchange api?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The loading dialog blocks further taps while the request is
                                    // pending, and both callbacks dismiss it.
                                    loadingdialog.startLoadingDialog();
                                    ApplicationLoader.getRestClient().getApi().removePortfolioExchangeApi(api.getId()).enqueue(new Callback<EchoMessage>() {
                                        @Override
                                        public void onResponse(Call<EchoMessage> call, Response<EchoMessage> response) {
                                            loadingdialog.dismissDialog();
                                            if (response.isSuccessful()){
                                                // The toast text is the data field of the server's
                                                // EchoMessage. getData then reloads so the deleted
                                                // card disappears, while a non-2xx reply only
                                                // dismisses the dialog.
                                                Toast.makeText(context,response.body().getData(),Toast.LENGTH_SHORT).show();
                                                getData();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<EchoMessage> call, Throwable t) {
                                            // On failure the error is shown and the card stays in
                                            // place.
                                            loadingdialog.dismissDialog();
                                            Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                // Empty handler; the dialog still closes, because AlertDialog
                                // dismisses itself on any button click.
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            });
            llItems.addView(btnDelete);

            // Built for every entry but added only when info is non-null and non-empty, so a card
            // shows no warning row when the server sends none.
            TextView tvInfo = new TextView(context);
            LinearLayout.LayoutParams tvInfoParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvInfoParams.setMargins(0,AndroidUtilities.dp(8),0,AndroidUtilities.dp(8));
            tvInfo.setText("Warning: "+api.getInfo());
            tvInfo.setTextSize(14);
            tvInfo.setTextColor(Color.parseColor("#FFC107"));
            tvInfo.setLayoutParams(tvInfoParams);
            if (api.getInfo()!=null && !api.getInfo().equals("")){
                llItems.addView(tvInfo);
            }

            // Add the LinearLayout for items to the main layout
            llApis.addView(llItems);
        }

        // Checked after the loop, so an empty list leaves llApis with no children and reveals the
        // empty view.
        if(list.isEmpty()){
            this.llListIsEmpty.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // home is the id the toolbar's up arrow sends; any other item goes to the default
            // handling.
            case android.R.id.home:
                // Up button in action bar clicked; close this screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onDestroy() {
        // Posted before super.onDestroy whenever the activity is destroyed, including on a
        // configuration change, whether or not anything was deleted.
        EventBus.getDefault().post(new MessageEvent("RELOAD_PORTFOLIO"));
        super.onDestroy();
    }
}
