/*
 * Base activity for configuring a home-screen widget. It shows the subclass's widget layout, sized
 * in dp from getDialogSize, over a downscaled and blurred copy of the chosen player background.
 * The result is canceled from the start, so only the confirm button returns RESULT_OK with the
 * widget id. Confirming then calls postUpdate so the subclass can draw the widget, and then
 * finishes.
 */
package com.free.music.mp3.player.pservices.appwidgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.blur.BitmapBlur;
import com.utility.DebugLog;

/**
 * A widget's configure activity: shows the widget's layout at its size over a blurred copy of the
 * player background; confirming finishes with RESULT_OK and asks for the widget's update (postUpdate).
 */
public abstract class DialogBlurActivity extends Activity {

    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent carries no extras or no id, and confirm
     * returns it unchanged.
     */
    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    protected Context context;

    /** {width dp, height dp, padding dp} */
    protected abstract int[] getDialogSize();

    protected abstract int getLayoutId();

    protected abstract void postUpdate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Leaving without confirming must not place the widget.
        setResult(RESULT_CANCELED);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        setContentView(R.layout.activity_widget_dialog);
        ((ImageView) findViewById(R.id.iv_widget_dialog_backdrop)).setImageBitmap(blurredBackdrop());

        int[] size = getDialogSize();
        float density = getResources().getDisplayMetrics().density;
        FrameLayout preview = findViewById(R.id.fl_widget_dialog_preview);
        // dp becomes pixels by the screen density, and the cast truncates: 8 dp at density 2.75
        // gives 22 px, and 11 dp gives 30.25, which becomes 30.
        int padding = (int) (size[2] * density);
        preview.setPadding(padding, padding, padding, padding);
        // Passing the preview as parent with attachToRoot false lets the layout inflate against a
        // FrameLayout without being added. addView then places it with the fixed pixel size,
        // centered.
        View widget = LayoutInflater.from(this).inflate(getLayoutId(), preview, false);
        preview.addView(widget, new FrameLayout.LayoutParams((int) (size[0] * density), (int) (size[1] * density), Gravity.CENTER));

        findViewById(R.id.btn_widget_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The result has to be set before finish, or the host receives the canceled result set in
        // onCreate.
        setResult(RESULT_OK, result);
        postUpdate();
        finish();
    }

    /**
     * The player background chosen in the settings, drawn small and blurred.
     */
    private Bitmap blurredBackdrop() {
        // An eighth of the screen in each direction keeps the blur cheap, and Math.max guarantees
        // at least 1 px so createBitmap never gets a zero size. A 1080x2340 screen gives 135x292.
        int width = Math.max(1, getResources().getDisplayMetrics().widthPixels / 8);
        int height = Math.max(1, getResources().getDisplayMetrics().heightPixels / 8);
        Bitmap small = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        // The solid color is painted first so the backdrop still has a fill when the background
        // drawable fails to load or draw.
        canvas.drawColor(getResources().getColor(R.color.widget_dialog_backdrop));
        try {
            Drawable background = getResources().getDrawable(AppPreferences.getPlayerBackground(this));
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return BitmapBlur.blur(small, 4);
    }
}
