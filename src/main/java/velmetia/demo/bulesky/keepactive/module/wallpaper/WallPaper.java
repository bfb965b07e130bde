/*
 * Sends the user to the system screen for applying this app's live wallpaper
 * (LiveWallPaperService2) when that wallpaper is not already active. Before opening it, the code
 * checks whether the device supports wallpapers and whether setting one is allowed. It then
 * requests READ_EXTERNAL_STORAGE through RxPermissions and opens the screen whatever the answer
 * is.
 */
package velmetia.demo.bulesky.keepactive.module.wallpaper;

import android.Manifest;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions3.RxPermissions;

import zuo.biao.library.base.AppActivity;

public class WallPaper {


    public void setWallPaper(Context context) {
       boolean isRunning= isLiveWallpaperRunning(context,context.getPackageName());

        //只有当前没有启用动态app壁纸的时候 才进行下面的操作
        if(!isRunning){

            // Returns quietly on unsupported devices from Android M and when setting is disallowed
            // from Android N; below those levels the checks are skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !WallpaperManager.getInstance(context).isWallpaperSupported()){
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !WallpaperManager.getInstance(context).isSetWallpaperAllowed()){
                return ;
            }

            // AppActivity.Inst must be a FragmentActivity when this runs, or the cast throws.
            RxPermissions rxPermission = new RxPermissions((FragmentActivity) AppActivity.Inst);
            if (!rxPermission.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                //无论是否授权，都继续设置壁纸
                rxPermission
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(granted -> openLiveWallpaperChooser(context))
                ;

            } else {
                openLiveWallpaperChooser(context);
            }
        }

    }


    private void openLiveWallpaperChooser(Context context) {
        try{
            // This action, with the component extra, opens the system preview for the named
            // wallpaper service; failures such as a missing handler are only printed.
            final Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, LiveWallPaperService2.class));
            context.startActivity(intent);

        }catch (Exception e){
            e.printStackTrace();
        }
    }







    /**
     * Same test as LiveWallPaperService2.isLiveWallpaperRunning: true only when the current live
     * wallpaper's package matches.
     */
    public static boolean isLiveWallpaperRunning(Context context,String packageName) {
        WallpaperManager wm = WallpaperManager.getInstance(context);
        WallpaperInfo info = wm.getWallpaperInfo();
        return info != null && info.getPackageName().equals(packageName);
    }


}
