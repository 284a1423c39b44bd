/*
 * Shows a dialog telling the user that a permission was denied and pointing them to settings,
 * choosing its image and texts from the "permission" string argument. onCreateView inflates the
 * layout, then onViewCreated fills in the content. Every branch ends by wiring the confirm button,
 * which only dismisses the dialog.
 */
package com.baijiahulian.maodou.dialog

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R

class PermissionDialogFragment : BaseDialogFragment<BaseViewModel>() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_permission_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replaces the window's default background with a transparent one, so only the inflated
        // layout is drawn around the content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val permission = arguments?.getString("permission")
        // A missing arguments bundle or key gives null, and any value other than CAMERA or
        // READ_EXTERNAL_STORAGE falls to the else branch, which shows the recording texts.
        when (permission) {
            Manifest.permission.CAMERA -> {
                requireView().findViewById<ImageView>(R.id.topImageView)
                    .setImageResource(R.drawable.permission_camera_top_bg)
                requireView().findViewById<FontTextView>(R.id.titleTextView).text =getString(R.string.permission_camera_denied)
                requireView().findViewById<FontTextView>(R.id.contentTextView).text =getString(R.string.permission_camera_setting)
                bindConfirmButton()
            }
            Manifest.permission.READ_EXTERNAL_STORAGE -> {
                // The storage case reuses the camera top image and changes only the title and
                // content strings.
                requireView().findViewById<ImageView>(R.id.topImageView)
                    .setImageResource(R.drawable.permission_camera_top_bg)
                requireView().findViewById<FontTextView>(R.id.titleTextView).text =getString(R.string.permission_storage_denied)
                requireView().findViewById<FontTextView>(R.id.contentTextView).text =getString(R.string.permission_storage_setting)
                bindConfirmButton()
            }
            else -> {
                requireView().findViewById<ImageView>(R.id.topImageView)
                    .setImageResource(R.drawable.permission_audio_top_bg)
                requireView().findViewById<FontTextView>(R.id.titleTextView).text =getString(R.string.permission_record_denied)
                requireView().findViewById<FontTextView>(R.id.contentTextView).text =getString(R.string.permission_record_setting)
                bindConfirmButton()
            }
        }

    }

    /**
     * Relies on requireView, so it is only valid once the view exists; here it is called from
     * onViewCreated, after the layout has been inflated.
     */
    private fun bindConfirmButton() {
        requireView().findViewById<FontTextView>(R.id.confirmBtn)?.apply {
            this.setOnClickListenerWithEffect {
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
