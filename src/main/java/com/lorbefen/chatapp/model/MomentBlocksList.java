/*
 * Typed ArrayList of MomentBlock objects, adding no behavior of its own.
 */
package com.lorbefen.chatapp.model;

import java.util.ArrayList;

public class MomentBlocksList extends ArrayList<MomentBlock> {
}
