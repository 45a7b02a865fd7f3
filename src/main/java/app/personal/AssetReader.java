/*
 * Reads a text file from the app's assets into one string by joining its lines, using the default
 * charset.
 */
package app.personal;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetReader {
    public String readAsset(Context context, String file) {
        StringBuilder buf = new StringBuilder();
        AssetManager assets = context.getAssets();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(assets.open(file)))) {
            String line = null;
            while ((line = in.readLine()) != null) {
                // readLine drops the line terminators, so the lines are joined with no separator
                // between them.
                buf.append(line);
            }
        } catch (IOException e) {
            // On an IOException the stack trace is printed and whatever was read before the
            // failure is returned, which is empty if the file could not be opened.
            e.printStackTrace();
        }
        return buf.toString();
    }
}
