/*
 * Part of the groupware server's stand-in (see GroupwareServer): the client part's endpoints.
 */
package stubserver;

final class ClientEndpoints {
    private ClientEndpoints() {
    }

    static void register(GroupwareServer s) throws Exception {
    }
}
