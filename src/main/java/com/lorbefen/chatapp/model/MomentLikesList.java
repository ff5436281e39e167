/*
 * Typed ArrayList of MomentLike objects, adding no behavior of its own.
 */
package com.lorbefen.chatapp.model;

import java.util.ArrayList;

public class MomentLikesList extends ArrayList<MomentLike> {
}
