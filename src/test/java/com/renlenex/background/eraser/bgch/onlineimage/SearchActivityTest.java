/*
 * Starts SearchActivity under Robolectric and waits for the toast its failing network requests
 * raise, then checks that the grid holds nothing. Focusing the search field must show the
 * search_menu panel. Calling onSelected with a category must fill the field, hide the panel and
 * start a new failing search. ImageService.photoLink is called with a user that has no links and
 * with one whose links are empty.
 */
package com.renlenex.background.eraser.bgch.onlineimage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renlenex.background.eraser.R;
import com.renlenex.background.eraser.bgch.onlineimage.unImage.ImageService;
import com.renlenex.background.eraser.bgch.onlineimage.unImage.JsonData;
import com.renlenex.background.eraser.bgch.onlineimage.unImage.SearchMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The online background search as it runs here, where the photo API's address is hidden: its
 * requests fail and are told, the category panel follows the field's focus, and a photographer
 * without links opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Volley answers from its own threads: idles the main looper until a toast shows. */
    private static String awaitToast() throws InterruptedException {
        // At most 100 rounds of 50 ms caps the wait at about five seconds. If no toast arrives,
        // null is returned.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void openingListsPhotosAndTellsTheFailedRequest() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Only the toast's presence is checked, not its wording.
        assertNotNull(awaitToast());
        RecyclerView grid = activity.findViewById(R.id.rv_search);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.search_menu).getVisibility());
    }

    @Test
    public void fieldFocusShowsPanelAndCategorySearchHidesIt() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        awaitToast();
        // Clears the opening toast, so the next awaitToast waits for the category search's own
        // failure.
        ShadowToast.reset();
        View panel = activity.findViewById(R.id.search_menu);
        activity.findViewById(R.id.search_edit).requestFocus();
        // Runs what the focus change posted before reading the panel.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.getVisibility());

        SearchMenu.SearchMenuItem item = new SearchMenu.SearchMenuItem();
        item.setEn("sky");
        // The item's English term is what gets copied into the field and searched.
        activity.onSelected(item);
        assertEquals("sky", activity.searchEdit.getText().toString());
        assertEquals(View.GONE, panel.getVisibility());
        assertNotNull(awaitToast());
        assertEquals(0, activity.adapter.getItemCount());
    }

    @Test
    public void photoLinkOpensNothingWithoutLinks() {
        Application app = RuntimeEnvironment.getApplication();
        JsonData.User user = new JsonData.User();
        user.setName("someone");
        // First called with no Links object, then with an empty one. Neither call may throw or
        // start an activity.
        ImageService.photoLink(app, user);
        user.setLinks(new JsonData.Links());
        ImageService.photoLink(app, user);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
