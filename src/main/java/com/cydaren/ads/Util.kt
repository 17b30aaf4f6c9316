/*
 * Picks a banner height from the screen size and builds centered RelativeLayout params at that
 * height, either full width or at a given width.
 */
package com.cydaren.ads

import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.common.dp

fun calculateBannerHeight() : Int {
    val metrics: DisplayMetrics = Resources.getSystem().getDisplayMetrics()
    val width = metrics.widthPixels
    val height = metrics.heightPixels
    // Stays 50 unless the screen is portrait and its pixel width is at least dp(600) and below
    // dp(1024), in which case it becomes 90.
    var bannerHeight = 50
    //Calculate best banner height
    if ((width <= height)
        // Portrait mode
        && (width < dp(1024))
        && ((width >= dp(728)) || (width >= dp(600)))
    ) {
        bannerHeight = 90
    }
    return bannerHeight
}

fun getAdLayoutParams( bannerHeight : Int ) : RelativeLayout.LayoutParams {

    val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(bannerHeight))
    params.addRule(RelativeLayout.CENTER_IN_PARENT)
    params.addRule(RelativeLayout.CENTER_VERTICAL)
    params.addRule(RelativeLayout.CENTER_HORIZONTAL)
    return params
}

/**
 * Both width and height go through dp(), unlike the overload above, whose width is MATCH_PARENT;
 * verticalAlign is added as one more rule.
 */
fun getAdLayoutParams( bannerHeight : Int, bannerWidth : Int, verticalAlign : Int = RelativeLayout.CENTER_VERTICAL) : RelativeLayout.LayoutParams {

    val params = RelativeLayout.LayoutParams(dp(bannerWidth), dp(bannerHeight))
    params.addRule(RelativeLayout.CENTER_IN_PARENT)
    params.addRule(verticalAlign)
    params.addRule(RelativeLayout.CENTER_HORIZONTAL)
    return params
}
