/*
 * Lists ThemeManager.THEMES in a two-column grid. The adapter receives the current theme once,
 * when the screen is created, and shows a marker on the entry equal to it. A tap saves the choice,
 * posts the two events and closes the screen.
 */
package com.free.music.mp3.player.ui.theme;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.events.SettingEvent;
import com.free.music.mp3.player.events.SettingType;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.ui.base.BaseActivity;
import com.free.music.mp3.player.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The themes, each shown as its gradient over its player background; the current one is marked.
 * Picking one saves it, tells the open screens (CHANGE_THEME, BACKGROUND_CHANGED) and closes.
 */
public class ChangeThemeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_theme);
        applyTheme(findViewById(R.id.ll_change_theme_root));
        findViewById(R.id.btn_settings_back).setOnClickListener(v -> finish());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_themes);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The current theme combines the saved colours with the saved background, so it is
        // compared against the list entries by value.
        recyclerView.setAdapter(new ThemeAdapter(ThemeManager.getInstance().getThemeColors()));
    }

    private void onThemeSelected(ThemeColors themeColors) {
        // Saving happens before posting, so subscribers that read ThemeManager or AppPreferences
        // while handling these events see the new values.
        ThemeManager.getInstance().setThemeColors(this, themeColors);
        // Posts the bare EventType, so EventBus delivers it only to subscribers that accept
        // EventType.
        EventBus.getDefault().post(EventType.CHANGE_THEME);
        EventBus.getDefault().post(new SettingEvent(SettingType.BACKGROUND_CHANGED, themeColors.backgroundRes));
        finish();
    }

    private class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.Holder> {
        /**
         * Matched by value, so all three ids must agree. If the background was changed apart from
         * the theme, no entry is marked.
         */
        private final ThemeColors current;

        ThemeAdapter(ThemeColors current) {
            this.current = current;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Positions index THEMES directly, so the grid's order and size follow that array.
            ThemeColors themeColors = ThemeManager.THEMES[position];
            holder.background.setImageResource(themeColors.backgroundRes);
            holder.gradient.setBackground(AppUtils.createGradient(ChangeThemeActivity.this, themeColors.gradientStart, themeColors.gradientEnd));
            holder.selected.setVisibility(themeColors.equals(current) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> onThemeSelected(themeColors));
        }

        @Override
        public int getItemCount() {
            return ThemeManager.THEMES.length;
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView background;
            final View gradient;
            final View selected;

            Holder(View itemView) {
                super(itemView);
                background = (ImageView) itemView.findViewById(R.id.iv_item_theme_background);
                gradient = itemView.findViewById(R.id.v_item_theme_gradient);
                selected = itemView.findViewById(R.id.tv_item_theme_selected);
            }
        }
    }
}
