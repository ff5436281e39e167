package com.lorbefen.chatapp.contacts;

import com.lorbefen.chatapp.base.BaseActivity;

// SHELL (lead): compile-only placeholder, to be replaced by the real class.
public class ProfileActivity extends BaseActivity {
}
