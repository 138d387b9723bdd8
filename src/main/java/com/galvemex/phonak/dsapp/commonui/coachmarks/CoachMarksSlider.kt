/*
 * Shows a set of coach-mark pages in a ViewPager, with tab dots, previous/next buttons and an
 * optional close button. initialize() must be called before the buttons are used, because it
 * supplies the data list, the adapter, the button titles and the timing. A self-reposting Handler
 * runnable advances one page every slideDelay while slideShowRunning is true. Touching the pager
 * or tapping previous/next stops it for good. In RTL the list is reversed and paging starts at the
 * last index, so "next" moves toward lower indices.
 */
package com.galvemex.phonak.dsapp.commonui.coachmarks

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.core.text.BidiFormatter
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.utils.delegates.FindSubViewByIdDelegate
import kotlin.properties.Delegates

/**
 * UI component displaying a paginated slideshow which can be used to inform about application features, without
 * forcing the user to follow the defined slides. The slider also offers a manual slideshow mode,
 * in which the user navigates through the slides using the navigation buttons.
 */
@Suppress(
    "EmptyFunctionBlock",
    "TooManyFunctions",
    "TooGenericExceptionCaught",
    "PrintStackTrace",
    "getInstance"
)
/**
 * showTopBar is read only by initTopBar during construction, so the close button is wired only
 * when it is true at creation.
 */
class CoachMarksSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val showTopBar: Boolean = false
) :
    FrameLayout(context, attrs, defStyleAttr),
    ViewPager.OnPageChangeListener,
    View.OnTouchListener {

    companion object {
        /**
         * applySizeStyle compares only against FULL_SCREEN, so MODAL and any other value get the
         * modal styling.
         */
        const val FULL_SCREEN = 0
        const val MODAL = 1

        const val PAGER_TRANSITION_DURATION_MS = 800L
        /**
         * The first auto-advance always waits this fixed delay; the configured slideDelay applies
         * only to later reposts.
         */
        private const val SLIDE_SHOW_DELAY = 2000L

        private val TAG = CoachMarksSlider::class.java.name
    }

    /**
     * Starts true so the runnable posted in initView can advance. initialize overwrites it, and
     * after that only initialize can set it back to true.
     */
    var slideShowRunning = true
        private set

    private var slideDelay = SLIDE_SHOW_DELAY
    private lateinit var viewPagerAdapter: CoachMarksPagerAdapter
    private lateinit var pagerAnimator: ViewPagerAnimator
    private lateinit var dataContainer: View
    /**
     * Set only by initialize; in RTL it holds the caller's list reversed.
     */
    private lateinit var dataList: List<CoachMarkData>
    /**
     * Index into dataList, so in RTL the first visible slide has the highest index.
     */
    private var currentPage: Int = 0
    /**
     * Delegates.observable calls handleSizeChange on every assignment, including assigning the
     * same value again.
     */
    var sizeType: Int by Delegates.observable(FULL_SCREEN) { _, _, _ -> handleSizeChange() }

    private val viewPager by FindSubViewByIdDelegate<CoachMarksSlider, WrappedViewPager>(R.id.viewPager)
    private val tabLayout by FindSubViewByIdDelegate<CoachMarksSlider, TabLayout>(R.id.tabDots)
    /**
     * These views are found without an explicit id and are treated as nullable, so bottom and top
     * bar wiring is skipped when they are absent.
     */
    private val previous by FindSubViewByIdDelegate<CoachMarksSlider, Button>()
    private val next by FindSubViewByIdDelegate<CoachMarksSlider, Button>()
    private val close by FindSubViewByIdDelegate<CoachMarksSlider, ImageButton>()

    private var callback: Callback? = null

    /**
     * String resource ids; 0 means not yet set and blocks every button update.
     */
    private var previousButtonTitle: Int = 0
    private var nextButtonTitle: Int = 0
    private var doneButtonTitle: Int = 0
    /**
     * Created during view construction, so it posts to the looper of the constructing thread.
     */
    private var uiHandler: Handler = Handler()
    private val slideShowRunnable = SlideShowRunnable()
    /**
     * Set on detach so that a later attach knows the runnable was removed and must be posted
     * again.
     */
    private var slideShowPaused = false

    interface Callback {
        fun onFinish()
    }

    @Suppress("LongParameterList")
    class Initializer(
        var fm: FragmentManager,
        var data: List<CoachMarkData>,
        var callback: Callback,
        var shouldShowSlideshow: Boolean,
        var previousButtonTitle: Int,
        var nextButtonTitle: Int,
        var doneButtonTitle: Int,
        var animationDuration: Long = CoachMarksSlider.PAGER_TRANSITION_DURATION_MS,
        var slideDelay: Long = SLIDE_SHOW_DELAY
    )

    init {
        sizeType = FULL_SCREEN
        initView()

        // Ensure the intended sizeType is set.
        handleSizeChange()
    }

    // Method indirection for sizeType change handling, so that the initializer Delegate.observable()
    // calling self function works smoothly
    internal fun handleSizeChange() {
        // Deferred with post so the layout params are changed only after initView has inflated the
        // tab layout and pager.
        post { applySizeStyle() }
    }

    private fun initView() {
        // attachToRoot is true, so the inflated layout becomes a child of this FrameLayout.
        dataContainer = LayoutInflater.from(context).inflate(R.layout.view_coachmarks, this, true)
        viewPager.setOnTouchListener(this)
        viewPager.addOnPageChangeListener(this)
        tabLayout.setupWithViewPager(viewPager, true)
        pagerAnimator = ViewPagerAnimator(viewPager)
        // Scheduled before initialize runs; run() checks slideShowRunning at fire time, so a later
        // false value stops it.
        uiHandler.postDelayed(slideShowRunnable, SLIDE_SHOW_DELAY)
        initBottomBar()
        initTopBar()
    }

    private fun navigateToNextPage() {
        // Page index decreases for RTL layout (reversed list); i.e. increases for LTR
        val nextPage = if (isRtl()) currentPage - 1 else currentPage + 1
        // Example for LTR with 3 pages: currentPage 2 gives nextPage 3, which is out of range, so
        // nothing moves. In RTL, currentPage 0 gives -1, which is also ignored.
        if (nextPage in 0 until dataList.size) {
            pagerAnimator.moveToNext()
        }
    }

    private fun navigateToPagePrevious() {
        // Page index increases for RTL layout (reversed list); i.e. decreases for LTR
        val prevPage = if (isRtl()) currentPage + 1 else currentPage - 1
        if (prevPage in 0 until dataList.size) {
            pagerAnimator.moveToPrevious()
        }
    }

    private fun initTopBar() {
        if (showTopBar) {
            findViewById<FrameLayout>(R.id.fl_top_container).visibility = View.VISIBLE
            // Close slideshow on close-button tap
            close?.setOnClickListener { callback?.onFinish() }
        }
    }

    private fun initBottomBar() {
        if (previous != null && next != null) {
            previous!!.setOnClickListener {
                // Taps are ignored while isFakeDragging is true.
                if (!viewPager.isFakeDragging) {
                    stopSlideShow()
                    navigateToPagePrevious()
                }
            }

            next!!.setOnClickListener {
                if (!viewPager.isFakeDragging) {
                    stopSlideShow()
                    // Page index decreases for RTL layout (reversed list); i.e. increases for LTR
                    val nextPage = if (isRtl()) currentPage - 1 else currentPage + 1
                    // When the current page is already the last one, next calls onFinish instead
                    // of paging.
                    val inRange = nextPage in 0 until dataList.size
                    if (inRange) {
                        navigateToNextPage()
                    } else {
                        // Close slideshow on next-button tap, when the current page is already the last page
                        if (callback != null) callback!!.onFinish()
                        else Log.d(TAG, "next.onClick: Callback missing!")
                    }
                }
            }
            // This runs during construction while the titles are still 0, so it returns early; the
            // real update happens in initialize.
            updateBottomBarButtons()
        }
    }

    private fun updateBottomBarButtons() {
        if (isIgnoreButtonsUpdate()) {
            return
        }

        previous!!.setText(previousButtonTitle)
        next!!.visibility = View.VISIBLE
        // LTR with 3 pages: index 0 hits the first branch and index 2 the last. RTL with 3 pages:
        // index 2 is first and 0 is last. With one page, index 0 matches the first branch before
        // the last, so next shows nextButtonTitle.
        when {
            // First page
            !isRtl() && currentPage <= 0 ||
                isRtl() && currentPage >= dataList.size - 1 -> {
                previous!!.visibility = View.INVISIBLE
                next!!.setText(nextButtonTitle)
            }
            // Last page
            !isRtl() && currentPage == dataList.size - 1 ||
                isRtl() && currentPage <= 0 -> {
                previous!!.visibility = View.VISIBLE
                next!!.setText(doneButtonTitle)
            }
            else -> {
                previous!!.visibility = View.VISIBLE
                next!!.setText(nextButtonTitle)
            }
        }
    }

    private fun isIgnoreButtonsUpdate(): Boolean {
        return previous == null || next == null || previousButtonTitle == 0 ||
            nextButtonTitle == 0 || doneButtonTitle == 0
    }

    fun initialize(initializer: Initializer) {
        // Always reverse list order for RTL layout
        dataList = if (isRtl()) initializer.data.reversed() else initializer.data
        callback = initializer.callback
        slideShowRunning = initializer.shouldShowSlideshow

        val fragmentManager = initializer.fm
        viewPagerAdapter = CoachMarksPagerAdapter(fragmentManager, dataList)
        viewPager.adapter = viewPagerAdapter

        previousButtonTitle = initializer.previousButtonTitle
        nextButtonTitle = initializer.nextButtonTitle
        doneButtonTitle = initializer.doneButtonTitle

        slideDelay = initializer.slideDelay
        pagerAnimator.duration = initializer.animationDuration

        // Runs before currentPage is reset, so for RTL it may use the old index. The posted
        // onPageSelected repeats the update with the final page.
        updateBottomBarButtons()
        // Always start with the first page for RTL and LTR layout
        currentPage = if (isRtl()) dataList.size - 1 else 0
        viewPager.currentItem = currentPage

        // Inform fragment about being active
        post { onPageSelected(currentPage) }
    }

    /**
     * Invoked if ViewPager slide state changed due to user interaction or after a page change was triggered.
     */
    override fun onPageSelected(position: Int) {
        if (!slideShowRunning) {
            stopSlideShow()
        }
        currentPage = position

        // Lets the adapter know which page is now visible.
        viewPagerAdapter.onItemShown(position)

        updateBottomBarButtons()
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Invoked if user touches the ViewPager. The slide show stops on first user interaction.
     */
    override fun onTouch(
        view: View,
        motionEvent: MotionEvent
    ): Boolean {
        // Calls performClick to keep click accessibility handling. Returning false leaves the
        // touch to the pager so swiping still works.
        view.performClick()
        stopSlideShow()
        return false
    }

    private fun applySizeStyle() {
        // These casts require the tab layout and pager to sit in a LinearLayout in
        // view_coachmarks; otherwise a ClassCastException is thrown.
        val tabsLayoutParams = tabLayout.layoutParams as LinearLayout.LayoutParams
        val viewPagerLayoutParams = viewPager.layoutParams as LinearLayout.LayoutParams
        // Full screen uses an 8dp margin under the dots, fixed pager height and weight 0. Modal
        // removes the margin, wraps the pager height and gives it weight 1.
        if (sizeType == FULL_SCREEN) {
            tabsLayoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.size_8dp)
            viewPager.wrapHeight = false
            viewPagerLayoutParams.weight = 0.0f
        } else {
            tabsLayoutParams.bottomMargin = 0
            viewPager.wrapHeight = true
            viewPagerLayoutParams.weight = 1.0f
        }
        tabLayout.layoutParams = tabsLayoutParams
        tabLayout.invalidate()
        viewPager.layoutParams = viewPagerLayoutParams
        viewPager.invalidate()
    }

    private fun stopSlideShow() {
        // Nothing but initialize turns this back on, so a stopped slideshow stays stopped.
        slideShowRunning = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (slideShowPaused) {
            slideShowPaused = false
            // Reposts only after a detach-caused pause, and only if the slideshow was still
            // running, using slideDelay.
            if (slideShowRunning) uiHandler.postDelayed(slideShowRunnable, slideDelay)
        }
    }

    override fun onDetachedFromWindow() {
        // Because the runnable keeps itself going by reposting, removing it here ends the loop
        // until the next attach.
        uiHandler.removeCallbacks(slideShowRunnable)
        slideShowPaused = true
        super.onDetachedFromWindow()
    }

    private inner class SlideShowRunnable : Runnable {
        override fun run() {
            // Reposts only while running, so once slideShowRunning is false the chain ends after
            // this call.
            if (slideShowRunning) {
                animatePagerTransition()
                uiHandler.postDelayed(this, slideDelay)
            }
        }

        private fun animatePagerTransition() {
            // Guards against a tick that fires before initialize has set dataList.
            if (this@CoachMarksSlider::dataList.isInitialized) navigateToNextPage()
        }
    }

    fun isRtl(): Boolean {
        // Native support to get current context language RTL or LTR mode
        return BidiFormatter.getInstance().isRtlContext
    }
}
