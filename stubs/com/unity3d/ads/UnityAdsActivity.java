// Stand-in for the Unity Ads 3.x SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a placement id containing "nofill" gets no fill; a game id containing "fail" fails to initialize.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Plain screen showing a placement: a tap on the text is a click; Close finishes it as COMPLETED. */
public final class UnityAdsActivity extends Activity {
    private static final String EXTRA_PLACEMENT = "placement";

    private String placementId;

    static void start(Activity from, String placementId) {
        from.startActivity(new Intent(from, UnityAdsActivity.class).putExtra(EXTRA_PLACEMENT, placementId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placementId = getIntent().getStringExtra(EXTRA_PLACEMENT);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        TextView text = new TextView(this);
        text.setText("Test ad");
        text.setOnClickListener(v -> {
            if (placementId != null) UnityAds.clicked(placementId);
        });
        layout.addView(close);
        layout.addView(text);
        setContentView(layout);
        if (placementId == null) {
            finish();
        } else {
            UnityAds.started(placementId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (placementId != null && isFinishing()) {
            String ended = placementId;
            placementId = null;
            UnityAds.finish(ended, UnityAds.FinishState.COMPLETED);
        }
    }
}
