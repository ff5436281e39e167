/*
 * Loads one club by id through GetClubService and fills the name, description and photo views with
 * the reply. refreshClub needs the views found in onViewCreated, since the success callback writes
 * to them. The loaded Club replaces the field and sets the activity title. A progress overlay
 * covers the request from its start until onPostExecute.
 */
package com.lorbefen.chatapp.club;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbefen.chatapp.base.BaseFragment;
import com.lorbefen.chatapp.base.CustomFutureCallBack;
import com.lorbefen.chatapp.model.Club;
import com.lorbefen.chatapp.service.JsonPaths;
import com.lorbefen.chatapp.service.Service;
import com.guiang.chatapp.china.R;
import com.koushikdutta.ion.Ion;
import com.nebhale.jsonpath.JsonPath;

/**
 * Shows one club (name, description, photo) as GetClubService returns it.
 */
public class ClubProfileFragment extends BaseFragment {
    private Club club;
    private TextView txtClubName;
    private TextView txtClubDescription;
    private ImageView imgClubPhoto;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_club_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtClubName = (TextView) view.findViewById(R.id.txtClubName);
        txtClubDescription = (TextView) view.findViewById(R.id.txtClubDescription);
        imgClubPhoto = (ImageView) view.findViewById(R.id.imgClubPhoto);
    }

    /**
     * Until the first load succeeds this is a Club holding only the requested id.
     */
    public Club getClub() {
        return club;
    }

    /**
     * Loads the club from the server and shows it; a failure shows the server's message.
     */
    public void refreshClub(int clubId) {
        // Only a first call creates the id-only placeholder; later calls keep the last loaded club
        // until the new reply replaces it.
        if (club == null) {
            club = new Club();
            club.setId(clubId);
        }
        showProgressOverlay("Retrieving Club...");
        new Service.GetClubService(getBaseActivity(), clubId).execute(new CustomFutureCallBack() {
            @Override
            public void onSuccess(String result) {
                // The reply's club is picked out with the JSONPATH_CLUB path and replaces the
                // placeholder entirely.
                club = JsonPath.compile(JsonPaths.JSONPATH_CLUB).read(result, Club.class);
                getBaseActivity().setTitle(club.getName());
                txtClubName.setText(club.getName());
                txtClubDescription.setText(club.getDescription());
                // A null or empty photo loads nothing, so the image view keeps whatever it showed
                // before.
                if (club.getPhoto() != null && !club.getPhoto().isEmpty()) {
                    Ion.with(imgClubPhoto).load(Service.MediaService.generateImageUrl(club.getPhoto(), Service.MediaService.IMAGE_SIZE_PROFILE));
                }
            }

            @Override
            public void onFail(String message) {
                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPostExecute() {
                // Hides the overlay that refreshClub showed before the request.
                hideProgressOverlay();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
