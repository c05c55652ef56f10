// Stand-in for the bot-protection SDK's log sanitizer (not served): cuts the query and fragment
// (where tokens travel) off every URL in a text before it is logged.
package sanitizer;

public class LogSanitizer {

    public static String sanitize(String text) {
        if (text == null) return null;
        return text.replaceAll("(\\w+://[^\\s?#]*)[?#]\\S*", "$1");
    }
}
