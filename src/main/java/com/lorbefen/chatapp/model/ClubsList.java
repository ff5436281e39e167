/*
 * ArrayList of clubs with lookups and removal keyed on club id. The Club overloads just use that
 * club's id, so a different object with the same id also matches.
 */
package com.lorbefen.chatapp.model;

import com.lorbefen.chatapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ClubsList extends ArrayList<Club> {

    public List<Integer> getClubIDs() {
        List<Integer> result = new ArrayList<Integer>();

        for (Club c : this) {
            result.add(c.getId());
        }

        return result;
    }

    public boolean hasClub(int club_id) {
        return Utils.hasClub(club_id, this);
    }

    public boolean hasClub(Club club) {
        return Utils.hasClub(club, this);
    }

    /**
     * Returns the first club with the given id, or null when none matches.
     */
    public Club getClub(int club_id) {
        Club result = null;

        for (Club c : this) {
            if (c.getId() == club_id) {
                result = c;
                break;
            }
        }

        return result;

    }

    public Club getClub(Club club) {
        return getClub(club.getId());
    }

    /**
     * Removes only the first club with this id; the break ends the loop right after remove shifts
     * the later indices.
     */
    public void removeClub(int club_id) {
        for (int i = 0; i < size(); i++) {
            Club c = get(i);
            if (c.getId() == club_id) {
                remove(i);
                break;
            }
        }
    }

    public void removeClub(Club club) {
        removeClub(club.getId());
    }


}
