/*
 * Drives a puzzle on the game view along the same path a user takes: clicks on StartActivity's
 * buttons and grid, then synthesized touch events. The tests check the pieces, sounds, vibration,
 * toasts and saved files. Before each test, launch builds a fresh activity. open then picks a
 * puzzle and waits in settle until the view's animating counter falls to zero. drag and solve move
 * the pieces. The tests find pieces by pID: -1 is a loose piece, 0 and up is the piece held by
 * that pointer index, and -2 is a piece in its place.
 */
package com.talvavik.puzzle.anime;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Playing a puzzle on MainView, as StartActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainViewTest {
	/**
	 * Built anew before each test; v caches a.mView, and the tests keep using that view after
	 * later puzzles open on it.
	 */
	StartActivity a;
	MainView v;

	/**
	 * setup runs the activity through create, start and resume, so every test begins on the menu
	 * screen.
	 */
	@Before
	public void launch()
	{
		a = Robolectric.buildActivity(StartActivity.class).setup().get();
		v = a.mView;
	}

	/**
	 * The preferences the app reads, used to preset settings before a puzzle opens;
	 * StartActivityTest imports this helper too.
	 */
	static SharedPreferences prefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Waits out OpenFigure's delay and the pieces' animation threads. */
	static void settle(StartActivity a) throws InterruptedException
	{
		// Advances the main looper's fake clock by one second so delayed posts run. The animation
		// threads run outside the looper, so the loop polls their counter in real time. The last
		// idle then runs whatever those threads posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		while (a.mView.animating.get() != 0) Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Start, a puzzle type, then bundled picture pos from the grid. */
	static void open(StartActivity a, Button type, int pos) throws InterruptedException
	{
		// The order follows the screens: start shows the types, a type shows the grid, and a grid
		// click opens picture pos. Pieces can't be touched reliably until settle returns.
		a.btn_start.performClick();
		type.performClick();
		a.mPictGrid.performItemClick(null, pos, 0);
		settle(a);
	}

	/** A touch event whose pointers i have the ids i, at the given x, y pairs. */
	boolean touch(int action, float... xy)
	{
		// Each x, y pair becomes one pointer, so six values give three pointers. A trailing odd
		// value is dropped by the integer division.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		// Down and event times are 0, meta and button state are 0, precision is 1, and device,
		// edge flags, source and flags are 0. For a pointer down, the caller must shift the
		// pointer index into action. Returns whether the view handled the event.
		return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Returns the first figure with that pID in list order, or null if none has it; solve stops on
	 * that null.
	 */
	Shape piece(int pID)
	{
		for (Shape s : v.figures) if (s.pID == pID) return s;
		return null;
	}

	int count(int pID)
	{
		int n = 0;
		for (Shape s : v.figures) if (s.pID == pID) n++;
		return n;
	}

	/** Takes the loose piece under the middle of a loose piece and drops it off pixels right of its place. */
	Shape drag(float off)
	{
		// Example: held.x 300 and stopX 100 with off 40 move the finger by -160, which leaves the
		// piece's left edge at 140, 40 pixels right of its target. The vertical move uses no
		// offset.
		Shape s = piece(-1);
		float x = s.x + s.width / 2f, y = s.y + s.height / 2f;
		touch(ACTION_DOWN, x, y);
		// After the down event, pID 0 marks the piece taken by pointer 0.
		Shape held = piece(0);
		touch(ACTION_MOVE, x + held.stopX + off - held.x, y + held.stopY - held.y);
		touch(ACTION_UP, x, y);
		return held;
	}

	/**
	 * Each pass drops one loose piece exactly on its target, so the loop ends once no piece has
	 * pID -1.
	 */
	void solve()
	{
		while (piece(-1) != null) drag(0);
	}

	/** Answers the latest dialog with yes. */
	static void yes()
	{
		// The idle runs the work the positive button posts to the main looper, so its effects show
		// before the next assertion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tapCorner()
	{
		// The top right pixel is where the view takes the help press and the save tap after the
		// finish.
		touch(ACTION_DOWN, v.mWidth - 1, 1);
		touch(ACTION_UP, v.mWidth - 1, 1);
	}

	/**
	 * Type 1 on bundled picture 1 gives six pieces.
	 */
	@Test
	public void playCutsThePictureAndPiecesSnapIntoPlaceUntilTheFinish() throws Exception
	{
		open(a, a.btn_t1, 1);
		assertEquals(6, v.figures.size());
		for (Shape s : v.figures) {
			int x = s.width / 2, y = s.height / 2;
			// stopX and stopY are the piece's target corner in the main bitmap, so the piece's own
			// centre pixel must equal the main picture's pixel at that offset.
			assertEquals(v.mainBMP.getPixel((int) s.stopX + x, (int) s.stopY + y), s.mainBMP.getPixel(x, y));
			// Loose pieces start at or past the right edge of the picture, with one pixel of
			// slack.
			assertTrue(s.x >= v.mainBMP.getWidth() - 1);
		}
		// A drop 40 pixels off leaves the piece loose, and an exact drop places it and plays the
		// position sound.
		assertEquals(-1, drag(40).pID);
		assertEquals(-2, drag(0).pID);
		assertTrue(shadowOf(v.soundPool).wasResourcePlayed(R.raw.position));
		assertFalse(v.puzzle_finish);
		solve();
		assertTrue(v.puzzle_finish);
		assertEquals(a.getString(R.string.end_puzzle_str), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(v.soundPool).wasResourcePlayed(R.raw.done));
		// The finish also vibrates for 200 milliseconds.
		assertEquals(200, shadowOf(a.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void severalPointersMoveSeveralPieces() throws Exception
	{
		open(a, a.btn_t2, 0);
		Shape s = piece(-1);
		touch(ACTION_DOWN, s.x + s.width / 2f, s.y + s.height / 2f);
		Shape first = piece(0), t = piece(-1);
		// Pointer 0 repeats its old point while pointer 1 lands on a second loose piece; the
		// action carries index 1 in its pointer index bits.
		touch(ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				s.x + s.width / 2f, s.y + s.height / 2f, t.x + t.width / 2f, t.y + t.height / 2f);
		Shape second = piece(1);
		assertNotEquals(first, second);
		float x0 = first.x, x1 = second.x;
		// Both pointers move 30 pixels left in one event, and each held piece must follow by 30
		// within one pixel.
		touch(ACTION_MOVE, s.x + s.width / 2f - 30, s.y + s.height / 2f, t.x + t.width / 2f - 30, t.y + t.height / 2f);
		assertEquals(x0 - 30, first.x, 1);
		assertEquals(x1 - 30, second.x, 1);
	}

	@Test
	public void cornerShowsTheHelpWhileHeldAndInKidsModeFirstPlacesAllButAFewPieces() throws Exception
	{
		prefs().edit().putBoolean("kids_mode", true).commit();
		open(a, a.btn_t2, 0);
		// Right after opening, a corner press does not show the help. After settle, kids mode has
		// placed ten of the twelve pieces and left two loose.
		touch(ACTION_DOWN, v.mWidth - 1, 1);
		assertFalse(v.show_help_fg);
		settle(a);
		touch(ACTION_UP, v.mWidth - 1, 1);
		assertEquals(2, count(-1));
		assertEquals(10, count(-2));
		assertFalse(v.puzzle_finish);

		// Once the puzzle is running, the help shows only while the corner is held and goes away
		// on release.
		touch(ACTION_DOWN, v.mWidth - 1, 1);
		assertTrue(v.show_help_fg);
		touch(ACTION_UP, v.mWidth - 1, 1);
		assertFalse(v.show_help_fg);
	}

	@Test
	public void afterTheFinishATapOpensTheNextPictureAndAfterTheLastOneTheGrid() throws Exception
	{
		open(a, a.btn_t1, 1);
		solve();
		touch(ACTION_DOWN, 10, 10);
		// Any tap after the finish opens the next picture, index 2, and settle deals six fresh
		// loose pieces. There are three bundled pictures, so after this last one a tap returns to
		// the grid.
		assertEquals(2, v.pzNum);
		assertFalse(v.puzzle_finish);
		settle(a);
		assertEquals(6, count(-1));
		solve();
		touch(ACTION_DOWN, 10, 10);
		assertEquals(View.VISIBLE, a.selectRL.getVisibility());
		assertEquals(View.INVISIBLE, a.gameRL.getVisibility());
	}

	@Test
	public void cornerTapAfterTheFinishSavesThePictureOrTellsOfTheError() throws Exception
	{
		open(a, a.btn_t1, 0);
		solve();
		// The storage root first lies under a plain file, so no directory can be made there and
		// the error toast shows. Then a real directory receives Puzzle/app name/img1.png, and the
		// toast shows its path.
		File notADir = new File(a.getCacheDir(), "file");
		notADir.createNewFile();
		ShadowEnvironment.setExternalStorageDirectory(new File(notADir, "sd").toPath());
		tapCorner();
		yes();
		assertEquals(a.getString(R.string.error_save_str), ShadowToast.getTextOfLatestToast());

		File sd = new File(a.getCacheDir(), "sd");
		sd.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		tapCorner();
		yes();
		File saved = new File(sd, "Puzzle/" + a.getString(R.string.app_name) + "/img1.png");
		assertEquals(saved.getPath(), ShadowToast.getTextOfLatestToast());
		Bitmap b = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(v.mainBMP.getWidth(), b.getWidth());
		// The saved PNG must match the main bitmap in width and at a sample pixel.
		assertEquals(v.mainBMP.getPixel(200, 150), b.getPixel(200, 150));
	}

	/** The colour the board shows at x, y. */
	int shown(int x, int y)
	{
		// Renders the whole view offscreen, so the result includes pieces and borders as draw
		// paints them.
		Bitmap b = Bitmap.createBitmap(v.mWidth, v.mHeight, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	@Test
	public void settingsSetTheSnapDistanceSoundVibrationAndBorders() throws Exception
	{
		open(a, a.btn_t1, 0);
		// x ends at the first column on row 5 where the mask bitmap is not zero. With borders on,
		// that point must not show the value the board shows there once borders are off.
		int x = 0;
		while (v.maskBMP.getPixel(x, 5) == 0) x++;
		assertNotEquals(0xFF999999, shown(x, 5));
		// Under the default help_connect, a 10 pixel miss still snaps. After help_connect is set
		// to 100, the same miss stays loose and only an exact drop places the piece.
		assertEquals(-2, drag(10).pID);
		assertTrue(shadowOf(v.soundPool).wasResourcePlayed(R.raw.position));

		prefs().edit().putInt("help_connect", 100).putBoolean("play_snd", false)
				.putBoolean("vibrate", false).putBoolean("display_borders", false).commit();
		shadowOf(v.soundPool).clearPlayed();
		// Back and yes leave the puzzle for the grid, and reopening picture 0 then shows the new
		// settings in effect.
		a.onBackPressed();
		yes();
		Vibrator vibrator = a.getSystemService(Vibrator.class);
		// Cancelling clears the vibration left from the earlier snap, so isVibrating reflects only
		// what follows.
		vibrator.cancel();
		a.mPictGrid.performItemClick(null, 0, 0);
		settle(a);
		assertEquals(0xFF999999, shown(x, 5));
		assertEquals(-1, drag(10).pID);
		assertEquals(-2, drag(0).pID);
		assertFalse(shadowOf(v.soundPool).wasResourcePlayed(R.raw.position));
		assertFalse(shadowOf(vibrator).isVibrating());
	}
}
