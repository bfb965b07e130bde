/*
 * A mutable holder. The default constructor sets a 3000 ms delay, and ReLoadTM starts at 0.
 */
package velmetia.demo.bulesky.manager;

/** One readiness flag of the start, with the time polled so far and the delay between fetches (ms). */
public class ReadyData {
    public boolean isReady;
    public int ReLoadTM;
    public int ReLoadDelay;

    public ReadyData() {
        this(3 * 1000);
    }

    public ReadyData(int reLoadDelay) {
        ReLoadDelay = reLoadDelay;
    }
}
