package velvinia.lordelor.giftinglib.Utils;

/**
 * Responsible for usual String utilities
 */
public class StringUtils {

    static String singleQuote = "'";
    static String singleQuoteReplacementSQL = "\\'";
    static String doubleQuote = "\"";
    static String doubleQuoteReplacementSQL = "\\\"";

    /**
     * Checks if a String is valid or not
     * @param stringToValidate String: String that needs to be validated
     * @return boolean: true, is string is valid, else false
     */
    public static boolean isValid(String stringToValidate){
        // Null and "" are invalid; a whitespace-only string such as " " counts as valid.
        return stringToValidate != null && stringToValidate.length() > 0;
    }
}
