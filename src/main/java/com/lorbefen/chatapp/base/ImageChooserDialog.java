/*
 * Lets the user take a photo or pick one from the gallery, optionally crops it to a 600 by 600
 * square, and hands the final image to an OnImageSelected callback. Each step starts another
 * activity with one of the three request codes. The host activity must pass its results to
 * onActivityResult, which routes on the code. The image field carries the target file between a
 * launch and its result: openImageCapture and openCropIntent set it before launching, and the
 * gallery branch sets it on return. Results other than RESULT_OK are ignored.
 */
package com.lorbefen.chatapp.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorbefen.chatapp.utils.ImageFileWrapper;
import com.lorbefen.chatapp.utils.Utils;
import com.guiang.chatapp.china.R;

import java.io.IOException;

public class ImageChooserDialog {
    /**
     * Request codes matched in onActivityResult; they must stay distinct from any other codes the
     * host activity uses.
     */
    public static final int REQUEST_TAKE_PHOTO = 200;
    public static final int REQUEST_CHOOSE_EXISTING = 201;
    public static final int REQUEST_IMAGE_CROP = 202;

    private Activity activity;
    private boolean crop;
    private OnImageSelected onImageSelected;
    private ImageFileWrapper image;

    public ImageChooserDialog(Activity activity, boolean crop) {
        this.activity = activity;
        setCrop(crop);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // image here is the crop target set in openCropIntent, not the original photo.
                Utils.addImageToGallery(activity, getImage());

                if (getOnImageSelected() != null) {
                    getOnImageSelected().OnImageSelected(getImage());
                }
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The camera wrote into the file created in openImageCapture, so image already
                    // points at it and data is not read.
                    Utils.addImageToGallery(activity, getImage());

                    // Cropping replaces image and moves the callback to the crop result.
                    if (isCrop()) {
                        openCropIntent(getImage());
                    } else {
                        if (getOnImageSelected() != null) {
                            getOnImageSelected().OnImageSelected(getImage());
                        }
                    }
                } catch (IOException ex) {
                    // An IOException from creating the crop target ends the flow here, with no
                    // callback.
                    ex.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_CHOOSE_EXISTING) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The picked content URI is resolved to a file path before it is wrapped.
                    setImage(new ImageFileWrapper(activity, Utils.getPathFromUri(activity, data.getData())));

                    if (isCrop()) {
                        openCropIntent(getImage());
                    } else {
                        if (getOnImageSelected() != null) {
                            getOnImageSelected().OnImageSelected(getImage());
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public ImageFileWrapper getImage() {
        return image;
    }

    public void setImage(ImageFileWrapper image) {
        this.image = image;
    }

    public void openImageChooser() {
        // Without a camera the chooser dialog is skipped and the gallery opens directly.
        if (Utils.systemHasFeature(activity, PackageManager.FEATURE_CAMERA)) {
            final BaseMaterialDialogBuilder builder = new BaseMaterialDialogBuilder(activity);

            MaterialDialog dialog = builder.items(R.array.image_chooser_options).
                    itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            switch (which) {
                                case 0:
                                    openImageCapture();
                                    break;

                                case 1:
                                    openImageGallery();
                                    break;
                            }

                            return true;
                        }
                    }).build();
            dialog.show();
        } else {
            openImageGallery();
        }
    }

    public void openImageGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CHOOSE_EXISTING);
    }

    public void openImageCapture() {
        try {
            // Stored before launching, since the camera result carries no file path and
            // onActivityResult reads this field instead.
            image = new ImageFileWrapper(activity, 'o');

            // Nothing is launched when no file was created or no camera app resolves the intent.
            if (image.getImageFile() != null) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, image.getImageUri());

                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void openCropIntent(ImageFileWrapper imageWrapper) throws IOException {
        final ImageFileWrapper croppedImage = new ImageFileWrapper(activity, 'c');
        // Set before launching because the REQUEST_IMAGE_CROP branch reads the cropped file from
        // this field; the source wrapper supplies only its URI.
        this.image = croppedImage;

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageWrapper.getImageUri(), "image/*");
        intent.putExtra("crop", "true");
        // Requests a 600 by 600 output at a 1:1 aspect ratio.
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, croppedImage.getImageUri());

        // As with the camera, nothing is launched when no app handles the crop.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_IMAGE_CROP);
        }
    }

    public OnImageSelected getOnImageSelected() {
        return onImageSelected;
    }

    public void setOnImageSelected(OnImageSelected onImageSelected) {
        this.onImageSelected = onImageSelected;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public interface OnImageSelected {
        /**
         * Receives the final image: the crop output when crop is on, otherwise the photo or the
         * picked image.
         */
        void OnImageSelected(ImageFileWrapper image);
    }
}
