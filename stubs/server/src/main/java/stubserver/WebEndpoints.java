/*
 * Part of the groupware server's stand-in (see GroupwareServer): the web part's endpoints.
 */
package stubserver;

final class WebEndpoints {
    private WebEndpoints() {
    }

    static void register(GroupwareServer s) throws Exception {
    }
}
