/*
 * Builds one shared DeviceMgr on the first getInst call and gives out its setting, wifi, network
 * and camera modules through getters. getInst runs init right after construction, so each module
 * is created once and the same objects are returned on every later call.
 */
package velmetia.demo.bulesky.device;

import velmetia.demo.bulesky.device.module.DeviceCamera;
import velmetia.demo.bulesky.device.module.DeviceNetwork;
import velmetia.demo.bulesky.device.module.DeviceSetting;
import velmetia.demo.bulesky.device.module.DeviceWifi;

public class DeviceMgr {
    private static DeviceMgr inst;

    //==============================================获得模块============================================
    private DeviceSetting setting;
    private DeviceWifi wifi;
    private DeviceNetwork network;
    private DeviceCamera camera;
    public DeviceSetting  getSetting(){return setting;}
    public DeviceWifi getWifi(){
        return wifi;
    }
    public DeviceNetwork getNetwork(){ return network; }
    public DeviceCamera getCamera(){return camera;}


    //==============================================实例相关============================================
    public static DeviceMgr getInst() {
        // The modules are filled in by init, not by the default constructor, so a DeviceMgr made
        // with new directly has null modules until init runs.
        if (inst == null) {
            inst = new DeviceMgr();
            inst.init();
        }
        return inst;
    }
    private void init(){
        setting = new DeviceSetting();
        wifi = new DeviceWifi();
        network = new DeviceNetwork();
        camera = new DeviceCamera();
    }

}
