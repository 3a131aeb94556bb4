/*
 * Reads a text file from the app's assets into one string through a singleton created on first
 * use; readAsset returns null on any error, such as a missing file.
 */
package app.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {
    private static AssetReader instance;

    private AssetReader(){

    }

    public static AssetReader getInstance() {
        if(instance == null) {
            instance = new AssetReader();
        }

        return instance;
    }

    /**
     * readLine strips line terminators and none are added back, so "a\nb" comes back as "ab".
     */
    private String readStream(InputStream stream) throws Exception {
        InputStreamReader inputReader = new InputStreamReader(stream, "UTF-8");
        BufferedReader bufReader = new BufferedReader(inputReader);
        String line="";
        StringBuffer result = new StringBuffer("");
        while((line = bufReader.readLine()) != null) {
            result.append(line);
        }

        return result.toString();
    }

    public String readAsset(Context context, String fname) {
        try (InputStream stream = context.getAssets().open(fname)) {
            return readStream(stream);

        }catch (Exception e) {
            return null;
        }
    }
}
