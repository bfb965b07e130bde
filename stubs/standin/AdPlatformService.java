package standin;

/** The stand-in server's ad platform (issues 5 to 7). */
final class AdPlatformService {

    private AdPlatformService() {
    }

    static void register(StandInServer server) {
    }
}
