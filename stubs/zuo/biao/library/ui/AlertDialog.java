// Stand-in for ZBLibrary's zuo.biao.library.ui.AlertDialog (a library not served by any registry):
// only its button listener, which the app implements.
package zuo.biao.library.ui;

public class AlertDialog {
    public interface OnDialogButtonClickListener {
        void onDialogButtonClick(int requestCode, boolean isPositive);
    }
}
