/*
 * Static URL strings: where the parser text file is, and a Play Store details prefix that takes a
 * package id.
 */
package velvinia.appversionchecker.Utils;

public class Urls {

    public static String parser = "https://git.example/developer/android-appversionchecker/raw/HEAD/app/src/main/java/velvinia/appversionchecker/jsonParser.txt";
    public static String version_playstore = "https://play.google.com/store/apps/details?id=";

}
