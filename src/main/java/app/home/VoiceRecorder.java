/*
 * Records microphone audio to a 3GPP AMR-NB file under external storage and reports its loudness.
 * startRecording must come first: while no recorder exists, the amplitude methods return 0 and
 * pause, resume and release do nothing. release stops and frees the recorder, after which
 * startRecording can begin again.
 */
package app.home;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.RequiresApi;

import java.io.IOException;

public class VoiceRecorder {
    private static final double SMOOTHING_FACTOR = 0.6;
    private MediaRecorder recorder = null;
    private double smoothedAmplitude = 0.0;

    /**
     * Divides MediaRecorder's peak amplitude since the previous read by 2700, so a peak of 5400
     * gives 2.0.
     */
    public double getAmplitude() {
        if (recorder != null)
            return  (recorder.getMaxAmplitude()/2700.0);
        else
            return 0;
    }
    public double getSmoothedAmplitude() {
        double amplitude = getAmplitude();
        // Exponential smoothing that weights the new sample by 0.6: starting from 0, two samples
        // of 1.0 give 0.6, then 0.84. Each call uses up one peak reading.
        smoothedAmplitude = SMOOTHING_FACTOR * amplitude + (1 - SMOOTHING_FACTOR) * smoothedAmplitude;
        return smoothedAmplitude;
    }
    @RequiresApi(Build.VERSION_CODES.N)
    public void stopRecording() {
        if (recorder != null) {
            recorder.pause();
        }
    }
    @RequiresApi(Build.VERSION_CODES.N)
    public void resumeRecording() {
        if (recorder != null) {
            recorder .resume();
        }
    }
    public void startRecording(String output) {
        String state = android.os.Environment.getExternalStorageState();
        if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            return;
        }
        // A second start while a recorder exists is ignored.
        if (recorder == null)
        {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(Environment.getExternalStorageDirectory()+"/"+output);
            try {
                recorder.prepare();
                recorder.start();
                smoothedAmplitude = 0;
            } catch (RuntimeException e) {
                System.out.print(e.getMessage());
                // On failure the half-set-up recorder is freed and cleared, so a later start can
                // try again.
                recorder.release();
                recorder = null;
            } catch (IOException e) {
                System.out.print(e.getMessage());
                recorder.release();
                recorder = null;
            }
        }
    }
    public void release() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }
}
