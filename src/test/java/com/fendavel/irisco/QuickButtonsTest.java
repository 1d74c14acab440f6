/*
 * Signs in with a stored demo account and waits until RGUser holds quick-button items. It then
 * shows the camera screen and reads the button labels page by page from its ViewPager. The tests
 * check that buttons are split three to a page and that home-automation buttons vanish when the
 * account reports no ZWave home automation. The walkthrough is also checked: it appears on the
 * first turn to landscape, steps through its two pages on clicks and does not return after later
 * turns.
 */
package com.fendavel.irisco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fendavel.irisco.fregments.CameraFragment;
import com.fendavel.irisco.fregments.QuickButtonsFragment;
import com.fendavel.irisco.fregments.WalkthroughCameraFragment;
import com.fendavel.irisco.fregments.WalkthroughFragment;
import com.fendavel.iriscomodulelib.module.RGUser;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen's quick buttons and its walkthrough.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickButtonsTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Starts signed in, as the app does, which loads the quick buttons.
     */
    private static MainScreen startSignedIn() throws Exception {
        // Storing the account beforehand makes launch return the main screen, which the cast
        // relies on.
        TestApp.storeAccount(null, "demo", "demo1234", "1234");
        MainScreen mainScreen = (MainScreen) TestApp.launch();
        // Quick buttons arrive asynchronously; the test waits until items for 1 exist before any
        // screen reads them.
        assertTrue(TestApp.await(() -> !RGUser.getInstance().getQuickButtonItems(1).isEmpty()));
        return mainScreen;
    }

    /**
     * Makes each page current and idles so the pager creates its fragment. It then reads the
     * button labels from the child fragment whose getPosition matches that page. A page without a
     * matching fragment is skipped, which shortens the result so the equality check fails.
     */
    private static List<List<String>> pages(CameraFragment camera) throws InterruptedException {
        ViewPager pager = camera.getView().findViewById(R.id.viewPagerQuickButtons);
        int count = pager.getAdapter().getCount();
        List<List<String>> pages = new ArrayList<>();
        for (int page = 0; page < count; page++) {
            pager.setCurrentItem(page);
            TestApp.idle();
            for (Fragment fragment : camera.getChildFragmentManager().getFragments()) {
                if (fragment instanceof QuickButtonsFragment && ((QuickButtonsFragment) fragment).getPosition() == page) {
                    List<String> names = new ArrayList<>();
                    // The page's view must be a ViewGroup whose children are all Buttons; anything
                    // else throws a ClassCastException.
                    ViewGroup buttons = (ViewGroup) fragment.getView();
                    for (int i = 0; i < buttons.getChildCount(); i++) {
                        names.add(((Button) buttons.getChildAt(i)).getText().toString());
                    }
                    pages.add(names);
                }
            }
        }
        return pages;
    }

    @Test
    public void quickButtonsThreeToAPage() throws Exception {
        MainScreen mainScreen = startSignedIn();
        CameraFragment camera = AlarmTest.showCamera(mainScreen);
        // Four items at three per page give [Siren, Hall light, Arm] and then [Disarm].
        assertEquals(List.of(List.of("Siren", "Hall light", "Arm"), List.of("Disarm")), pages(camera));
    }

    @Test
    public void homeAutomationButtonsNeedHomeAutomation() throws Exception {
        // With ZWaveHAPresent false, Hall light is dropped, and the remaining three fit on a
        // single page.
        cloud.changeAccount(0, "UserDetails", new JSONObject().put("ZWaveHAPresent", false));
        MainScreen mainScreen = startSignedIn();
        CameraFragment camera = AlarmTest.showCamera(mainScreen);
        assertEquals(List.of(List.of("Siren", "Arm", "Disarm")), pages(camera));
    }

    private static void turn(MainScreen mainScreen, String orientation) {
        // Changes the resource qualifiers, then hands the activity a copy of the new
        // configuration. Idling lets any fragment transactions this causes run.
        RuntimeEnvironment.setQualifiers(orientation);
        mainScreen.onConfigurationChanged(new Configuration(mainScreen.getResources().getConfiguration()));
        TestApp.idle();
    }

    private static WalkthroughFragment walkthrough(MainScreen mainScreen) {
        return (WalkthroughFragment) mainScreen.getSupportFragmentManager().findFragmentByTag("WalkthroughFragment");
    }

    @Test
    public void walkthroughShowsOnceAPagePerControl() throws Exception {
        MainScreen mainScreen = startSignedIn();
        CameraFragment camera = AlarmTest.showCamera(mainScreen);
        assertNull(walkthrough(mainScreen));

        turn(mainScreen, "+land");
        WalkthroughFragment walkthrough = walkthrough(mainScreen);
        ViewPager pager = (ViewPager) walkthrough.getView();
        // The walkthrough pager sits directly in the camera fragment's view and has two pages.
        // canGoBack stays true while it is up.
        assertTrue(pager.getParent() == camera.getView());
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(mainScreen.canGoBack());
        for (int page = 0; page < 2; page++) {
            assertEquals(page, pager.getCurrentItem());
            View shown = shownPage(walkthrough, page);
            // The page's label is its last child: the live view text first, then the quick buttons
            // text.
            String label = ((TextView) ((ViewGroup) shown).getChildAt(((ViewGroup) shown).getChildCount() - 1)).getText().toString();
            assertEquals(mainScreen.getString(page == 0 ? R.string.walkthrough_live_view : R.string.walkthrough_quick_buttons), label);
            // Clicking a page advances the walkthrough; after the second click the fragment is
            // removed.
            shown.performClick();
            TestApp.idle();
        }
        assertNull(walkthrough(mainScreen));

        // Turning back to portrait and then to landscape again shows that the walkthrough is
        // offered only once.
        turn(mainScreen, "+port");
        turn(mainScreen, "+land");
        assertNull(walkthrough(mainScreen));
    }

    private static View shownPage(WalkthroughFragment walkthrough, int position) {
        for (Fragment fragment : walkthrough.getChildFragmentManager().getFragments()) {
            // A page counts as shown only if its fragment is resumed, visible to the user, has a
            // view and sits at the given index in the child fragment list. This relies on that
            // list being in page order.
            if (fragment instanceof WalkthroughCameraFragment && fragment.isResumed() && fragment.getUserVisibleHint()
                    && fragment.getView() != null && position == walkthrough.getChildFragmentManager().getFragments().indexOf(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("page " + position + " is not shown");
    }
}
