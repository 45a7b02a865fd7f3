/*
 * Records a voice clip while the button is held. A down event starts a VoiceRecorder on a new
 * timestamped .amr path and notes the start time. An up or cancel event runs finish, which
 * releases the recorder and then either deletes the file or hands its absolute path and whole
 * seconds to the listener. A null recorder field means no recording is running.
 */
package com.sd.messageui.widget;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import app.home.VoiceRecorder;

import java.io.File;

/**
 * Hold-to-talk button: recording (VoiceRecorder) runs while it is pressed. Letting go hands the
 * file and its length in seconds to the listener; a press under one second or a cancelled
 * gesture throws the recording away.
 */
public class RecordButton extends AppCompatButton {
    /**
     * Relative to external storage. The same relative path goes to VoiceRecorder, and finish later
     * resolves it against the storage root.
     */
    private static final String DIR = "huolient/audio";

    public interface OnFinishedRecordListener {
        void onFinishedRecord(String audioPath, int time);
    }

    private OnFinishedRecordListener listener;
    private VoiceRecorder recorder;
    /**
     * Relative path of the current clip; set on each press and read when the press ends.
     */
    private String output;
    /**
     * An elapsed-realtime reading, so wall-clock changes during a press do not affect the length.
     */
    private long startTime;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true claims the gesture, so the up or cancel event comes to this view.
                start();
                return true;
            case MotionEvent.ACTION_UP:
                finish(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                finish(false);
                return true;
        }
        // Moves and other actions get the button's default handling.
        return super.onTouchEvent(event);
    }

    private void start() {
        new File(Environment.getExternalStorageDirectory(), DIR).mkdirs();
        // The wall-clock millis in the name give each press its own file.
        output = DIR + "/voice_" + System.currentTimeMillis() + ".amr";
        recorder = new VoiceRecorder();
        recorder.startRecording(output);
        startTime = SystemClock.elapsedRealtime();
        setText("松开 结束");
    }

    private void finish(boolean send) {
        // An up or cancel with no recording running, or a second one for the same press, does
        // nothing.
        if (recorder == null) {
            return;
        }
        try {
            recorder.release();
        } catch (RuntimeException e) {
            // A failure while stopping discards the clip instead of sending it.
            send = false;
        }
        recorder = null;
        setText("按住 说话");
        File file = new File(Environment.getExternalStorageDirectory(), output);
        // Whole seconds, truncated: a 1.9 s press gives 1, and a 0.8 s press gives 0 and is
        // deleted below.
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        if (!send || seconds < 1) {
            file.delete();
            return;
        }
        if (listener != null) {
            listener.onFinishedRecord(file.getAbsolutePath(), seconds);
        }
    }
}
