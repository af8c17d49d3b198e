// Stand-in screen shared by the ad-network SDK stand-ins (Google Mobile Ads, AdColony, Amazon APS, Fyber, MoPub,
// Unity Ads): the plain activity through which their fullscreen ads show. Not part of any real SDK.
package standin;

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

/** Plain screen showing a fullscreen ad: a tap on the text is a click; Close ends it. */
public final class StandInAdActivity extends Activity {
    /** What a fullscreen ad reports while it is shown. */
    public interface Presentation {
        void shown();

        void clicked();

        void dismissed();
    }

    private static final String EXTRA_AD = "ad";
    private static final Map<String, Presentation> SHOWING = new HashMap<>();

    private Presentation presentation;

    public static void start(Context context, Presentation presentation) {
        String id = UUID.randomUUID().toString();
        SHOWING.put(id, presentation);
        Intent intent = new Intent(context, StandInAdActivity.class).putExtra(EXTRA_AD, id);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presentation = SHOWING.remove(getIntent().getStringExtra(EXTRA_AD));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        TextView text = new TextView(this);
        text.setText("Test ad");
        text.setOnClickListener(v -> {
            if (presentation != null) presentation.clicked();
        });
        layout.addView(close);
        layout.addView(text);
        setContentView(layout);
        if (presentation == null) {
            finish();
        } else {
            presentation.shown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presentation != null && isFinishing()) {
            Presentation ended = presentation;
            presentation = null;
            ended.dismissed();
        }
    }
}
