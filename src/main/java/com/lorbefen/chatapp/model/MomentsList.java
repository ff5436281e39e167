/*
 * Typed ArrayList of Moment objects with an explicit empty no-argument constructor.
 */
package com.lorbefen.chatapp.model;

import java.util.ArrayList;

public class MomentsList extends ArrayList<Moment> {
    public MomentsList() {

    }

}
