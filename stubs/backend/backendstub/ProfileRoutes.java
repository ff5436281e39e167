/*
 * Part of the chat backend stand-in (see BackendServer): the profile routes.
 */
package backendstub;

class ProfileRoutes {
    static void register(final BackendServer s) {
    }
}
