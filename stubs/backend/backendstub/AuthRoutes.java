/*
 * Part of the chat backend stand-in (see BackendServer): sign-in routes under api/auth and
 * api/faceBook/auth. Facebook is an outside sign-in service: the stand-in links the uid that a
 * Facebook register call sends to the new user and checks no access token.
 */
package backendstub;

import java.util.Map;

class AuthRoutes {
    static void register(final BackendServer s) {
        // username, password -> a new token and the user.
        s.route("api/auth/login", r -> {
            String username = r.required("username");
            String password = r.param("password");
            if (password == null || !password.equals(s.passwords.get(username))) {
                throw new BackendServer.ApiError("Wrong username or password");
            }
            Map<String, Object> user = s.user(username);
            return BackendServer.map("token", s.signIn(username), "user", user);
        });
        // username, password and the profile fields sent (name, gender, email, ...) -> a new user,
        // signed in.
        s.route("api/auth/register", r -> newUser(s, r, null));
        // username or email -> where the recovery mail went.
        s.route("api/auth/recover", r -> {
            for (Map<String, Object> user : s.users.values()) {
                if (user.get("username").equals(r.param("username")) || r.param("email") != null && r.param("email").equals(user.get("email"))) {
                    if (user.get("email") == null) {
                        throw new BackendServer.ApiError("No email address for " + user.get("username"));
                    }
                    return BackendServer.map("username", user.get("username"), "email", user.get("email"));
                }
            }
            throw new BackendServer.ApiError("No user with this username or email");
        });
        // uid, access_token -> a token and the user linked to the uid, or registration_required.
        s.route("api/faceBook/auth/login", r -> {
            String uid = r.required("uid");
            r.required("access_token");
            for (Map<String, Object> user : s.users.values()) {
                if (uid.equals(user.get("facebook_uid"))) {
                    return BackendServer.map("registration_required", false, "token", s.signIn((String) user.get("username")), "user", user);
                }
            }
            return BackendServer.map("registration_required", true);
        });
        s.route("api/faceBook/auth/register", r -> {
            String uid = r.required("uid");
            r.required("access_token");
            for (Map<String, Object> user : s.users.values()) {
                if (uid.equals(user.get("facebook_uid"))) {
                    throw new BackendServer.ApiError("This Facebook account is already registered");
                }
            }
            return newUser(s, r, uid);
        });
    }

    static Map<String, Object> newUser(BackendServer s, BackendServer.Request r, String facebookUid) throws BackendServer.ApiError {
        String username = r.required("username");
        String password = r.required("password");
        if (s.users.containsKey(username)) {
            throw new BackendServer.ApiError("Username already taken: " + username);
        }
        Map<String, Object> user = s.addUser(username, password, r.param("name") == null ? username : r.param("name"), r.param("gender"));
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            if (!p.getKey().matches("password|token|uid|access_token")) {
                user.put(p.getKey(), p.getValue());
            }
        }
        if (facebookUid != null) {
            user.put("facebook_uid", facebookUid);
        }
        return BackendServer.map("token", s.signIn(username), "user", user);
    }
}
