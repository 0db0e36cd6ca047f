/*
 * Extends Resources so that getColor can return colours chosen per event. getColor resolves the
 * base colour, then takes the event id, preferring one set explicitly over the current event
 * stored in shared preferences. It loads that event's looks JSON through LooksDAO and, if the JSON
 * has a key equal to the resource's entry name, parses that value as the colour. eventId is shared
 * state: callers set it before reading colours and may clear it afterwards, as AlertUtils does.
 * Any parse error is reported and the base colour is returned.
 */
package velvinia.cityConn.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;

import velvinia.cityConn.Beans.Looks;
import velvinia.cityConn.DAO.LooksDAO;
import velvinia.cityConn.Services.ErrorService;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomResources extends Resources {

    Context context;
    String eventId;

    public CustomResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }

    public CustomResources(Resources resources, Context context) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        this.context = context;
    }

    public void setEventId(String eventId){
        this.eventId = eventId;
    }

    public String getEventId(){
        return eventId;
    }

    public void clearEventId(){
        eventId = null;
    }

    // Colors can be overridden per event by the looks JSON, keyed by resource entry name
    @Override
    public int getColor(int id) throws NotFoundException {
        int color = super.getColor(id);
        String resourceName = null;
        LooksDAO looksDAO;
        Looks looks;
        String looks_jsonStr = null;
        // For example, R.color.alertDialogButtonText gives the entry name alertDialogButtonText,
        // which is the key looked up in the JSON.
        resourceName = super.getResourceEntryName(id);
        // An explicitly set id wins over the stored one, so clearing it makes later lookups use
        // the stored current event.
        String currentEventId = StringUtils.isValid(getEventId()) ? getEventId() : HelperUtils.getSharedPreferencesString(Constants.SHARED_PREF_FILENAME_PERMANENT, Constants.EVENT_CURRENTEVENT, context);
        if (StringUtils.isValid(currentEventId)) {
            looksDAO = new LooksDAO(currentEventId, context);
            looks = looksDAO.getEventLooks();
            if (looks != null) {
                looks_jsonStr = looks.getLooks_jsonStr();
            }
            // A missing or empty JSON string, or an empty entry name, keeps the base colour.
            if (looks_jsonStr != null && looks_jsonStr.length() > 0 && resourceName != null && resourceName.length() > 0) {
                try {
                    JSONObject looksObj = new JSONObject(looks_jsonStr);
                    if (looksObj.has(resourceName)) {
                        // A value Color.parseColor cannot read throws IllegalArgumentException.
                        // It is caught below and the base colour is kept.
                        color = Color.parseColor(looksObj.getString(resourceName));
                    }
                } catch (JSONException e) {
                    ErrorService.reportError("JSONException", e.getStackTrace(), "CustomResources :: getColor()", context);
                } catch (IllegalArgumentException e) {
                    ErrorService.reportError("IllegalArgumentException", e.getStackTrace(), "CustomResources :: getColor()", context);
                }
            }
        }

        return color;
    }
}
