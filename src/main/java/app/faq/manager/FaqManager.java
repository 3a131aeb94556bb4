/*
 * Parses the questionnaire asset once into FaqItem, FaqQuestion and FaqOption objects and keeps
 * them in the singleton. init must run before getFaqList is useful. Until then getFaqList returns
 * null; after it, getFaqList returns the same list on every call.
 */
package app.faq.manager;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import app.faq.data.model.FaqItem;
import app.faq.data.model.FaqOption;
import app.faq.data.model.FaqQuestion;
import app.util.AssetReader;

import java.util.ArrayList;

/**
 * Singleton that holds the questionnaire read from the bundled asset config/faq_list.json: an
 * array of {"title", "content": [{"question", "options": [{"content"}]}]}.
 */
public class FaqManager {

    private static FaqManager instance = null;

    private ArrayList<FaqItem> faqList = null;

    private FaqManager() {
    }

    public static FaqManager getInstance() {
        if (instance == null) {
            instance = new FaqManager();
        }
        return instance;
    }

    /**
     * Loads only once. A missing or broken asset leaves the list empty.
     */
    public void init(Context context) {
        // faqList is assigned before parsing, so a second call returns at once even if the first
        // one failed partway. A broken asset is never read again.
        if (faqList != null) {
            return;
        }
        faqList = new ArrayList<>();
        // A parse error keeps the items already added. With three entries and a malformed second
        // one, the list holds only the first.
        try {
            JSONArray items = new JSONArray(AssetReader.getInstance().readAsset(context, "config/faq_list.json"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                ArrayList<FaqQuestion> questions = new ArrayList<>();
                JSONArray content = item.optJSONArray("content");
                // A missing "content" or "options" array gives an empty list instead of an error.
                // Missing strings become "" through optString.
                for (int j = 0; content != null && j < content.length(); j++) {
                    JSONObject question = content.getJSONObject(j);
                    ArrayList<FaqOption> options = new ArrayList<>();
                    JSONArray optionArray = question.optJSONArray("options");
                    for (int k = 0; optionArray != null && k < optionArray.length(); k++) {
                        options.add(new FaqOption(optionArray.getJSONObject(k).optString("content")));
                    }
                    questions.add(new FaqQuestion(question.optString("question"), options));
                }
                faqList.add(new FaqItem(item.optString("title"), questions));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<FaqItem> getFaqList() {
        return faqList;
    }
}
