/*
 * Part of the chat backend stand-in (see BackendServer): the contact routes under api/contacts.
 */
package backendstub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class ContactRoutes {
    static void register(final BackendServer s) {
        // The user in the path joins the signed-in user's contacts; answers the contacts.
        s.route("api/contacts/add", r -> {
            String me = r.me();
            if (s.user(r.pathArg).get("username").equals(me)) {
                throw new BackendServer.ApiError("You can't add yourself");
            }
            s.contactsOf(me).add(r.pathArg);
            return BackendServer.map("contacts", users(s, s.contactsOf(me)));
        });
        s.route("api/contacts/delete", r -> {
            String me = r.me();
            if (!s.contactsOf(me).remove(r.pathArg)) {
                throw new BackendServer.ApiError("Not a contact: " + r.pathArg);
            }
            return BackendServer.map("contacts", users(s, s.contactsOf(me)));
        });
        // A blocked user is left out of the searches and listed with include_block=-1.
        s.route("api/contacts/block", r -> {
            s.user(r.pathArg);
            s.blockedBy(r.me()).add(r.pathArg);
            return BackendServer.map("blocked", users(s, s.blockedBy(r.me())));
        });
        s.route("api/contacts/unblock", r -> {
            if (!s.blockedBy(r.me()).remove(r.pathArg)) {
                throw new BackendServer.ApiError("Not blocked: " + r.pathArg);
            }
            return BackendServer.map("blocked", users(s, s.blockedBy(r.me())));
        });
        // One search for the contacts (type=friends), the blocked (include_block=-1) and the
        // radar: equals[field] matches a user field exactly, query is a part of the username or
        // name, gender, only_photo, distance (km from the signed-in user's latitude/longitude
        // properties), sort=distance or recent (latest registered first). Empty values don't filter.
        s.route("api/contacts/search", r -> {
            String me = r.me();
            Map<String, Object> self = s.user(me);
            boolean blockedOnly = "-1".equals(r.param("include_block"));
            Collection<String> names = blockedOnly ? s.blockedBy(me)
                    : "friends".equals(r.param("type")) ? s.contactsOf(me) : s.users.keySet();
            String query = r.param("query") == null ? "" : r.param("query").toLowerCase();
            double maxDistance = empty(r.param("distance")) ? Double.MAX_VALUE : Double.parseDouble(r.param("distance"));
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> u : users(s, names)) {
                boolean keep = !u.get("username").equals(me) && (blockedOnly || !s.blockedBy(me).contains(u.get("username")))
                        && (u.get("username") + " " + u.get("name")).toLowerCase().contains(query)
                        && (empty(r.param("gender")) || r.param("gender").equals(u.get("gender")))
                        && (!"true".equals(r.param("only_photo")) || !empty((String) u.get("prof_photo")))
                        && distance(self, u) <= maxDistance;
                for (Map.Entry<String, String> p : r.params.entrySet()) {
                    if (p.getKey().matches("equals\\[.+\\]") && !p.getValue().isEmpty()) {
                        keep &= p.getValue().equals(String.valueOf(u.get(p.getKey().substring(7, p.getKey().length() - 1))));
                    }
                }
                if (keep) {
                    found.add(u);
                }
            }
            if ("distance".equals(r.param("sort")) || "distance".equals(r.param("type"))) {
                found.sort((a, b) -> Double.compare(distance(self, a), distance(self, b)));
            } else if ("recent".equals(r.param("sort"))) {
                Collections.reverse(found);
            }
            return BackendServer.map("contacts", BackendServer.page(found, r));
        });
    }

    static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    /** The users of these names that still exist, in their order. */
    static List<Map<String, Object>> users(BackendServer s, Collection<String> names) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String name : names) {
            if (s.users.containsKey(name)) {
                list.add(s.users.get(name));
            }
        }
        return list;
    }

    /** Kilometres between two users' latitude/longitude properties; unknown when one has none. */
    static double distance(Map<String, Object> a, Map<String, Object> b) {
        if (a.get("latitude") == null || a.get("longitude") == null) {
            return 0;
        }
        if (b.get("latitude") == null || b.get("longitude") == null) {
            return Double.MAX_VALUE;
        }
        double lat1 = Math.toRadians(Double.parseDouble(a.get("latitude").toString()));
        double lat2 = Math.toRadians(Double.parseDouble(b.get("latitude").toString()));
        double dLon = Math.toRadians(Double.parseDouble(b.get("longitude").toString()) - Double.parseDouble(a.get("longitude").toString()));
        double c = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return 6371 * Math.acos(Math.max(-1, Math.min(1, c)));
    }
}
