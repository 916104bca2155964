package com.jaltaTix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizNavigationObject;
import com.talnonor.R;

import java.util.ArrayList;

public class TabBarButtons3 extends extendTabBarFragment {

	@Override
	public View onCreateView(final LayoutInflater myInflater, final ViewGroup container, final Bundle savedInstanceState) {
		mainLayout = myInflater.inflate(R.layout.frame_buttonsmenu3, container, false);
		activity = (Activity) mainLayout.getContext();
		super.myInflater = myInflater;

		// parseInt throws if the first id is not numeric. A non-zero module id is replaced by the
		// position of a navigation item with index "1" and that module id. If none matches, the
		// value stays the module id.
		int biz_first_id = Integer.parseInt(BizInfo.BizProperty.get_biz_first_id());
		if (biz_first_id != 0) {
			ArrayList<BizNavigationObject> navigationItemsArray = BizInfo.BizProperty.getNavigationItemsArray();
			int i = 0;
			for (BizNavigationObject o : navigationItemsArray) {
				if (o.getIndex().equals("1") && o.getModId().equals(String.valueOf(biz_first_id)))
					biz_first_id = i;
				i++;
			}
		}

		fillButtons3(biz_first_id);

		((extendLayouts) getActivity()).markedIconPosition.add(String.valueOf(biz_first_id));

		return mainLayout;
	}
}
