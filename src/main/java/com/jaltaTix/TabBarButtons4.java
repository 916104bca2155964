package com.jaltaTix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnonor.R;

public class TabBarButtons4 extends extendTabBarFragment {

	@Override
	public View onCreateView(final LayoutInflater myInflater, final ViewGroup container, final Bundle savedInstanceState) {
		mainLayout = myInflater.inflate(R.layout.frame_buttonsmenu4, container, false);
		activity = (Activity) mainLayout.getContext();
		super.myInflater = myInflater;

		// Layout 4 marks no chosen item, so no icon position is recorded for it.
		fillButtons4();

		return mainLayout;
	}
}
