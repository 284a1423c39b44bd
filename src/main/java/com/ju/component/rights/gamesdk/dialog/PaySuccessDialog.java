/*
 * Full-screen dialog that shows a title and an optional formatted price with an OK button that
 * dismisses it. The caller decides what dismissal means; PayQrActivity finishes itself in its
 * dismiss listener.
 */
package com.ju.component.rights.gamesdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.ju.component.rights.gamesdk.GameSdkResources;

public class PaySuccessDialog extends Dialog implements View.OnClickListener {
    private String title;
    private String price;
    private Context context;
    private Button confirmButton;

    public PaySuccessDialog(Context context, String title, String price) {
        // Uses the same mydialog style as the poll timeout dialog.
        super(context, GameSdkResources.StyleRes.mydialog);
        this.context = context;
        this.price = price;
        this.title = title;
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(GameSdkResources.LayoutRes.pay_suc_view);
        // -1 is MATCH_PARENT for width and height, so the dialog window fills the screen.
        getWindow().setLayout(-1, -1);

        TextView text_title = (TextView) findViewById(GameSdkResources.IdRes.text_title);
        TextView text_price = (TextView) findViewById(GameSdkResources.IdRes.text_price);

        confirmButton = (Button) findViewById(GameSdkResources.IdRes.btn_ok);

        text_title.setText(title);
        // A null or empty price leaves the price view as in the layout; otherwise the value is
        // inserted into the price string resource, e.g. "9.90" fills its placeholder.
        if (!TextUtils.isEmpty(price))
            text_price.setText(context.getString(GameSdkResources.StringRes.price, price));
        confirmButton.setOnClickListener(this);
    }

    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the OK button dismisses the dialog from here.
        if (v.equals(confirmButton)) {
            this.dismiss();
        }
    }
}
