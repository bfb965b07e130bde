/*
 * Shows the third tab's fixed layout. The base class's onCreateView runs first, then
 * setContentView fills the view that is returned. The init hooks are empty, so the page loads no
 * data and handles no events of its own.
 */
package velmetia.demo.bulesky.passtrue.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import velmetia.demo.R;

import zuo.biao.library.base.BaseFragment;

/**
 * Tab 2, 扫图识物: the page with its title.
 */
public class PassTrueScanGoodsFragment extends BaseFragment {

	public static PassTrueScanGoodsFragment createInstance() {
		return new PassTrueScanGoodsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.bluesky_passtrue_scangoods_fragment);
		return view;
	}

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {
	}
}
