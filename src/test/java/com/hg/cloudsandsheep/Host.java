package com.hg.cloudsandsheep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.R;
import com.hg.android.cocos2d.CCDirector;
import com.hg.cloudsandsheep.menu.MainMenuScene;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Android host's part, for the launcher and the tests: Robolectric plays the device, and this
 * starts and finishes activities as Android would, lets time pass in frames, delivers touches and
 * keys, and describes what is on screen.
 */
public class Host {

	/** A landscape device of a fixed size, for the launcher and the tests alike. */
	public static final String QUALIFIERS = "w800dp-h480dp-land-mdpi";

	private static final long FRAME_MS = 16;

	/** Starting a child of an ActivityGroup asks this; nothing here runs in an SDK sandbox. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** The current child of a group is the one its LocalActivityManager runs. */
	@Implements(ActivityGroup.class)
	public static class ShadowGroup extends ShadowActivityGroup {
		@RealObject
		private ActivityGroup mGroup;

		@Implementation
		@Override
		protected Activity getCurrentActivity() {
			return mGroup.getLocalActivityManager().getCurrentActivity();
		}
	}

	/**
	 * Robolectric's media player doubles its pending events on every loop of a looping player, so
	 * a loop plays here once through, as the short placeholder sounds do.
	 */
	@Implements(MediaPlayer.class)
	public static class ShadowOncePlayedMediaPlayer extends ShadowMediaPlayer {
		@Implementation
		@Override
		protected void setLooping(boolean looping) {
			super.setLooping(false);
		}
	}

	/** The activities on screen, the top one last. */
	private final ArrayList<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
	private int mToastsShown;
	private int mDialogsShown;

