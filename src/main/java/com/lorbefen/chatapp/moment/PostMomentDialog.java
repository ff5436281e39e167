/*
 * Collects a description for an already chosen image file and posts it as a moment. The
 * constructor shows the preview and registers an OnApply that closes the dialog and starts post.
 * post chains two requests: an upload whose returned filename goes into the moment post, then a
 * reload of the hosting moments grid. The progress overlay spans both requests and is hidden on
 * whichever path ends the chain.
 */
package com.lorbefen.chatapp.moment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.lorbefen.chatapp.base.BaseFragment;
import com.lorbefen.chatapp.base.BaseInputDialog;
import com.lorbefen.chatapp.base.CustomFutureCallBack;
import com.lorbefen.chatapp.service.Service;
import com.lorbefen.chatapp.utils.ImageFileWrapper;
import com.lorbefen.chatapp.utils.LocationUtils;
import com.guiang.chatapp.china.R;
import com.koushikdutta.ion.Ion;

/**
 * The chosen image and a description for a new moment. Applying uploads the image, posts the
 * moment at the user's location and reloads the moments grid.
 */
public class PostMomentDialog extends BaseInputDialog {
    private ImageFileWrapper image;
    private EditText txtDescription;

    public PostMomentDialog(BaseFragment fragment, ImageFileWrapper image) {
        super(fragment);
        this.image = image;
        // The layout is set before the custom view is read, because the lookups below search that
        // layout.
        setLayoutId(R.layout.dialog_post_moment);
        View view = getDialog().getCustomView();
        // The preview loads from the local file URI, so nothing is uploaded until the user
        // applies.
        Ion.with((ImageView) view.findViewById(R.id.imgPostMoment)).load(image.getImageUri().toString());
        txtDescription = (EditText) view.findViewById(R.id.txtPostMomentDescription);
        setOnApply(new OnApply() {
            @Override
            public void onApply(Object value) {
                // Dismissing first lets the overlay on the fragment show while the upload runs.
                dismiss();
                post((String) value);
            }
        });
    }

    /**
     * A moment needs a description; without one the dialog stays open and says so.
     */
    @Override
    public boolean isValid() {
        // The trimmed text becomes the dialog's value, which onApply later casts to String.
        // Because of the trim, input of only spaces counts as empty.
        setValue(txtDescription.getText().toString().trim());
        if (((String) getValue()).isEmpty()) {
            txtDescription.setError(getFragment().getString(R.string.moment_description_required));
            return false;
        }
        return true;
    }

    private void post(final String description) {
        // The fragment is captured because the callbacks outlive the dismissed dialog.
        final BaseFragment fragment = getFragment();
        fragment.showProgressOverlay("Posting Moment...");
        new Service.UploadFileService(fragment.getActivity(), image.getImageFile()).execute(new CustomFutureCallBack() {
            @Override
            public void onSuccess(String filename) {
                // Without a known location the moment is posted with none (0, 0).
                LatLng latLng = LocationUtils.getLatLng(fragment.getActivity());
                new Service.PostMomentService(fragment.getActivity(), description, filename,
                        latLng == null ? 0 : latLng.latitude, latLng == null ? 0 : latLng.longitude).execute(new CustomFutureCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        ((BaseMomentsFragment) fragment).getMoments(true, 0);
                    }

                    @Override
                    public void onFail(String message) {
                        Toast.makeText(fragment.getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPostExecute() {
                        // The second request ends here on success or failure, which is where the
                        // overlay started in post is hidden.
                        fragment.hideProgressOverlay();
                    }
                });
            }

            @Override
            public void onFail(String message) {
                Toast.makeText(fragment.getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                // A failed upload never starts the second request, so the overlay has to be hidden
                // on this path.
                fragment.hideProgressOverlay();
            }

            // Left empty on purpose, so the overlay stays visible between the upload and the
            // moment post.
            @Override
            public void onPostExecute() {
            }
        });
    }
}
