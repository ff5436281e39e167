/*
 * Typed ArrayList of Message objects, adding no behavior of its own.
 */
package com.lorbefen.chatapp.model;

import java.util.ArrayList;

public class MessagesList extends ArrayList<Message> {
}
