/*
 * Fills the navigation drawer's header with a user's name, an optional local profile picture and a
 * background colour. The constructor wraps the given name and ID in a User and settles the colour.
 * The placeholder-view library then binds the @View fields and calls onResolved, which copies
 * those values into the views.
 */
package velvinia.cityConn.Beans.Sidebar;

import android.content.Context;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.NonReusable;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.View;

import velvinia.cityConn.Beans.User;
import velvinia.cityConn.R;
import velvinia.cityConn.Views.CircularImageView;

@NonReusable
@Layout(R.layout.navigation_headerview)
public class DrawerHeader {

    int backgroundColor;

    @View(R.id.sidebar_profileImage)
    private CircularImageView profileImage;
    @View(R.id.sidebar_userName)
    private TextView userName;
    @View(R.id.sidebar_headerbackground)
    private LinearLayout headerBackground_linearLayout;

    User selfUser;

    //region Constructor
    public DrawerHeader(final String userNameString, String userID, int primaryColor, final Context context) {
        // Only the ID and name are supplied here and the other arguments are null or zero, so
        // whatever getProfileImagePath_local later returns comes from User itself.
        selfUser =  new User(userID,userNameString,null,null,0,0,0,null,context);

        // Check if Primary color has been set (-1 means not set), otherwise set it to default app's primary.
        backgroundColor = (primaryColor == -1) ? backgroundColor = context.getResources().getColor(R.color.colorPrimary) : primaryColor;
    }
    //endregion

    //region Resolve - Set Views
    @Resolve
    private void onResolved() {
        userName.setText(selfUser.getUserName());

        // With no local path the image set by the layout is left as it is.
        if (selfUser.getProfileImagePath_local() != null) {
            profileImage.setImageURI(Uri.parse(selfUser.getProfileImagePath_local()));
        }

        headerBackground_linearLayout.setBackgroundColor(backgroundColor);
    }
    //endregion
}
