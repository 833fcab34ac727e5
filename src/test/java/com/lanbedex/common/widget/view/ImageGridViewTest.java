/*
 * Tests ImageGridView, built from attributes with smartColumnCount on and imageCount 4, inside a
 * plain AppCompatActivity. Each test sets an image list and idles the main looper. It then reads
 * child and column counts and the grid's lists of deleted and added paths. A tap is checked by the
 * activity it starts: the full-image screen for an image, or the multi-image picker for the add
 * cell, whose result comes back through onImageResult. Deletion waits for a Snackbar action, and
 * read-only mode hides both delete and add.
 */
package com.lanbedex.common.widget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lanbedex.common.widget.R;
import com.lanbedex.common.widget.activity.FullImageActivity_;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageGridViewTest {

    private AppCompatActivity activity;
    private ImageGridView grid;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // smartColumnCount lets the grid pick its columns from the image count, and imageCount 4
        // caps the cells shown at four.
        grid = new ImageGridView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.smartColumnCount, "true").addAttribute(R.attr.imageCount, "4").build());
        activity.setContentView(grid);
    }

    /**
     * The looper is idled so the grid's update has run before callers read it.
     */
    private void show(String... paths) {
        grid.setImageList(Arrays.asList(paths));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void columnRuleAndAddCell() {
        // Expected columns for 0 to 4 images. For example, two images give 3 cells with the add
        // cell in 2 columns, and four images give 4 cells, with no add cell, in 2 columns.
        int[] columns = {3, 1, 2, 3, 2};
        for (int n = 0; n <= 4; n++) {
            // copyOf keeps the first n of the four paths.
            show(Arrays.copyOf(new String[]{"/a.png", "/b.png", "/c.png", "/d.png"}, n));
            assertEquals(columns[n], grid.getColumnCount());
            // the add cell follows the images until imageCount (4) cells are shown
            assertEquals(Math.min(n + 1, 4), grid.getChildCount());
        }
    }

    @Test
    public void tapOpensTheImageAtItsIndex() {
        show("/a.png", "/b.png", "/c.png");
        // Tapping the second image opens FullImageActivity_, whose index label counts from one:
        // "2/3".
        grid.getChildAt(1).findViewById(R.id.iv_image).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullImageActivity_.class.getName(), intent.getComponent().getClassName());
        FullImageActivity_ full = Robolectric.buildActivity(FullImageActivity_.class, intent).setup().get();
        assertEquals("2/3", ((android.widget.TextView) full.findViewById(R.id.tv_index)).getText().toString());
    }

    @Test
    public void deleteTakesEffectOnTheSnackbarAction() {
        show("/a.png", "/b.png");
        // The first image is not removed at once. The grid still shows two images and the add cell
        // until the Snackbar action is tapped.
        grid.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getChildCount());
        View action = activity.findViewById(android.support.design.R.id.snackbar_action);
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the action, /a.png is listed as deleted and /b.png moves to index 0, leaving one
        // image and the add cell.
        assertEquals(Arrays.asList("/a.png"), grid.getImageDeleteList());
        assertEquals("/b.png", grid.getImagePath(0));
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void addCellPicksAndResultComesBack() throws Exception {
        show("/a.png");
        // After one image, child 1 is the add cell; tapping it starts the picker with
        // REQUEST_IMAGE.
        grid.getChildAt(1).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(ImageGridView.REQUEST_IMAGE, picker.requestCode);

        File picked = File.createTempFile("pick", ".png");
        // The result repeats the shown path, adds a real temp file and names a path that does not
        // exist. Of these, only the temp file is reported as added.
        Intent data = new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList("/a.png", picked.getPath(), "/gone.png")));
        grid.onImageResult(Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(picked.getPath()), grid.getAddImageList());
        assertEquals(4, grid.getChildCount());
    }

    @Test
    public void deselectedImageCountsAsDeleted() throws Exception {
        show("/a.png");
        File picked = File.createTempFile("pick", ".png");
        // The first result adds the temp file beside /a.png.
        grid.onImageResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList("/a.png", picked.getPath()))));
        // the picker opened again, the new image unticked
        grid.onImageResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList("/a.png"))));
        shadowOf(Looper.getMainLooper()).idle();
        // A later result without the temp file drops it from the added list and records it as
        // deleted, leaving /a.png and the add cell.
        assertEquals(Arrays.asList(), grid.getAddImageList());
        assertEquals(Arrays.asList(picked.getPath()), grid.getImageDeleteList());
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void readOnlyHidesDeleteAndAdd() {
        show("/a.png", "/b.png");
        // Read-only keeps the two images but drops the add cell, and makes the delete icons
        // INVISIBLE. Clicking one then shows no Snackbar.
        grid.setReadOnly(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getChildCount());
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.iv_delete).getVisibility());
        grid.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(android.support.design.R.id.snackbar_action));
    }
}
