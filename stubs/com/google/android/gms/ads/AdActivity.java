// Stand-in for the Google Mobile Ads SDK 19.x (ad service): only the members this project calls.
// Callbacks run on the main looper; an ad unit id containing "nofill" gets no fill.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Plain screen that shows a fullscreen ad; its close button ends the presentation. */
public final class AdActivity extends Activity {
    /** What a fullscreen ad reports while it is shown. */
    public interface Presentation {
        void opened();

        void closed();
    }

    private static final String EXTRA_PRESENTATION = "presentation";
    private static final Map<String, Presentation> PRESENTATIONS = new HashMap<>();

    private Presentation presentation;

    public static void present(Context context, Presentation presentation) {
        String id = UUID.randomUUID().toString();
        PRESENTATIONS.put(id, presentation);
        Intent intent = new Intent(context, AdActivity.class).putExtra(EXTRA_PRESENTATION, id);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presentation = PRESENTATIONS.remove(getIntent().getStringExtra(EXTRA_PRESENTATION));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("Test ad");
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        layout.addView(close);
        layout.addView(text);
        setContentView(layout);
        if (presentation == null) {
            finish();
        } else {
            presentation.opened();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presentation != null && isFinishing()) {
            Presentation ended = presentation;
            presentation = null;
            ended.closed();
        }
    }
}
