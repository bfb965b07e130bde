/*
 * A plain holder whose total adds the two counts, for example 3000 down and 500 up give 3500.
 */
package velmetia.demo.bulesky.device.beans;

/**
 * Bytes received and sent in one period, as DeviceNetwork.getTotalFlow reads them.
 */
public class NetworkUsage {
    public long totalDownBytes;
    public long totalUpBytes;

    public long getTotalBytes() {
        return totalDownBytes + totalUpBytes;
    }
}
