/*
 * Lets the user submit an email and password to link their account through the cpfIntegration
 * call. onCreate styles the screen for the current theme and wires the two buttons: login runs
 * login, and cancel closes the screen. login checks the fields, shows a loading dialog and sends
 * the request asynchronously. Its callback dismisses the dialog before reporting the result as a
 * toast or as a confirmation dialog whose button closes the screen.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.MaterialToolbar;

import solrifen.Dialogs.LoadingDialog;
import solrifen.Rest.Models.UserCpf;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CpfIntegrationActivity extends AppCompatActivity {

    MaterialToolbar materialToolBar;
    RelativeLayout rlBody;
    EditText etEmail, etPassword;
    Button btnLogin, btnCancel;

    /**
     * Created once in onCreate and reused for every login attempt; login starts it before sending
     * and both callbacks dismiss it.
     */
    LoadingDialog loadingdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpf_integration);

        loadingdialog = new LoadingDialog(this);

        materialToolBar = findViewById(R.id.materialToolBar);
        rlBody = findViewById(R.id.rlBody);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnCancel = findViewById(R.id.btnCancel);

        // Only the body and toolbar follow the theme; the dark branch gives both the same color so
        // the toolbar blends into the page.
        if (Theme.isCurrentThemeDark()) {
            rlBody.setBackgroundColor(Color.parseColor("#1d2733"));
            materialToolBar.setBackgroundColor(Color.parseColor("#1d2733"));
        } else {
            rlBody.setBackgroundColor(Color.parseColor("#ffffff"));
            materialToolBar.setBackgroundColor(Color.parseColor("#527da3"));
        }

        setSupportActionBar(materialToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The status bar takes the toolbar blue in light mode and the primary color in dark mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Theme.isCurrentThemeDark()) {
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            } else {
                window.setStatusBarColor(Color.parseColor("#527da3"));
            }
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        // Cancel closes the screen without sending anything.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Bundle bundle = new Bundle();
        ApplicationLoader.getFirebaseAnalytics().logEvent("crypto_cpf_integration_activity", bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        //noinspection SimplifiableIfStatement
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads both fields and shows one toast for the first empty one, email before password. The
     * text is not trimmed, so a field holding a single space has length 1 and passes.
     */
    private void login() {
        String email = etEmail.getText().toString();
        String password = etPassword.getText().toString();

        if (email.length() == 0) {
            Toast.makeText(this, "Please enter your email address!", Toast.LENGTH_SHORT).show();
        } else if (password.length() == 0) {
            Toast.makeText(this, "Please enter your password!", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is shown before enqueueing so it covers the whole request; each callback
            // dismisses it.
            loadingdialog.startLoadingDialog();

            Call<UserCpf> call = ApplicationLoader.getRestClient().getApi().cpfIntegration(
                    email,
                    password
            );
            call.enqueue(new Callback<UserCpf>() {
                @Override
                public void onResponse(Call<UserCpf> call, Response<UserCpf> response) {
                    // Dismissed first, so the dialog is gone whatever the body holds.
                    loadingdialog.dismissDialog();

                    if (response.isSuccessful()) {
                        // Status 0 shows the server's tag text as the message, and status 1 with
                        // data shows the confirmation dialog. Any other status, or an unsuccessful
                        // HTTP reply, shows nothing further.
                        if (response.body().getStatus() == 0) {
                            Toast.makeText(CpfIntegrationActivity.this, response.body().getTag(), Toast.LENGTH_SHORT).show();
                        } else if (response.body().getStatus() == 1 && response.body().getData() != null) {
                            // The dialog cannot be cancelled by back or outside taps, so its Ok
                            // button is the only way out, and that button finishes this screen.
                            new MaterialDialog.Builder(CpfIntegrationActivity.this)

                                    // background color
                                    .backgroundColor(Color.parseColor("#151e27"))

                                    // color of the title
                                    .titleColor(Color.parseColor("#cfa016"))

                                    .cancelable(false)

                                    // color of the content and buttons
                                    .contentColor(Color.parseColor("#FFFFFF"))
                                    .positiveColor(Color.parseColor("#FFFFFF"))
                                    .negativeColor(Color.parseColor("#FFFFFF"))

                                    // set title of the dialog
                                    .title("CPF Connected")

                                    // Set text of the dialog
                                    .content("Your account integrated with your CPF account and now your a VIP user.\n\nPlease reopen the Crypto Clubs App to confirm your vip account.")

                                    // set the positive button
                                    .positiveText("Ok")

                                    // positive button click callback
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            finish();
                                        }
                                    })

                                    // show the dialog
                                    .show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserCpf> call, Throwable t) {
                    // The network error message is shown directly as the toast text.
                    Toast.makeText(CpfIntegrationActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();

                    loadingdialog.dismissDialog();
                }
            });
        }
    }
}
