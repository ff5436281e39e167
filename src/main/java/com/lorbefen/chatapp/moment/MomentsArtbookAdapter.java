/*
 * Feeds the moments grid from a MomentsList that it owns, so callers fill or empty the grid
 * through append and clear and then call notifyDataSetChanged themselves, as UserMomentsFragment
 * does. Each tile is an ImageView whose thumbnail Ion loads asynchronously from the media service
 * URL. Binding the last position doubles as the paging signal: every registered listener gets the
 * current count, so a fragment can fetch the next page.
 */
package com.lorbefen.chatapp.moment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorbefen.chatapp.base.OnEndReachedListener;
import com.lorbefen.chatapp.model.Moment;
import com.lorbefen.chatapp.model.MomentsList;
import com.lorbefen.chatapp.service.Service;
import com.guiang.chatapp.china.R;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * The tiles of the moments grid: each a moment's thumbnail. Showing the last tile tells the
 * OnEndReachedListeners that the end of the grid is reached.
 */
public class MomentsArtbookAdapter extends BaseAdapter {
    /**
     * Used only as the Context source for new tiles; its activity must be attached when getView
     * creates one.
     */
    private BaseMomentsFragment fragment;
    private MomentsList momentsList;
    private List<OnEndReachedListener> onEndReachedListeners;

    public MomentsArtbookAdapter(BaseMomentsFragment fragment) {
        this.fragment = fragment;
        this.momentsList = new MomentsList();
        this.onEndReachedListeners = new ArrayList<OnEndReachedListener>();
    }

    public void addOnEndReachedListener(OnEndReachedListener listener) {
        onEndReachedListeners.add(listener);
    }

    public MomentsList getMomentsList() {
        return momentsList;
    }

    public void append(MomentsList moments) {
        momentsList.addAll(moments);
    }

    public void clear() {
        momentsList.clear();
    }

    @Override
    public int getCount() {
        return momentsList.size();
    }

    @Override
    public Object getItem(int position) {
        return momentsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across clear or a reload.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Moment moment = (Moment) getItem(position);
        // The cast holds because getView only ever returns ImageViews, so any recycled view the
        // grid passes back is one.
        ImageView imgMoment = (ImageView) convertView;
        if (imgMoment == null) {
            imgMoment = new ImageView(fragment.getActivity());
            imgMoment.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgMoment.setBackgroundResource(R.color.moment_placeholder);
        }
        // Clears a recycled tile so it doesn't show the earlier moment while this one loads.
        imgMoment.setImageDrawable(null);
        Ion.with(imgMoment).load(Service.MediaService.generateImageUrl(moment.getPhoto(), Service.MediaService.IMAGE_SIZE_MOMENT_THUMBNAIL));

        // This runs every time the last tile is bound, not only once, so listeners may be fired
        // repeatedly with the same count. For example, with 30 moments, binding position 29 calls
        // fire(30).
        if (position == getCount() - 1) {
            for (OnEndReachedListener listener : onEndReachedListeners) {
                listener.fire(getCount());
            }
        }
        return imgMoment;
    }
}
