/*
 * Shows the VIP membership plans and lets the user pick a duration and a payment method, then pays
 * either through store billing via the Evvetia SDK or through a crypto invoice fetched from the
 * app's REST API. onCreate binds the views, applies dark or light colors, wires every listener,
 * reads the stored trial state and finally calls makePackages, which fills the plan titles and
 * shows only the payment methods the server lists. The radio listeners write two shared string
 * fields, packageSub and method, which the plan listeners and the Pay button read to decide which
 * payment routine to run. A trial switch asks for confirmation before calling the trial endpoint,
 * and a restore link asks the billing SDK for existing permissions.
 */
package solrifen.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.MaterialToolbar;
import com.wang.avi.AVLoadingIndicatorView;

import solrifen.Database.CcPreferences;
import solrifen.Dialogs.LoadingDialog;
import solrifen.Rest.CcRequests;
import solrifen.Rest.Models.CryptoInvoice;
import solrifen.Rest.Models.TrialMode;
import solrifen.Rest.Models.VipPackage;
import solrifen.Utilites.CcOptions;

import io.evvetia.androidsdk.Evvetia;
import io.evvetia.androidsdk.EvvetiaError;
import io.evvetia.androidsdk.PermissionsCallback;
import io.evvetia.androidsdk.PurchaseCallback;
import io.evvetia.androidsdk.SkuCallback;
import io.evvetia.androidsdk.model.Permission;
import io.evvetia.androidsdk.model.Permissions;
import io.evvetia.androidsdk.model.Sku;
import io.evvetia.androidsdk.model.Transaction;

