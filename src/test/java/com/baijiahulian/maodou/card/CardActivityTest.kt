/*
 * Drives the card screen against a local server with a signed-in child. It covers the badge
 * progress, the card grid's dimming, the card and badge dialogs, the back button's refresh event,
 * a card's activation and stowing, and the click report of the new-badge dialog. openCards reaches
 * the screen through its ARouter route and waits until all four cards are laid out. dialog finds
 * whichever DialogFragment is showing, so each step waits on one appearing or going. Waits use
 * idleUntil and, where animations must play, playUntil.
 */
package com.baijiahulian.maodou.card

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.data.vo.PoemCard
import com.baijiahulian.maodou.dialog.AchievementDialogFragment
import com.baijiahulian.maodou.dialog.BadgeDialogFragment
import com.baijiahulian.maodou.home.RefreshHomeEvent
import com.baijiahulian.tvmaodou.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.LocalServerRule
import testutil.idleUntil
import testutil.playUntil
import testutil.signIn

@RunWith(RobolectricTestRunner::class)
class CardActivityTest {

    @get:Rule
    val local = LocalServerRule()

    /** Signs the seeded child in (two cards active, one gained, one not) and opens the card screen by its route */
    private fun openCards(): CardActivity {
        signIn("13800000001")
        // A throwaway activity used only to start the route from; the intent it starts is captured
        // and replayed into CardActivity.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/card/CardActivity").navigation(from)
        var started: Intent? = null
        idleUntil { shadowOf(from).nextStartedActivity?.also { started = it } != null }
        val cards = Robolectric.buildActivity(CardActivity::class.java, started).setup().get()
        // Both counts are awaited because the adapter may know all items before the RecyclerView
        // has laid out its children, and getChildAt needs the children.
        idleUntil { grid(cards).adapter!!.itemCount == 4 && grid(cards).childCount == 4 }
        return cards
    }

    private fun grid(cards: CardActivity) = cards.findViewById<RecyclerView>(R.id.cardRecyclerView)

    /**
     * The first DialogFragment attached, or null when none is; the tests use null to detect a
     * dialog closing.
     */
    private fun dialog(cards: CardActivity) = cards.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()

    @Test
    fun showsBadgeProgressAndCardsAndOpensTheirDialogs() {
        val cards = openCards()
        assertEquals("已点亮 2/3 张卡片", cards.findViewById<TextView>(R.id.currentProcessText).text.toString())
        assertEquals(50, cards.findViewById<ProgressBar>(R.id.badgeProgressBar).progress)
        // Robolectric records the resource each drawable came from, which is how the badge's state
        // is read.
        assertEquals(R.drawable.xiucai_obtain, shadowOf(cards.findViewById<ImageView>(R.id.badgeImage).drawable).createdFromResId)
        // Only the third card is drawn at half opacity.
        assertEquals(listOf(1f, 1f, 0.5f, 1f), (0 until 4).map { grid(cards).getChildAt(it).alpha })

        // A card not gained opens nothing; one gained but not active shows in the dialog, which its close button closes
        grid(cards).getChildAt(3).performClick()
        // After idling, no dialog may exist for the card that was not gained.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, dialog(cards))
        grid(cards).getChildAt(2).performClick()
        idleUntil { dialog(cards)?.view != null }
        val dialog = dialog(cards) as CardDialogFragment
        assertTrue(dialog.requireView().findViewById<View>(R.id.cardLottieViewBackground).isShown)
        dialog.requireView().findViewById<View>(R.id.cardClose).performClick()
        // The fragment must leave the manager, not just be hidden.
        idleUntil { dialog(cards) == null }
        assertEquals(null, dialog(cards))

        // The badge opens the badges, lit up to the child's level (1 of 0 to 5)
        cards.findViewById<View>(R.id.badgeImage).performClick()
        // There are six badges, levels 0 to 5; this waits until the list holds all of them.
        idleUntil { (dialog(cards)?.view?.findViewById<LinearLayout>(R.id.badgeDialogList)?.childCount ?: 0) == 6 }
        val badges = dialog(cards)!!.requireView().findViewById<LinearLayout>(R.id.badgeDialogList)
        val lit = (0 until 6).map { shadowOf(((badges.getChildAt(it) as LinearLayout).getChildAt(0) as ImageView).drawable).createdFromResId }
        // At level 1, the first two badges use obtained drawables and the third its not-obtained
        // one.
        assertEquals(listOf(R.drawable.badge_tongsheng_obtain, R.drawable.badge_xiucai_obtain, R.drawable.badge_juren_not_obtain), lit.take(3))
    }

