/*
 * Part of the chat backend stand-in (see BackendServer): the chat routes.
 */
package backendstub;

class ChatRoutes {
    static void register(final BackendServer s) {
    }
}
