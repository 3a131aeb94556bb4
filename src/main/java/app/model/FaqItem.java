/*
 * A plain holder with public fields and no constructor; both fields start null.
 */
package app.model;

import java.util.ArrayList;

/**
 * One FAQ entry: a question and its answer lines.
 */
public class FaqItem {
    public String question;
    public ArrayList<String> answers;
}