	/** Starts the app's launcher activity, as tapping its icon does. */
	public void launch() {
		// The raw sounds are short placeholders: every data source plays for one second.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Launches the app and starts a new game from the main menu, as the Start sign does; returns the running pasture. */
	public PastureScene toPasture() {
		launch();
		idle(3);
		((MainMenuScene) CCDirector.sharedDirector().runningScene()).onStartGame();
		for (int i = 0; i < 150 && !(CCDirector.sharedDirector().runningScene() instanceof PastureScene); i++) {
			idle(0.1f);
		}
		return (PastureScene) CCDirector.sharedDirector().runningScene();
	}

	public Activity top() {
		return mStack.get(mStack.size() - 1).get();
	}

	/** Lets time pass frame by frame; activities started or finished meanwhile are started or closed. */
	public void idle(float seconds) {
		for (long ms = 0; ms < seconds * 1000; ms += FRAME_MS) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				// An implicit intent (e.g. sharing) would go to another app; there is none here.
				if (next.getComponent() == null) continue;
				ActivityController<? extends Activity> below = mStack.get(mStack.size() - 1);
				below.pause();
				start(next);
				below.stop();
			}
			while (mStack.size() > 1 && top().isFinishing()) {
				ActivityController<? extends Activity> finished = mStack.remove(mStack.size() - 1);
				finished.pause();
				mStack.get(mStack.size() - 1).restart().resume();
				finished.stop().destroy();
			}
		}
	}

	private void start(Intent intent) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			mStack.add(Robolectric.buildActivity(c, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	// Input: screen pixels, origin top left, given to the game's view (the top window without one).

	public void tap(float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		idle(0.1f);
		touch(down, MotionEvent.ACTION_UP, x, y);
		idle(0.1f);
	}

	/** Taps a node where it is drawn (its centre), as a finger would. */
	public void tap(CCNode node) {
		float[] centre = screenCentre(node);
		tap(centre[0], centre[1]);
	}

	public void drag(float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			idle(0.03f);
			touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		idle(0.03f);
		touch(down, MotionEvent.ACTION_UP, x2, y2);
		idle(0.1f);
	}

	private void touch(long downTime, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		View view = game().findViewById(R.id.GLSurface);
		(view != null ? view : top().getWindow().getDecorView()).dispatchTouchEvent(event);
		event.recycle();
	}

	/** A group's child window is a separate id namespace: the game's views are in the child itself. */
	private Activity game() {
		return top() instanceof ActivityGroup ? ((ActivityGroup) top()).getCurrentActivity() : top();
	}

	/** A key goes to the open dialog, or else to the top activity. */
	public void key(int keyCode) {
		Dialog d = dialog();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			if (d != null) d.dispatchKeyEvent(new KeyEvent(action, keyCode));
			else top().dispatchKeyEvent(new KeyEvent(action, keyCode));
			idle(0.05f);
		}
	}

	/** Picks an options-menu item of the top activity by its id name. */
	public void menu(String idName) {
		Activity top = top();
		shadowOf(top).clickMenuItem(top.getResources().getIdentifier(idName, "id", top.getPackageName()));
		idle(0.05f);
	}

	// The game's Android views, by id name: those of the open dialog, or else those over the game's surface

	private Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private View window() {
		return (dialog() != null ? dialog().getWindow() : game().getWindow()).getDecorView();
	}

	/** A shown view of that kind by its id name, the game's own or else Android's (e.g. a dialog's button1). */
	private <T extends View> T view(String idName, Class<T> kind) {
		Resources res = top().getResources();
		int id = res.getIdentifier(idName, "id", top().getPackageName());
		View v = window().findViewById(id != 0 ? id : res.getIdentifier(idName, "id", "android"));
		if (!kind.isInstance(v) || !v.isShown()) throw new IllegalArgumentException("no " + kind.getSimpleName() + " shown: " + idName);
		return kind.cast(v);
	}

	/** Clicks a view (a button, a check box) as a tap on it does. */
	public void click(String idName) {
		View v = view(idName, View.class);
		if (!v.isEnabled() || !v.isClickable()) throw new IllegalArgumentException("not clickable: " + idName);
		v.performClick();
		idle(0.1f);
	}

	/** Sets an edit text's text as typing does: its watchers hear the change. */
	public void type(String idName, String text) {
		view(idName, EditText.class).setText(text);
		idle(0.1f);
	}

	/** Moves a seek bar as a drag does: its listener hears the progress (the game's does not ask who moved it). */
	public void seek(String idName, int value) {
		view(idName, SeekBar.class).setProgress(value);
		idle(0.1f);
	}

	/** The keyboard's done action on an edit text. */
	public void enter(String idName) {
		view(idName, EditText.class).onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle(0.1f);
	}

	// What is on screen

	public String show() {
		StringBuilder out = new StringBuilder();
		Activity top = top();
		out.append("activity: ").append(top.getClass().getSimpleName());
		if (top instanceof ActivityGroup && ((ActivityGroup) top).getCurrentActivity() != null) {
			out.append(" > ").append(((ActivityGroup) top).getCurrentActivity().getClass().getSimpleName());
		}
		out.append('\n');
		CCScene scene = CCDirector.sharedDirector().runningScene();
		if (scene != null) {
			describe(scene, "", out);
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; mToastsShown < toasts.size(); mToastsShown++) {
			Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(mToastsShown)), "text");
			out.append("toast: ").append(text).append('\n');
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; mDialogsShown < dialogs.size(); mDialogsShown++) {
			Dialog d = dialogs.get(mDialogsShown);
			out.append("dialog: ").append(shadowOf(d).getTitle());
			if (d instanceof AlertDialog && !TextUtils.isEmpty(shadowOf((AlertDialog) d).getMessage())) {
				out.append(" | ").append(shadowOf((AlertDialog) d).getMessage());
			}
			out.append(d.isShowing() ? "" : " (closed)").append('\n');
		}
		list(window(), out);
		return out.toString();
	}

	/** One line per shown view with an id, layouts aside: id name, class, text, checked state or progress. */
	private void list(View v, StringBuilder out) {
		if (!v.isShown()) return;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) list(((ViewGroup) v).getChildAt(i), out);
			return;
		}
		if (v.getId() == View.NO_ID) return;
		out.append("view: ").append(v.getResources().getResourceEntryName(v.getId())).append(' ').append(v.getClass().getSimpleName());
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence text = t.getTransformationMethod() == null ? t.getText() : t.getTransformationMethod().getTransformation(t.getText(), t);
			out.append(" text=\"").append(text.toString().replace("\n", "\\n")).append('"');
		}
		if (v instanceof Checkable) out.append(" checked=").append(((Checkable) v).isChecked());
		if (v instanceof ProgressBar) out.append(" progress=").append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax());
		out.append('\n');
	}

	/** One line per visible node: class, position in its parent, centre on screen in pixels, frame or text. */
	private void describe(CCNode node, String indent, StringBuilder out) {
		float[] centre = screenCentre(node);
		out.append(indent).append(node.getClass().getName().replaceFirst(".*\\.", ""))
				.append(String.format(" pos=(%.0f,%.0f) screen=(%.0f,%.0f)", node.position.x, node.position.y, centre[0], centre[1]));
		if (node instanceof CCLabelTTF) {
			out.append(" text=\"").append(((CCLabelTTF) node).getString().replace("\n", "\\n")).append('"');
		} else if (node instanceof CCSprite && ((CCSprite) node).displayedFrame() != null) {
			out.append(" frame=").append(((CCSprite) node).displayedFrame().name());
		}
		out.append('\n');
		for (CCNode child : node.children()) {
			if (child.visible()) {
				describe(child, indent + "  ", out);
			}
		}
	}

	/** The centre of the node's content box, found by inverting its (affine) world-to-node transform. */
	public static float[] screenCentre(CCNode node) {
		CGPoint o = node.convertToNodeSpace(new CGPoint(0, 0));
		CGPoint ex = node.convertToNodeSpace(new CGPoint(1, 0));
		CGPoint ey = node.convertToNodeSpace(new CGPoint(0, 1));
		float ax = ex.x - o.x, ay = ex.y - o.y, bx = ey.x - o.x, by = ey.y - o.y;
		float cx = node.contentSize().width / 2 - o.x, cy = node.contentSize().height / 2 - o.y;
		float det = ax * by - bx * ay;
		float wx = (cx * by - bx * cy) / det;
		float wy = (ax * cy - cx * ay) / det;
		float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		return new float[] { wx * density, (CCDirector.sharedDirector().winSize().height - wy) * density };
	}
}
