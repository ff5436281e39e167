/*
 * Yes/no dialog builder on top of the app's default dialog style, with button labels from
 * resources or given by the caller.
 */
package com.lorbefen.chatapp.base;

import android.content.Context;

import com.guiang.chatapp.china.R;

public class ConfirmationMaterialDialogBuilder extends BaseMaterialDialogBuilder{
    public ConfirmationMaterialDialogBuilder(Context context){
        super(context);
        super.positiveText(context.getString(R.string.dialog_yes));
        super.negativeText(context.getString(R.string.dialog_no));
    }

    /**
     * Keeps the default styling but uses labels given by the caller, for confirmations that need
     * other wording than yes and no.
     */
    public ConfirmationMaterialDialogBuilder(Context context,String pText,String nText){
        super(context);
        super.positiveText(pText);
        super.negativeText(nText);
    }
}
