// Stand-in for ZBLibrary's zuo.biao.library.base.BaseFragment (a library not served by any registry):
// the base fragment with the members the app calls, written from its callers.
package zuo.biao.library.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {
    /** The view made by setContentView, returned by onCreateView. */
    protected View view;
    protected BaseActivity context;

    private LayoutInflater inflater;
    private ViewGroup container;

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (BaseActivity) getActivity();
        this.inflater = inflater;
        this.container = container;
        return view;
    }

    public void setContentView(int layoutResID) {
        view = inflater.inflate(layoutResID, container, false);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) view.findViewById(id);
    }

    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    public void showProgressDialog(int stringResId) {
        if (context != null) {
            context.showProgressDialog(getString(stringResId));
        }
    }

    public void dismissProgressDialog() {
        if (context != null) {
            context.dismissProgressDialog();
        }
    }

    /** Runs the work on a new background thread of that name. */
    public Thread runThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.start();
        return thread;
    }

    /** Runs the action on the main thread while the fragment is attached. */
    public void runUiThread(Runnable action) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    public void toActivity(Intent intent) {
        if (context != null) {
            context.toActivity(intent);
        }
    }
}
