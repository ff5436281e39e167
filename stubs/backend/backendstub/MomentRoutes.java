/*
 * Part of the chat backend stand-in (see BackendServer): the moment routes under api/moments.
 * A moment's photo is a name that api/upload_file gave; a moment keeps who blocked it under
 * "blocked_by", which no answer shows.
 */
package backendstub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MomentRoutes {
    static void register(final BackendServer s) {
        // type=user (the moments of username), friends (the signed-in user's and contacts') or all;
        // gender of the poster, distance (km from the signed-in user's latitude/longitude
        // properties), sort=distance or recent (the default); empty values don't filter. Moments the
        // signed-in user blocked, and those of users blocked, are left out.
        s.route("api/moments/search", r -> {
            String me = r.me();
            Map<String, Object> self = s.user(me);
            String type = r.param("type") == null ? "all" : r.param("type");
            String of = type.equals("user") ? (String) s.user(r.required("username")).get("username") : null;
            double maxDistance = ContactRoutes.empty(r.param("distance")) ? Double.MAX_VALUE : Double.parseDouble(r.param("distance"));
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> moment : s.moments.values()) {
                String poster = (String) moment.get("username");
                Map<String, Object> user = s.users.get(poster);
                boolean keep = user != null && !blockedBy(moment).contains(me) && !s.blockedBy(me).contains(poster)
                        && (of != null ? of.equals(poster) : !type.equals("friends") || poster.equals(me) || s.contactsOf(me).contains(poster))
                        && (ContactRoutes.empty(r.param("gender")) || r.param("gender").equals(user.get("gender")))
                        && ContactRoutes.distance(self, moment) <= maxDistance;
                if (keep) {
                    found.add(0, view(moment));
                }
            }
            if ("distance".equals(r.param("sort"))) {
                found.sort((a, b) -> Double.compare(ContactRoutes.distance(self, a), ContactRoutes.distance(self, b)));
            }
            return BackendServer.map("moments", BackendServer.page(found, r));
        });
        s.route("api/moments/get", r -> {
            r.me();
            return BackendServer.map("moment", view(moment(s, r.pathArg)));
        });
        // name (the description), photos[0] (an uploaded file), latitude and longitude if known.
        s.route("api/moments/add", r -> {
            String me = r.me();
            String photo = r.required("photos[0]");
            if (!s.files.containsKey(photo)) {
                throw new BackendServer.ApiError("File not found: " + photo);
            }
            Map<String, Object> moment = new LinkedHashMap<String, Object>();
            moment.put("moment_id", s.nextId());
            moment.put("username", me);
            moment.put("photo", photo);
            moment.put("description", r.param("name") == null ? "" : r.param("name"));
            moment.put("likes", new ArrayList<Object>());
            moment.put("comments", new ArrayList<Object>());
            moment.put("date_created", BackendServer.now());
            moment.put("latitude", r.param("latitude"));
            moment.put("longitude", r.param("longitude"));
            s.moments.put((Integer) moment.get("moment_id"), moment);
            return BackendServer.map("moment", view(moment));
        });
        s.route("api/moments/like", r -> {
            String me = r.me();
            Map<String, Object> moment = moment(s, r.pathArg);
            if (likedBy(moment, me) != null) {
                throw new BackendServer.ApiError("You already like this moment");
            }
            likes(moment).add(BackendServer.map("username", me));
            return BackendServer.map("moment", view(moment));
        });
        s.route("api/moments/unlike", r -> {
            Map<String, Object> moment = moment(s, r.pathArg);
            if (!likes(moment).remove(likedBy(moment, r.me()))) {
                throw new BackendServer.ApiError("You don't like this moment");
            }
            return BackendServer.map("moment", view(moment));
        });
        // moment_id, comment, and username, the poster of the moment.
        s.route("api/moments/add_comment", r -> {
            Map<String, Object> user = s.user(r.me());
            Map<String, Object> moment = moment(s, r.required("moment_id"));
            if (!moment.get("username").equals(r.param("username"))) {
                throw new BackendServer.ApiError("Not a moment of " + r.param("username"));
            }
            @SuppressWarnings("unchecked")
            List<Object> comments = (List<Object>) moment.get("comments");
            comments.add(BackendServer.map("username", user.get("username"), "comment", r.required("comment"),
                    "photo", user.get("prof_photo"), "date_created", BackendServer.now()));
            return BackendServer.map("moment", view(moment));
        });
        // Only the poster deletes a moment.
        s.route("api/moments/delete", r -> {
            Map<String, Object> moment = moment(s, r.pathArg);
            if (!moment.get("username").equals(r.me())) {
                throw new BackendServer.ApiError("Not your moment");
            }
            s.moments.remove(moment.get("moment_id"));
            return BackendServer.map("moment_id", moment.get("moment_id"));
        });
        s.route("api/moments/block", r -> {
            String me = r.me();
            Map<String, Object> moment = moment(s, r.pathArg);
            if (moment.get("username").equals(me)) {
                throw new BackendServer.ApiError("You can't block your own moment");
            }
            if (!blockedBy(moment).contains(me)) {
                blockedBy(moment).add(me);
            }
            return BackendServer.map("moment", view(moment));
        });
        s.route("api/moments/unblock", r -> {
            Map<String, Object> moment = moment(s, r.pathArg);
            if (!blockedBy(moment).remove(r.me())) {
                throw new BackendServer.ApiError("Not blocked: " + r.pathArg);
            }
            return BackendServer.map("moment", view(moment));
        });
    }

    static Map<String, Object> moment(BackendServer s, String id) throws BackendServer.ApiError {
        Map<String, Object> moment = null;
        try {
            moment = s.moments.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            // not a moment id
        }
        if (moment == null) {
            throw new BackendServer.ApiError("Moment not found: " + id);
        }
        return moment;
    }

    @SuppressWarnings("unchecked")
    static List<Object> likes(Map<String, Object> moment) {
        return (List<Object>) moment.get("likes");
    }

    static Object likedBy(Map<String, Object> moment, String username) {
        for (Object like : likes(moment)) {
            if (((Map<?, ?>) like).get("username").equals(username)) {
                return like;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<String> blockedBy(Map<String, Object> moment) {
        return (List<String>) moment.computeIfAbsent("blocked_by", k -> new ArrayList<String>());
    }

    /** A moment as answers show it. */
    static Map<String, Object> view(Map<String, Object> moment) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(moment);
        copy.remove("blocked_by");
        return copy;
    }
}
