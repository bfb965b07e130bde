/*
 * A plain holder that Gson fills by setting the private fields by name from the config's text, so
 * each field name must match its JSON key exactly. Every field is a boxed Integer that stays null
 * when its key is missing, so readers must check before unboxing.
 */
package velmetia.demo.bulesky.xmile.beans;

/**
 * When splash ads show, from the game config's "splashads_config": open_newPlayer and open_logon
 * (1 = a launch splash on a first and on a later start), open_inGame (1 = a splash on coming back
 * to the game) and time, the seconds between those.
 */
public class SplashConfig {
    private Integer open_newPlayer;
    private Integer open_logon;
    private Integer open_inGame;
    private Integer time;

    public Integer getOpen_newPlayer() {
        return open_newPlayer;
    }

    public Integer getOpen_logon() {
        return open_logon;
    }

    public Integer getOpen_inGame() {
        return open_inGame;
    }

    public Integer getTime() {
        return time;
    }
}
