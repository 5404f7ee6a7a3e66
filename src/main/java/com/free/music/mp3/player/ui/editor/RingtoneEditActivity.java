/*
 * Ringtone editor screen. onCreate resolves the source file, measures its length in milliseconds
 * with RingtoneEditUtils, and sets two seek bars to cover the whole song. save checks the name and
 * span, picks an unused file name, and cuts the file on an io thread. On success it hands the new
 * file to MediaFileHelper, sets RESULT_OK and finishes; on failure it only shows a message and
 * leaves the screen open.
 */
package com.free.music.mp3.player.ui.editor;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.ui.base.BaseActivity;
import com.free.music.mp3.player.utils.AppUtils;
import com.free.music.mp3.player.utils.file.MediaFileHelper;
import com.utility.DebugLog;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Cuts a span of the song in the intent's data (a file path): the user picks its start and end,
 * names it, and the span is saved as a new MP3 in the Ringtones folder and added to the library
 * (RESULT_OK).
 */
public class RingtoneEditActivity extends BaseActivity {

    private File source;
    private SeekBar sbStart;
    private SeekBar sbEnd;
    private TextView tvStart;
    private TextView tvEnd;
    private EditText etName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_edit);
        applyTheme(findViewById(R.id.ll_ringtone_edit_root));

        Uri uri = getIntent().getData();
        // Data without a scheme is used as a plain path exactly as written; otherwise only the
        // path part of the URI is used, as with a file URI.
        source = new File(uri.getScheme() == null ? uri.toString() : uri.getPath());
        long duration = 0;
        try {
            duration = RingtoneEditUtils.getDurationMillis(source);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // Zero covers both a failed read and a file with no recognised MP3 frames; either way the
        // screen closes before the seek bars are set up.
        if (duration <= 0) {
            AppUtils.showMessage(this, R.string.msg_not_support_edit_audio_file);
            finish();
            return;
        }
        String name = source.getName().substring(0, source.getName().lastIndexOf('.'));
        ((TextView) findViewById(R.id.tv_ringtone_song)).setText(name);
        etName = (EditText) findViewById(R.id.et_ringtone_name);
        etName.setText(getString(R.string.lbl_ringtone_default_name, name));
        tvStart = (TextView) findViewById(R.id.tv_ringtone_start);
        tvEnd = (TextView) findViewById(R.id.tv_ringtone_end);
        sbStart = (SeekBar) findViewById(R.id.sb_ringtone_start);
        sbEnd = (SeekBar) findViewById(R.id.sb_ringtone_end);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showSpan();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        // Progress is in milliseconds, so each bar runs from 0 to the song length; the int cast
        // holds lengths up to about 24 days.
        sbStart.setMax((int) duration);
        sbEnd.setMax((int) duration);
        // Start stays at 0 and end goes to the full length, so the first span is the whole song.
        sbEnd.setProgress((int) duration);
        sbStart.setOnSeekBarChangeListener(listener);
        sbEnd.setOnSeekBarChangeListener(listener);
        // Called once by hand, because progress was set before the listeners were attached and the
        // labels were not updated then.
        showSpan();

        findViewById(R.id.btn_ringtone_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.btn_ringtone_save).setOnClickListener(v -> save());
    }

    private void showSpan() {
        tvStart.setText(getString(R.string.lbl_ringtone_start, AppUtils.formatDuration(sbStart.getProgress())));
        tvEnd.setText(getString(R.string.lbl_ringtone_end, AppUtils.formatDuration(sbEnd.getProgress())));
    }

    private void save() {
        // Trimmed, so a name made only of spaces counts as empty.
        String name = etName.getText().toString().trim();
        if (name.isEmpty()) {
            AppUtils.showMessage(this, R.string.msg_ringtone_name_empty);
            return;
        }
        long start = sbStart.getProgress();
        long end = sbEnd.getProgress();
        // The two bars move independently, so the end can be dragged before the start; such a
        // span, or one of zero length, is rejected here rather than cut.
        if (end <= start) {
            AppUtils.showMessage(this, R.string.msg_ringtone_span_empty);
            return;
        }
        // Files go in the Ringtones folder of the primary external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_RINGTONES);
        File file = new File(folder, name + ".mp3");
        // Never overwrites an existing file: if Tone.mp3 exists it tries Tone (1).mp3, then Tone
        // (2).mp3, and so on.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + " (" + i + ").mp3");
        }
        // Copied into a final local so the lambdas below can use it.
        final File target = file;
        // If the folder is missing and cannot be created, cut is skipped and the result is false.
        // Reading and writing run on an io thread, and the result is handled on the main thread.
        Observable.fromCallable(() -> (folder.isDirectory() || folder.mkdirs()) && RingtoneEditUtils.cut(source, start, end, target))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> {
                    if (saved) {
                        MediaFileHelper.addFile(this, target.getAbsolutePath());
                        AppUtils.showMessage(this, R.string.msg_ringtone_saved);
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        AppUtils.showMessage(this, R.string.msg_ringtone_save_failed);
                    }
                }, throwable -> {
                    // An exception from reading or writing gets the same message as a false
                    // result, and the screen stays open.
                    DebugLog.loge(throwable);
                    AppUtils.showMessage(this, R.string.msg_ringtone_save_failed);
                });
    }
}
