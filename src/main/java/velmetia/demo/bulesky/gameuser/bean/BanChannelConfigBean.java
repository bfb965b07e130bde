/*
 * Only getters, so version, onoff and channel keep whatever the parser set. Absent fields stay
 * null or 0.
 */
package velmetia.demo.bulesky.gameuser.bean;

/** One entry of the game config's "Ban_Channel": this version on this channel goes to review mode when onoff is 1. */
public class BanChannelConfigBean {
    private String version;
    private int onoff;
    private String channel;

    public String getVersion() {
        return version;
    }

    public int getOnoff() {
        return onoff;
    }

    public String getChannel() {
        return channel;
    }
}
