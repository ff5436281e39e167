/*
 * Fetches one user's profile by username through ProfileService and fills the name, username and
 * photo views. The reply is read as a list of users at JSONPATH_PROFILE_USERS, and only its first
 * entry is shown. An empty list leaves the views as the layout inflated them. A progress overlay
 * covers the request until onPostExecute.
 */
package com.lorbefen.chatapp.contacts;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbefen.chatapp.base.BaseActivity;
import com.lorbefen.chatapp.base.CustomFutureCallBack;
import com.lorbefen.chatapp.model.User;
import com.lorbefen.chatapp.model.UsersList;
import com.lorbefen.chatapp.service.JsonPaths;
import com.lorbefen.chatapp.service.Service;
import com.guiang.chatapp.china.R;
import com.koushikdutta.ion.Ion;
import com.nebhale.jsonpath.JsonPath;

/**
 * The profile of the user named by the extra "username": name and photo, from the server.
 */
public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        String username = getIntent().getStringExtra("username");
        setTitle(username);
        // Each of the four action bar slots gets null, unlike SelectContactsActivity, which puts a
        // check icon in one of them.
        setActionBarLeft1(null);
        setActionBarLeft2(null);
        setActionBarRight1(null);
        setActionBarRight2(null);

        showProgressOverlay("Retrieving Profile...");
        new Service.ProfileService(this, username).execute(new CustomFutureCallBack() {
            @Override
            public void onSuccess(String result) {
                UsersList users = JsonPath.compile(JsonPaths.JSONPATH_PROFILE_USERS).read(result, UsersList.class);
                if (!users.isEmpty()) {
                    setUser(users.get(0));
                }
            }

            @Override
            public void onFail(String message) {
                // A failure shows the server's message and leaves the views unfilled.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPostExecute() {
                hideProgressOverlay();
            }
        });
    }

    private void setUser(User user) {
        ((TextView) findViewById(R.id.txtName)).setText(user.getName());
        ((TextView) findViewById(R.id.txtUsername)).setText(user.getUsername());
        ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        // The photo is requested only for a non-empty name, turned into a URL at the profile image
        // size.
        if (user.getProfPhoto() != null && !user.getProfPhoto().isEmpty()) {
            Ion.with(imgPhoto).load(Service.MediaService.generateImageUrl(user.getProfPhoto(), Service.MediaService.IMAGE_SIZE_PROFILE));
        }
    }
}
