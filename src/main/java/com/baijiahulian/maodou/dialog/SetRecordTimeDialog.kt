/*
 * Shows a small dialog with four radio groups of recording durations and keeps them in sync with
 * the recordDuringTime string in ConfigManager. initView splits the stored value on underscores
 * into four parts, checks the matching button in each group, and puts each part into its own
 * Ref.ObjectRef box. All four listeners share the same four boxes. So whichever group changes, its
 * listener replaces its own box and saves all four parts joined with underscores, keeping the
 * latest values of the other groups. Listeners are attached only after the initial checks are set,
 * and only when the stored value has exactly four parts.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.config.ConfigManager
import com.baijiahulian.tvmaodou.R
import kotlin.jvm.internal.Ref

class SetRecordTimeDialog : BaseDialogFragment<BaseViewModel>() {
    /**
     * Returning false opts this dialog out of the base class's full-screen mode.
     */
    override fun needFullScreen(): Boolean {
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(R.layout.dialog_set_record_during_layout, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run after onCreateView has produced the view, because it reaches every
        // widget through requireView().
        initView()
    }

    private fun initView() {
        // The back image only closes the dialog; each choice is saved as soon as it changes, so
        // there is nothing to commit here.
        requireView().findViewById<ImageView>(R.id.commonBack).setOnClickListener {
            dismiss()
        }

        // Stored as "single_word_double_recite" durations
        val ss = ConfigManager.getInstance().recordDuringTime.split("_")
        if (ss.isEmpty()) {
            return
        }
        // Any other part count leaves the buttons as the layout sets them and attaches no
        // listeners, so no choice made in this dialog is saved. An empty stored value, which split
        // turns into a single empty string, takes this path.
        if (ss.size == 4) {
            // Boxes are used instead of plain vals so that every listener created below can both
            // read and replace the current value of every part.
            val time1 = Ref.ObjectRef<String>()
            val time2 = Ref.ObjectRef<String>()
            val time3 = Ref.ObjectRef<String>()
            val time4 = Ref.ObjectRef<String>()
            // The raw part is stored even when it matches no branch below, so an unknown value
            // such as "10" is kept and written back unchanged when another group changes.
            time1.element = ss[0]
            // Each when checks one button and unchecks its siblings; a value outside the listed
            // ones changes no button.
            when (ss[0]) {
                "5" -> {
                    requireView().findViewById<RadioButton>(R.id.timeSingleFive).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeSingleEight).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeSingleFifteen).isChecked = false
                }
                "8" -> {
                    requireView().findViewById<RadioButton>(R.id.timeSingleFive).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeSingleEight).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeSingleFifteen).isChecked = false
                }
                "12" -> {
                    requireView().findViewById<RadioButton>(R.id.timeSingleFive).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeSingleEight).isChecked = false
                    // The button named Fifteen stands for the stored value "12", and its listener
                    // also writes "12", so reading and saving give back the same value.
                    requireView().findViewById<RadioButton>(R.id.timeSingleFifteen).isChecked = true
                }
            }
            time2.element = ss[1]
            when (ss[1]) {
                "3" -> {
                    requireView().findViewById<RadioButton>(R.id.timeWordThree).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeWordSix).isChecked = false
                }

                "6" -> {
                    requireView().findViewById<RadioButton>(R.id.timeWordThree).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeWordSix).isChecked = true
                }
            }
            time3.element = ss[2]
            when (ss[2]) {
                "8" -> {
                    requireView().findViewById<RadioButton>(R.id.timeDoubleEight).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeDoubleTwelve).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeDoubleTwenty).isChecked = false
                }
                "12" -> {
                    requireView().findViewById<RadioButton>(R.id.timeDoubleEight).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeDoubleTwelve).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeDoubleTwenty).isChecked = false
                }
                "20" -> {
                    requireView().findViewById<RadioButton>(R.id.timeDoubleEight).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeDoubleTwelve).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeDoubleTwenty).isChecked = true
                }
            }

            time4.element = ss[3]
            when (ss[3]) {
                "5" -> {
                    requireView().findViewById<RadioButton>(R.id.timeReciteFive).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeReciteEight).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeReciteTwelve).isChecked = false
                }
                "8" -> {
                    requireView().findViewById<RadioButton>(R.id.timeReciteFive).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeReciteEight).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeReciteTwelve).isChecked = false
                }
                "12" -> {
                    requireView().findViewById<RadioButton>(R.id.timeReciteFive).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeReciteEight).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeReciteTwelve).isChecked = true
                }
            }

            // Listeners are set only after all buttons are checked. Setting isChecked on a button
            // inside a RadioGroup fires the group's listener, so attaching them earlier would save
            // values during setup.
            requireView().findViewById<RadioGroup>(R.id.tvSetSingleTimeGroup)
                .setOnCheckedChangeListener(SingleTimeListener(time1, time2, time3, time4))
            requireView().findViewById<RadioGroup>(R.id.tvSetWordTimeGroup)
                .setOnCheckedChangeListener(WordTimeListener(time2, time1, time3, time4))
            requireView().findViewById<RadioGroup>(R.id.tvSetDoubleTimeGroup)
                .setOnCheckedChangeListener(DoubleTimeListener(time3, time1, time2, time4))
            requireView().findViewById<RadioGroup>(R.id.tvSetReciteTimeGroup)
                .setOnCheckedChangeListener(ReciteTimeListener(time3, time1, time2, time4))
        }
    }



    /**
     * Handles the first group; like its three siblings, it keeps no state of its own, only the
     * shared boxes.
     */
    class SingleTimeListener(
        private val time1: Ref.ObjectRef<String>,
        private val time2: Ref.ObjectRef<String>,
        private val time3: Ref.ObjectRef<String>,
        private val time4: Ref.ObjectRef<String>,
    ) :
        RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            // An id not listed leaves time1 as it is, but the whole string is still written again.
            when (checkedId) {
                R.id.timeSingleFive -> time1.element = "5"
                R.id.timeSingleEight -> time1.element = "8"
                R.id.timeSingleFifteen -> time1.element = "12"
            }
            // Example: with "5_3_8_5" stored, picking the Eight button sets time1 to "8", and the
            // saved value becomes "8_3_8_5".
            ConfigManager.getInstance().recordDuringTime =
                "${time1.element}_${time2.element}_${time3.element}_${time4.element}"
        }
    }

    /**
     * Handles the second group, which offers only two choices, "3" and "6".
     */
    class WordTimeListener(
        private val time2: Ref.ObjectRef<String>,
        private val time1: Ref.ObjectRef<String>,
        private val time3: Ref.ObjectRef<String>,
        private val time4: Ref.ObjectRef<String>,
    ) :
        RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            // Because every box was filled in initView, an id outside these two still saves the
            // other parts with their current values.
            when (checkedId) {
                R.id.timeWordThree -> time2.element = "3"
                R.id.timeWordSix -> time2.element = "6"
            }
            ConfigManager.getInstance().recordDuringTime =
                "${time1.element}_${time2.element}_${time3.element}_${time4.element}"
        }
    }

    /**
     * Handles the third part; its parameter order puts its own box first.
     */
    class DoubleTimeListener(
        private val time3: Ref.ObjectRef<String>,
        private val time1: Ref.ObjectRef<String>,
        private val time2: Ref.ObjectRef<String>,
        private val time4: Ref.ObjectRef<String>,
    ) :
        RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            // The offered choices are "8", "12" and "20", matching the branches in initView.
            when (checkedId) {
                R.id.timeDoubleEight -> time3.element = "8"
                R.id.timeDoubleTwelve -> time3.element = "12"
                R.id.timeDoubleTwenty -> time3.element = "20"
            }
            ConfigManager.getInstance().recordDuringTime =
                "${time1.element}_${time2.element}_${time3.element}_${time4.element}"
        }
    }

    /**
     * Handles the fourth part. Its first parameter is named time3, yet it writes only time4, and
     * initView passes the box that matches each parameter name.
     */
    class ReciteTimeListener(
        private val time3: Ref.ObjectRef<String>,
        private val time1: Ref.ObjectRef<String>,
        private val time2: Ref.ObjectRef<String>,
        private val time4: Ref.ObjectRef<String>,
    ) :
        RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            when (checkedId) {
                // The choices "5", "8" and "12" match the fourth when in initView, so a saved
                // value checks the same button the next time the dialog opens.
                R.id.timeReciteFive -> time4.element = "5"
                R.id.timeReciteEight -> time4.element = "8"
                R.id.timeReciteTwelve -> time4.element = "12"
            }
            // The joined order is always time1 to time4, whichever listener writes, which keeps it
            // in step with the order initView splits.
            ConfigManager.getInstance().recordDuringTime =
                "${time1.element}_${time2.element}_${time3.element}_${time4.element}"
        }
    }
}
