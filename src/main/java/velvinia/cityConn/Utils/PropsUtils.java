package velvinia.cityConn.Utils;

import android.content.Context;

import velvinia.cityConn.Services.ErrorService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropsUtils {
    private static final String PROPERTIES_FILE = "LordeLor.properties";

    /**
     * Reloads LordeLor.properties from assets on every call. Returns null when the key is absent or
     * the file cannot be read; a read failure is reported, not thrown.
     */
    public static String getProperty(String propertyName, Context context) {
        Properties props = new Properties();
        String propertyValue = null;
        try (InputStream in = context.getAssets().open(PROPERTIES_FILE)) {
            props.load(in);
            propertyValue = props.getProperty(propertyName);
        } catch (IOException e) {
            ErrorService.reportError(IOException.class.getSimpleName(), e.getStackTrace(), "PropsUtils :: getProperty()", context);
        }

        return propertyValue;
    }

}
