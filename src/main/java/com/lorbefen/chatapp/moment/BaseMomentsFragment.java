/*
 * Base screen for a grid of moments: it inflates the layout and wires a free-flow container to an
 * artbook layout and its adapter. Fetching and counting moments are left to subclasses through
 * getMoments and getMyMomentsCount. Applying the filter dialog saves its settings and reloads with
 * clearing, while the adapter's end-reached listener loads another page without clearing. Tapping
 * a moment, or fetching one by id, opens the shared moment view dialog. Picking an image leads to
 * the post dialog, and the chooser is kept in a field so onActivityResult can hand it the picker's
 * result.
 */
package com.lorbefen.chatapp.moment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.comcast.freeflow.core.AbsLayoutContainer;
import com.comcast.freeflow.core.FreeFlowContainer;
import com.comcast.freeflow.core.FreeFlowItem;
import com.lorbefen.chatapp.base.CustomFutureCallBack;
import com.lorbefen.chatapp.base.ImageChooserDialog;
import com.lorbefen.chatapp.base.NavigationFragment;
import com.lorbefen.chatapp.base.OnApply;
import com.lorbefen.chatapp.base.OnEndReachedListener;
import com.lorbefen.chatapp.model.Moment;
import com.lorbefen.chatapp.service.Feed;
import com.lorbefen.chatapp.service.JsonPaths;
import com.lorbefen.chatapp.service.Service;
import com.lorbefen.chatapp.ui.ArtbookLayout;
import com.lorbefen.chatapp.utils.ImageFileWrapper;
import com.guiang.chatapp.china.R;
import com.nebhale.jsonpath.JsonPath;

public abstract class BaseMomentsFragment extends NavigationFragment {
    /**
     * Number of own moments at which the ranking hint in openImageChooser stops showing.
     */
    protected final int MIN_MOMENTS_COUNT_FOR_MOMENT_GAME = 4;
    public int addedMomentsCount;
    private TextView txtEmpty;
    private MomentsFilterDialog momentsFilter;
    private FreeFlowContainer momentsContainer;
    private View txtEmptyMoments;
    private MomentViewDialog momentViewDialog;
    private MomentsArtbookAdapter momentsAdapter;
    private ArtbookLayout artbookLayout;
    private ImageChooserDialog imageChooser;
    private PostMomentDialog postMomentDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_moments, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtEmpty = (TextView) getView().findViewById(R.id.txtEmpty);

        momentsFilter = new MomentsFilterDialog(this, new OnApply() {
            @Override
            public void onApply() {
                // Saves the chosen filter, then reloads from scratch with clearContainer true and
                // limit 0.
                momentsFilter.savePreferences();
                getMoments(true, 0);
            }
        });

        txtEmptyMoments = getView().findViewById(R.id.txtEmptyMoments);
        momentViewDialog = new MomentViewDialog(this);

        momentsContainer = (FreeFlowContainer) getView().findViewById(R.id.momentsFreeFlowContainer);
        // no item selection
        momentsContainer.setChoiceMode(FreeFlowContainer.CHOICE_MODE_NONE);
        momentsContainer.setOnItemClickListener(new AbsLayoutContainer.OnItemClickListener() {
            @Override
            public void onItemClick(AbsLayoutContainer parent, FreeFlowItem proxy) {
                // Ignores taps while the view dialog is already showing, so a second tap does not
                // replace the moment on display.
                if (!momentViewDialog.getDialog().isShowing()) {
                    // Each item's data is cast to Moment, so the adapter must supply Moment
                    // objects as item data.
                    Moment m = ((Moment) proxy.data);
                    momentViewDialog.setMoment(m);
                    momentViewDialog.show();
                }
            }
        });

        artbookLayout = new ArtbookLayout();
        momentsAdapter = new MomentsArtbookAdapter(this);
        momentsContainer.setLayout(artbookLayout);
        momentsContainer.setAdapter(momentsAdapter);

