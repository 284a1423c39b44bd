/*
 * Shows the child's works in a three-column grid, loading one page at a time. loadNextPage fetches
 * page pageNo + 1, and binding the last item starts the next load. The loading and hasMore flags
 * keep one request in flight and stop after the last page. Results are appended to works, which
 * the adapter reads directly.
 */
package com.baijiahulian.maodou.works

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.data.vo.Work
import com.baijiahulian.maodou.ui.WorksPlayingActivity
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.WorksViewModel
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.user.AuthManager

/**
 * The child's works (from Personal Center): a page at a time from the server, the next once the
 * list shows its last work; a work opens in WorksPlayingActivity.
 */
class WorksActivity : BaseMvvmActivity<WorksViewModel>() {

    companion object {
        const val TAG = "WorksActivity"
    }

    private val works = arrayListOf<Work>()
    private val adapter = WorksAdapter()
    /**
     * Pages loaded so far; the next request asks for pageNo + 1, so the first request is for page
     * 1.
     */
    private var pageNo = 0
    private var hasMore = true
    private var loading = false

    override fun getLayout() = R.layout.activity_works

    override fun getViewModelFactory() = ViewModelFactoryHolder.getFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<RecyclerView>(R.id.worksList).apply {
            layoutManager = GridLayoutManager(this@WorksActivity, 3)
            adapter = this@WorksActivity.adapter
        }
        findViewById<View>(R.id.commonBack).setOnClickListenerWithEffect { onBackPressed() }
        loadNextPage()
    }

    private fun loadNextPage() {
        // Drops the call while a page is in flight, for example when the last item is bound again,
        // or once the server has said there is no more.
        if (loading || !hasMore) {
            return
        }
        loading = true
        mViewModel.getWorksList(AuthManager.getInstance().getUid(), pageNo + 1).ioToMain().subscribe({
            // pageNo advances only on success, so after an error the same page is requested again
            // the next time the last item is bound.
            pageNo++
            hasMore = it.hasMore
            loading = false
            works.addAll(it.list)
            // Notifies only the appended range; with 12 works held and 6 new ones, positions 12 to
            // 17 are inserted.
            adapter.notifyItemRangeInserted(works.size - it.list.size, it.list.size)
            // The empty view is shown only while no works are held at all, including after an
            // empty first page.
            findViewById<View>(R.id.worksEmpty).visibility = if (works.isEmpty()) View.VISIBLE else View.GONE
        }, {
            // Clearing the flag lets a later bind of the last item retry; nothing is shown to the
            // child.
            loading = false
            FileLogger.debug(TAG, "getWorksList error ${it.message}")
        }).addTo(mDisposable)
    }

    inner class WorksAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_works, parent, false)) {}

        override fun getItemCount() = works.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val work = works[position]
            holder.itemView.findViewById<FontTextView>(R.id.worksTitle).text = work.title
            holder.itemView.setOnClickListenerWithEffect {
                startActivity(WorksPlayingActivity.getIntent(this@WorksActivity, work.audioUrl, work.shareDesc,
                    work.shareImageUrl, work.shareLink, work.shareTitle, work.title, work.videoUrl, work.opusVideoMix))
            }
            // Binding the last position is the trigger for loading more; loadNextPage's guard
            // ignores repeated triggers.
            if (position == works.size - 1) {
                loadNextPage()
            }
        }
    }
}
