/*
 * Holds one option text, set in the constructor and never changed afterwards.
 */
package app.faq.data.model;

/**
 * One choice of an untitled questionnaire item.
 */
public class FaqOption {

    private String content;

    public FaqOption(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
