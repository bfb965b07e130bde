package velmetia.demo.bulesky.device.module;

/**
 * 系统设置模块: DeviceMgr creates it; no caller uses a member of it yet.
 */
public class DeviceSetting {
}
