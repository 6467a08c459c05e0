package com.mx.garralia.skin.skincenter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabInfo;
import com.mx.core.MxActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The skin center (mx://skin): a strip of tabs over the pages of skins, now the DIY skins page.
 * The activity passes its results (the picture picked for a skin) on through onActivityResult.
 */
public class MxSkinCenterClientView extends MxBrowserClientView {
	final List<SkinCenterPage> pages = new ArrayList<SkinCenterPage>();
	final LinearLayout tabs;
	final SkinPager pager;
	TabHostController tabHostController;
	private final DiySkinPage diySkinPage;

	public MxSkinCenterClientView(MxActivity<?> activity, TabInfo tabInfo) {
		super(activity, tabInfo);
		View content = LayoutInflater.from(activity).inflate(R.layout.skin_center_view, this, false);
		setContentView(content);
		tabs = (LinearLayout) content.findViewById(R.id.skin_center_tabs);
		pager = (SkinPager) content.findViewById(R.id.skin_center_pager);
		diySkinPage = new DiySkinPage(activity);
		addPage(diySkinPage, R.string.skin_center_diy);
		tabHostController = new TabHostController(this);
		pager.setOnIndexChangedListener(new SkinTabListener(this));
		selectTab(this, 0);
		diySkinPage.loadDiyPicture();
	}

	private void addPage(SkinCenterPage page, int title) {
		pages.add(page);
		pager.addPage(page.getGridView());
		TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.skin_center_lable_item_view, tabs, false);
		tab.setText(title);
		tab.setOnClickListener(new TabClickListener(this));
		tabs.addView(tab);
	}

	/** Marks the tab at the index as the selected one. */
	static void selectTab(MxSkinCenterClientView view, int index) {
		ViewGroup strip = view.tabs;
		for (int i = 0; i < strip.getChildCount(); i++) {
			strip.getChildAt(i).setSelected(i == index);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		diySkinPage.onActivityResult(data, requestCode, resultCode);
	}

	@Override
	public String getTitle() {
		return getContext().getString(R.string.skin_center_title);
	}

	@Override
	public void onActive() {
		super.onActive();
		tabHostController.resume();
	}

	@Override
	public void onDeActive() {
		tabHostController.pause();
	}

	@Override
	public void onResume() {
		tabHostController.resume();
	}

	@Override
	public void onPause() {
		tabHostController.pause();
	}

	@Override
	public void destroy() {
		for (SkinCenterPage page : pages) {
			page.onDestroy();
		}
	}
}
