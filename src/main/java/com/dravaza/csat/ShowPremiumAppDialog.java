/*
 * Shows a cancelable, untitled dialog whose button opens a store listing for another app through
 * an ACTION_VIEW intent. Each OpenDialog call builds a new dialog on the Activity given to the
 * constructor.
 */
package com.dravaza.csat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ShowPremiumAppDialog {
    Activity activity;

    public ShowPremiumAppDialog(Activity activity) {
        this.activity = activity;
    }

    public void OpenDialog() {

        final Dialog premium_app_dialog = new Dialog(activity);
        premium_app_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        premium_app_dialog.setContentView(R.layout.dialog_app_invite);
        premium_app_dialog.setCancelable(true);

        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        premium_app_dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Button b_open_premium_app = (Button) premium_app_dialog.findViewById(R.id.b_save_info);

        b_open_premium_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is not dismissed here, so it stays open after the store page is
                // launched.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dravaza.student&hl=en")));
            }
        });

        premium_app_dialog.show();
    }
}
