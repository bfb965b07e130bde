/*
 * Checks ChannelCodeDef.getUserChannelStation: two known channel names map to 1 and 2, while any
 * other name, or null, maps to 0.
 */
package velmetia.demo.bulesky.global;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChannelCodeDefTest {
    @Test
    public void userChannelStationFromTheChannelName() {
        assertEquals(Integer.valueOf(1), ChannelCodeDef.getUserChannelStation("穿山甲"));
        assertEquals(Integer.valueOf(2), ChannelCodeDef.getUserChannelStation("自投今日头条"));
        assertEquals(Integer.valueOf(0), ChannelCodeDef.getUserChannelStation("百度"));
        assertEquals(Integer.valueOf(0), ChannelCodeDef.getUserChannelStation(null));
    }
}
