package velmetia.demo.bulesky.device.module;

/**
 * 相机模块: DeviceMgr creates it; no caller uses a member of it yet.
 */
public class DeviceCamera {
}
