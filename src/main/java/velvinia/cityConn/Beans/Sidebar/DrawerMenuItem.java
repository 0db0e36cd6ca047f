/*
 * Renders one row of the navigation drawer and opens the screen that row stands for. The caller
 * picks the row's kind by passing one of the DRAWER_MENU_ITEM_* codes as menuPosition. The
 * placeholder-view library inflates the row layout, binds the two @View fields, then calls
 * onResolved, which picks the label and icon for that code. A tap on the label calls
 * onMenuItemClick, which switches on the same code and starts an activity from the stored context.
 * A new code needs a case in both switches; without one the row shows the layout's defaults and
 * ignores taps.
 */
package velvinia.cityConn.Beans.Sidebar;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mindorks.placeholderview.annotations.Click;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.View;

import velvinia.cityConn.Activities.AnnouncementActivity;
import velvinia.cityConn.Activities.CheckinActivity;
import velvinia.cityConn.Activities.DocumentActivity;
import velvinia.cityConn.Activities.Event.EventNotificationActivity;
import velvinia.cityConn.Activities.Event.EventsActivity;
import velvinia.cityConn.Activities.Gift.WishlistActivity;
import velvinia.cityConn.Activities.ItineraryActivity;
import velvinia.cityConn.Activities.MapActivity;
import velvinia.cityConn.Activities.Multimedia.MultimediaActivity;
import velvinia.cityConn.Activities.Poll.PollQuestionsActivity;
import velvinia.cityConn.Activities.Profile.ProfileEditActivity;
import velvinia.cityConn.Activities.QRCheckinActivity;
import velvinia.cityConn.Activities.QRRegistrationActivity;
import velvinia.cityConn.Activities.RSVPActivity;
import velvinia.cityConn.Activities.SettingsActivity;
import velvinia.cityConn.Activities.TravelInfoActivity;
import velvinia.cityConn.Activities.UsersActivity;
import velvinia.cityConn.Activities.WebViews.PrivacyPolicyWebView;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.lordelor.giftinglib.DAO.GiftDAO;

@Layout(R.layout.navigation_rowitem)
public class DrawerMenuItem {

    /**
     * Row codes 1 to 23; the values only need to be distinct, since both switches match them
     * exactly and duplicate case labels would not compile.
     */
    public static final int DRAWER_MENU_ITEM_EVENTS = 1;
    public static final int DRAWER_MENU_ITEM_USERS = 2;
    public static final int DRAWER_MENU_ITEM_FEATURE = 3;
    public static final int DRAWER_MENU_ITEM_WISHLIST = 4;
    public static final int DRAWER_MENU_ITEM_SPAM = 5;
    public static final int DRAWER_MENU_ITEM_SHORTCUT = 6;
    public static final int DRAWER_MENU_ITEM_MULTIMEDIA = 7;
    public static final int DRAWER_MENU_ITEM_UPLOADMULTIMEDIA = 8;
    public static final int DRAWER_MENU_ITEM_ITINERARY = 9;
    public static final int DRAWER_MENU_ITEM_MAP = 10;
    public static final int DRAWER_MENU_ITEM_ANNOUNCEMENTS = 11;
    public static final int DRAWER_MENU_ITEM_CHECKINS = 12;
    public static final int DRAWER_MENU_ITEM_POLLS = 13;
    public static final int DRAWER_MENU_ITEM_NOTIFICATIONS = 14;
    public static final int DRAWER_MENU_ITEM_SETTINGS = 15;
    public static final int DRAWER_MENU_ITEM_DOCUMENT = 16;
    public static final int DRAWER_MENU_ITEM_TRAVELINFO = 17;
    public static final int DRAWER_MENU_ITEM_RSVP = 18;
    public static final int DRAWER_MENU_ITEM_PRIVACYPOLICY = 19;
    public static final int DRAWER_MENU_ITEM_REGISTRATION = 20;
    public static final int DRAWER_MENU_ITEM_SELFPROFILE = 21;
    public static final int DRAWER_MENU_ITEM_CHECKIN = 22;
    public static final int DRAWER_MENU_ITEM_FEEDBACK = 23;


    /**
     * Fixed at construction and compared against the DRAWER_MENU_ITEM_* codes in both callbacks,
     * so it must hold one of them for the row to get a label or react to a tap.
     */
    private int menuPosition;
    /**
     * Used for drawable lookups and to start activities; no intent here sets
     * FLAG_ACTIVITY_NEW_TASK, so starting them from a non-Activity context can fail on Android.
     */
    private Context context;

    /**
     * These stay null until the library binds the inflated row; only the resolve and click
     * callbacks, which run after binding, read them.
     */
    @View(R.id.drawerMenuImage)
    private ImageView drawerMenu_imageView;
    @View(R.id.drawerMenuName)
    private TextView drawerMenu_textView;


