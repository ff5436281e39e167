/*
 * Wraps a MaterialDialog whose custom layout collects one value. A subclass validates it in
 * isValid, and the value reaches the OnApply listener. The dialog is built lazily by getDialog, or
 * directly by createDialog, and layoutId and onApply must be set before that. hide, show and
 * dismiss use the stored dialog directly and throw until it exists.
 */
package com.lorbefen.chatapp.base;

import com.afollestad.materialdialogs.MaterialDialog;
import com.guiang.chatapp.china.R;

/**
 * Base class for dialogs that collect and validate an input value.
 */
public abstract class BaseInputDialog {
    private MaterialDialog dialog;
    private String property;
    private Object value;
    private BaseFragment fragment;

    private int layoutId;

    private OnApply onApply;

    public BaseInputDialog(BaseFragment fragment){
        setFragment(fragment);
    }

    public void createDialog(){
        // The layout is inflated from getLayoutId() at build time, so a later setLayoutId has no
        // effect on a dialog that already exists.
        this.dialog = new MaterialDialog.Builder(fragment.getActivity()).customView(this.getLayoutId(), false)
                        .titleColorRes(R.color.chatapp_dark_text)
                        .positiveText("apply")
                        .positiveColorRes(android.R.color.holo_blue_light)
                        .negativeText("cancel")
                        .negativeColor(0xffAAAAAA)
                        .autoDismiss(false)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                 // Invalid input gives no callback and no message here; any
                                 // feedback has to come from the subclass inside isValid.
                                 if(isValid()){
                                     getOnApply().onApply(getValue());
                                 }
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                // The dialog has to be closed by hand here because auto-dismiss is
                                // off.
                                getDialog().dismiss();
                            }
                        }).build();

    }

    public void hide(){
        dialog.hide();
    }

    public void show(){
        dialog.show();
    }

    public void dismiss(){
        dialog.dismiss();
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public MaterialDialog getDialog() {
        // Builds the dialog on first access, so later calls return the same instance with the same
        // layout and callbacks.
        if(dialog==null){
            this.createDialog();
        }
        return dialog;
    }

    public void setDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public abstract boolean isValid();

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public interface OnApply {
        public void onApply(Object value);

    }

    public OnApply getOnApply() {
        return onApply;
    }

    public void setOnApply(OnApply onApply) {
        this.onApply = onApply;
    }
}
