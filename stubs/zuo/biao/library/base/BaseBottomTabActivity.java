// Stand-in for ZBLibrary's zuo.biao.library.base.BaseBottomTabActivity (a library not served by any
// registry): a screen with bottom tabs, each showing one fragment, written from its callers.
package zuo.biao.library.base;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public abstract class BaseBottomTabActivity extends BaseActivity {
    /** The tab shown; still the old one while selectTab runs for a new one. */
    protected int currentPosition = 0;

    private View[] tabClickViews;
    private View[][] tabSelectViews;
    private Fragment[] fragments;

    /** Ids of the views that are clicked to pick each tab. */
    protected abstract int[] getTabClickIds();

    /** Rows of views, one per tab in each row, marked selected for the tab shown. */
    protected abstract int[][] getTabSelectIds();

    protected abstract Fragment getFragment(int position);

    /** Called before the tab at position is shown. */
    protected abstract void selectTab(int position);

    public abstract int getFragmentContainerResId();

    @Override
    public void initView() {
        int[] clickIds = getTabClickIds();
        tabClickViews = new View[clickIds.length];
        for (int i = 0; i < clickIds.length; i++) {
            tabClickViews[i] = findView(clickIds[i]);
        }
        int[][] selectIds = getTabSelectIds();
        tabSelectViews = new View[selectIds.length][];
        for (int row = 0; row < selectIds.length; row++) {
            tabSelectViews[row] = new View[selectIds[row].length];
            for (int i = 0; i < selectIds[row].length; i++) {
                tabSelectViews[row][i] = findView(selectIds[row][i]);
            }
        }
    }

    @Override
    public void initData() {
        selectFragment(currentPosition);
    }

    @Override
    public void initEvent() {
        for (int i = 0; i < tabClickViews.length; i++) {
            final int position = i;
            tabClickViews[i].setOnClickListener(v -> selectFragment(position));
        }
    }

    /** Shows the fragment of the tab at position, creating it the first time. */
    public void selectFragment(int position) {
        if (fragments == null) {
            fragments = new Fragment[getTabClickIds().length];
        }
        if (position == currentPosition && fragments[position] != null && fragments[position].isAdded()) {
            return;
        }
        selectTab(position);
        for (View[] row : tabSelectViews) {
            for (int i = 0; i < row.length; i++) {
                if (row[i] != null) {
                    row[i].setSelected(i == position);
                }
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment current = fragments[currentPosition];
        if (current != null && position != currentPosition) {
            transaction.hide(current);
        }
        if (fragments[position] == null) {
            fragments[position] = getFragment(position);
        }
        Fragment next = fragments[position];
        if (next.isAdded()) {
            transaction.show(next);
        } else {
            transaction.add(getFragmentContainerResId(), next);
        }
        transaction.commit();
        currentPosition = position;
    }
}
