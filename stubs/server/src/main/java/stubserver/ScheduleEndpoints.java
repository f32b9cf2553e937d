/*
 * Part of the groupware server's stand-in (see GroupwareServer): the schedule part's endpoints.
 */
package stubserver;

final class ScheduleEndpoints {
    private ScheduleEndpoints() {
    }

    static void register(GroupwareServer s) throws Exception {
    }
}
