// Stand-in for the AdColony SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a zone id containing "nofill" gets no fill; an app id containing "fail" fails to configure.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Plain screen showing a fullscreen ad: a tap on the text is a click; Close ends it (and rewards). */
public final class AdColonyInterstitialActivity extends Activity {
    static final String EXTRA_AD = "ad";

    private AdColonyInterstitial ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = AdColonyInterstitial.SHOWING.remove(getIntent().getStringExtra(EXTRA_AD));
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
            AdColonyInterstitial ended = ad;
            ad = null;
            ended.closed();
        }
    }
}
