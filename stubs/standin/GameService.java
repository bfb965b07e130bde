package standin;

/** The stand-in server's game server (issue 8). */
final class GameService {

    private GameService() {
    }

    static void register(StandInServer server) {
    }
}
