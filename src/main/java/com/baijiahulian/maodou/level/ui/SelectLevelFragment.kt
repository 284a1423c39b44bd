/*
 * Reads the levels, birthday, nickname and age threshold from its arguments, preselects a level by
 * age, then shows the list horizontally. The order in onViewCreated matters: arguments are parsed
 * before the default is picked, and the default is set before the adapter gets the list. Choices
 * leave this fragment only through EventBus. The preselection and each tap post ChangeLevelEvent,
 * and "next" posts ChangeLevelFragmentEvent with whichever item has isSelected set.
 */
package com.baijiahulian.maodou.level.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.level.adapter.LevelAdapter
import com.baijiahulian.tvmaodou.R
import kotlinx.android.synthetic.main.fragment_select_level.*
import org.greenrobot.eventbus.EventBus
import java.util.Calendar
import java.util.Date

/**
 * description : 级别选择
 * The course levels SelectLevelActivity has loaded, one of them chosen; "next" goes on to the
 * exclusive page with that level, which saves the profile.
 */
class SelectLevelFragment : Fragment() {

    private var levelItems = ArrayList<LevelItem>()
    /**
     * Defaults to now when no birthday argument arrives, which gives an age of 0 months and so the
     * first level.
     */
    private var brithday: Date = Date()
    private var nikeName = ""
    /**
     * The age threshold in months, 60 unless the arguments carry LEVEL_DIFF_MONTH.
     */
    private var diffMonth = 60

    companion object {
        const val TAG = "SelectLevelFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_level, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parseArguments()
        selectDefaultLevel()
        initView()
        levelNextBtn.setOnClickListenerWithEffect {
            // With no item selected, "next" does nothing.
            val chosen = levelItems.firstOrNull { it.isSelected } ?: return@setOnClickListenerWithEffect
            EventBus.getDefault().post(ChangeLevelFragmentEvent(SelectLevelActivity.FRAGMENT_EXCLUSIVE, nikeName, brithday, chosen.level))
        }
        levelNextBtn.requestFocus()
    }

    @Suppress("UNCHECKED_CAST")
    private fun parseArguments() {
        arguments?.getSerializable(SelectLevelActivity.LEVEL_ITEMS)?.let { levelItems = it as ArrayList<LevelItem> }
        arguments?.getSerializable(SelectLevelActivity.BRITHDAY)?.let { brithday = it as Date }
        nikeName = arguments?.getString(SelectLevelActivity.NIKENAME) ?: ""
        // The key's default and the elvis both keep 60 when the key or the arguments are absent.
        diffMonth = arguments?.getInt(SelectLevelActivity.LEVEL_DIFF_MONTH, diffMonth) ?: diffMonth
    }

    /**
     * With no level chosen yet, the child's age picks one: younger than diffMonth months the
     * first level, else the last. The activity is told, as when the child taps it.
     */
    private fun selectDefaultLevel() {
        // Returns on an empty list, where first() would throw, or when some item already arrived
        // selected.
        if (levelItems.isEmpty() || levelItems.any { it.isSelected }) return
        val birth = Calendar.getInstance().apply { time = brithday }
        val now = Calendar.getInstance()
        // Counts calendar months only, ignoring days: born 15 March 2020, on 1 March 2025 this
        // gives (2025-2020)*12 + 2 - 2 = 60. Because 60 is not below a diffMonth of 60, the last
        // level is chosen.
        val ageInMonths = (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - birth.get(Calendar.MONTH)
        // Only the two ends of the list can be preselected; middle levels are reached only by
        // tapping.
        val item = if (ageInMonths < diffMonth) levelItems.first() else levelItems.last()
        FileLogger.debug(TAG, "age $ageInMonths months, diffMonth $diffMonth: level ${item.level}")
        item.isSelected = true
        EventBus.getDefault().post(ChangeLevelEvent(item.level, nikeName, brithday))
    }

    private fun initView() {
        val adapter = LevelAdapter(requireContext())
        adapter.setData(levelItems)
        adapter.setClickListener(object : LevelAdapter.OnItemClickListener {
            override fun onClick(level: LevelItem, position: Int, view: View) {
                // A tap only posts the level and leaves isSelected alone here. The level "next"
                // sends therefore depends on whatever marks isSelected on these shared items.
                EventBus.getDefault().post(ChangeLevelEvent(level.level, nikeName, brithday))
            }
        })
        levelRecyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        levelRecyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }
}
