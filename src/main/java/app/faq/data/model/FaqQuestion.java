/*
 * Holds a question text and its option list, both fixed at construction. FaqManager always passes
 * a list, empty when the JSON has no options.
 */
package app.faq.data.model;

import java.util.ArrayList;

/**
 * A question of a questionnaire item. Rated questions have no options.
 */
public class FaqQuestion {

    private String question;

    private ArrayList<FaqOption> options;

    public FaqQuestion(String question, ArrayList<FaqOption> options) {
        this.question = question;
        this.options = options;
    }

    public String getQuestion() {
        return question;
    }

    public ArrayList<FaqOption> getOptions() {
        return options;
    }
}
