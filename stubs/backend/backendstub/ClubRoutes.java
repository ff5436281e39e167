/*
 * Part of the chat backend stand-in (see BackendServer): the club routes.
 */
package backendstub;

class ClubRoutes {
    static void register(final BackendServer s) {
    }
}
