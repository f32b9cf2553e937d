/*
 * Part of the groupware server's stand-in (see GroupwareServer): the dept part's endpoints.
 */
package stubserver;

final class DeptEndpoints {
    private DeptEndpoints() {
    }

    static void register(GroupwareServer s) throws Exception {
    }
}
