package velvinia.cityConn.Utils;

public class StringUtils {
    static String doubleQuote = "\"";
    static String doubleQuoteReplacementSQL = "\\\"";
    static String singleQuote = "\'";
    static String singleQuoteReplacementSQL = "\\\'";

    /**
     * Returns the first non-empty eventId value in the query string, or null. For example,
     * "…?a=1&eventId=42&b=2" gives "42". The key match ignores case, but the URL must contain
     * "eventId" exactly as written to be searched at all.
     */
    public static String extractEventIdFromDeepLinkURL(String deepLinkURL) {
        String retValue = null;
        if (isValid(deepLinkURL) && deepLinkURL.contains("deeplink.example") && deepLinkURL.contains("eventId")) {
            String afterQueryiString[] = deepLinkURL.split("\\?");
            // Without a "?" there is no query string to search.
            if (afterQueryiString.length < 2)
                return retValue;
            String parameters[] = afterQueryiString[1].split("&");
            int counter = 0;
            while (!isValid(retValue) && counter < parameters.length) {
                String keyValuePair[] = parameters[counter].split("=");
                // "eventId=" splits to a single element, because split drops trailing empty
                // strings. An empty value is therefore skipped and the search continues.
                if (keyValuePair[0].compareToIgnoreCase("eventId") == 0 && keyValuePair.length > 1)
                    retValue = keyValuePair[1];
                counter++;
            }
        }
        return retValue;
    }

    /**
     * A method to decode any strings coming from the backend, before displaying it in the app.
     * Replaces all replacement strings with actual strings
     *
     * @param origValue
     * @return The decoded string. Decodes Apostrophe and Quotes
     */
    public static String decodeSQL(String origValue) {
        String value = origValue;
        int startingPos = 0;

        if (origValue != null) {
            StringBuffer encoded = new StringBuffer(origValue);

            //find all the occurences of \' and replace them with single quotes
            startingPos = 0;

            // Advancing by the length of the restored quote resumes just after it. For example,
            // "it\'s" becomes "it's".
            while ((startingPos = encoded.indexOf(singleQuoteReplacementSQL, startingPos)) >= 0) {

                encoded.replace(startingPos, startingPos + singleQuoteReplacementSQL.length(), singleQuote);
                startingPos += singleQuote.length();
            }

            //find all the occurences of \" and replace them with double quotes
            startingPos = 0;

            while ((startingPos = encoded.indexOf(doubleQuoteReplacementSQL, startingPos)) >= 0) {

                encoded.replace(startingPos, startingPos + doubleQuoteReplacementSQL.length(), doubleQuote);
                startingPos += doubleQuote.length();
            }
            value = encoded.toString();
        }
        return value;
    }

    /**
     * A method to encode any strings before sending it to the backend
     *
     * @param origValue
     * @return The string after encoding. Encodes Apostrophe and Quotes
     */
    public static String encodeSQL(String origValue) {
        String value = origValue;
        int startingPos = 0;

        if (origValue != null) {
            StringBuffer encoded = new StringBuffer(origValue);

            //find all the occurences of single quotes and replace them with : \'
            startingPos = 0;

            while ((startingPos = encoded.indexOf(singleQuote, startingPos)) >= 0) {
                // A single quote already preceded by a backslash is left alone. So "it\'s" stays
                // unchanged, while "it's" becomes "it\'s".
                if (startingPos > 0 && encoded.charAt(startingPos - 1) == '\\') {
                    startingPos++;
                    continue;
                }

                encoded.replace(startingPos, startingPos + singleQuote.length(), singleQuoteReplacementSQL);
                // Skipping past the two inserted characters keeps the new quote from being
                // examined again.
                startingPos += singleQuoteReplacementSQL.length();
            }

            //find all the occurences of double quotes and replace them with : \"
            startingPos = 0;

            while ((startingPos = encoded.indexOf(doubleQuote, startingPos)) >= 0) {

                encoded.replace(startingPos, startingPos + doubleQuote.length(), doubleQuoteReplacementSQL);
                // Here the skip is required: the inserted \" still contains a double quote, and
                // without the skip the loop would match it forever.
                startingPos += doubleQuoteReplacementSQL.length();
            }
            value = encoded.toString();
        }
        return value;
    }

    /**
     * A method to check whether a string is non-null and non-empty
     *
     * @param value
     * @return Whether the string is valid or not
     */
    public static boolean isValid(String value) {
        if (value != null && value.length() > 0)
            return true;
        else
            return false;
    }


}
