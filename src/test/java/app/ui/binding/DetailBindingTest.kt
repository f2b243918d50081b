package app.ui.binding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dorbedex.dorbedex.R
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DetailBindingTest {

    /** The dashboard's card page: bind() throws if its layout lacks a view the adapter reads. */
    @Test
    fun cardPageLayoutHoldsEveryViewItsBindingReads() {
        // The app theme is wrapped around the Application so the layout's themed attributes
        // resolve outside an activity.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        // inflate binds at once, so a view missing from the layout fails on this line; the parent
        // only supplies layout params, as attachToParent is false.
        val binding = DetailBinding.inflate(LayoutInflater.from(context), FrameLayout(context), false)
        assertNotNull(binding.countdown)
    }
}
