package app.personal;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetReader {
    /**
     * readLine drops line breaks, so lines are joined with no separator. On IOException, whatever
     * was read so far is returned, which may be an empty string.
     */
    public String readAsset(Context context, String file) {
        StringBuilder buf = new StringBuilder();
        AssetManager assManager = context.getAssets();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(assManager.open(file)))) {
            String str = null;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }
}
