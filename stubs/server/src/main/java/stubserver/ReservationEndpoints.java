/*
 * Part of the groupware server's stand-in (see GroupwareServer): the reservation part's endpoints.
 */
package stubserver;

final class ReservationEndpoints {
    private ReservationEndpoints() {
    }

    static void register(GroupwareServer s) throws Exception {
    }
}
