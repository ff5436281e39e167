/*
 * Dialog builder with the app's default look: dark text for title, content and items, a blue
 * positive button, a grey negative button and the font from UIConstants.
 */
package com.lorbefen.chatapp.base;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorbefen.chatapp.ui.UIConstants;
import com.guiang.chatapp.china.R;

public class BaseMaterialDialogBuilder extends MaterialDialog.Builder{
    public BaseMaterialDialogBuilder(Context context){
        super(context);
        super.contentColorRes(R.color.chatapp_dark_text);
        super.itemColorRes(R.color.chatapp_dark_text);
        super.titleColorRes(R.color.chatapp_dark_text);
        super.positiveColorRes(android.R.color.holo_blue_light);
        super.negativeColorRes(R.color.chatapp_grey_text);
        // The same typeface is used for both slots, medium and regular, so titles, buttons and
        // body text share one font.
        super.typeface(UIConstants.getIonTypeface(context),UIConstants.getIonTypeface(context));
    }
}
