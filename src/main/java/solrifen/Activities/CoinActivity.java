/*
 * Reads the coin from the intent, then fills a detail screen once: theme colours from the night
 * mode, the symbol as toolbar title with an up button, the price, the change badge, high, low and
 * both volumes. Formatting comes from the MarketCoin.Data getters and CcOptions. The up button,
 * which finishes the screen, and the social activity row are the only actions.
 */
package solrifen.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;

import solrifen.Rest.Models.MarketCoin;
import solrifen.Utilites.CcOptions;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

/**
 * One market coin as its caller passed it: the extra "coin" is the Gson JSON of a
 * MarketCoin.Data. A tap on the social activity row opens that coin's posts.
 */
public class CoinActivity extends AppCompatActivity {
    MaterialToolbar materialToolBar;
    LinearLayout llBody;
    TextView tvName, tvBase, tvExchange, tvPrice, tvPriceChange, tvHigh, tvLow, tvVolume, tvVolumeBase, tvSocialActivity;
    MarketCoin.Data coin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin);
        // Every field shown below comes from this one parsed object, and the screen never
        // refreshes it afterwards.
        coin = new Gson().fromJson(getIntent().getStringExtra("coin"), MarketCoin.Data.class);

        materialToolBar = findViewById(R.id.materialToolBar);
        llBody = findViewById(R.id.llBody);
        tvName = findViewById(R.id.tvName);
        tvBase = findViewById(R.id.tvBase);
        tvExchange = findViewById(R.id.tvExchange);
        tvPrice = findViewById(R.id.tvPrice);
        tvPriceChange = findViewById(R.id.tvPriceChange);
        tvHigh = findViewById(R.id.tvHigh);
        tvLow = findViewById(R.id.tvLow);
        tvVolume = findViewById(R.id.tvVolume);
        tvVolumeBase = findViewById(R.id.tvVolumeBase);
        tvSocialActivity = findViewById(R.id.tvSocialActivity);

        // Only the toolbar, the body and the two main texts get theme colours here; the other
        // texts keep their layout colours.
        if (Theme.isCurrentThemeDark()) {
            materialToolBar.setBackgroundColor(Color.parseColor("#212d3b"));
            llBody.setBackgroundColor(Color.parseColor("#1d2733"));
            tvName.setTextColor(Color.parseColor("#ffffff"));
            tvPrice.setTextColor(Color.parseColor("#ffffff"));
        } else {
            materialToolBar.setBackgroundColor(Color.parseColor("#527da3"));
            llBody.setBackgroundColor(Color.parseColor("#ffffff"));
            tvName.setTextColor(Color.parseColor("#1d2733"));
            tvPrice.setTextColor(Color.parseColor("#1d2733"));
        }

        materialToolBar.setTitle(coin.getSymbol());
        // getSupportActionBar returns the action bar made from this toolbar only after this call,
        // so the up arrow can be enabled only here, after it.
        setSupportActionBar(materialToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvName.setText(coin.getName());
        // The leading space and slash set the base after the name, so a base of USDT shows as "
        // /USDT".
        tvBase.setText(" /" + coin.getBase());
        // Exchange names come in lower case, e.g. "binance".
        tvExchange.setText(CcOptions.stringToCapital(coin.getExchange()));
        // The same formatter and flag are used for high and low below, so all three prices share
        // one format.
        tvPrice.setText(coin.getFormatPrice(coin.getClose(), true));
        tvPriceChange.setText(coin.getPriceChangeFormat());
        // Same badge colours as the market rows: green above zero, red below, gray at zero.
        if (coin.getPriceChange() > 0) {
            tvPriceChange.setBackground(ContextCompat.getDrawable(this, R.drawable.radius_bg_market_green));
        } else if (coin.getPriceChange() < 0) {
            tvPriceChange.setBackground(ContextCompat.getDrawable(this, R.drawable.radius_bg_market_red));
        } else {
            tvPriceChange.setBackground(ContextCompat.getDrawable(this, R.drawable.radius_bg_market_gray));
        }
        tvHigh.setText("High: " + coin.getFormatPrice(coin.getHigh(), true));
        tvLow.setText("Low: " + coin.getFormatPrice(coin.getLow(), true));
        tvVolume.setText("Vol(" + coin.getName() + "): " + coin.getShortVolume());
        tvVolumeBase.setText("Vol(" + coin.getBase() + "): " + coin.getShortBaseVolume());

        tvSocialActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CoinActivity.this, SocialActivityActivity.class);
                // The next screen gets the coin's name under the "symbol" key.
                intent.putExtra("symbol", coin.getName());
                startActivity(intent);
            }
        });

        CcOptions.overrideFonts(this, llBody);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; finishing returns to whichever
        // screen started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
