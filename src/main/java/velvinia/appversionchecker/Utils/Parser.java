/*
 * Extracts values such as the version and release notes from an HTML page, using rules downloaded
 * as JSON when the Parser is created. The rules for a key are an array of steps under "android".
 * Each step narrows the working string, either with start and end markers plus offsets or by
 * taking an element's text, and the last step's result is returned.
 */
package velvinia.appversionchecker.Utils;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {
    public static final String OSNAME = "android";

    public static final String KEY_END = "end";
    public static final String KEY_ENDCONSTANT = "endConstant";
    public static final String KEY_START = "start";
    public static final String KEY_STARTCONSTANT = "startConstant";
    public static final String KEY_PARSEINSIDEELEMENT = "parseInsideTag";

    Context context;

    /**
     * Null when the rule download failed or returned invalid JSON, including the "" that
     * NetworkUtils returns on failure.
     */
    JSONObject parserJSON = null;




    public Parser(Context context) {
        this.context = context;
        try {
            NetworkUtils networkUtils = new NetworkUtils(context, null, true, Urls.parser);
            parserJSON = new JSONObject(networkUtils.getResponse());
        } catch (JSONException e) {
            parserJSON = null;
            e.printStackTrace();
        }
    }


    /**
     * Returns the text from the ">" that follows elementTag up to the next "</". Example: in
     * "<span class="v">1.2.3</span>" with elementTag class="v", firstStr is span class="v" and the
     * result is 1.2.3. A match whose tag text ends with "/" is skipped, and the search resumes one
     * character later.
     */
    private String parseInsideElement(String elementTag, String str) {
        String requiredStr = null;
        int searchFrom = 0;

        do {
            int elementIndex = str.indexOf(elementTag, searchFrom);
            if (elementIndex < 0) break;
            int startIndex = str.indexOf(">", elementIndex);

            int firstIndex = str.lastIndexOf("<", startIndex);
            String firstStr = str.substring(firstIndex + 1, startIndex);

            // First String should not contain < and > anywhere or end with "/" anywhere
            boolean isvalidStr = (firstStr.indexOf("<") < 0 && firstStr.indexOf(">") < 0 && !firstStr.endsWith("/"));

            if (isvalidStr) {
                startIndex += 1;
                int endIndex = str.indexOf("</", startIndex);
                requiredStr = str.substring(startIndex, endIndex);
            }
            searchFrom = elementIndex + 1;
        } while (requiredStr == null);


        return requiredStr;
    }


    public String parseValueFromHTML(String htmlstr, String keyName) {
        String requiredValue = null;

        if (parserJSON == null) {
            return requiredValue;
        }

        try {
            JSONObject osJSONObject = parserJSON.getJSONObject(OSNAME);
            // A missing "android" object or key throws JSONException, which is caught and yields
            // null.
            JSONArray astArray = osJSONObject.getJSONArray(keyName);
            requiredValue = null;
            String str = htmlstr;
            int startIndex, endIndex;

            for (int i = 0; i < astArray.length(); i++) {
                JSONObject parserObj = astArray.getJSONObject(i);
                Iterator<String> it = parserObj.keys();
                // Offsets reset for each step, but str carries over, so each step narrows the
                // previous step's result.
                startIndex = 0;
                endIndex = str.length();
                boolean isInsideElement = false;

                // Keys apply in the order keys() yields them. Example: str "ab<v>1.0</v>" with
                // start "<v>", then startConstant 3, then end "</v>" gives indices 5 and 8 and the
                // value "1.0".
                while (it.hasNext()) {
                    String key = it.next();
                    switch (key) {
                        case KEY_START:
                            startIndex = str.indexOf(parserObj.getString(key), startIndex);
                            break;

                        case KEY_END:
                            // Takes the last occurrence of the end marker, while start takes the
                            // first one at or after startIndex.
                            endIndex = str.lastIndexOf(parserObj.getString(key));
                            break;

                        case KEY_STARTCONSTANT:
                            startIndex += parserObj.getInt(key);
                            break;

                        case KEY_ENDCONSTANT:
                            endIndex += parserObj.getInt(key);
                            break;

                        case KEY_PARSEINSIDEELEMENT:
                            str = parseInsideElement(parserObj.getString(key), str);
                            // An element step replaces the working string, and any start or end
                            // keys in the same step are then ignored.
                            requiredValue = str;
                            isInsideElement = true;
                            break;
                    }
                }

                if (!isInsideElement) {
                    str = str.substring(startIndex, endIndex);
                    requiredValue = str;
                }

            }

        } catch (JSONException e) {
            // A JSON error part-way through keeps the value from the last completed step.
            e.printStackTrace();
        }


        return requiredValue;
    }

}
