/*
 * Shows the wishlist items passed in the purchasedItems extra and lets the user report which of
 * them were bought. onCreate inflates the layout, and bindViews wires the list and at once shows a
 * purchase-confirmation notice. The extra then feeds a GiftlistAdapter, and an empty or null list
 * finishes the activity straight away. The purchased button takes the adapter's selected gifts and
 * opens a popup with the user's name and picture; the popup's own button sends the selection to
 * GiftService as ';'-joined strings and closes the activity. The cancel button asks before
 * closing, and onStop dismisses any open dialogs.
 */
package velvinia.cityConn.Activities.Gift;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.Adapters.Gift.GiftlistAdapter;
import velvinia.cityConn.Beans.User;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.Urls;
import velvinia.lordelor.giftinglib.Beans.Wishlist;
import velvinia.lordelor.giftinglib.Beans.WishlistItem;
import velvinia.lordelor.giftinglib.Services.GiftService;
import velvinia.cityConn.Utils.Constants;

import java.util.ArrayList;

public class GiftListActivity extends BaseActivity {
    Context context;
    Button purchased_button;
    Button cancel_button;
    RecyclerView giftlist_recyclerView;
    Dialog dialog = null;
    AlertUtils alertUtils = null;
    AlertUtils confirmPurchaseAlertUtils = null;

    public GiftListActivity() {
        super(23);
    }

