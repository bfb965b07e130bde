/*
 * Shows a gold bean count passed in by the caller, converts it to an approximate money amount, and
 * lets the user pick one of three withdrawal tiers. onCreate binds the views, then initView packs
 * each tier's radio button, title and content into parallel arrays, and initData fills in the
 * balance text. setCheck relies on those arrays, so initView must run before any tier click. The
 * cash button only shows a toast, and the detail text opens CashDetailActivity.
 */
package velmetia.demo.bulesky.passtrue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Formatter;

import velmetia.demo.R;

import zuo.biao.library.base.BaseActivity;

/**
 * 我的雨豆
 */

public class MyRainBeanActivity extends BaseActivity {
    @BindView(R.id.btn_back)
    ImageButton btnBack;
    @BindView(R.id.tv_gold_bean_num)
    TextView tvGoldBeanNum;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.rb_money1)
    RadioButton rbMoney1;
    @BindView(R.id.rb_money2)
    RadioButton rbMoney2;
    @BindView(R.id.rb_money3)
    RadioButton rbMoney3;
    @BindView(R.id.rb_money1_txt_title)
    TextView rbMoney1TxtTitle;
    @BindView(R.id.rb_money1_txt_content)
    TextView rbMoney1TxtContent;
    @BindView(R.id.rb_money2_txt_title)
    TextView rbMoney2TxtTitle;
    @BindView(R.id.rb_money2_txt_content)
    TextView rbMoney2TxtContent;
    @BindView(R.id.rb_money3_txt_title)
    TextView rbMoney3TxtTitle;
    @BindView(R.id.rb_money3_txt_content)
    TextView rbMoney3TxtContent;
    @BindView(R.id.btn_cash)
    Button btnCash;
    @BindView(R.id.tv_cash_detail)
    TextView tvCashDetail;

    /**
     * Raw extra from the launching intent; it is shown as is and parsed for the money estimate.
     */
    private String goldBeanNum;
    private RadioButton[] radioButtons;//提现档位
    private TextView[] titleViews;
    private TextView[] contentViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluesky_passtrue_rainbean_activity);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    /**
     * Each tier radio button maps to its array index, 0 to 2, so that setCheck can restyle the
     * whole group.
     */
    @OnClick({R.id.btn_back, R.id.rb_money1, R.id.rb_money2, R.id.rb_money3, R.id.btn_cash, R.id.tv_cash_detail})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rb_money1:
                setCheck(0);
                break;
            case R.id.rb_money2:
                setCheck(1);
                break;
            case R.id.rb_money3:
                setCheck(2);
                break;
            case R.id.btn_cash:
                // Shows the same long toast on every tap; no balance or tier is checked here.
                Toast.makeText(this, "余额不足哦", Toast.LENGTH_LONG).show();
                break;
            case R.id.tv_cash_detail:
                startActivity(new Intent(this, CashDetailActivity.class));
                break;
        }
    }

    @Override
    public void initView() {
        // Index i in all three arrays must refer to the same tier, since setCheck styles them
        // together by index.
        radioButtons = new RadioButton[]{rbMoney1, rbMoney2, rbMoney3};
        titleViews = new TextView[]{rbMoney1TxtTitle, rbMoney2TxtTitle, rbMoney3TxtTitle};
        contentViews = new TextView[]{rbMoney1TxtContent, rbMoney2TxtContent, rbMoney3TxtContent};
    }

    @Override
    public void initData() {
        // A missing extra makes Float.valueOf throw NullPointerException; a non-numeric value
        // throws NumberFormatException.
        goldBeanNum = getIntent().getStringExtra("GOLD_BEAN_NUM");
        tvGoldBeanNum.setText(goldBeanNum);
        // Dividing by 10000 gives the money value. For example, "25000" gives 2.5, which is
        // formatted as "2.50" and shown between the prefix and suffix.
        float money = Float.valueOf(goldBeanNum) / 10000;
        String moneyStr = new Formatter().format("%.2f", money).toString();
        tvMoney.setText("约" + moneyStr + "元");
    }

    @Override
    public void initEvent() {

    }

    /**
     * 根据选中位置设置RadioButton选中及其字体颜色
     *
     * @param radioButtonPosition 选中的位置
     */
    private void setCheck(int radioButtonPosition) {
        // Checks only the tier at radioButtonPosition and unchecks the others, giving the chosen
        // title and content their highlight colours and greying the rest. A position outside 0 to
        // 2 leaves all three unchecked.
        for (int i = 0; i < radioButtons.length; i++) {
            if (i == radioButtonPosition) {
                radioButtons[i].setChecked(true);
                titleViews[i].setTextColor(getResources().getColor(R.color.text_red2));
                contentViews[i].setTextColor(getResources().getColor(R.color.text_gray6));
            } else {
                radioButtons[i].setChecked(false);
                titleViews[i].setTextColor(getResources().getColor(R.color.text_gray6));
                contentViews[i].setTextColor(getResources().getColor(R.color.text_gray7));
            }
        }
    }

}
