// Stand-in for the Amazon APS (DTB) SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a slot id containing "nofill" gets no bid; a bid names the price point written
// after the last ":" of the slot id (else "p1") in "amznslots"; an app key containing "fail" fails to initialize.
package com.amazon.device.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Plain screen showing a fullscreen ad: a tap on the text is a click; Close ends it. */
public final class DTBInterstitialActivity extends Activity {
    private static final String EXTRA_AD = "ad";
    private static final Map<String, DTBAdInterstitial> SHOWING = new HashMap<>();

    private DTBAdInterstitial ad;

    static void start(Activity from, DTBAdInterstitial ad) {
        String id = UUID.randomUUID().toString();
        SHOWING.put(id, ad);
        from.startActivity(new Intent(from, DTBInterstitialActivity.class).putExtra(EXTRA_AD, id));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = SHOWING.remove(getIntent().getStringExtra(EXTRA_AD));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        TextView text = new TextView(this);
        text.setText("Test ad");
        text.setOnClickListener(v -> {
            if (ad != null) ad.clicked();
        });
        layout.addView(close);
        layout.addView(text);
        setContentView(layout);
        if (ad == null) {
            finish();
        } else {
            ad.opened();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null && isFinishing()) {
            DTBAdInterstitial ended = ad;
            ad = null;
            ended.closed();
        }
    }
}
