/*
 * Holds a title and a question list, both set once in the constructor. getContent returns that
 * same list, so a change made through it changes the item.
 */
package app.faq.data.model;

import java.util.ArrayList;

/**
 * A questionnaire item: a titled item holds questions rated with stars, an untitled one a question
 * answered by its options.
 */
public class FaqItem {

    private String title;

    private ArrayList<FaqQuestion> content;

    public FaqItem(String title, ArrayList<FaqQuestion> content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<FaqQuestion> getContent() {
        return content;
    }
}
