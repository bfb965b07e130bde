/*
 * Binds its views with ButterKnife, labels seven date buttons for the past week, and selects
 * today. Each selection sets selectedDay, updates the titles and calls showUsage. showUsage asks
 * DeviceMgr's network module for mobile bytes over the day range and the month range and draws
 * each against its stored limit. Limits live in LocalDataUtil as text under two keys, and the
 * dialog saves them and redraws.
 */
package velmetia.demo.bulesky.passfalse.fragment;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import velmetia.demo.R;
import velmetia.demo.bulesky.device.DeviceMgr;
import velmetia.demo.bulesky.device.beans.NetworkUsage;
import velmetia.demo.bulesky.utils.LocalDataUtil;

import zuo.biao.library.base.BaseFragment;

/**
 * 流量统计: mobile data used on the picked day (one of the last seven) and in its month up to that
 * day, against the daily and monthly limits the user sets (in MB; 0 = none, progress masked).
 * The titles name the picked day unless it is today, and its month unless it is this month.
 */
public class PassFalseTimerFragment extends BaseFragment {

    /**
     * Keys for the daily and monthly limits, stored as decimal MB text, where "0" means none.
     */
    static final String KEY_DAILY_LIMIT = "dailyFlowLimit";
    static final String KEY_MOON_LIMIT = "moonFlowLimit";
    /**
     * A binary megabyte, 1,048,576 bytes, used both for the limits and for formatting.
     */
    private static final long MB = 1024 * 1024;

    RadioButton tvDate1, tvDate2, tvDate3, tvDate4, tvDate5, tvDate6, tvDate7;
    Button btnStart;
    LinearLayout topBg;
    ConstraintLayout clSetLimit;
    TextView tvDate;
    ProgressBar pbDailyFlow;
    TextView tvDailyProg;
    ProgressBar pbMoonFlow;
    TextView tvMoonProg;
    TextView tvDailyLimit;
    TextView tvMoonLimit;
    View dailyMask;
    View moonMask;
    TextView tvDailyTitle;
    TextView tvMoonTitle;
    ConstraintLayout clProgress;

