/*
 * A Robolectric shadow for WallpaperManager that keeps one live wallpaper in a static field: what
 * setWallpaperComponent stores is what getWallpaperInfo returns, and reset must clear it between
 * tests. Support and permission checks always answer true, and getDrawable always returns a new 72
 * × 128 grey bitmap.
 */
package velmetia.demo.bulesky.keepactive;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The test host's WallpaperManager (robolectric.properties): Robolectric 4.18.1's own shadow names
 * android.app.wallpaper.WallpaperDescription, which SDK 35 lacks, so it cannot load. Holds the live
 * wallpaper set (none at first) and a plain grey static wallpaper.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
    private static WallpaperInfo live;

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return live;
    }

    @Implementation
    protected boolean setWallpaperComponent(ComponentName component) throws Exception {
        Intent service = new Intent().setComponent(component);
        // The info is built from the first service that matches the component, fetched with its
        // meta-data. get(0) throws when no such service is declared.
        live = new WallpaperInfo(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication()
                .getPackageManager().queryIntentServices(service, PackageManager.GET_META_DATA).get(0));
        return true;
    }

    @Implementation
    protected boolean isWallpaperSupported() {
        return true;
    }

    @Implementation
    protected boolean isSetWallpaperAllowed() {
        return true;
    }

    @Implementation
    protected Drawable getDrawable() {
        Bitmap grey = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), grey);
    }

    @Resetter
    public static void reset() {
        live = null;
    }
}
