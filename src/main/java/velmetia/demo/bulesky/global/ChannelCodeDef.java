/*
 * Holds channel code strings and two lists of station names. getUserChannelStation maps a station
 * name to 0 when it matches nothing, 1 when it is in OUT_STATION, and 2 when it is in IN_STATION.
 */
package velmetia.demo.bulesky.global;

public class ChannelCodeDef {
    /**channel_code --------------------新版channelcode--------------------------------------------*/
    /**抖条*/
    public static final String CHANNEL_TT = "1";
    /**快手*/
    public static final String CHANNEL_KS = "17";
    /**广点通*/
    public static final String CHANNEL_GDT = "25";
    /**百度*/
    public static final String CHANNEL_BAIDU = "37";
    /**百度*/
    public static final String CHANNEL_BAIDU_2 = "45";
    /**OPPO*/
    public static final String CHANNEL_OPPO = "63";
    /**华为*/
    public static final String CHANNEL_HUAWEI = "64";
    /**VIVO*/
    public static final String CHANNEL_VIVO = "62";
    /**小米*/
    public static final String CHANNEL_XIAOMI = "68";

    /**盗链*/
    public static final String CHANNEL_DL = "89";

    /**
     * These arrays are public and not final, so any caller can replace them or change their
     * entries.
     */
    public static String[] CHANNEL_GROUP={CHANNEL_OPPO,CHANNEL_HUAWEI,CHANNEL_VIVO,CHANNEL_XIAOMI};

    public static String[] OUT_STATION = {"自投穿山甲","穿山甲"};

    public static String[] IN_STATION = {"自投今日头条","今日头条"};

    public static String[] BLOCK_DEVICEID = {"3a89aabdd1cbdeb4"};

    /**
     * Both loops always run to the end, so a name present in both lists returns 2. A null argument
     * returns 0, since equals(null) is false. For example, the second OUT_STATION entry returns 1.
     */
    public static Integer getUserChannelStation(String channelStation){

        //判断是否是穿山甲
        int userChannelStation=0;
        for(String out:OUT_STATION){
            if(out.equals(channelStation)){
                userChannelStation=1;
            }
        }

        //判断是否是今日头条
        for(String inC:IN_STATION){
            if(inC.equals(channelStation)){
                userChannelStation=2;
            }
        }

        return userChannelStation;
    }

}
