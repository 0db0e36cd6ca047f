/*
 * Escapes and unescapes quotes in strings for SQL text: encodeSQL puts a backslash before each
 * quote and decodeSQL removes it again. For example, it's becomes it\'s and back. Both scan a
 * StringBuffer with indexOf and resume just past each replacement, so the same quote is never
 * processed twice.
 */
package velvinia.lordelorAdmin.lib.Utils;

public class StringUtils {
    static String singleQuote = "'";
    static String singleQuoteReplacementSQL = "\\'";
    static String doubleQuote = "\"";
    static String doubleQuoteReplacementSQL = "\\\"";

    /**
     * Unescapes single quotes first, then double quotes; null is returned unchanged.
     */
    public static String decodeSQL(String s) {
        if(s!=null) {
            StringBuffer Sb = new StringBuffer(s);
            int pos = 0;
            do {
                pos = Sb.indexOf(StringUtils.singleQuoteReplacementSQL, pos);
                if (pos < 0) break;
                Sb.replace(pos, pos + StringUtils.singleQuoteReplacementSQL.length(), StringUtils.singleQuote);
                pos = pos + StringUtils.singleQuote.length();
            } while (true);

            pos = 0;
            do {
                pos = Sb.indexOf(StringUtils.doubleQuoteReplacementSQL, pos);
                if (pos < 0) break;
                Sb.replace(pos, pos + StringUtils.doubleQuoteReplacementSQL.length(), StringUtils.doubleQuote);
                pos = pos + StringUtils.doubleQuote.length();
            } while (true);

            s = Sb.toString();
        }
        return s;
    }

    public static String encodeSQL(String s) {
        if(s!=null) {
            StringBuffer Sb = new StringBuffer(s);
            int pos = 0;
            do {
                pos = Sb.indexOf(StringUtils.singleQuote, pos);
                if (pos < 0) break;
                // Skip quotes that are already escaped
                if(pos>0) {
                    if(Sb.charAt(pos-1)=='\\') {
                        pos += 1;
                        continue;
                    }
                }
                Sb.replace(pos, pos + StringUtils.singleQuote.length(), StringUtils.singleQuoteReplacementSQL);
                pos = pos + StringUtils.singleQuoteReplacementSQL.length();
            } while (true);

            // Double quotes have no such check: every double quote gets a backslash, even one
            // already preceded by a backslash.
            pos = 0;
            do {
                pos = Sb.indexOf(StringUtils.doubleQuote, pos);
                if (pos < 0) break;
                Sb.replace(pos, pos + StringUtils.doubleQuote.length(), StringUtils.doubleQuoteReplacementSQL);
                pos = pos + StringUtils.doubleQuoteReplacementSQL.length();
            } while (true);

            s = Sb.toString();
        }
        return s;
    }

    /**
     * True for any non-null, non-empty string, including one made only of spaces.
     */
    public static boolean isValid(String s) {
        if(s!=null && s.length()>0) {
            return true;
        }
        return false;
    }
}
