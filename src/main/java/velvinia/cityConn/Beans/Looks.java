/*
 * Wraps an event's look settings, kept as raw JSON text, and locates the event's splash logo file.
 * The constructor points the shared static genericFileLocation at an "eventImages" folder under
 * the app files directory and creates it when absent, so every Looks instance sees the location
 * set by the latest construction. Each query method parses looks_jsonStr afresh instead of caching
 * a JSONObject.
 */
package velvinia.cityConn.Beans;

import android.content.Context;

import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Utils.StringUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Looks {
    String looks_jsonStr;
    String eventId;
    Context context;
    public static final String splashScreenFileExtension="svg";
    public static final String splashScreenGenericName="SplashScreenLogo_";
    static String genericFileLocation;

    public Looks(String looks_jsonStr, String eventId, Context context) {
        this.looks_jsonStr=looks_jsonStr;
        this.eventId=eventId;
        this.context=context;
        this.genericFileLocation = context.getFilesDir()+"/eventImages/";

        if(!new File(this.genericFileLocation).isDirectory())
            new File(this.genericFileLocation).mkdir();
    }

    /**
     * Example: eventId "42" gives <files dir>/eventImages/SplashScreenLogo_42.svg; the path is
     * built whether or not the file exists.
     */
    public String getSplashLogo(){ return this.genericFileLocation+this.splashScreenGenericName+this.eventId+"."+this.splashScreenFileExtension;}
    public String getLooks_jsonStr(){return looks_jsonStr;}

    /**
     * Returns null when the text fails StringUtils.isValid or cannot be parsed; a parse error is
     * reported first.
     */
    public JSONObject getLooks_json(){
        JSONObject looks_json=null;
        try {
            if(StringUtils.isValid(looks_jsonStr)){
                looks_json=new JSONObject(looks_jsonStr);
            }
        } catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(), "Looks :: getLooks_json()", context);
        }
        return looks_json;
    }

    /**
     * True only when the JSON has a "logo" key, whatever its value; isSplashLogoDownloaded adds
     * the check that the file at getSplashLogo exists as a regular file.
     */
    public boolean isSplashScreenLogo(){
        boolean isSplashScreen=false;

        if(StringUtils.isValid(looks_jsonStr)) {
            try {
                JSONObject looks_json = new JSONObject(looks_jsonStr);
                if (looks_json.has("logo"))
                    isSplashScreen = true;
            } catch (JSONException e) {
                ErrorService.reportError("JSONException", e.getStackTrace(), "Looks :: isSplashScreen()", context);
                isSplashScreen = false;
            }
        }
        return isSplashScreen;
    }

    public boolean isSplashLogoDownloaded(){
        boolean isSplashScreenDownloaded=false;

        if(StringUtils.isValid(looks_jsonStr)) {
            try {
                JSONObject looks_json = new JSONObject(looks_jsonStr);
                if (looks_json.has("logo")) {
                    File splashFile=new File(getSplashLogo());
                    if(splashFile.isFile())
                        isSplashScreenDownloaded=true;
                }
            } catch (JSONException e) {
                ErrorService.reportError("JSONException", e.getStackTrace(), "Looks :: isSplashLogoDownloaded()", context);
                isSplashScreenDownloaded = false;
            }
        }
        return isSplashScreenDownloaded;
    }
}
