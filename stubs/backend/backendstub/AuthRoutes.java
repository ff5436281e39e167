/*
 * Part of the chat backend stand-in (see BackendServer): sign-in routes under api/auth and
 * api/faceBook/auth.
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
    }
}
