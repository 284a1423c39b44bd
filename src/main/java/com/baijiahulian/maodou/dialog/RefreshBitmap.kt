package com.baijiahulian.maodou.dialog

import android.graphics.Bitmap

/**
 * A new QR image for the scan dialog to show in place of the old one.
 */
class RefreshBitmap(val bitmap: Bitmap)