    @Test
    fun backLeavesAndTellsHomeToRefresh() {
        val cards = openCards()
        val refreshes = mutableListOf<RefreshHomeEvent>()
        val subscriber = object {
            @Subscribe
            fun onRefresh(event: RefreshHomeEvent) {
                refreshes.add(event)
            }
        }
        // Registered after the screen is open, so only the back press's event is counted.
        EventBus.getDefault().register(subscriber)
        try {
            cards.findViewById<View>(R.id.commonBack).performClick()
            assertTrue(cards.isFinishing)
            // EventBus delivers to this plain subscriber on the posting thread, so the event is
            // counted before performClick returns.
            assertEquals(1, refreshes.size)
        } finally {
            // Unregistered even on failure so the default bus does not keep this subscriber for
            // later tests.
            EventBus.getDefault().unregister(subscriber)
        }
    }

    @Test
    fun cardToActivateShakesActivatesAndIsStowed() {
        val cards = openCards()
        // From a lesson's result: the card as gained, and the same card active
        val image = "http://" + System.getProperty("maodou.server") + "/card/img/p2-"
        // The image URLs point at the local server, whose host comes from the maodou.server system
        // property.
        val gained = arrayListOf(PoemCard(1, "咏鹅", 1, image + "1.png"), PoemCard(2, "咏鹅", 2, image + "2.png"))
        CardDialogFragment.showDialog(gained, 1, cards, null, false)
        idleUntil { dialog(cards)?.view != null }
        val view = dialog(cards)!!.requireView()
        view.findViewById<View>(R.id.cardImg).performClick()
        // playUntil advances until the shake has ended: the background is shown and the card is
        // clickable again.
        playUntil { view.findViewById<View>(R.id.cardLottieViewBackground).isShown && view.findViewById<View>(R.id.cardImg).isEnabled }
        assertTrue(view.findViewById<View>(R.id.cardLottieViewBackground).isShown && view.findViewById<View>(R.id.cardImg).isEnabled)
        // The shake's squeeze is undone: the card is back to its full width
        assertEquals(1f, view.findViewById<View>(R.id.cardImg).scaleX)
        // A second tap, after the half second (of real time) in which the app drops repeated clicks, stows it
        Thread.sleep(500)
        view.findViewById<View>(R.id.cardImg).performClick()
        // The wallet view appears first, then the dialog dismisses itself without another tap.
        playUntil { view.findViewById<View>(R.id.cardWallet).isShown }
        assertTrue(view.findViewById<View>(R.id.cardWallet).isShown)
        playUntil { dialog(cards) == null }
        assertEquals(null, dialog(cards))
    }

    @Test
    fun newBadgePopBoxReportsItsClick() {
        val cards = openCards()
        (ARouter.getInstance().build("/dialog/AchievementDialog").navigation(cards) as AchievementDialogFragment).show(cards.supportFragmentManager, "")
        // The new-badge dialog lists one badge.
        idleUntil { (dialog(cards)?.view?.findViewById<LinearLayout>(R.id.badgeDialogList)?.childCount ?: 0) == 1 }
        dialog(cards)!!.requireView().findViewById<View>(R.id.badgeDialogOk).performClick()
        idleUntil { dialog(cards) == null }
        assertEquals(null, dialog(cards))
        // The local backend counts pop-box clicks by id; exactly one for 1001 shows the click was
        // sent once.
        assertEquals(1, local.server.backend.cards.popBoxClicks["1001"])
    }
}
