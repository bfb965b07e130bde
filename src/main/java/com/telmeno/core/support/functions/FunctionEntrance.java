/*
 * Starts the feedback and settings pages from a FragmentActivity. Both pages share FunctionPage,
 * which inflates one simple layout, fills tv_title from the subclass's titleRes and finishes on
 * btn_back. Each subclass supplies nothing but its string resource.
 */
package com.telmeno.core.support.functions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import velmetia.demo.R;

/**
 * The SDK's entrances to its own pages (feedback, settings); each page shows its title and back.
 */
public final class FunctionEntrance {

    private FunctionEntrance() {
    }

    public static void launchUserFeedBackActivity(FragmentActivity activity) {
        activity.startActivity(new Intent(activity, UserFeedBackActivity.class));
    }

    /** The second argument is the page's start options; null for the plain page. */
    public static void launchSettingActivity(FragmentActivity activity, Bundle options) {
        // The Bundle goes to startActivity as activity options, not as Intent extras, so
        // FunctionPage never reads it.
        activity.startActivity(new Intent(activity, SettingActivity.class), options);
    }

    /** A page with a title and back. */
    abstract static class FunctionPage extends Activity {
        /**
         * The string resource shown as the title. It is called during onCreate, so it must not
         * rely on state set later.
         */
        abstract int titleRes();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.bluesky_simple_page);
            ((TextView) findViewById(R.id.tv_title)).setText(titleRes());
            findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        }
    }

    public static class UserFeedBackActivity extends FunctionPage {
        @Override
        int titleRes() {
            return R.string.bluesky_feedback;
        }
    }

    public static class SettingActivity extends FunctionPage {
        @Override
        int titleRes() {
            return R.string.bluesky_setting;
        }
    }
}
