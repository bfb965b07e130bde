package velmetia.demo.bulesky.keepactive.module.floatwin;

/**
 * 悬浮窗（保活模块之一；KeepActiveMgr 只创建它）
 */
public class FloatWin {
}
