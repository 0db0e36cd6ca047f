/*
 * Builds a dialog from the custom_alert layout, sets its title and body, and styles each of its
 * two buttons with colours from the shared CustomResources, hiding any button whose text is not
 * valid. The most recently built dialog is kept in a field so that dismissAlertDialog can close
 * it. When the clear flag is set, the event id held by CustomResources is cleared after the button
 * colours have been read, so later colour lookups fall back to the stored current event.
 */
package velvinia.cityConn.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import velvinia.cityConn.R;

public class AlertUtils {

    Context context;
    CustomResources customResources;
    boolean isClearCustomResources;
    AlertDialog alertDialog = null;

    public AlertUtils(CustomResources customResources, boolean isClearCustomResources, Context context){
        this.customResources = customResources;
        this.isClearCustomResources = isClearCustomResources;
        this.context = context;
    }

    public AlertDialog getAlertDialog(String alertTitle, String alertBody, String okButtonText, String cancelButtonText, boolean isCancelable, View.OnClickListener okButtonListener, View.OnClickListener cancelButtonListener) {
        View customLayout = LayoutInflater.from(context).inflate(R.layout.custom_alert, null);
        // Each call replaces the field, so dismissAlertDialog can only reach the dialog built most
        // recently.
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(customLayout);
        alertDialog.setCancelable(isCancelable);
        ((TextView)customLayout.findViewById(R.id.alertTitle)).setText(alertTitle);
        ((TextView)customLayout.findViewById(R.id.alertBody)).setText(alertBody);
        if (StringUtils.isValid(okButtonText)){
            // Colours go through CustomResources.getColor, so an event's looks JSON can override
            // them.
            customLayout.findViewById(R.id.buttonOk).setBackgroundColor(customResources.getColor(R.color.alertDialogButtonBackground));
            ((Button) customLayout.findViewById(R.id.buttonOk)).setTextColor(customResources.getColor(R.color.alertDialogButtonText));
            ((Button)customLayout.findViewById(R.id.buttonOk)).setText(okButtonText);
            ((Button)customLayout.findViewById(R.id.buttonOk)).setOnClickListener(okButtonListener);
        }else{
            // GONE removes the button from the layout, so it takes up no space.
            customLayout.findViewById(R.id.buttonOk).setVisibility(View.GONE);
        }
        if (StringUtils.isValid(cancelButtonText)){
            customLayout.findViewById(R.id.buttonCancel).setBackgroundColor(customResources.getColor(R.color.alertDialogButtonBackground));
            ((Button) customLayout.findViewById(R.id.buttonCancel)).setTextColor(customResources.getColor(R.color.alertDialogButtonText));
            ((Button)customLayout.findViewById(R.id.buttonCancel)).setText(cancelButtonText);
            ((Button)customLayout.findViewById(R.id.buttonCancel)).setOnClickListener(cancelButtonListener);
        }else{
            customLayout.findViewById(R.id.buttonCancel).setVisibility(View.GONE);
        }

        // This step must come after both getColor calls; clearing first would drop the event id
        // that was set for this dialog's colours.
        if (isClearCustomResources){
            customResources.clearEventId();
        }

        return alertDialog;
    }

    public void dismissAlertDialog(){
        // The field stays null until getAlertDialog has run at least once.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
