/*
 * Robolectric tests that drive MyRainBeanActivity, CashDetailActivity and AddWidgetGuideActivity
 * through their real layouts. Each test builds a screen with open, taps views with click, then
 * checks text, radio state, text colors, toasts or the intent a screen asked to start.
 * MyRainBeanActivity takes its count from the GOLD_BEAN_NUM string extra, which must be numeric.
 */
package velmetia.demo.bulesky.passtrue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import velmetia.demo.DemoTestRunner;
import velmetia.demo.R;

@RunWith(DemoTestRunner.class)
public class RainBeanScreensTest {

    /**
     * setClass fills in the component so the extras reach the right screen. setup() then takes the
     * activity through create, start and resume until it is visible, so views exist and listeners
     * are bound before a test touches them.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** ButterKnife's click listener re-enables clicks through a main-looper post. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Without this idle, a second click right after the first would be dropped, such as
        // rb_money3 after rb_money2 below.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void rainBeansShowCountMoneyOneTierAndLowBalance() {
        MyRainBeanActivity activity = open(MyRainBeanActivity.class, new Intent().putExtra("GOLD_BEAN_NUM", "12345"));
        assertEquals("12345", ((TextView) activity.findViewById(R.id.tv_gold_bean_num)).getText().toString());
        assertEquals("约1.23元", ((TextView) activity.findViewById(R.id.tv_money)).getText().toString());

        int red = activity.getResources().getColor(R.color.text_red2);
        int gray6 = activity.getResources().getColor(R.color.text_gray6);
        int gray7 = activity.getResources().getColor(R.color.text_gray7);
        // Choosing tier 2 and then tier 3 shows that a newer choice clears the older one. Only
        // rb_money3 stays checked, with a text_red2 title and text_gray6 content, while tier 2
        // falls back to a text_gray6 title and text_gray7 content.
        click(activity, R.id.rb_money2);
        click(activity, R.id.rb_money3);
        assertFalse(((RadioButton) activity.findViewById(R.id.rb_money2)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_money3)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.rb_money1)).isChecked());
        assertEquals(red, color(activity, R.id.rb_money3_txt_title));
        assertEquals(gray6, color(activity, R.id.rb_money3_txt_content));
        assertEquals(gray6, color(activity, R.id.rb_money2_txt_title));
        assertEquals(gray7, color(activity, R.id.rb_money2_txt_content));

        // With 12345 beans and tier 3 chosen, cashing out is refused with the low-balance toast.
        click(activity, R.id.btn_cash);
        assertEquals("余额不足哦", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.tv_cash_detail);
        // Robolectric only records the started intent, so CashDetailActivity is never created
        // here; getNextStartedActivity hands that intent back.
        assertEquals(CashDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test(expected = NumberFormatException.class)
    public void rainBeansNeedANumericCount() {
        // The count is parsed while setup() creates the screen, so the NumberFormatException comes
        // out of open itself.
        open(MyRainBeanActivity.class, new Intent().putExtra("GOLD_BEAN_NUM", "many"));
    }

    @Test
    public void backClosesCashDetailAndWidgetGuide() {
        Activity cashDetail = open(CashDetailActivity.class, new Intent());
        click(cashDetail, R.id.btn_back);
        // isFinishing is true once finish() has been called, so the back button is checked without
        // the screen being destroyed.
        assertTrue(cashDetail.isFinishing());

        Activity widgetGuide = open(AddWidgetGuideActivity.class, new Intent());
        click(widgetGuide, R.id.btn_back);
        assertTrue(widgetGuide.isFinishing());
    }
}
