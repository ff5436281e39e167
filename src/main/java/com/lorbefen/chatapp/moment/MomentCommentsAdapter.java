/*
 * List adapter for a moment's comments, shown in reverse order of the list it is given. Each row
 * shows the username, the comment text, an optional timestamp and an avatar loaded with Ion, and a
 * view holder lets row views be reused. Avatar taps go through one shared listener to the
 * fragment's onClick, with the commenter's username stored on the avatar under tag_username.
 */
package com.lorbefen.chatapp.moment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbefen.chatapp.model.MomentComment;
import com.lorbefen.chatapp.model.MomentCommentsList;
import com.lorbefen.chatapp.service.Service;
import com.lorbefen.chatapp.utils.Utils;
import com.guiang.chatapp.china.R;
import com.koushikdutta.ion.Ion;

import java.util.Collections;

public class MomentCommentsAdapter extends BaseAdapter {
    private BaseMomentsFragment fragment;
    private MomentCommentsList comments;
    private View.OnClickListener onClickListener;

    public MomentCommentsAdapter(final BaseMomentsFragment fragment) {
        this.fragment = fragment;
        this.comments = new MomentCommentsList();
        this.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onClick(v);
            }
        };
    }

    /**
     * Copies the given comments into the adapter's own list and reverses that copy, so [a, b, c]
     * becomes [c, b, a] and the caller's list is left unchanged.
     */
    public void setCommentsList(MomentCommentsList commentsList) {
        comments.clear();
        comments.addAll(commentsList);
        Collections.reverse(comments);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across setCommentsList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MomentComment comment = (MomentComment) getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(fragment.getActivity().getApplicationContext(), R.layout.row_moment_comment, null);
            viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
            viewHolder.txtUsername = (TextView) convertView.findViewById(R.id.txtUsername);
            viewHolder.txtTimestamp = (TextView) convertView.findViewById(R.id.txtTimestamp);
            viewHolder.txtComment = (TextView) convertView.findViewById(R.id.txtComment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Hidden first so a recycled row never keeps an older timestamp; it is shown again only
        // when formatDate returns non-null.
        viewHolder.txtTimestamp.setVisibility(View.GONE);
        String timestamp = Utils.formatDate(comment.getDateCreated());
        if (timestamp != null) {
            viewHolder.txtTimestamp.setText(String.format("%s %s", timestamp, fragment.getActivity().getString(R.string.icon_clock)));
            viewHolder.txtTimestamp.setVisibility(View.VISIBLE);
        }

        viewHolder.txtUsername.setText(comment.getUsername());
        viewHolder.txtComment.setText(comment.getComment());
        // Clears the image so a recycled row shows no earlier avatar while loading, or when this
        // commenter has no photo.
        viewHolder.imgAvatar.setImageDrawable(null);
        viewHolder.imgAvatar.setTag(R.string.tag_username, comment.getUsername());
        viewHolder.imgAvatar.setOnClickListener(onClickListener);
        // Ion loads the profile-size image URL only when the photo value is non-null and
        // non-empty.
        if (comment.getPhoto() != null && !comment.getPhoto().isEmpty()) {
            Ion.with(viewHolder.imgAvatar).load(Service.MediaService.generateImageUrl(comment.getPhoto(), Service.MediaService.IMAGE_SIZE_PROFILE));
        }
        return convertView;
    }

    /**
     * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    private class ViewHolder {
        private ImageView imgAvatar;
        private TextView txtUsername;
        private TextView txtTimestamp;
        private TextView txtComment;
    }
}
