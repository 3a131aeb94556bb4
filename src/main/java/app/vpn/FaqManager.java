/*
 * Parses a bundled question-and-answer text asset into FaqItem objects kept in the singleton's
 * public feedbackItems list, reading the asset at most once per instance.
 */
package app.vpn;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import app.model.FaqItem;

public class FaqManager {

    private static FaqManager instance = null;

    private FaqManager() {

    }

    public static FaqManager getInstance() {
        if (instance == null) {
            instance = new FaqManager();
        }
        return instance;
    }

    public ArrayList<FaqItem> feedbackItems = null;

    public void loadFeedback(Context context) {
        // The list is created before parsing, so a failed read still leaves a non-null, possibly
        // partial list, and later calls do not retry.
        if (feedbackItems == null) {
            feedbackItems = new ArrayList<>();
            try {
                // The asset is decoded as GBK, so it has to be stored in that charset for the text
                // to read correctly.
                BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("config/feedback.txt"), "GBK"));
                String lineTxt = null;
                FaqItem currentItem = null;
                while ((lineTxt = reader.readLine()) != null) {
                    if (lineTxt != null && !"".equals(lineTxt)) {
                        if (lineTxt.startsWith("Q:")) {
                            currentItem = new FaqItem();
                            currentItem.question = lineTxt.split("Q:")[1];
                            currentItem.answers = new ArrayList<>();
                            feedbackItems.add(currentItem);
                        }
                        if (lineTxt.startsWith("A:")) {
                            currentItem.answers.add(lineTxt.split("A:")[1]);
                        }
                    }
                }
                reader.close();
            } catch (Exception e) {
                System.err.println("read errors :" + e);
            }
        }
    }

}
