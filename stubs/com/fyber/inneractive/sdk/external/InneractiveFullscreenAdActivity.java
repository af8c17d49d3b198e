// Stand-in for the Fyber Marketplace (Inneractive) SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a spot id containing "nofill" gets no fill; an app id containing "fail" fails to initialize.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Plain screen showing a fullscreen ad: a tap on the text is a click; Close dismisses it. */
public final class InneractiveFullscreenAdActivity extends Activity {
    private static final String EXTRA_AD = "ad";
    private static final Map<String, InneractiveFullscreenUnitController> SHOWING = new HashMap<>();

    private InneractiveFullscreenUnitController controller;

    static void start(Activity from, InneractiveFullscreenUnitController controller) {
        String id = UUID.randomUUID().toString();
        SHOWING.put(id, controller);
        from.startActivity(new Intent(from, InneractiveFullscreenAdActivity.class).putExtra(EXTRA_AD, id));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = SHOWING.remove(getIntent().getStringExtra(EXTRA_AD));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        TextView text = new TextView(this);
        text.setText("Test ad");
        text.setOnClickListener(v -> {
            if (controller != null) controller.clicked();
        });
        layout.addView(close);
        layout.addView(text);
        setContentView(layout);
        if (controller == null) {
            finish();
        } else {
            controller.impression();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (controller != null && isFinishing()) {
            InneractiveFullscreenUnitController ended = controller;
            controller = null;
            ended.dismissed();
        }
    }
}
