/*
 * Holds an info feed row's child views between getView calls.
 */
package com.news;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolderInfo {
	ImageView likeIcon,shareIcon;
	TextView feedBody,feedHeader,feedlikes;

}