        // The listener is created with the page size; it calls onEndReached as the adapter nears
        // the end of its items.
        momentsAdapter.addOnEndReachedListener(new OnEndReachedListener(Feed.PAGE_SIZE_DEFAULT) {
            @Override
            public void onEndReached() {
                // Requests the next page without clearing only while addedMomentsCount is
                // positive, so a value of 0 stops further paging.
                if (addedMomentsCount > 0) {
                    getMoments(false, 0);
                }
            }
        });
    }

    abstract public void getMoments(final boolean clearContainer, int limit);

    /**
     * txtEmpty is null-checked but momentsContainer is not, so showEmpty and hideEmpty must run
     * only after onViewCreated.
     */
    public void showEmpty(String txt) {
        if (txtEmpty != null) {
            txtEmpty.setText(txt);
            txtEmpty.setVisibility(View.VISIBLE);
        }
        momentsContainer.setVisibility(View.GONE);
    }

    public void hideEmpty() {
        if (txtEmpty != null) {
            txtEmpty.setVisibility(View.GONE);
        }
        momentsContainer.setVisibility(View.VISIBLE);
    }

    abstract public int getMyMomentsCount();

    /**
     * Builds a new chooser on every call and stores it so onActivityResult can forward the
     * picker's result; the post dialog is created only once an image is chosen.
     */
    public void openImageChooser() {
        imageChooser = new ImageChooserDialog(getBaseActivity(), false);
        imageChooser.setOnImageSelected(new ImageChooserDialog.OnImageSelected() {
            @Override
            public void OnImageSelected(ImageFileWrapper imageWrapper) {
                postMomentDialog = new PostMomentDialog(getThisFragment(), imageWrapper);
                postMomentDialog.show();
            }
        });
        imageChooser.openImageChooser();

        int currentCount = getMyMomentsCount();
        // Shows a two-message hint while the user has fewer than 4 moments; e.g. with 1 moment the
        // second message reads "Add a total of 3 moments...".
        if (currentCount < MIN_MOMENTS_COUNT_FOR_MOMENT_GAME) {
            String[] messages = {
                    "Get your moments ranked by other users.",
                    String.format("Add a total of %d moments and other users can rank your moments.", MIN_MOMENTS_COUNT_FOR_MOMENT_GAME - getMyMomentsCount())
            };
            getBaseActivity().showSeriesMessages(null, messages, 0);
        }
    }

    /**
     * Fetches one moment by id, reads it from the response with the JSONPATH_MOMENT path and shows
     * it in the shared view dialog. A failure shows the service message as a short toast and opens
     * nothing.
     */
    public void showMomentDialog(int momentId) {
        Service.GetMomentService getMomentService = new Service.GetMomentService(getBaseActivity(), momentId);
        getMomentService.execute(new CustomFutureCallBack() {
            @Override
            public void onSuccess(String result) {
                Moment moment = JsonPath.compile(JsonPaths.JSONPATH_MOMENT).read(result, Moment.class);
                getMomentViewDialog().setMoment(moment);
                getMomentViewDialog().show();
            }

            @Override
            public void onFail(String message) {
                Toast.makeText(getBaseActivity().getApplicationContext(),message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPostExecute() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a chooser opened through openImageChooser receives the result; before that, the
        // call is ignored.
        if (imageChooser != null) {
            imageChooser.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * These accessors expose the views and dialogs created in onViewCreated; they are null before
     * it runs.
     */
    public FreeFlowContainer getMomentsContainer() {
        return momentsContainer;
    }

    public void setMomentsContainer(FreeFlowContainer momentsContainer) {
        this.momentsContainer = momentsContainer;
    }

    public MomentsArtbookAdapter getMomentsAdapter() {
        return momentsAdapter;
    }

    public void setMomentsAdapter(MomentsArtbookAdapter momentsAdapter) {
        this.momentsAdapter = momentsAdapter;
    }

    public ArtbookLayout getArtbookLayout() {
        return artbookLayout;
    }

    public void setArtbookLayout(ArtbookLayout artbookLayout) {
        this.artbookLayout = artbookLayout;
    }

    public View getTxtEmptyMoments() {
        return txtEmptyMoments;
    }

    public void setTxtEmptyMoments(View txtEmptyMoments) {
        this.txtEmptyMoments = txtEmptyMoments;
    }

    public MomentViewDialog getMomentViewDialog() {
        return momentViewDialog;
    }

    public void setMomentViewDialog(MomentViewDialog momentViewDialog) {
        this.momentViewDialog = momentViewDialog;
    }

    public MomentsFilterDialog getMomentsFilter() {
        return momentsFilter;
    }

    public void setMomentsFilter(MomentsFilterDialog momentsFilter) {
        this.momentsFilter = momentsFilter;
    }

    public PostMomentDialog getPostMomentDialog() {
        return postMomentDialog;
    }

    public void setPostMomentDialog(PostMomentDialog postMomentDialog) {
        this.postMomentDialog = postMomentDialog;
    }
}
