/*
 * Gathers the library's generated resource ids into nested groups of constants, so other code can
 * name them all through this one object. Each constant holds the same value as its R field.
 */
package com.ixtavan.ei.common.res

/**
 * The framework's own resources, in one holder: ids, state layouts, guide-hand art and the click
 * sound.
 */
object SoundResources {
    object Id {
        /**
         * A const val needs its R field to be a compile-time constant. If the R ids stop being
         * final, these must become plain vals.
         */
        const val baseContainer = R.id.baseContainer
        const val guide_hand_id = R.id.guide_hand_id
        const val errorImage = R.id.errorImage
        const val errorTips = R.id.errorTips
        const val emptyDataImage = R.id.emptyDataImage
        const val emptyDataTips = R.id.emptyDataTips
        const val netWorkReload = R.id.netWorkReload
    }

    object Layout {
        const val library_layout_loading = R.layout.library_layout_loading
        const val library_layout_network_error = R.layout.library_layout_network_error
        const val library_layout_error = R.layout.library_layout_error
        const val library_layout_empty_data = R.layout.library_layout_empty_data
    }

    object Drawable {
        const val guide_hand_up = R.drawable.guide_hand_up
        const val guide_hand_down = R.drawable.guide_hand_down
    }

    object ClickSoundRes {
        const val click = R.raw.click
    }
}
