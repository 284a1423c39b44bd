/*
 * Full-screen dialog that shows a QR code and a title, both taken from its arguments under
 * "qr_url" and "qr_title". onViewCreated fills the two fields first and then calls createQR, which
 * reads them, so that order must stay. Missing arguments fall back to empty strings.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import com.google.zxing.util.QrCodeGenerator
import me.jessyan.autosize.utils.AutoSizeUtils

class CommonQRDialog : BaseDialogFragment<BaseViewModel>() {

    companion object

    private var url: String = ""
    private var title: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Passing true attaches the inflated layout to container when a container is given.
        return inflater.inflate(R.layout.common_qr_dialog_layout, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The elvis operator covers a null arguments bundle, and the getString default covers a
        // missing key.
        url = arguments?.getString("qr_url", "") ?: ""
        title = arguments?.getString("qr_title", "") ?: ""
        createQR()
    }

    override fun needFullScreen(): Boolean {
        return true
    }

    private fun createQR() {
        // Both sides are 150dp converted to device pixels, so the code is square and scales with
        // the screen.
        val bitmap = QrCodeGenerator.getQrCodeImage(
            url,
            AutoSizeUtils.dp2px(this.requireContext(), 150f),
            AutoSizeUtils.dp2px(this.requireContext(), 150f),
        )
        // The generator result may be null; in that case the image view is left as it is, while
        // the title is still set.
        bitmap?.let {
            requireView().findViewById<AppCompatImageView>(ResourceIds.ViewIds.qrImageView).setImageBitmap(it)
        }
        requireView().findViewById<FontTextView>(ResourceIds.ViewIds.qrDialogTitle).apply {
            text = title
        }
    }

    /**
     * Adds nothing beyond the base class teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
