/*
 * Part of the chat backend stand-in (see BackendServer): the club routes under api/clubs.
 * A club is {club_id, name, description, photo, background, latitude, longitude, username (its
 * owner), participants (usernames, the owner first), invited (usernames), date_created}.
 */
package backendstub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class ClubRoutes {
    static void register(final BackendServer s) {
        // A new club from name (required), description, photo, background, latitude, longitude;
        // the signed-in user owns it and is its first participant.
        s.route("api/clubs/add", r -> {
            String me = r.me();
            r.required("name");
            int id = s.nextId();
            List<String> participants = new ArrayList<String>();
            participants.add(me);
            Map<String, Object> club = BackendServer.map("club_id", id, "name", "", "description", "", "photo", "",
                    "background", "", "latitude", 0.0, "longitude", 0.0, "username", me, "participants", participants,
                    "invited", new ArrayList<String>(), "date_created", BackendServer.now());
            fill(club, r);
            s.clubs.put(id, club);
            return BackendServer.map("club", club);
        });
        // The owner changes the fields sent with club_id.
        s.route("api/clubs/edit", r -> {
            Map<String, Object> club = owned(s, r, r.intParam("club_id", 0));
            fill(club, r);
            return BackendServer.map("club", club);
        });
        s.route("api/clubs/delete", r -> {
            int id = intArg(r);
            Map<String, Object> club = owned(s, r, id);
            s.clubs.remove(id);
            return BackendServer.map("club", club);
        });
        s.route("api/clubs/get", r -> {
            r.me();
            return BackendServer.map("club", club(s, intArg(r)));
        });
        // A participant invites the user named in the path to club_id; with accept (1 or 0) that
        // user answers their invitation instead, and joins the club on 1.
        s.route("api/clubs/invite", r -> {
            String me = r.me();
            Map<String, Object> club = club(s, r.intParam("club_id", 0));
            s.user(r.pathArg);
            List<String> participants = list(club, "participants");
            List<String> invited = list(club, "invited");
            if (r.param("accept") != null) {
                if (!me.equals(r.pathArg) || !invited.remove(me)) {
                    throw new BackendServer.ApiError("No invitation to answer for " + r.pathArg);
                }
                if (r.intParam("accept", 0) == 1) {
                    participants.add(me);
                }
            } else if (!participants.contains(me)) {
                throw new BackendServer.ApiError("Only a participant can invite");
            } else if (participants.contains(r.pathArg)) {
                throw new BackendServer.ApiError(r.pathArg + " is already a participant");
            } else if (!invited.contains(r.pathArg)) {
                invited.add(r.pathArg);
            }
            return BackendServer.map("club", club);
        });
        // The owner removes a participant, or a participant leaves; the owner stays.
        s.route("api/clubs/remove_participant", r -> {
            String me = r.me();
            Map<String, Object> club = club(s, r.intParam("club_id", 0));
            if (!me.equals(club.get("username")) && !me.equals(r.pathArg)) {
                throw new BackendServer.ApiError("Only the owner can remove a participant");
            }
            if (r.pathArg.equals(club.get("username")) || !list(club, "participants").remove(r.pathArg)) {
                throw new BackendServer.ApiError(r.pathArg + " is not a removable participant");
            }
            return BackendServer.map("club", club);
        });
        // Clubs newest first (or nearest first with sort=distance), narrowed by username (with
        // only_owned=1 the clubs it owns, else those it takes part in; empty for all), distance
        // (km from the signed-in user, empty for any) and query (in name or description).
        s.route("api/clubs/search", r -> {
            final Map<String, Object> me = s.user(r.me());
            String username = r.param("username") == null ? "" : r.param("username");
            String query = r.param("query") == null ? "" : r.param("query").toLowerCase();
            double maxDistance = r.param("distance") == null || r.param("distance").isEmpty()
                    ? Double.MAX_VALUE : number(r.param("distance"));
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> club : s.clubs.values()) {
                boolean owner = username.equals(club.get("username"));
                boolean ofUser = username.isEmpty() || (r.intParam("only_owned", 0) == 1 ? owner : list(club, "participants").contains(username));
                String text = (club.get("name") + " " + club.get("description")).toLowerCase();
                if (ofUser && text.contains(query) && ContactRoutes.distance(me, club) <= maxDistance) {
                    found.add(0, club);
                }
            }
            if ("distance".equals(r.param("sort"))) {
                found.sort(Comparator.comparingDouble(club -> ContactRoutes.distance(me, club)));
            }
            return BackendServer.map("clubs", BackendServer.page(found, r));
        });
    }

    static Map<String, Object> club(BackendServer s, int clubId) throws BackendServer.ApiError {
        Map<String, Object> club = s.clubs.get(clubId);
        if (club == null) {
            throw new BackendServer.ApiError("Club not found: " + clubId);
        }
        return club;
    }

    static Map<String, Object> owned(BackendServer s, BackendServer.Request r, int clubId) throws BackendServer.ApiError {
        Map<String, Object> club = club(s, clubId);
        if (!r.me().equals(club.get("username"))) {
            throw new BackendServer.ApiError("Only the owner can change the club");
        }
        return club;
    }

    static int intArg(BackendServer.Request r) {
        try {
            return Integer.parseInt(r.pathArg);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    static List<String> list(Map<String, Object> club, String key) {
        return (List<String>) club.get(key);
    }

    static void fill(Map<String, Object> club, BackendServer.Request r) {
        for (String key : new String[] {"name", "description", "photo", "background"}) {
            if (r.param(key) != null) {
                club.put(key, r.param(key));
            }
        }
        for (String key : new String[] {"latitude", "longitude"}) {
            if (r.param(key) != null) {
                club.put(key, number(r.param(key)));
            }
        }
    }

    static double number(Object value) {
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
