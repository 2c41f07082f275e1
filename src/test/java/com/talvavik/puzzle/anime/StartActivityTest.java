/*
 * Exercises StartActivity from a full launch. It checks which screen is visible, the start counter
 * and rating prompt, the menu's outgoing intents, the preference screen and the music. It also
 * covers the puzzle type and picture grids, the back key, setting a wallpaper, and pictures from
 * the camera and gallery. ShadowWallpaper captures the bytes handed to the wallpaper manager, and
 * MediaProvider answers media queries with one file path. next reads back the activities a screen
 * starts, and receiveResult feeds results into the activity.
 */
package com.talvavik.puzzle.anime;

import static com.talvavik.puzzle.anime.MainViewTest.open;
import static com.talvavik.puzzle.anime.MainViewTest.prefs;
import static com.talvavik.puzzle.anime.MainViewTest.settle;
import static com.talvavik.puzzle.anime.MainViewTest.yes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The menu, its screens and what the host hands back, from StartActivity's launch. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/**
	 * Each call builds a new activity, and each counts as another start in the shared preferences.
	 */
	static StartActivity launch()
	{
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	/**
	 * Pops the next recorded started intent, or returns null when none is pending.
	 */
	static Intent next(Activity a)
	{
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void launchShowsTheMenuOverABundledPictureAndCountsTheStart()
	{
		StartActivity a = launch();
		assertEquals(View.VISIBLE, a.mainRL.getVisibility());
		assertEquals(View.GONE, a.gameRL.getVisibility());
		assertNotNull(a.mainRL.getBackground());
		// Preferences persist within a test, so a second launch raises start_count from 1 to 2.
		assertEquals(1, prefs().getInt("start_count", 0));
		launch();
		assertEquals(2, prefs().getInt("start_count", 0));
		// Three pictures are bundled under img/, and pzNames holds each once even after two
		// launches.
		assertEquals(3, StartActivity.pzNames.size());
	}

	@Test
	public void everyThirtiethLaunchAsksToRateUntilRateOrNever()
	{
		// From 28, the 29th launch starts nothing and the 30th starts RateActivity.
		prefs().edit().putInt("start_count", 28).commit();
		assertNull(next(launch()));
		Intent ask = next(launch());
		assertEquals(RateActivity.class.getName(), ask.getComponent().getClassName());

		RateActivity r = Robolectric.buildActivity(RateActivity.class, ask).setup().get();
		// Later only closes the prompt. Never and rate both set ns_rate, and rate also opens the
		// rate link.
		r.btn_later.performClick();
		assertTrue(r.isFinishing());
		assertFalse(prefs().getBoolean("ns_rate", false));

		r = Robolectric.buildActivity(RateActivity.class, ask).setup().get();
		r.btn_never.performClick();
		assertNull(next(r));
		assertTrue(prefs().getBoolean("ns_rate", false));

		prefs().edit().putBoolean("ns_rate", false).commit();
		r = Robolectric.buildActivity(RateActivity.class, ask).setup().get();
		r.btn_rate.performClick();
		assertEquals(r.getString(R.string.rate_link), next(r).getDataString());
		assertTrue(prefs().getBoolean("ns_rate", false));

		// The 60th launch would be a 30th one, but ns_rate is set again, so no prompt starts.
		prefs().edit().putInt("start_count", 59).commit();
		assertNull(next(launch()));
	}

	@Test
	public void menuLinksOpenRateMoreAndTwitterShare()
	{
		StartActivity a = launch();
		a.btn_rate.performClick();
		assertEquals(a.getString(R.string.rate_link), next(a).getDataString());
		a.btn_more.performClick();
		assertEquals(a.getString(R.string.more_link), next(a).getDataString());
		a.btn_tw.performClick();
		Intent tw = next(a);
		assertEquals(Intent.ACTION_VIEW, tw.getAction());
		// The share link joins the tw_str and tw_rate_link strings as they stand, with nothing
		// encoded.
		assertEquals("https://twitter.com/share?text=" + a.getString(R.string.tw_str) + "&url="
				+ a.getString(R.string.tw_rate_link), tw.getDataString());
	}

	@Test
	public void optionsShowTheSixSettingsAndStoreTheSnapHelp()
	{
		StartActivity a = launch();
		a.btn_options.performClick();
		PreferencesActivity p = Robolectric.buildActivity(PreferencesActivity.class, next(a)).setup().get();
		// The five check boxes and their defaults: only kids_mode starts off.
		String[] keys = {"kids_mode", "play_snd", "vibrate", "display_borders", "play_mus"};
		boolean[] defaults = {false, true, true, true, true};
		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], defaults[i], ((CheckBoxPreference) p.findPreference(keys[i])).isChecked());

		// List row 5 opens the seek bar dialog. It starts at 90, and yes after moving it to 100
		// stores 100 under help_connect.
		p.getListView().performItemClick(null, 5, 0);
		SeekBarPreference help = (SeekBarPreference) p.findPreference("help_connect");
		assertEquals(90, help.seekBar.getProgress());
		help.seekBar.setProgress(100);
		yes();
		assertEquals(100, prefs().getInt("help_connect", 90));
	}

	@Test
	public void musicLoopsWhileResumedWithPlayMus()
	{
		// Gives every data source an empty media info, so the shadow player can prepare it and
		// start playing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
		MediaPlayer player = c.get().mMediaPlayer;
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		// Pausing releases the player and clears the field, and resuming with play_mus off leaves
		// it null.
		c.pause();
		assertNull(c.get().mMediaPlayer);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		prefs().edit().putBoolean("play_mus", false).commit();
		c.resume();
		assertNull(c.get().mMediaPlayer);
	}

	@Test
	public void everyPuzzleTypeLeadsToTheGridOfBundledPictures()
	{
		StartActivity a = launch();
		a.btn_start.performClick();
		assertEquals(View.VISIBLE, a.typeRL.getVisibility());
		// The eight type buttons set pztype 0 to 7 in order, and each back returns to the type
		// screen for the next click.
		Button[] types = {a.btn_t1, a.btn_t2, a.btn_t3, a.btn_t4, a.btn_t5, a.btn_t6, a.btn_t7, a.btn_t8};
		for (int t = 0; t < types.length; t++) {
			types[t].performClick();
			assertEquals(t, a.mView.pztype);
			assertEquals(View.VISIBLE, a.selectRL.getVisibility());
			a.onBackPressed();
		}
		types[3].performClick();
		// The idle lets the grid lay out, so each of the three bundled thumbnails is bound to an
		// ImageView.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, a.mPictGrid.getChildCount());
		for (int i = 0; i < 3; i++)
			assertNotNull(((ImageView) a.mPictGrid.getChildAt(i)).getDrawable());
		// In puzzle mode the grid offers the camera and gallery buttons; the wallpaper grid hides
		// them.
		assertEquals(View.VISIBLE, a.btn_foto.getVisibility());
		assertEquals(View.VISIBLE, a.btn_galery.getVisibility());
	}

	@Test
	public void backGoesUpAScreenAndAsksBeforeLeavingAPuzzle() throws Exception
	{
		StartActivity a = launch();
		// Back goes from types to the menu, from the grid to types, and from the wallpaper grid to
		// the menu.
		a.btn_start.performClick();
		a.onBackPressed();
		assertEquals(View.VISIBLE, a.mainRL.getVisibility());
		a.btn_start.performClick();
		a.btn_t1.performClick();
		a.onBackPressed();
		assertEquals(View.VISIBLE, a.typeRL.getVisibility());
		a.onBackPressed();
		a.btn_set.performClick();
		a.onBackPressed();
		assertEquals(View.VISIBLE, a.mainRL.getVisibility());

		open(a, a.btn_t1, 0);
		// In a game, back asks first with finish1. No keeps the game, while yes returns to the
		// grid and empties the piece list.
		a.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.finish1), shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.gameRL.getVisibility());
		a.onBackPressed();
		yes();
		assertEquals(View.VISIBLE, a.selectRL.getVisibility());
		assertTrue(a.mView.figures.isEmpty());
	}

	/** The host's wallpaper service. */
	@Implements(WallpaperManager.class)
	public static class ShadowWallpaper {
		/**
		 * Keeps the last bytes given to setStream; the field is static, so the test resets it
		 * before it launches.
		 */
		static byte[] wallpaper;

		/**
		 * Runs in place of WallpaperManager.setStream for tests that list this shadow in their
		 * Config.
		 */
		@Implementation
		protected void setStream(InputStream data) throws IOException
		{
			wallpaper = data.readAllBytes();
		}
	}

	@Test
	@Config(shadows = ShadowWallpaper.class)
	public void setWallpaperGridSetsTheConfirmedPicture() throws Exception
	{
		ShadowWallpaper.wallpaper = null;
		StartActivity a = launch();
		a.btn_set.performClick();
		assertEquals(View.VISIBLE, a.selectRL.getVisibility());
		assertEquals(View.INVISIBLE, a.btn_foto.getVisibility());
		assertEquals(View.INVISIBLE, a.btn_galery.getVisibility());
		a.mPictGrid.performItemClick(null, 1, 0);
		// No in the confirm dialog sets nothing and stays on the grid. Yes sets the bundled file's
		// exact bytes and returns to the menu.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowWallpaper.wallpaper);
		assertEquals(View.VISIBLE, a.selectRL.getVisibility());

		a.mPictGrid.performItemClick(null, 1, 0);
		yes();
		assertArrayEquals(a.getAssets().open("img/" + StartActivity.pzNames.get(1)).readAllBytes(), ShadowWallpaper.wallpaper);
		assertEquals(View.VISIBLE, a.mainRL.getVisibility());
	}

	static Bitmap picture()
	{
		// A 40 by 30 bitmap filled green, so the pixel at 10,10 shows whether the puzzle was cut
		// from it.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GREEN);
		return b;
	}

	@Test
	public void cameraPhotoBecomesThePuzzleAndACancelClosesTheApp() throws Exception
	{
		StartActivity a = launch();
		a.btn_start.performClick();
		a.btn_t1.performClick();
		a.btn_foto.performClick();
		// The camera is started for a result. An OK result with the bitmap in the data extra
		// becomes a six-piece puzzle of type 1.
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
		settle(a);
		assertEquals(View.VISIBLE, a.gameRL.getVisibility());
		assertEquals(Color.GREEN, a.mView.mainBMP.getPixel(10, 10));
		assertEquals(6, a.mView.figures.size());

		a.btn_foto.performClick();
		// A cancelled camera result finishes the activity.
		shadowOf(a).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
	}

	/** The host's media store: every picture is the file at path. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * The path every query returns; it is static so the test can change the file between two
		 * results.
		 */
		static String path;

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// The row has one value, so the query expects a one-column projection.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {path});
			return c;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	@Test
	public void galleryPickBecomesThePuzzleWhenItDecodes() throws Exception
	{
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		StartActivity a = launch();
		a.btn_start.performClick();
		a.btn_t1.performClick();
		a.btn_galery.performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));

		File file = new File(a.getCacheDir(), "picked.png");
		// Three bytes that decode to no image leave the activity on the grid.
		new FileOutputStream(file).write(new byte[] {1, 2, 3});
		MediaProvider.path = file.getPath();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
		assertEquals(View.VISIBLE, a.selectRL.getVisibility());

		// Once the file holds a real PNG, the same pick gives a six-piece puzzle of the green
		// picture.
		FileOutputStream out = new FileOutputStream(file);
		picture().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
		settle(a);
		assertEquals(View.VISIBLE, a.gameRL.getVisibility());
		assertEquals(Color.GREEN, a.mView.mainBMP.getPixel(10, 10));
		assertEquals(6, a.mView.figures.size());
	}

	@Test
	public void gameScreenHoldsTheAdBanner()
	{
		StartActivity a = launch();
		// The game screen's first child is the puzzle view and its second is the ad banner.
		assertSame(a.mView, a.gameRL.getChildAt(0));
		assertTrue(a.gameRL.getChildAt(1) instanceof AdView);
	}
}
