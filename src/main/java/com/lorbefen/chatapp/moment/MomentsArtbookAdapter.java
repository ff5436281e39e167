package com.lorbefen.chatapp.moment;

import com.comcast.freeflow.core.SectionedAdapter;
import com.lorbefen.chatapp.base.OnEndReachedListener;

// SHELL (lead): compile-only placeholder, to be replaced by the real class.
public class MomentsArtbookAdapter implements SectionedAdapter {
    public MomentsArtbookAdapter(BaseMomentsFragment fragment) { }
    public void addOnEndReachedListener(OnEndReachedListener listener) { }
}