    /**
     * Must run after setContentView and after context is assigned, because it looks up views and
     * builds an AlertUtils and a layout manager with that context.
     */
    public void bindViews() {
        super.bindViews();

        confirmPurchaseAlertUtils = new AlertUtils(resources, false, context);
        purchased_button = findViewById(R.id.purchasedButton);
        cancel_button = findViewById(R.id.cancelButton);
        giftlist_recyclerView = findViewById(R.id.giftlist_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        giftlist_recyclerView.setLayoutManager(layoutManager);

        String title = getString(R.string.giftlist_confirmpurchase_title);
        String text = getString(R.string.giftlist_confirmpurchase_text);
        // Shown each time the views are bound, so the notice appears on every creation of the
        // activity; its single button only closes it.
        confirmPurchaseAlertUtils.getAlertDialog(title, text, "Ok", null, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmPurchaseAlertUtils.dismissAlertDialog();
                    }
                }, null).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.giftlist);
        context = this;
        bindViews();

        // The list is built only when the caller supplied the extra; WishlistActivity fills it
        // with the items of a purchased wishlist.
        if (getIntent().getSerializableExtra("purchasedItems") != null) {
            ArrayList<WishlistItem> purchasedItems = (ArrayList<WishlistItem>) getIntent().getSerializableExtra("purchasedItems");

            GiftlistAdapter adapter = new GiftlistAdapter(purchasedItems, context);
            giftlist_recyclerView.setAdapter(adapter);
            giftlist_recyclerView.getAdapter().notifyDataSetChanged();

            // With nothing to choose from, the activity closes right after creation; the check
            // goes through the adapter's own list rather than the raw extra.
            if (adapter.getGiftlist() == null || adapter.getGiftlist().size() == 0)
                finish();
        }

        // Created once and reused: each purchased click sets the popup layout on it again, which
        // replaces the views and listeners left by an earlier click.
        dialog = new Dialog(context);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertUtils = new AlertUtils(resources, false, context);
                String title = getString(R.string.giftlist_notmygifts_title);
                String text = getString(R.string.giftlist_notmygifts_text);
                String button1Text = getString(R.string.giftlist_notmygifts_button0);
                String button2Text = getString(R.string.giftlist_notmygifts_button1);
                // The first button confirms the gifts are not the user's and closes the activity;
                // the second only dismisses the alert.
                alertUtils.getAlertDialog(title, text, button1Text, button2Text, false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertUtils.dismissAlertDialog();
                                finish();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertUtils.dismissAlertDialog();
                            }
                        }).show();
            }
        });

        purchased_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result from the adapter takes the else branch below, which asks the user
                // to pick at least one gift.
                ArrayList<WishlistItem> purchasedItems = ((GiftlistAdapter) giftlist_recyclerView.getAdapter()).getPurchasedGifts();

                // Only the secondary user id from the permanent preferences and the context are
                // supplied; the other fields are blank or zero, and the object is used here only
                // for its local profile image path.
                User user = new User(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context), "", "", "", 0.0, 0.0, 0.0, "", context);

                if (purchasedItems != null) {
                    // Setting the layout on each click re-inflates the popup, so the name, the
                    // image and the button handler below are always bound to fresh views.
                    dialog.setContentView(R.layout.giftlist_popup);
                    ((TextView) dialog.findViewById(R.id.name)).setText(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_UserName", context));
                    // Not cancelable, so the popup closes only through its own button, which
                    // finishes the activity, or through the dismiss in onStop.
                    dialog.setCancelable(false);

                    // Without a stored local image path the image view is cleared rather than
                    // keeping an earlier picture.
                    if (user.getProfileImagePath_local() != null)
                        ((ImageView) dialog.findViewById(R.id.image)).setImageURI(Uri.parse(user.getProfileImagePath_local()));
                    else
                        ((ImageView) dialog.findViewById(R.id.image)).setImageURI(null);

                    ((Button) dialog.findViewById(R.id.purchasedButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String currentEventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
                            String accessToken = "";
                            // The stored value is split on ' ;;; ' and its first part is used only
                            // when there are at least two parts; for 'abc ;;; xyz' the token is
                            // 'abc', while a null or unsplit value leaves it empty.
                            if (HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context) != null &&
                                    HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context).split(" ;;; ").length > 1)
                                accessToken = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context).split(" ;;; ")[0];
                            String purchasedWishlistItemCode = "";
                            String purchasedWishlistItemName = "";
                            String purchasedWishlistItemImageURL = "";
                            String purchasedWishlistItemPrice = "";
                            String wishlistId = "";
                            // Builds five strings in the same item order, one for each field; each
                            // value is added after a ';' separator once the string built so far
                            // passes StringUtils.isValid.
                            for (int index = 0; (purchasedItems != null) && (index < purchasedItems.size()); index++) {
                                purchasedWishlistItemCode += ((StringUtils.isValid(purchasedWishlistItemCode)) ? ";" + purchasedItems.get(index).getCode() : purchasedItems.get(index).getCode());
                                purchasedWishlistItemName += ((StringUtils.isValid(purchasedWishlistItemName)) ? ";" + purchasedItems.get(index).getName() : purchasedItems.get(index).getName());
                                purchasedWishlistItemImageURL += ((StringUtils.isValid(purchasedWishlistItemImageURL)) ? ";" + purchasedItems.get(index).getImageURL() : purchasedItems.get(index).getImageURL());
                                purchasedWishlistItemPrice += ((StringUtils.isValid(purchasedWishlistItemPrice)) ? ";" + purchasedItems.get(index).getPrice() : purchasedItems.get(index).getPrice());
                                wishlistId += ((StringUtils.isValid(wishlistId)) ? ";" + purchasedItems.get(index).getWishlistId() : purchasedItems.get(index).getWishlistId());
                            }

                            Intent intent = new Intent(context, GiftService.class);
                            intent.putExtra("actionId", GiftService.ACTION_UPDATEGIFTDETAILS);
                            intent.putExtra("eventId", currentEventId);
                            intent.putExtra("accessToken", accessToken);
                            intent.putExtra("baseURL", Urls.baseDomain + Urls.baseUrl);
                            // The message typed in the popup is read at click time, so it carries
                            // the final text.
                            intent.putExtra("giftMessage", ((EditText) dialog.findViewById(R.id.giftMessage)).getText().toString());
                            intent.putExtra("purchasedWishlistItemCode", purchasedWishlistItemCode);
                            intent.putExtra("purchasedWishlistItemName", purchasedWishlistItemName);
                            intent.putExtra("purchasedWishlistItemImageURL", purchasedWishlistItemImageURL);
                            intent.putExtra("purchasedWishlistItemPrice", purchasedWishlistItemPrice);
                            intent.putExtra("wishlistId", wishlistId);

                            // Queued on GiftService under the job id Constants.SERVICE_GIFT; the
                            // activity finishes right away and does not wait for a result.
                            GiftService.enqueueWork(context, GiftService.class, Constants.SERVICE_GIFT, intent);

                            finish();
                        }
                    });

                    dialog.show();
                } else {
                    // A new AlertUtils replaces the field, so the dismiss in onStop reaches this
                    // alert as well.
                    alertUtils = new AlertUtils(resources, false, context);
                    String title = "Select Purchased Gift?";
                    String text = "Please select atleast ONE gift you purchased";
                    alertUtils.getAlertDialog(title, text, "Ok", null, true,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertUtils.dismissAlertDialog();
                                }
                            }, null).show();
                }
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();

        // Every dialog is dismissed so none outlives the stopped activity; the null checks cover
        // alerts that were never opened.
        if (alertUtils != null)
            alertUtils.dismissAlertDialog();
        if (confirmPurchaseAlertUtils != null)
            confirmPurchaseAlertUtils.dismissAlertDialog();
        if (dialog != null)
            dialog.dismiss();
    }

    public void showPurchasedItems(Wishlist wishlist) {

    }
}
