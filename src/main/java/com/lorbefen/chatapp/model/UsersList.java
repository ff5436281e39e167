/*
 * ArrayList of users with lookups and removal keyed on username. Each stored user must have a
 * non-null username, because the scans call equals on it.
 */
package com.lorbefen.chatapp.model;

import com.lorbefen.chatapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UsersList extends ArrayList<User> {
    public UsersList(){
        super();
    }

    public List<String> getUsernames(){
        List<String> result = new ArrayList<String>();

        for(User u:this){
            result.add(u.getUsername());
        }

        return result;
    }

    public boolean hasUser(String username) {
        return Utils.hasUser(username, this);
    }

    public boolean hasUser(User user) {
        return Utils.hasUser(user, this);
    }

    /**
     * Returns the first user whose username equals the argument, or null if none does.
     */
    public User getUser(String username){
        User result = null;

        for(User u: this){
            if(u.getUsername().equals(username)){
                result = u;
                break;
            }
        }

        return result;

    }

    public User getUser(User u){
        return getUser(u.getUsername());
    }


    public void remove(String username){
        for(int i=0;i<size();i++){
            User u = get(i);
            if(u.getUsername().equals(username)){
                remove(i);
                break;
            }
        }
    }

    /**
     * For an argument typed as User, this overload is chosen over ArrayList.remove(Object). It
     * removes the first entry with the same username rather than matching by object equality.
     */
    public void remove(User u){
        remove(u.getUsername());
    }


}
