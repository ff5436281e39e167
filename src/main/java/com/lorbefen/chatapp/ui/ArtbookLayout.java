package com.lorbefen.chatapp.ui;

import com.comcast.freeflow.core.FreeFlowLayout;

// SHELL (lead): compile-only placeholder, to be replaced by the real class.
public class ArtbookLayout implements FreeFlowLayout {
}
