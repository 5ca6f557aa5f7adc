/*
 * Builds a bare activity under Robolectric on a landscape screen and checks the game's resources
 * through it. It covers string ids reached by adding an offset, the wording of two texts, the view
 * types of the name dialog and main layouts, the options menu, a raw sound and a font asset. JUnit
 * makes a new test instance for each method, so each test gets its own activity.
 */
package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.hg.android.R;
import com.hg.android.cocos2d.CCGLSurfaceView;
import com.hg.cloudsandsheep.widgets.ScreenshotView;
import com.hg.cloudsandsheep.widgets.SpecialText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The resources answer to the ids of the committed R files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ResourcesTest {

	/**
	 * A plain Activity, not the game's: setup() takes it through create, start and resume, so its
	 * resources, inflater and content view can be used at once.
	 */
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void stringsResolveByTheCommittedIds() {
		// Constants.prepareNames reads the names as T_NAME_MALE_01 + i
		assertEquals(mActivity.getString(R.string.T_NAME_MALE_50), mActivity.getString(R.string.T_NAME_MALE_01 + 49));
		// This holds only if each list's fifty ids are consecutive: 01 plus 49 must land on 50,
		// for the female names as for the male ones.
		assertEquals(mActivity.getString(R.string.T_NAME_FEMALE_50), mActivity.getString(R.string.T_NAME_FEMALE_01 + 49));
		// Exact texts pin each id to its string, so a shifted id fails as a wrong text rather than
		// passing as some other string.
		assertEquals(" and ", mActivity.getString(R.string.T_SCREENSHOT_NAME_01));
		assertEquals("?", mActivity.getString(R.string.T_SCREENSHOT_FIND_01_B));
		assertEquals("Start", mActivity.getString(R.string.T_MENU_START));
	}

	/** The trade pays no points (it swaps the sheep's colour); the lock guards no purchase (only offers). */
	@Test
	public void textsPromiseNothingTheCodeDoesNotDo() {
		// contains is case-sensitive, so only the lower-case words are caught.
		assertFalse(mActivity.getString(R.string.T_ITEM_DESC_TRADE_SHEEP).contains("points"));
		assertFalse(mActivity.getString(R.string.T_PARENTAL_LOCK_DESC).contains("bought"));
	}

	@Test
	public void nameDialogLayoutHoldsItsViews() {
		// The layout is inflated with no parent, so the returned root carries the layout's own
		// top-level id.
		View v = LayoutInflater.from(mActivity).inflate(R.layout.layout_item_name_sheep, null);
		assertEquals(R.id.layoutId_item_name_sheep, v.getId());
		assertTrue(v.findViewById(R.id.text_item_name_sheep) instanceof EditText);
		assertTrue(v.findViewById(R.id.image_item_name_sheep_female) instanceof ImageView);
		assertTrue(v.findViewById(R.id.image_item_name_sheep_male) instanceof ImageView);
	}

	@Test
	public void mainLayoutHoldsTheGlViewAndTheHiddenScreenshotOverlay() {
		// Inflating the game's layout constructs its custom views, so their constructors must run
		// inside a plain activity.
		mActivity.setContentView(R.layout.main);
		assertTrue(mActivity.findViewById(R.id.GLSurface) instanceof CCGLSurfaceView);
		assertTrue(mActivity.findViewById(R.id.screenshot_view) instanceof ScreenshotView);
		assertTrue(mActivity.findViewById(R.id.edit_scr_text) instanceof SpecialText);
		// findViewById also finds views that are gone, so the share button is only checked to
		// exist, not to be shown.
		assertEquals(View.GONE, mActivity.findViewById(R.id.screenshot_controls).getVisibility());
		assertNotNull(mActivity.findViewById(R.id.btn_scr_share));
	}

	@Test
	public void optionsMenuSoundsAndFontsAreThere() throws Exception {
		// The PopupMenu has no anchor view; it only supplies a Menu to inflate into and is never
		// shown.
		Menu menu = new PopupMenu(mActivity, null).getMenu();
		mActivity.getMenuInflater().inflate(R.menu.options_menu, menu);
		assertNotNull(menu.findItem(R.id.config_sound));
		// Each file is opened and closed at once: a missing one throws, and the test fails through
		// its throws clause.
		mActivity.getResources().openRawResource(R.raw.coin).close();
		mActivity.getAssets().open("fonts/komika.ttf").close();
	}
}