    private Unbinder unbinder;
    /**
     * Order matters: index 0 is six days ago and index 6 is today.
     */
    private RadioButton[] dateButtons;
    /** Start (00:00) of the picked day. */
    private long selectedDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.bluesky_passfalse_timer_fragment);
        // Binding must come before initView, which reads the button fields.
        unbinder = ButterKnife.bind(this, view);
        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void initView() {
        dateButtons = new RadioButton[]{tvDate1, tvDate2, tvDate3, tvDate4, tvDate5, tvDate6, tvDate7};
        SimpleDateFormat format = new SimpleDateFormat("MM/dd", Locale.getDefault());
        for (int i = 0; i < dateButtons.length; i++) {
            // i - 6 gives offsets -6 to 0; for example, i = 0 labels the day six days back.
            dateButtons[i].setText(format.format(dayStart(System.currentTimeMillis(), i - 6)));
        }
    }

    @Override
    public void initData() {
        selectDate(dateButtons.length - 1);
    }

    @Override
    public void initEvent() {
        for (int i = 0; i < dateButtons.length; i++) {
            final int index = i;
            // index is captured per iteration, so each listener selects its own day.
            dateButtons[i].setOnClickListener(v -> selectDate(index));
        }
    }

    /** Shows the day at index, 0 = six days ago, 6 = today. */
    void selectDate(int index) {
        dateButtons[index].setChecked(true);
        // The current time is read again on each pick, so the ranges follow midnight if the page
        // stays open.
        selectedDay = dayStart(System.currentTimeMillis(), index - 6);
        tvDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(selectedDay));
        // Today gets the generic title; any other day uses its button's MM/dd label.
        tvDailyTitle.setText(index == dateButtons.length - 1 ? getString(R.string.bluesky_daily_flow)
                : getString(R.string.bluesky_day_flow, dateButtons[index].getText()));
        // For example, picking the 30th while today is the 3rd gives the numbered title with the
        // earlier month, adding 1 because Calendar's months start at 0.
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(selectedDay);
        // within the last seven days another month is the month before
        tvMoonTitle.setText(month.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) ? getString(R.string.bluesky_moon_flow)
                : getString(R.string.bluesky_month_flow, month.get(Calendar.MONTH) + 1));
        showUsage();
    }

    /**
     * Handles btn_start and cl_set_limit by id; any other id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start:
                // reads the usage again, now
                showUsage();
                break;
            case R.id.cl_set_limit:
                showLimitDialog();
                break;
        }
    }

    private void showUsage() {
        // Both ranges end at the midnight after the picked day. The month total therefore covers
        // the 1st through the picked day, not the whole month.
        long[] day = dayRange(selectedDay), month = monthRange(selectedDay);
        showFlow(day, getLimit(KEY_DAILY_LIMIT), pbDailyFlow, tvDailyProg, tvDailyLimit, dailyMask);
        showFlow(month, getLimit(KEY_MOON_LIMIT), pbMoonFlow, tvMoonProg, tvMoonLimit, moonMask);
    }

    private void showFlow(long[] range, long limitMb, ProgressBar bar, TextView prog, TextView limit, View mask) {
        NetworkUsage usage = DeviceMgr.getInst().getNetwork().getTotalFlow(ConnectivityManager.TYPE_MOBILE, range[0], range[1]);
        int percent = percentOfLimit(usage.getTotalBytes(), limitMb);
        bar.setProgress(percent);
        // The percent is appended only when a limit is set, for example "... 45%". Without a
        // limit, only the used amount shows.
        prog.setText(getString(R.string.bluesky_used, formatBytes(usage.getTotalBytes())) + (limitMb > 0 ? " " + percent + "%" : ""));
        limit.setText(limitMb > 0 ? getString(R.string.bluesky_limit, limitMb + "MB") : getString(R.string.bluesky_no_limit));
        // The mask covers the bar whenever no limit is set.
        mask.setVisibility(limitMb > 0 ? View.GONE : View.VISIBLE);
    }

    private void showLimitDialog() {
        EditText daily = limitInput(R.string.bluesky_limit_hint, KEY_DAILY_LIMIT);
        EditText moon = limitInput(R.string.bluesky_limit_moon_hint, KEY_MOON_LIMIT);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(daily);
        layout.addView(moon);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.bluesky_set_limit)
                .setView(layout)
                .setPositiveButton(R.string.bluesky_ok, (dialog, which) -> {
                    // Both saves happen before showUsage, so the redraw reads the new limits.
                    saveLimit(KEY_DAILY_LIMIT, daily);
                    saveLimit(KEY_MOON_LIMIT, moon);
                    showUsage();
                })
                .show();
    }

    private EditText limitInput(int hint, String key) {
        EditText input = new EditText(getContext());
        // Number input admits digits only, so saved text normally parses as a long.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(hint);
        long limit = getLimit(key);
        // A limit of 0 leaves the field empty so the hint shows.
        if (limit > 0) {
            input.setText(String.valueOf(limit));
        }
        return input;
    }

    private static void saveLimit(String key, EditText input) {
        String text = input.getText().toString().trim();
        // Empty input saves "0", meaning no limit. Otherwise the text is stored as typed, so
        // leading zeros remain.
        LocalDataUtil.saveData(key, text.isEmpty() ? "0" : text);
    }

    private static long getLimit(String key) {
        try {
            // Text that does not parse reads as 0 (no limit), for example a value with too many
            // digits for a long.
            return Long.parseLong(LocalDataUtil.getData(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whole percent of a limit in MB that the bytes use, 0 to 100; 0 without a limit. */
    static int percentOfLimit(long bytes, long limitMb) {
        if (limitMb <= 0) return 0;
        // For example, 52,428,800 bytes (50 MB) against a 200 MB limit gives 5,242,880,000 /
        // 209,715,200 = 25. Anything above 100 is capped, so going over the limit shows a full
        // bar.
        return (int) Math.min(100, bytes * 100 / (limitMb * MB));
    }

    /**
     * Thresholds use binary units. For example, 1536 bytes gives "1.5KB" and 1,610,612,736 gives
     * "1.50GB". Locale.US keeps the decimal separator a dot.
     */
    static String formatBytes(long bytes) {
        if (bytes < 1024) return bytes + "B";
        if (bytes < MB) return String.format(Locale.US, "%.1fKB", bytes / 1024.0);
        if (bytes < 1024 * MB) return String.format(Locale.US, "%.1fMB", bytes / (double) MB);
        return String.format(Locale.US, "%.2fGB", bytes / (double) (1024 * MB));
    }

    /** 00:00 of the day offsetDays from the day of time. */
    static long dayStart(long time, int offsetDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Truncation comes before the add, so the offset counts whole calendar days. Calendar
        // rolls over months and years, for example -6 from March 3rd gives February 25th in a
        // non-leap year.
        calendar.add(Calendar.DAY_OF_MONTH, offsetDays);
        return calendar.getTimeInMillis();
    }

    /** The day that starts at dayStart: [00:00, next 00:00). */
    static long[] dayRange(long dayStart) {
        // The end is the next 00:00 as Calendar computes it, so a day with a clock change still
        // spans one whole calendar day rather than exactly 24 hours.
        return new long[]{dayStart, dayStart(dayStart, 1)};
    }

    /** The month of the day that starts at dayStart, up to that day's end: [1st 00:00, next 00:00). */
    static long[] monthRange(long dayStart) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayStart);
        // Fields below the day are already zero because the input is a day start, so this gives
        // the 1st at 00:00.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return new long[]{calendar.getTimeInMillis(), dayStart(dayStart, 1)};
    }

    @Override
    public void onDestroyView() {
        // unbinder stays null if onCreateView never reached the bind.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }
}
