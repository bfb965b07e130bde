package standin;

/** The stand-in server's analytics upload (issue 3). */
final class AnalyticsService {

    private AnalyticsService() {
    }

    static void register(StandInServer server) {
    }
}
