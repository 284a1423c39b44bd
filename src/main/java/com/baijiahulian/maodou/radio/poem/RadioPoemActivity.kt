/*
 * Hosts the radio poem screen and creates its RadioPoemViewModel lazily. Releases of the confirm
 * and back keys reach the view model as RadioKeyOperation objects. A back press also posts an
 * ActionEvent to the default EventBus. Base focus handling changes for TVFocusItemConstraintLayout
 * items: they are stored in newFocusRVItemView and never trigger the guide view.
 */
package com.baijiahulian.maodou.radio.poem

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.widget.TVFocusItemConstraintLayout
import com.baijiahulian.maodou.radio.viewmodel.RadioKeyOperation
import com.baijiahulian.maodou.radio.viewmodel.RadioPoemViewModel
import com.baijiahulian.maodou.ui.RadioServiceActionEvent as ActionEvent
import com.baijiahulian.tvmaodou.R
import org.greenrobot.eventbus.EventBus

class RadioPoemActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created on first access and scoped to this activity through ViewModelProvider, so it
     * outlives configuration changes.
     */
    val radioViewModel by lazy {
        ViewModelProvider(this)[RadioPoemViewModel::class.java]
    }

    override fun onBackPressed() {
        super.onBackPressed()
        FileLogger.debug("radioPoemActivity", "onBackPressed")
        // Posted after the base back handling has run.
        EventBus.getDefault().post(ActionEvent(2))
    }

    override fun getLayout() = R.layout.activity_radio_blue

    /**
     * Focus landing on a list item is recorded and returned directly, skipping the base logic; any
     * other focus clears the record first.
     */
    override fun changeFocusToNewView(newFocus: View?): View? {
        FileLogger.debug("BaseActivity", "changeFocusToNewView $newFocus")
        if (newFocus is TVFocusItemConstraintLayout){
            newFocusRVItemView = newFocus
            FileLogger.debug("BaseActivity", "changeFocusToNewView 222 $newFocus newFocusRVItemView $newFocusRVItemView")
            return newFocusRVItemView
        }else{
            newFocusRVItemView = null
            FileLogger.debug("BaseActivity", "changeFocusToNewView 333 $newFocus newFocusRVItemView $newFocusRVItemView")
            return super.changeFocusToNewView(newFocus)
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        FileLogger.debug("radioPoemActivity", "onCreate")
        super.onCreate(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent?) {
        FileLogger.debug("radioPoemActivity", "onNewIntent")
        super.onNewIntent(intent)
        // Makes later getIntent calls return the newest intent instead of the one that first
        // started the activity.
        setIntent(intent)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun needShowGuideView(oldFocusView: View?, newFocusView: View?): Boolean {
        return if (newFocusView is TVFocusItemConstraintLayout){
            false
        }else{
            super.needShowGuideView(oldFocusView, newFocusView)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    /**
     * A null event skips forwarding. Confirm keys still fall through to the base handler.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {

        when(keyCode){
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER -> {
                event?.let {
                    radioViewModel.handleKeyOperation(RadioKeyOperation(keyCode,it))
                }
            }

            KeyEvent.KEYCODE_BACK -> {
                event?.let {
                    radioViewModel.handleKeyOperation(RadioKeyOperation(keyCode,it))
                }
                // Back is consumed here, so the base onKeyUp never sees it.
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }



    override fun onClick(v: View?) {

    }


}