import java.util.List;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VipPackagesActivity extends AppCompatActivity {


    RelativeLayout rvBody;
    SwitchCompat swTrial;
    TextView tvTrialState;
    ScrollView svScrollView;
    MaterialToolbar materialToolBar;
    TextView tvSelectMethod,tvSelectMonth,tvVipAbilitiesInfo;
    RadioGroup rgAllSubscription,rgAllMethods;
    AppCompatRadioButton rbGoogleMethod,rbCryptoMethod,rb1Month,rb3Month,rb6Month,rb12Month,rbPaypalMethod;
    LoadingDialog loadingdialog;
    LinearLayout llPayWith,llBox,llPricingListBox,llCryptoBox;
    AppCompatButton btnPay;
    TextView tvGoogleAttention,tvCryptoCheckTransactionStats,tvIntegrationCpf,tvGPlayRestorePurchase;
    TextView tvCryptoDescription,tvCryptoAmount,tvCryptoStatus,tvCryptoAddress,tvCryptoPaymentId;
    ImageView ivCopyCryptoAddress,ivCopyCryptoOrderId;
    AVLoadingIndicatorView aviLoading;

    /**
     * SKU string of the chosen plan, for example "membership_package_3month"; it is passed
     * unchanged to Evvetia.sku and to payViaCrypto. Empty means no plan has been chosen yet, and
     * btnPay refuses to go on in that case.
     */
    String packageSub = "";
    /**
     * One of "crypto", "google" or "paypal", written by the method radio listeners; empty until
     * one is checked. Order matters: a plan listener requests a crypto invoice only if this is
     * already "crypto" when the plan is checked.
     */
    String method = "";
    /**
     * Becomes true once payWithCrypto has received a successful invoice and shown it.
     */
    boolean hasWaitingCryptoPayment = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_packages);

        // One dialog instance is reused by every network call in the class; each
        // startLoadingDialog is paired with a dismissDialog in that call's callbacks.
        loadingdialog = new LoadingDialog(this);
        rvBody = findViewById(R.id.rvBody);
        svScrollView = findViewById(R.id.svScrollView);
        materialToolBar = findViewById(R.id.materialToolBar);
        rgAllSubscription = findViewById(R.id.rgAllSubscription);
        rgAllMethods = findViewById(R.id.rgAllMethods);
        aviLoading = findViewById(R.id.aviLoading);
        llPricingListBox = findViewById(R.id.llPricingListBox);
        llPayWith = findViewById(R.id.llPayWith);
        btnPay = findViewById(R.id.btnPay);
        rb1Month = findViewById(R.id.rb1Month);
        rb3Month = findViewById(R.id.rb3Month);
        rb6Month = findViewById(R.id.rb6Month);
        rb12Month = findViewById(R.id.rb12Month);
        rbCryptoMethod = findViewById(R.id.rbCryptoMethod);
        rbGoogleMethod = findViewById(R.id.rbGoogleMethod);
        rbPaypalMethod = findViewById(R.id.rbPaypalMethod);
        swTrial = findViewById(R.id.swTrial);
        tvTrialState = findViewById(R.id.tvTrialState);
        llCryptoBox = findViewById(R.id.llCryptoBox);
        llBox = findViewById(R.id.llBox);
        tvCryptoAddress = findViewById(R.id.tvCryptoAddress);
        ivCopyCryptoAddress = findViewById(R.id.ivCopyCryptoAddress);
        ivCopyCryptoOrderId = findViewById(R.id.ivCopyCryptoOrderId);
        tvCryptoDescription = findViewById(R.id.tvCryptoDescription);
        tvCryptoAmount = findViewById(R.id.tvCryptoAmount);
        tvCryptoStatus = findViewById(R.id.tvCryptoStatus);
        tvCryptoPaymentId = findViewById(R.id.tvCryptoPaymentId);
        tvGoogleAttention = findViewById(R.id.tvGoogleAttention);
        tvCryptoCheckTransactionStats = findViewById(R.id.tvCryptoCheckTransactionStats);
        tvGPlayRestorePurchase = findViewById(R.id.tvGPlayRestorePurchase);
        tvIntegrationCpf =  findViewById(R.id.tvIntegrationCpf);
        tvVipAbilitiesInfo = findViewById(R.id.tvVipAbilitiesInfo);
        tvSelectMethod = findViewById(R.id.tvSelectMethod);
        tvSelectMonth = findViewById(R.id.tvSelectMonth);

        // The method group and pricing list stay hidden and the spinner shows until makePackages
        // gets a response; makePackages repeats these steps itself so it can run again.
        rgAllMethods.setVisibility(View.GONE);
        aviLoading.setVisibility(View.VISIBLE);
        llPricingListBox.setVisibility(View.GONE);

        // getSupportActionBar is non-null right after setSupportActionBar, so the up arrow can be
        // enabled; its press arrives in onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(materialToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Colors are chosen from the Theme dark flag as read at creation time.
        if (Theme.isCurrentThemeDark()) {
            rvBody.setBackgroundColor(Color.parseColor("#1d2733"));
            materialToolBar.setBackgroundColor(Color.parseColor("#212d3b"));
            llBox.setBackground(ContextCompat.getDrawable(this, R.drawable.radius_clubs_home_dark));
            tvVipAbilitiesInfo.setTextColor(Color.parseColor("#C0C0C0"));
            tvSelectMonth.setTextColor(Color.parseColor("#ffffff"));
            tvSelectMethod.setTextColor(Color.parseColor("#ffffff"));
        } else {
            rvBody.setBackgroundColor(Color.parseColor("#ffffff"));
            materialToolBar.setBackgroundColor(Color.parseColor("#527da3"));
            llBox.setBackground(ContextCompat.getDrawable(this, R.drawable.radius_clubs_home_light));
            tvVipAbilitiesInfo.setTextColor(Color.parseColor("#4E4E4E"));
            tvSelectMonth.setTextColor(Color.parseColor("#222222"));
            tvSelectMethod.setTextColor(Color.parseColor("#222222"));
        }

        // setStatusBarColor and setNavigationBarColor exist from API 21 and only take effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Theme.isCurrentThemeDark()) {
                window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
                window.setNavigationBarColor(Color.parseColor("#151e27"));
                // 0 clears any light-bar flag, so system icons draw light over the dark navigation
                // bar.
                window.getDecorView().setSystemUiVisibility(0);
            } else {
                window.setStatusBarColor(Color.parseColor("#517da2"));
                window.setNavigationBarColor(Color.parseColor("#f0f0f0"));
                // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR asks for dark navigation icons so they stay
                // visible on the light bar.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }


        // Start state: no invoice box, no pay-with section, no billing notice, and the link to the
        // crypto payments list visible.
        llCryptoBox.setVisibility(View.GONE);
        llPayWith.setVisibility(View.GONE);
        tvGoogleAttention.setVisibility(View.GONE);
        tvCryptoCheckTransactionStats.setVisibility(View.VISIBLE);


        // Checking crypto does not request an invoice by itself; it hides any earlier invoice, and
        // a new one is requested when a plan is next checked or Pay is pressed.
        rbCryptoMethod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    method = "crypto";
                    tvGoogleAttention.setVisibility(View.GONE);
                    llCryptoBox.setVisibility(View.GONE);
                    // The scroll is posted so it runs after the visibility changes are laid out;
                    // called directly, fullScroll would use the old content height.
                    svScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            svScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }
        });

        // Google billing shows its notice and hides any crypto invoice left from an earlier
        // choice.
        rbGoogleMethod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    method = "google";
                    llCryptoBox.setVisibility(View.GONE);
                    tvGoogleAttention.setVisibility(View.VISIBLE);
                    svScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            svScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }
        });

        // Selecting this method only records it and hides the billing notice.
        rbPaypalMethod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    method = "paypal";
                    tvGoogleAttention.setVisibility(View.GONE);
                    svScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            svScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }
        });


        // Each plan listener acts only when isChecked is true, so the call fired for the button
        // being unchecked is ignored. Example: method is "crypto" and the user taps the 3-month
        // button, so packageSub becomes "membership_package_3month" and payWithCrypto requests an
        // invoice for it at once; under any other method the invoice box is hidden instead.
        rb1Month.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    packageSub = "membership_package_1month";
                    if (method.equals("crypto"))
                        payWithCrypto();
                    else
                        llCryptoBox.setVisibility(View.GONE);
                }
            }
        });

        // Same pattern as the 1-month listener, with the 3-month SKU.
        rb3Month.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    packageSub = "membership_package_3month";
                    if (method.equals("crypto"))
                        payWithCrypto();
                    else
                        llCryptoBox.setVisibility(View.GONE);
                }
            }
        });

        // Same pattern, with the 6-month SKU.
        rb6Month.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    packageSub = "membership_package_6month";
                    if (method.equals("crypto"))
                        payWithCrypto();
                    else
                        llCryptoBox.setVisibility(View.GONE);
                }
            }
        });

        // Same pattern, with the 12-month SKU.
        rb12Month.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    packageSub = "membership_package_12month";
                    if (method.equals("crypto"))
                        payWithCrypto();
                    else
                        llCryptoBox.setVisibility(View.GONE);
                }
            }
        });

        // Opens CryptoPaymentsActivity with no extras.
        tvCryptoCheckTransactionStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewIntent =
                        new Intent(VipPackagesActivity.this,
                                CryptoPaymentsActivity.class);
                startActivity(viewIntent);
            }
        });


        tvGPlayRestorePurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Probes for store billing by resolving the billing bind intent restricted to
                // com.android.vending; an empty result means billing is unavailable, so it returns
                // before showing the dialog or calling the SDK.
                Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                serviceIntent.setPackage("com.android.vending");
                List<ResolveInfo> intentServices = getPackageManager().queryIntentServices(serviceIntent, 0);
                if (intentServices.isEmpty()) {
                    Toast.makeText(VipPackagesActivity.this, "Billing service unavailable on device!", Toast.LENGTH_SHORT).show();
                    return;
                }


                // The dialog goes up before the asynchronous restore and is dismissed first thing
                // in the callback, whatever the outcome.
                loadingdialog.startLoadingDialog();
                Evvetia.restore(new PermissionsCallback() {
                    @Override
                    public void onResult(@Nullable Permissions permissions, @Nullable EvvetiaError e) {
                        loadingdialog.dismissDialog();
                        if (permissions != null) {
                            Permission permission = null;
                            List<Permission> allPermissions = permissions.getAll();

                            // Looks for the entry whose id is "fullPermission" and reports
                            // activation only when that entry is valid; nothing here stores the
                            // result, which is why the user is asked to reopen the app.
                            for (Permission p :
                                    allPermissions) {
                                if (p.getPermissionId().equals("fullPermission")) {
                                    permission = p;
                                }

                                if (permission != null && permission.isValid()) {
                                    Toast.makeText(VipPackagesActivity.this, "Your Vip has been activated!", Toast.LENGTH_SHORT).show();
                                    Toast.makeText(VipPackagesActivity.this, "Please reopen the app!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        // permissions and e are checked independently, so both the success and the
                        // error message can appear in one callback; the error shows its getDebug
                        // text.
                        if (e != null) {
                            Toast.makeText(VipPackagesActivity.this, e.getDebug(), Toast.LENGTH_SHORT).show();
                        }
                    }

                });

            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pay Action
                if (packageSub.equals("")) {
                    // The plan is checked before the method, so with nothing selected only the
                    // package message appears.
                    Toast.makeText(VipPackagesActivity.this, "Please select your package!", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (method.equals("")) {
                    Toast.makeText(VipPackagesActivity.this, "Please select payment method!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The three checks are independent, but method holds one value, so at most one
                // routine runs. Under "crypto", pressing Pay requests another invoice for the
                // current plan even if one was already shown by the plan listener.
                if (method.equals("google"))
                    payWithGoogle();

                if (method.equals("crypto"))
                    payWithCrypto();

                if (method.equals("paypal"))
                    payWithPaypal();

            }
        });

        // The trial state is kept in CcPreferences as a string; this code recognises "use"
        // (already used), "active" and "disable" (not used). The switch is turned on for both
        // "use" and "active" so it shows that the trial was taken.
        String userTrialState = CcPreferences.getInstance(this).getUserTrialState();
        String userTrialExpiration = CcPreferences.getInstance(this).getUserTrialExpiration();

        if (userTrialState.equals("use") || userTrialState.equals("active"))
            swTrial.setChecked(true);

        // Status text is only written when an expiration is stored. Example: state "active" with a
        // stored expiration gives "Active until " followed by the date from
        // CcOptions.convertDateToString.
        if (userTrialExpiration != null) {
            if (userTrialState.equals("disable"))
                tvTrialState.setText("Not used yet!");

            if (userTrialState.equals("active")) {
                String converted = CcOptions.convertDateToString(userTrialExpiration);
                tvTrialState.setText("Active until " + converted);
            }

            if (userTrialState.equals("use")) {
                tvTrialState.setText("Already used.");
            }
        }

        // An onClick listener is used, so by the time it runs the switch has already toggled. The
        // "use" and "active" branches force it back on; otherwise a dialog that cannot be
        // cancelled makes the user choose, and Cancel turns the switch off again.
        swTrial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read again on each click, not taken from onCreate, so a trial
                // enabled during this visit is seen here.
                String trialMode = CcPreferences.getInstance(VipPackagesActivity.this).getUserTrialState();
                if (trialMode.equals("use")) {
                    Toast.makeText(VipPackagesActivity.this, "Your trial mode already used!", Toast.LENGTH_SHORT).show();
                    swTrial.setChecked(true);
                } else if (trialMode.equals("active")) {
                    Toast.makeText(VipPackagesActivity.this, "You can not disable trial mode!", Toast.LENGTH_SHORT).show();
                    swTrial.setChecked(true);
                } else {
                    new MaterialDialog.Builder(VipPackagesActivity.this)
                            .cancelable(false)
                            .backgroundColor(Color.parseColor("#151e27"))
                            .titleColor(Color.parseColor("#cfa016"))
                            .contentColor(Color.parseColor("#FFFFFF"))
                            .positiveColor(Color.parseColor("#FFFFFF"))
                            .negativeColor(Color.parseColor("#FFFFFF"))
                            .title("Trial Access")
                            .content("Do you want to enable trial access? After enabled, You will have access to all features and signals for 1 day for free.")
                            .positiveText("Active")
                            .negativeText("Cancel")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                    // The switch stays in its toggled state while useTrialAccess
                                    // runs; that method sets it on explicitly if the server
                                    // accepts.
                                    useTrialAccess();

                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            swTrial.setChecked(false);
                        }
                    }).show();
                }
            }
        });

        // Tapping the payment id text and tapping its copy icon do the same thing: the trimmed id
        // goes to the clipboard under the label "ORDER_ID".
        tvCryptoPaymentId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("ORDER_ID",tvCryptoPaymentId.getText().toString().trim());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(VipPackagesActivity.this, "Order Id copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        ivCopyCryptoOrderId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("ORDER_ID",tvCryptoPaymentId.getText().toString().trim());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(VipPackagesActivity.this, "Order Id copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        // The wallet address text and its icon share this behaviour, copying the trimmed address
        // under the label "WALLET_ADDRESS".
        ivCopyCryptoAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("WALLET_ADDRESS",tvCryptoAddress.getText().toString().trim());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(VipPackagesActivity.this, "Address copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        tvCryptoAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("WALLET_ADDRESS",tvCryptoAddress.getText().toString().trim());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(VipPackagesActivity.this, "Address copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        // Opens CpfIntegrationActivity with no extras.
        tvIntegrationCpf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewIntent =
                        new Intent(VipPackagesActivity.this,
                                CpfIntegrationActivity.class);
                startActivity(viewIntent);
            }
        });


        // Runs after all listeners and views are set up, so the response can safely update button
        // titles and visibility whenever it arrives.
        makePackages();

        Bundle bundle = new Bundle();
        // Logs a screen-open analytics event with an empty parameter bundle.
        ApplicationLoader.getFirebaseAnalytics().logEvent("vip_packages_activity", bundle);

    }

    /**
     * Calls the trial endpoint with no arguments. On a successful HTTP status it turns the switch
     * on, calls CcRequests.userRegister and shows the text from the response's getData; other
     * statuses and failures only close the dialog.
     */
    private void useTrialAccess() {
         loadingdialog.startLoadingDialog();

         ApplicationLoader.getRestClient().getApi().useTrialAccess().enqueue(new Callback<TrialMode>() {
            @Override
            public void onResponse(Call<TrialMode> call, Response<TrialMode> response) {
                loadingdialog.dismissDialog();
                if (response.isSuccessful()) {
                    swTrial.setChecked(true);
                    CcRequests.userRegister();
                    Toast.makeText(VipPackagesActivity.this, response.body().getData(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<TrialMode> call, Throwable t) {
                loadingdialog.dismissDialog();
            }
        });
    }


    /**
     * Flow: check billing, look up the Evvetia SKU for packageSub, then start the purchase. The
     * loading dialog is dismissed on every path after it starts, including when no SKU comes back.
     */
    private void payWithGoogle(){


        // Same billing-service probe as the restore link; without it the SDK would be called on a
        // device that cannot bind to store billing.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> intentServices = getPackageManager().queryIntentServices(serviceIntent, 0);
        if (intentServices.isEmpty()) {
            Toast.makeText(this, "Billing service unavailable on device!", Toast.LENGTH_SHORT).show();
            return;
        }

        loadingdialog.startLoadingDialog();

        // The SKU is looked up by packageSub; purchase is nested inside this callback because it
        // needs the resolved Sku object, not the id string, and the dialog stays up through the
        // purchase flow.
        Evvetia.sku(packageSub, new SkuCallback() {
            @Override
            public void onResult(@Nullable Sku sku, @Nullable EvvetiaError evvetiaError) {

                if (sku != null) {

                    Evvetia.purchase(VipPackagesActivity.this, sku, new PurchaseCallback() {
                        @Override
                        public void onResult(@Nullable Transaction transaction, @Nullable EvvetiaError e) {
                            loadingdialog.dismissDialog();
                            if (transaction != null){
                                Permission permission = null;
                                // Checks the transaction's permissions the same way restore does:
                                // only a valid "fullPermission" entry triggers the activation
                                // messages.
                                List<Permission> allPermissions = transaction.getPermissions().getAll();

                                for (Permission p : allPermissions) {
                                    if (p.getPermissionId().equals("fullPermission")) {
                                        permission = p;
                                    }

                                    if (permission != null && permission.isValid()) {
                                        Toast.makeText(VipPackagesActivity.this, "Your Vip has been activated!", Toast.LENGTH_SHORT).show();
                                        Toast.makeText(VipPackagesActivity.this, "Please reopen the app!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            if (e != null) {
                                Toast.makeText(VipPackagesActivity.this,e.getDebug(),Toast.LENGTH_SHORT).show();
                            }
                        }

                    });

                } else {
                    loadingdialog.dismissDialog();
                }

            }
        });

    }


    /**
     * Called from the plan listeners when crypto is the method and from Pay. It asks the server
     * for an invoice for packageSub and fills the invoice box from the response. The scroll runs
     * for any HTTP response so the box or form end is in view, but not on a network failure.
     */
    private void payWithCrypto(){
        loadingdialog.startLoadingDialog();

        ApplicationLoader.getRestClient().getApi().payViaCrypto(packageSub).enqueue(new Callback<CryptoInvoice>() {
            @Override
            public void onResponse(Call<CryptoInvoice> call, Response<CryptoInvoice> response) {
                if (response.isSuccessful()){

                    CryptoInvoice cryptoInvoice = response.body();

                    tvCryptoDescription.setText(cryptoInvoice.getDescription());
                    tvCryptoStatus.setText(cryptoInvoice.getPaymentStatus());
                    tvCryptoPaymentId.setText(cryptoInvoice.getPaymentId());
                    tvCryptoAddress.setText(cryptoInvoice.getPayAddress());
                    // The amount is joined to a fixed unit label. Example: an amount of 25 is
                    // shown as "25 usdt (trc20)".
                    tvCryptoAmount.setText(cryptoInvoice.getPriceAmount() + " usdt (trc20)");

                    llCryptoBox.setVisibility(View.VISIBLE);

                    loadingdialog.dismissDialog();

                    // Set only after the invoice box is visible, so it marks an invoice actually
                    // shown to the user.
                    hasWaitingCryptoPayment = true;

                } else {
                    loadingdialog.dismissDialog();
                }

                svScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        svScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }

            @Override
            public void onFailure(Call<CryptoInvoice> call, Throwable t) {
                loadingdialog.dismissDialog();
            }
        });
    }

    private void payWithPaypal(){

    }

    /**
     * Loads the plan list and the allowed payment methods from the server. Each package's SKU is
     * compared with the four fixed SKU strings and its title is written to the matching button;
     * packages with other SKUs are skipped, and buttons with no match keep their layout text.
     */
    private void makePackages(){

        aviLoading.setVisibility(View.VISIBLE);
        llPricingListBox.setVisibility(View.GONE);


        ApplicationLoader.getRestClient().getApi().getVipPackages().enqueue(new Callback<VipPackage>() {
            @Override
            public void onResponse(Call<VipPackage> call, Response<VipPackage> response) {
                // The spinner is hidden and the pricing list shown for any HTTP response,
                // successful or not, but the method group only appears on success.
                aviLoading.setVisibility(View.GONE);
                llPricingListBox.setVisibility(View.VISIBLE);

                if (response.isSuccessful()) {

                    List<VipPackage.Package> packages = response.body().getPackages();
                    for (int i = 0; i < packages.size(); i++) {

                        VipPackage.Package p = packages.get(i);

                        if (p.getSku().equals("membership_package_1month"))
                            rb1Month.setText(p.getTitle());

                        if (p.getSku().equals("membership_package_3month"))
                            rb3Month.setText(p.getTitle());

                        if (p.getSku().equals("membership_package_6month"))
                            rb6Month.setText(p.getTitle());

                        if (p.getSku().equals("membership_package_12month"))
                            rb12Month.setText(p.getTitle());
                    }

                    // Each method button is shown only if the server lists its exact key, so the
                    // method field can only become a listed value through the visible buttons.
                    List<String> methods = response.body().getMethods();

                    if (methods.contains("crypto"))
                        rbCryptoMethod.setVisibility(View.VISIBLE);
                    else
                        rbCryptoMethod.setVisibility(View.GONE);

                    if (methods.contains("google"))
                        rbGoogleMethod.setVisibility(View.VISIBLE);
                    else
                        rbGoogleMethod.setVisibility(View.GONE);

                    if (methods.contains("paypal"))
                        rbPaypalMethod.setVisibility(View.VISIBLE);
                    else
                        rbPaypalMethod.setVisibility(View.GONE);

                    rgAllMethods.setVisibility(View.VISIBLE);

                }


                svScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        svScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });

            }

            @Override
            public void onFailure(Call<VipPackage> call, Throwable t) {

            }
        });
    }

    /**
     * Clears the group then checks the tapped button, so exactly that button stays checked. If it
     * was already checked, clearCheck unchecks it and check fires its listener with true again, so
     * method is rewritten and the scroll repeats.
     */
    public void onRadioButtonMethodClicked(View view) {
        rgAllMethods.clearCheck();
        rgAllMethods.check(view.getId());
    }

    /**
     * Same clear-then-check as for methods. Re-tapping an already checked plan fires its listener
     * again, so under crypto a fresh invoice is requested for the same plan.
     */
    public void onRadioButtonSubClicked(View view) {
        rgAllSubscription.clearCheck();
        rgAllSubscription.check(view.getId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar up arrow arrives as android.R.id.home and simply finishes the activity;
        // every other item goes to the default handling.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
