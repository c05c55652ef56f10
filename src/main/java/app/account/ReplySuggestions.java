/*
 * Wraps a list of reply text suggestions together with a tag and a prefix, and also offers a
 * canned random selection. The list passed to the constructor is kept as is, so addSuggestion
 * writes into the caller's own list.
 */
package app.account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReplySuggestions {
    private List<String> suggestions;
    private String tag;
    private String prefix;

    public ReplySuggestions(List<String> responses) {
        suggestions = responses;
    }

    public ReplySuggestions() {
        suggestions = new ArrayList<>();
    }

    public List<String> getSuggestions() {
        return suggestions;
    }

    public int size() {
        return suggestions.size();
    }

    public void addSuggestion(String text) {
        suggestions.add(text);
    }

    public void setTag(final String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Shuffles five fixed strings and returns the first three, so each call gives three distinct
     * entries in random order.
     */
    public static List<String> getRandomSuggestions() {
        //canned data
        String[] suggestions = {
                "This is a long message",
                "This is another long message",
                "Maybe",
                "Yes. We are open.",
                "No, we are closed."};

        ArrayList<String> randomizedSuggestions = new ArrayList<String>(Arrays.asList(suggestions));
        Collections.shuffle(randomizedSuggestions);
        // subList returns a view backed by the shuffled list, not a separate copy.
        return randomizedSuggestions.subList(0, 3);
    }


}
