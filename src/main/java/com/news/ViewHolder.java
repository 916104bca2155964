/*
 * Caches a market feed row's child views so recycled rows skip repeated lookups.
 */
package com.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView iconView,imageView,likeIcon, bizIconTreangle, whiteImage; TextView feedHeader,categoryName,feedTimeLeft,feedlikes; View seperetLine;
}
