/*
 * Stand-in for mobile-ffmpeg (named lib.media in the app; c.c.a.* in the release build), not
 * served: hands each call on to the machine's ffmpeg / ffprobe programs through a process.
 */
package lib.media;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs ffmpeg with the given arguments. */
public final class MediaCommand {
    public static final int RETURN_CODE_SUCCESS = 0;
    static final String TAG = "lib.media";

    private MediaCommand() {
    }

    /** ffmpeg's exit code: 0 on success; 1 when it cannot be run. */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin"));
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    Log.d(TAG, line);
                }
            }
            return process.waitFor();
        } catch (IOException e) {
            Log.e(TAG, "cannot run ffmpeg", e);
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 1;
        }
    }
}
