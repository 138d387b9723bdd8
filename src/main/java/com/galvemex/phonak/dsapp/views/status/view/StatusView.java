package com.galvemex.phonak.dsapp.views.status.view;

/**
 * The status banner of a conference.
 */
public interface StatusView {
    void setHidden(boolean hidden);
}
