/*
 * Shows one moment in a reusable MaterialDialog and lets the signed-in user like, unlike or
 * comment on it. The constructor builds the dialog once, finds its views and wires both buttons.
 * setMoment then fills the dialog for a given moment and must run before show or any button press.
 * Like, unlike and comment requests all end in MomentUpdateCallBack, which copies the reply's
 * likes and comments into the current moment and redraws them.
 */
package com.lorbefen.chatapp.moment;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.base.BaseMaterialDialogBuilder;
import com.lorbefen.chatapp.base.CustomFutureCallBack;
import com.lorbefen.chatapp.model.Moment;
import com.lorbefen.chatapp.service.BaseService;
import com.lorbefen.chatapp.service.JsonPaths;
import com.lorbefen.chatapp.service.Service;
import com.lorbefen.chatapp.utils.Utils;
import com.guiang.chatapp.china.R;
import com.koushikdutta.ion.Ion;
import com.nebhale.jsonpath.JsonPath;

/**
 * One moment: its large photo, description, likes with a like/unlike toggle, and its comments with
 * a box to add one.
 */
public class MomentViewDialog {
    private BaseMomentsFragment fragment;
    private MaterialDialog dialog;
    private Moment moment;
    private ImageView imgMoment;
    private TextView txtUsername;
    private TextView txtDescription;
    private TextView txtLikes;
    private Button btnLike;
    private EditText txtComment;
    private MomentCommentsAdapter commentsAdapter;

    public MomentViewDialog(BaseMomentsFragment fragment) {
        this.fragment = fragment;
        dialog = new BaseMaterialDialogBuilder(fragment.getActivity())
                .customView(R.layout.dialog_moment_view, false)
                .positiveText("close")
                .build();
        View view = dialog.getCustomView();
        imgMoment = (ImageView) view.findViewById(R.id.imgMoment);
        txtUsername = (TextView) view.findViewById(R.id.txtMomentUsername);
        txtDescription = (TextView) view.findViewById(R.id.txtMomentDescription);
        txtLikes = (TextView) view.findViewById(R.id.txtMomentLikes);
        btnLike = (Button) view.findViewById(R.id.btnLikeMoment);
        txtComment = (EditText) view.findViewById(R.id.txtMomentComment);
        // The adapter is built with the fragment and gets its list in showLikesAndComments.
        commentsAdapter = new MomentCommentsAdapter(fragment);
        ((ListView) view.findViewById(R.id.lstMomentComments)).setAdapter(commentsAdapter);

        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike();
            }
        });
        view.findViewById(R.id.btnSendMomentComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setMoment(Moment moment) {
        this.moment = moment;
        // Clearing the drawable first keeps the previous moment's photo from showing while the new
        // one loads.
        imgMoment.setImageDrawable(null);
        Ion.with(imgMoment).load(Service.MediaService.generateImageUrl(moment.getPhoto(), Service.MediaService.IMAGE_SIZE_MOMENT_LARGE));
        txtUsername.setText(moment.getUsername());
        txtDescription.setText(moment.getDescription());
        // Any comment typed for the previous moment is dropped.
        txtComment.setText("");
        showLikesAndComments();
    }

    public void show() {
        dialog.show();
    }

    private void showLikesAndComments() {
        // The label shows the like count, for example 3 formatted into R.string.moment_likes.
        txtLikes.setText(fragment.getString(R.string.moment_likes, moment.getLikes().size()));
        // The button reads "unlike" when the signed-in user already has a like, so its text names
        // the request toggleLike will send.
        btnLike.setText(Utils.hasLike(moment, ChatApp.getApp().getSignedInUser()) ? R.string.moment_unlike : R.string.moment_like);
        commentsAdapter.setCommentsList(moment.getComments());
        commentsAdapter.notifyDataSetChanged();
    }

    private void toggleLike() {
        BaseService service;
        // The same test as the button label decides which request goes out.
        if (Utils.hasLike(moment, ChatApp.getApp().getSignedInUser())) {
            service = new Service.UnlikeMomentService(fragment.getBaseActivity(), moment.getMomentId());
        } else {
            service = new Service.LikeMomentService(fragment.getBaseActivity(), moment.getMomentId());
        }
        // The reply to either request is read as a moment by the shared callback.
        service.execute(new MomentUpdateCallBack());
    }

    private void sendComment() {
        // The whole moment and the box's text go to CommentMomentService.
        new Service.CommentMomentService(fragment.getBaseActivity(), moment, txtComment.getText().toString())
                .execute(new MomentUpdateCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // The box is emptied only on success, so text from a failed send stays for
                        // another try. super then applies the reply.
                        txtComment.setText("");
                        super.onSuccess(result);
                    }
                });
    }

    /**
     * Takes the likes and comments of the moment the server answers into the moment shown, which
     * is also the grid's, so reopening it shows them too.
     */
    private class MomentUpdateCallBack extends CustomFutureCallBack {
        @Override
        public void onSuccess(String result) {
            Moment updated = JsonPath.compile(JsonPaths.JSONPATH_MOMENT).read(result, Moment.class);
            // Only likes and comments are copied; the photo, description and other fields keep the
            // values from setMoment.
            moment.setLikes(updated.getLikes());
            moment.setComments(updated.getComments());
            showLikesAndComments();
        }

        @Override
        public void onFail(String message) {
            // A failure shows the server's message and leaves the displayed likes and comments
            // unchanged.
            Toast.makeText(fragment.getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPostExecute() {
        }
    }
}
