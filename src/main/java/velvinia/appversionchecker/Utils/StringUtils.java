/*
 * Converts between bare quotes and backslash-escaped quotes in text meant for SQL, and checks that
 * a string is non-empty. encodeSQL and decodeSQL each scan a StringBuffer twice, single quotes
 * first and then double quotes, using the four static pattern strings they share. Null input comes
 * back as null.
 */
package velvinia.appversionchecker.Utils;

public class StringUtils {

    static String doubleQuote = "\"";
    static String singleQuote = "\'";
    static String doubleQuoteReplacementSQL = "\\\"";
    static String singleQuoteReplacementSQL = "\\\'";


    /**
     * Turns each backslash-quote pair back into a bare quote, so it\'s becomes it's.
     */
    public static String decodeSQL(String SQL) {
        if (SQL != null) {
            StringBuffer buffer = new StringBuffer(SQL);
            int firstDQMatch = 0;
            int firstSQMatch = 0;
            int dQPosition = 0;
            int sQPosition = 0;
            while (sQPosition >= 0) {//for single quotes
                sQPosition = buffer.indexOf(singleQuoteReplacementSQL, firstSQMatch);
                if (sQPosition < 0) {
                    break;
                }
                buffer.replace(sQPosition, sQPosition + singleQuoteReplacementSQL.length(), singleQuote);

                // The search resumes just past the quote it wrote, so each original pair is
                // handled once and the new quote is not read again.
                firstSQMatch = sQPosition + singleQuote.length();
            }
            while (dQPosition >= 0) {//for double quotes
                dQPosition = buffer.indexOf(doubleQuoteReplacementSQL, firstDQMatch);
                if (dQPosition < 0) {
                    break;
                }
                buffer.replace(dQPosition, dQPosition + doubleQuoteReplacementSQL.length(), doubleQuote);

                firstDQMatch = dQPosition + doubleQuote.length();
            }
            SQL = buffer.toString();
        }
        return SQL;
    }

    /**
     * Puts a backslash before quotes, so O'Brien becomes O\'Brien. The single-quote loop leaves a
     * quote alone when a backslash comes right before it; the double-quote loop does no such
     * check.
     */
    public static String encodeSQL(String SQL) {
        if (SQL != null) {
            StringBuffer buffer = new StringBuffer(SQL);

            int firstSQMatch = 0;
            int firstDQMatch = 0;

            int sQPosition = 0;
            int dQPosition = 0;

            while (sQPosition >= 0) {//for single quotes
                sQPosition = buffer.indexOf(singleQuote, firstSQMatch);

                if (sQPosition < 0) {
                    break;//break out of this loop
                }
                //already escaped, skip it
                if (sQPosition > 0 && buffer.charAt(sQPosition - 1) == '\\') {
                    firstSQMatch = sQPosition + 1;
                    continue;
                }
                buffer.replace(sQPosition, sQPosition + singleQuote.length(), singleQuoteReplacementSQL);

                // Moving on by the two-character replacement steps over the inserted backslash and
                // quote; moving by one would find the same quote again, and the loop would never
                // end.
                firstSQMatch = sQPosition + singleQuoteReplacementSQL.length();
            }
            while (dQPosition >= 0) {
                dQPosition = buffer.indexOf(doubleQuote, firstDQMatch);
                if (dQPosition < 0) {
                    break;//break out of this loop
                }
                buffer.replace(dQPosition, dQPosition + doubleQuote.length(), doubleQuoteReplacementSQL);

                firstDQMatch = dQPosition + doubleQuoteReplacementSQL.length();
            }

            SQL = buffer.toString();
        }
        return SQL;
    }


    /**
     * True only for a non-null string that has at least one character.
     */
    public static boolean isValid(String string) {
        return (string != null) && (string.length() > 0);
    }

}
