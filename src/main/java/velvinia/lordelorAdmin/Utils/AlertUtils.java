/*
 * Builds AlertDialogs from the admin_custom_alert layout, filling a title, a body and up to two
 * buttons. It keeps the last dialog built so dismissAlertDialog can close it. Call
 * setBodySpannable(true) before getAlertDialog to render the body as HTML with tappable links. The
 * flag stays set for later dialogs from the same instance.
 */
package velvinia.lordelorAdmin.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;

public class AlertUtils {

    Context context;
    
    /**
     * Holds only the most recent dialog; building another replaces it, so earlier dialogs can no
     * longer be dismissed through this object.
     */
    AlertDialog alertDialog = null;
    boolean isBodySpannable = false;


    public AlertUtils(Context context) {
        this.context = context;
    }

    public AlertDialog getAlertDialog(String title, String body, String positiveButtonValue, String negativeButtonValue, boolean cancelable, View.OnClickListener positiveButtonOnClick, View.OnClickListener negativeButtonOnClick) {
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.admin_custom_alert, null);
        // The dialog is created but not shown; the caller must call show on the returned dialog.
        alertDialog =  new AlertDialog.Builder(context).create();
        alertDialog.setView(dialogLayout);
        alertDialog.setCancelable(cancelable);

        ((TextView) dialogLayout.findViewById(R.id.alertTitle)).setText(title);
        if(!isBodySpannable){
            ((TextView) dialogLayout.findViewById(R.id.alertBody)).setText(body);
        }else{
            TextView bodyText = dialogLayout.findViewById(R.id.alertBody);
            // Html.fromHtml turns markup into styled spans, and LinkMovementMethod is what makes
            // the link spans respond to taps.
            bodyText.setText(Html.fromHtml(body));
            bodyText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // A button with an invalid label is hidden. The listeners are plain view click handlers,
        // so a click does not close the dialog unless the handler calls dismissAlertDialog.
        if(StringUtils.isValid(positiveButtonValue)){
            ((Button) dialogLayout.findViewById(R.id.buttonOk)).setText(positiveButtonValue);
            ((Button) dialogLayout.findViewById(R.id.buttonOk)).setOnClickListener(positiveButtonOnClick);
        }else{
            dialogLayout.findViewById(R.id.buttonOk).setVisibility(View.GONE);
        }
        if(StringUtils.isValid(negativeButtonValue)) {
            ((Button) dialogLayout.findViewById(R.id.buttonCancel)).setText(negativeButtonValue);
            ((Button) dialogLayout.findViewById(R.id.buttonCancel)).setOnClickListener(negativeButtonOnClick);
        }else{
            dialogLayout.findViewById(R.id.buttonCancel).setVisibility(View.GONE);
        }

        return alertDialog;
    }

    public void dismissAlertDialog() {
        if(alertDialog != null) alertDialog.dismiss();
    }

    public void setBodySpannable(boolean value) {
        isBodySpannable = value;
    }
}
