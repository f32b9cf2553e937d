/*
 * Part of the groupware server's stand-in (see GroupwareServer): the favorite part's endpoints.
 */
package stubserver;

final class FavoriteEndpoints {
    private FavoriteEndpoints() {
    }

    static void register(GroupwareServer s) throws Exception {
    }
}
