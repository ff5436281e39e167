/*
 * Part of the chat backend stand-in (see BackendServer): the contact routes.
 */
package backendstub;

class ContactRoutes {
    static void register(final BackendServer s) {
    }
}