    //region Constructor
    public DrawerMenuItem(int menuPosition, Context context) {
        // Only stores the arguments, because the row's views do not exist yet; all view work waits
        // for onResolved.
        this.menuPosition = menuPosition;
        this.context = context;
    }
    //endregion

    //region Resolve on initial activity load
    @Resolve
    private void onResolved() {
        // Each case sets one label and one icon. Labels come either from string resources or from
        // literal text, and several rows share an icon, such as ic_profilephone or
        // ic_drawer_notification. Context.getDrawable(int) needs API level 21 or newer.
        switch (menuPosition){
            case DRAWER_MENU_ITEM_EVENTS:
                drawerMenu_textView.setText(R.string.title_events_activity);
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.ic_drawer_home));
                break;
            case DRAWER_MENU_ITEM_USERS:
                drawerMenu_textView.setText(R.string.title_users_activity);
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.sidebar_attendees));
                break;
            case DRAWER_MENU_ITEM_FEATURE:
                // Literal labels like this one are not taken from string resources, so they show
                // the same text in every locale.
                drawerMenu_textView.setText("Feature - Name!!!");
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.ic_drawer_profile));
                break;
            case DRAWER_MENU_ITEM_WISHLIST:
                drawerMenu_textView.setText(R.string.title_wishlist_activity);
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.sidebar_wishlist ));
                break;
            case DRAWER_MENU_ITEM_SPAM:
                drawerMenu_textView.setText("SPAM");
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.ic_profilephone));
                break;
            case DRAWER_MENU_ITEM_SHORTCUT:
                drawerMenu_textView.setText("Shortcut");
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.ic_profilephone));
                break;
            case DRAWER_MENU_ITEM_MULTIMEDIA:
                drawerMenu_textView.setText(R.string.title_multimedia_activity);
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.sidebar_gallery));
                break;
            case DRAWER_MENU_ITEM_UPLOADMULTIMEDIA:
                drawerMenu_textView.setText("Upload");
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.sidebar_gallery));
                break;
            case DRAWER_MENU_ITEM_ITINERARY:
                drawerMenu_textView.setText(R.string.title_itinerary_activity);
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.sidebar_calendar));
                break;
            case DRAWER_MENU_ITEM_MAP:
                drawerMenu_textView.setText(R.string.title_map_activity);
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.sidebar_map));
                break;
            case DRAWER_MENU_ITEM_ANNOUNCEMENTS:
                drawerMenu_textView.setText(R.string.title_announcement_activity);
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.sidebar_announcement));
                break;
            case DRAWER_MENU_ITEM_CHECKINS:
                drawerMenu_textView.setText(R.string.title_checkin_activity);
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.ic_profilephone));

                break;
            case DRAWER_MENU_ITEM_POLLS:
                drawerMenu_textView.setText(R.string.title_poll_activity);
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.sidebar_poll));
                break;
            case DRAWER_MENU_ITEM_NOTIFICATIONS:
                drawerMenu_textView.setText("Notifications");
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.ic_drawer_notification));
                break;
            case DRAWER_MENU_ITEM_SETTINGS:
                drawerMenu_textView.setText("Settings");
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.ic_profilephone));
                break;
            case DRAWER_MENU_ITEM_DOCUMENT:
                drawerMenu_textView.setText(R.string.title_document_activity);
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.sidebar_documents));
                break;
            case DRAWER_MENU_ITEM_TRAVELINFO:
                drawerMenu_textView.setText(R.string.title_travelinfo_activity);
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.ic_drawer_polls));
                break;
            case DRAWER_MENU_ITEM_RSVP:
                drawerMenu_textView.setText(R.string.title_rsvp_activity);
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.sidebar_rsvp));
                break;
            case DRAWER_MENU_ITEM_PRIVACYPOLICY:
                drawerMenu_textView.setText("Privacy Policy");
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.ic_drawer_notification));
                break;
            case DRAWER_MENU_ITEM_REGISTRATION:
                drawerMenu_textView.setText(R.string.title_registration_activity);
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.ic_drawer_polls));
                break;
            case DRAWER_MENU_ITEM_SELFPROFILE:
                drawerMenu_textView.setText("My Profile");
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.ic_drawer_notification));
                break;
            // CHECKIN (22) uses the same label as CHECKINS (12), so two rows can read alike, yet
            // taps open QRCheckinActivity and CheckinActivity respectively.
            case DRAWER_MENU_ITEM_CHECKIN:
                drawerMenu_textView.setText(R.string.title_checkin_activity);
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.ic_drawer_notification));
                break;
            case DRAWER_MENU_ITEM_FEEDBACK:
                drawerMenu_textView.setText(R.string.title_feedback_activity);
                drawerMenu_imageView.setImageDrawable(context.getDrawable(R.drawable.sidebar_feedback));
                break;
            // Codes outside 1 to 23 leave whatever text and image the row layout defines.
            default:
                break;
        }

    }
    //endregion

    //region Click event on a menu item
    @Click(R.id.drawerMenuName)
    private void onMenuItemClick(){
        // Bound only to the label view, so a tap on the icon does nothing. FEATURE, SPAM,
        // SHORTCUT, UPLOADMULTIMEDIA and FEEDBACK have labels but empty branches, so tapping those
        // rows starts nothing.
        switch (menuPosition){
            case DRAWER_MENU_ITEM_EVENTS:
                context.startActivity(new Intent(context, EventsActivity.class));
                break;
            case DRAWER_MENU_ITEM_USERS:
                context.startActivity(new Intent(context, UsersActivity.class));
                break;
            case DRAWER_MENU_ITEM_FEATURE:
                break;
            case DRAWER_MENU_ITEM_WISHLIST: {
                // Reads the string stored under LordeLor_CurrentEvent in the
                // LordeLor_PREF_DATA_PERM preferences and builds a GiftDAO with it. The braces
                // scope giftDAO to this case so its name cannot clash with other cases.
                GiftDAO giftDAO = new GiftDAO(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context), context);

                // A null from getWishlist(false) shows a long toast with the no-wishlist message
                // instead of opening WishlistActivity, so the screen is only opened when a
                // wishlist object comes back.
                if (giftDAO.getWishlist(false) == null)
                    HelperUtils.showToastMessage(context, context.getString(R.string.giftlist_no_wishlist_message), Toast.LENGTH_LONG);
                else
                    context.startActivity(new Intent(context, WishlistActivity.class));
                }
                // This break sits after the block's closing brace but still ends the WISHLIST
                // case.
                break;
            case DRAWER_MENU_ITEM_SPAM:
                break;
            case DRAWER_MENU_ITEM_SHORTCUT:
                break;
            case DRAWER_MENU_ITEM_MULTIMEDIA:
                context.startActivity(new Intent(context, MultimediaActivity.class));
                break;
            case DRAWER_MENU_ITEM_UPLOADMULTIMEDIA:
                break;
            case DRAWER_MENU_ITEM_ITINERARY:
                context.startActivity(new Intent(context, ItineraryActivity.class));
                break;
            case DRAWER_MENU_ITEM_MAP:
                context.startActivity(new Intent(context, MapActivity.class));
                break;
            case DRAWER_MENU_ITEM_ANNOUNCEMENTS:
                context.startActivity(new Intent(context, AnnouncementActivity.class));
                break;
            case DRAWER_MENU_ITEM_CHECKINS:
                context.startActivity(new Intent(context, CheckinActivity.class));
                break;
            case DRAWER_MENU_ITEM_POLLS:
                context.startActivity(new Intent(context, PollQuestionsActivity.class));
                break;
            case DRAWER_MENU_ITEM_NOTIFICATIONS:
                context.startActivity(new Intent(context, EventNotificationActivity.class));
                break;
            case DRAWER_MENU_ITEM_SETTINGS:
                context.startActivity(new Intent(context, SettingsActivity.class));
                break;
            case DRAWER_MENU_ITEM_DOCUMENT:
                context.startActivity(new Intent(context, DocumentActivity.class));
                break;
            case DRAWER_MENU_ITEM_TRAVELINFO:
                context.startActivity(new Intent(context, TravelInfoActivity.class));
                break;
            case DRAWER_MENU_ITEM_RSVP:
                context.startActivity(new Intent(context, RSVPActivity.class));
                break;
            case DRAWER_MENU_ITEM_PRIVACYPOLICY:
                // PrivacyPolicyWebView is started through an explicit Intent, so it has to be an
                // Activity declared in the manifest like the others.
                context.startActivity(new Intent(context, PrivacyPolicyWebView.class));
                break;
            case DRAWER_MENU_ITEM_REGISTRATION:
                context.startActivity(new Intent(context, QRRegistrationActivity.class));
                break;
            case DRAWER_MENU_ITEM_SELFPROFILE:
                context.startActivity(new Intent(context,ProfileEditActivity.class));
                break;
            // There is no break after this case. Once QRCheckinActivity is started, execution
            // falls into the FEEDBACK and default labels, which only break, so nothing else
            // happens. Any code later added under FEEDBACK would also run for CHECKIN.
            case DRAWER_MENU_ITEM_CHECKIN:
                context.startActivity(new Intent(context,QRCheckinActivity.class));
            case DRAWER_MENU_ITEM_FEEDBACK:
            default:
                break;
        }
    }

    //endregion
}
