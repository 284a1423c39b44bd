/*
 * Binds two products into TvPayProductAdapter rows by hand, then checks each row's text, badge
 * visibility and click selection. The price 25050 shows as 250, the whole part of 250.50; the
 * price 50, below one yuan, shows as 0.5.
 */
package com.baijiahulian.maodou.ui.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.baijiahulian.maodou.data.vo.ProductInfo
import com.baijiahulian.maodou.data.vo.ProductsStyle
import com.baijiahulian.tvmaodou.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TvPayProductAdapterTest {

    @Test
    fun rowsShowNamePriceInWholeUnitsAboveOneYuanAndTheBadgeUnlessHidden() {
        val selected = mutableListOf<Int>()
        val adapter = TvPayProductAdapter()
        adapter.setOnSelectListener(object : TvPayProductAdapter.OnSelectListener {
            // Only selections are recorded; focus changes are ignored.
            override fun onSelected(position: Int) { selected += position }
            override fun onFocusChanged(v: View, hasFocus: Boolean, position: Int) {}
        })
        // The second product's style has empty badge text, so its row must hide the badge icon.
        adapter.setData(mutableListOf(ProductInfo("年卡", 25050), ProductInfo("体验", 50)),
            mutableListOf(ProductsStyle(0, "限时"), ProductsStyle(1, "")))
        // The parent carries the app theme, so the row layout's themed attributes resolve when it
        // inflates.
        val parent = FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        // Rows are created and bound directly, without a RecyclerView, so each holder's views are
        // real but unattached.
        val rows = (0 until adapter.itemCount).map { position ->
            adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, position) }.itemView
        }
        fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

        assertEquals(listOf("年卡", "250", "限时"), listOf(text(rows[0], R.id.priceNameTv), text(rows[0], R.id.priceTv), text(rows[0], R.id.priceSubNameTv)))
        assertEquals("0.5", text(rows[1], R.id.priceTv))
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.payProductItemIcon).visibility })
        // Clicking the second row's background reports position 1 to the listener.
        rows[1].findViewById<View>(R.id.payProductItemBg).performClick()
        assertEquals(listOf(1), selected)
    }
}
