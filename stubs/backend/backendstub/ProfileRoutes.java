/*
 * Part of the chat backend stand-in (see BackendServer): the profile routes under api/profile.
 * Properties (latitude, longitude, interest, ...) are fields of the user's map.
 */
package backendstub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ProfileRoutes {
    static void register(final BackendServer s) {
        // usernames (comma separated) -> those users, and the signed-in user's contacts.
        s.route("api/profile/get_infos", r -> {
            String me = r.me();
            List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
            for (String name : r.required("usernames").split(",")) {
                users.add(s.user(name.trim()));
            }
            return BackendServer.map("users", users, "contacts", ContactRoutes.users(s, s.contactsOf(me)));
        });
        s.route("api/profile/get_property", r -> {
            Object value = s.user(r.me()).get(r.required("property"));
            return BackendServer.map("property", value == null ? "" : value.toString());
        });
        s.route("api/profile/set_property", r -> {
            String property = r.required("property");
            if (property.equals("username")) {
                throw new BackendServer.ApiError("The username can't be changed");
            }
            Map<String, Object> user = s.user(r.me());
            user.put(property, r.param("value") == null ? "" : r.param("value"));
            return BackendServer.map("property", user.get(property), "user", user);
        });
        // The signed-in user's profile photo, or background with is_background=1, back to none.
        s.route("api/profile/reset_photo", r -> {
            Map<String, Object> user = own(s, r);
            user.put(r.intParam("is_background", 0) == 1 ? "background" : "prof_photo", "");
            return BackendServer.map("user", user);
        });
        // Adds the reporter to the reported user's "reports".
        s.route("api/profile/report", r -> {
            String me = r.me();
            Map<String, Object> user = s.user(r.required("username"));
            if (me.equals(r.param("username"))) {
                throw new BackendServer.ApiError("You can't report yourself");
            }
            if (user.get("reports") == null) {
                user.put("reports", new ArrayList<String>());
            }
            @SuppressWarnings("unchecked")
            List<String> reports = (List<String>) user.get("reports");
            if (!reports.contains(me)) {
                reports.add(me);
            }
            return BackendServer.map("username", user.get("username"));
        });
        // The signed-in user's account, sign-ins, contacts and blocks go; other users forget them.
        s.route("api/profile/delete", r -> {
            String me = (String) own(s, r).get("username");
            s.users.remove(me);
            s.passwords.remove(me);
            s.tokens.values().removeIf(me::equals);
            s.contacts.remove(me);
            s.blocked.remove(me);
            for (Set<String> names : s.contacts.values()) {
                names.remove(me);
            }
            for (Set<String> names : s.blocked.values()) {
                names.remove(me);
            }
            return BackendServer.map("username", me);
        });
    }

    /** The user named by the "username" parameter, which must be the signed-in user. */
    static Map<String, Object> own(BackendServer s, BackendServer.Request r) throws BackendServer.ApiError {
        if (!r.me().equals(r.required("username"))) {
            throw new BackendServer.ApiError("Not allowed for another user");
        }
        return s.user(r.me());
    }
}
