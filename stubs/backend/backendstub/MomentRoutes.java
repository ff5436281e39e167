/*
 * Part of the chat backend stand-in (see BackendServer): the moment routes.
 */
package backendstub;

class MomentRoutes {
    static void register(final BackendServer s) {
    }
}
