/*
 * Shows the user's referral link and the users they have referred. onCreate binds the views and
 * picks dark or light colours from the current Theme. It then builds the link from the stored user
 * id, sets up the share and copy buttons, and calls getData. getData fetches the referral list
 * asynchronously through the app's REST client. On success fillData gives the list to a
 * ReferralAdapter on rvData and shows the empty panel when the list is empty; a failure only shows
 * a toast.
 */
package solrifen.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import solrifen.Adapters.ReferralAdapter;
import solrifen.Database.CcPreferences;
import solrifen.Rest.Models.Referral;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferralManagementActivity extends AppCompatActivity {


    MaterialToolbar materialToolBar;
    /**
     * Starts empty so it is never null before the first response; getData replaces it with the
     * response body, and fillData turns a null body into an empty list.
     */
    List<Referral> referrals = new ArrayList<>();
    /**
     * A new adapter is created and set on rvData each time fillData runs.
     */
    public ReferralAdapter referralAdapter;

    RelativeLayout rvLoading;
    RelativeLayout rlBody;
    RecyclerView rvData;
    MaterialIconView tvReferralLinkShare;
    MaterialIconView tvReferralLinkCopy;
    TextView tvReferralLink;
    TextView tvReferralUsersTitle;
    TextView tvReferralInfo;
    TextView tvReferralShareLink;
    LinearLayout llListIsEmpty;
    LinearLayout llBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_management);


        materialToolBar = findViewById(R.id.materialToolBar);
        rlBody = findViewById(R.id.rlBody);
        rvLoading = findViewById(R.id.rvLoading);
        tvReferralLinkShare = findViewById(R.id.tvReferralLinkShare);
        tvReferralLinkCopy = findViewById(R.id.tvReferralLinkCopy);
        tvReferralLink = findViewById(R.id.tvReferralLink);
        tvReferralUsersTitle = findViewById(R.id.tvReferralUsersTitle);
        tvReferralInfo = findViewById(R.id.tvReferralInfo);
        tvReferralShareLink = findViewById(R.id.tvReferralShareLink);
        llListIsEmpty = findViewById(R.id.llListIsEmpty);
        llBox = findViewById(R.id.llBox);
        rvData = findViewById(R.id.rvData);
        // A layout manager must be set before the RecyclerView can lay out rows from an adapter;
        // this one stacks them in a vertical list.
        rvData.setLayoutManager(new LinearLayoutManager(this));

        // Colours are applied once here, from the theme that is current when the activity is
        // created.
        if (Theme.isCurrentThemeDark()) {
            rlBody.setBackgroundColor(Color.parseColor("#1d2733"));
            llListIsEmpty.setBackgroundColor(Color.parseColor("#1d2733"));
            materialToolBar.setBackgroundColor(Color.parseColor("#212d3b"));
            llBox.setBackground(ContextCompat.getDrawable(this , R.drawable.radius_clubs_home_dark));
            tvReferralUsersTitle.setTextColor(Color.parseColor("#ffffff"));
            tvReferralInfo.setTextColor(Color.parseColor("#ffffff"));
            tvReferralShareLink.setTextColor(Color.parseColor("#ffffff"));
         }
        else {
            rlBody.setBackgroundColor(Color.parseColor("#ffffff"));
            llListIsEmpty.setBackgroundColor(Color.parseColor("#ffffff"));
            materialToolBar.setBackgroundColor(Color.parseColor("#527da3"));
            llBox.setBackground(ContextCompat.getDrawable(this , R.drawable.radius_clubs_home_light));
            tvReferralUsersTitle.setTextColor(Color.parseColor("#222222"));
            tvReferralInfo.setTextColor(Color.parseColor("#222222"));
            tvReferralShareLink.setTextColor(Color.parseColor("#222222"));
        }

        // The empty panel stays hidden and the loading overlay stays up until getData answers;
        // fillData may then show the panel.
        llListIsEmpty.setVisibility(View.GONE);
        rvLoading.setVisibility(View.VISIBLE);

        setSupportActionBar(materialToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (Theme.isCurrentThemeDark()) {
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                window.setNavigationBarColor(Color.parseColor("#151e27"));

                // Setting 0 clears every system UI flag, including the light-bar ones, so status
                // and navigation icons draw light on the dark bars. The light branch sets only the
                // light navigation bar flag.
                window.getDecorView().setSystemUiVisibility(0);
            }

            else {
                window.setStatusBarColor(Color.parseColor("#517da2"));
                window.setNavigationBarColor(Color.parseColor("#f0f0f0"));

                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }

        String referralId = CcPreferences.getInstance(this).getUserId();
        // The stored user id is added at the end of the store link's encoded referrer parameter,
        // and the full link is shown in tvReferralLink.
        final String appLink = "https://play.google.com/store/apps/details?id=app.cryptoclub&referrer=utm_source%3Dgoogle%26utm_medium%3Dtelegram%26utm_term%3D" + referralId;
        tvReferralLink.setText(appLink);
        // The share and copy actions both use this whole message, which ends with the trimmed
        // link. The escape pairs are UTF-16 surrogate pairs for emoji.
        final String shareMessage = "Guys, I suggest you download the Crypto Clubs App."+ "\n\n" +"It has more than 150 Crypto Channels and provide VIP Signals for free. \uD83D\uDC8E\uD83D\uDD25" + "\n\n" + "Download it Now \uD83D\uDC47" + "\n\n" + appLink.trim();


        tvReferralLinkShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_SEND with text/plain, wrapped in a chooser, lets the user pick any app
                // that accepts shared text.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share Crypto Clubs");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(intent, "Share Crypto Clubs"));
            }
        });


        tvReferralLinkCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the whole share message, not only the link shown in tvReferralLink.
                ClipData clip = ClipData.newPlainText("REFERRAL_LINK", shareMessage);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ReferralManagementActivity.this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        Bundle bundle = new Bundle();
        ApplicationLoader.getFirebaseAnalytics().logEvent("referral_management_activity", bundle);
        // Called last, once the views are bound and coloured, because its callbacks update them.
        getData();
    }



    private void getData() {
        // enqueue sends the request in the background, and on Android Retrofit runs the callbacks
        // on the main thread, so they can change views directly.
        Call<List<Referral>> call = ApplicationLoader.getRestClient().getApi().getReferrer();
        call.enqueue(new Callback<List<Referral>>() {
            @Override
            public void onResponse(Call<List<Referral>> call, Response<List<Referral>> response) {
                // The overlay is hidden on every outcome. An unsuccessful response leaves
                // referrals unchanged and shows neither the list nor the empty panel.
                rvLoading.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    referrals = response.body();
                    fillData();
                }
            }
            @Override
            public void onFailure(Call<List<Referral>> call, Throwable t) {
                rvLoading.setVisibility(View.GONE);
                Toast.makeText(ReferralManagementActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void fillData() {

        // A successful response can still have a null body, for example an empty reply; it is
        // treated as having no referrals.
        if (referrals == null)
            referrals = new LinkedList<>();

        if (referrals.size() == 0)
            llListIsEmpty.setVisibility(View.VISIBLE);

        referralAdapter = new ReferralAdapter(this, referrals , false);
        rvData.setAdapter(referralAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen; any
        // other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
