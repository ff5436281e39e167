/*
 * Typed ArrayList of MomentComment objects, adding no behavior of its own.
 */
package com.lorbefen.chatapp.model;

import java.util.ArrayList;

public class MomentCommentsList extends ArrayList<MomentComment> {
}
