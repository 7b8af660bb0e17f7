/*
 * Tests ManRun on the headless backend, with GL and Graphics replaced by Mockito objects, and
 * drives it by hand. Each test gets a fresh game whose preferences live in an empty temporary
 * folder. Helpers turn actor positions into touch events, render single frames and fling the
 * runner between lanes. Assertions read the game's fields, the stage's labels, the stored
 * preferences and the banner flag. SetUp must install Gdx.gl, Gdx.graphics and the preferences
 * hook before NewGame, because create uses all three.
 */
package com.pelviza.manrun;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Drives ManRun as the backend does, on the headless backend with a mocked renderer: create, then
 * render frames and touches at the screen position of stage actors.
 */
public class ManRunTest {

	/**
	 * A new empty folder for each test keeps stored levels and runs from leaking between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	HeadlessApplication app;
	/**
	 * Created on the first getPreferences call and shared by the game and the test, so a value a
	 * test writes here is what the next NewGame reads.
	 */
	Preferences prefs;
	/**
	 * The same banner object is handed to every game the test makes, so shown holds the last
	 * ShowAds call.
	 */
	AdBanner ads = new AdBanner();
	ManRun game;

	@Before
	public void SetUp() throws Exception {
		final File dir = folder.newFolder("prefs");
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// A negative rate keeps the backend's own loop from rendering, and its listener is an
		// empty adapter, so ManRun only advances when a test calls render.
		config.updatesPerSecond = -1;
		app = new HeadlessApplication(new ApplicationAdapter() {}, config) {
			// Whatever name is asked for, one preferences file in the temporary folder is
			// returned.
			@Override
			public Preferences getPreferences(String name) {
				if (prefs == null) prefs = new HeadlessPreferences(Gdx.files.absolute(new File(dir, name).getPath()));
				return prefs;
			}
		};
		// Calls that are not stubbed return 0 or do nothing. Handles of 1 are returned because
		// libGDX treats 0 from these calls as failure.
		GL20 gl = mock(GL20.class, withSettings().stubOnly());
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		when(gl.glGenBuffer()).thenReturn(1);
		// Compile status 1 lets shaders build.
		doAnswer(i -> ((IntBuffer)i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		// Link status answers 1; every other program query answers 0.
		doAnswer(i -> ((IntBuffer)i.getArgument(2)).put(0, (int)i.getArgument(1) == GL20.GL_LINK_STATUS ? 1 : 0)).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
		// The texture binder sizes itself from this query, so it gets a nonzero unit count.
		doAnswer(i -> ((IntBuffer)i.getArgument(1)).put(0, 16)).when(gl).glGetIntegerv(eq(GL20.GL_MAX_TEXTURE_IMAGE_UNITS), any());
		Gdx.gl = Gdx.gl20 = gl;
		Graphics graphics = mock(Graphics.class, withSettings().stubOnly());
		// 800 x 480 is the desktop window size, and Click flips y against the same 480.
		when(graphics.getWidth()).thenReturn(800);
		when(graphics.getHeight()).thenReturn(480);
		when(graphics.getBackBufferWidth()).thenReturn(800);
		when(graphics.getBackBufferHeight()).thenReturn(480);
		// 0.125 s per frame makes 8 frames one second of game time, which RunAdvances relies on
		// for its "00:00:01".
		when(graphics.getDeltaTime()).thenReturn(0.125f);
		when(graphics.getGL20()).thenReturn(gl);
		Gdx.graphics = graphics;
		game = NewGame();
	}

	@After
	public void TearDown() {
		app.exit();
	}

	/**
	 * create reads the preferences, so a test writes values first and then calls this to get a
	 * game that loads them.
	 */
	ManRun NewGame() {
		ManRun g = new ManRun(ads);
		g.create();
		return g;
	}

	void Click(Actor a) {
		// Takes the actor's centre in stage coordinates. Touch y counts down from the top, so a
		// centre at stage y 100 becomes touch y 380.
		Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
		game.touchDown((int)p.x, 480 - (int)p.y, 0, 0);
		// Down followed by up on the same point makes a button fire its click.
		game.touchUp((int)p.x, 480 - (int)p.y, 0, 0);
	}

	Actor Find(String name) {
		// Searches the whole actor tree by name and gives null when no actor has that name.
		return game.stage.getRoot().findActor(name);
	}

	List<Label> Labels(Group grp) {
		List<Label> mas = new ArrayList<Label>();
		for (Actor a : grp.getChildren()) {
			if (a instanceof Label) mas.add((Label)a);
			// Recursion collects labels inside nested groups and tables too.
			if (a instanceof Group) mas.addAll(Labels((Group)a));
		}
		return mas;
	}

	List<String> Texts() {
		return Texts(game.stage.getRoot());
	}

	List<String> Texts(Group grp) {
		List<String> mas = new ArrayList<String>();
		for (Label l : Labels(grp)) mas.add(l.getText().toString());
		return mas;
	}

	Label LabelOf(String text) {
		// Gives the first label in tree order with exactly this text, or null.
		for (Label l : Labels(game.stage.getRoot())) if (l.getText().toString().equals(text)) return l;
		return null;
	}

	void Frames(int n) {
		for (int i = 0; i < n; i++) game.render();
	}

	void StartRun(int tile) {
		// menu0 opens location select; the tile is then found by its index as a name.
		Click(Find("menu0"));
		Click(Find(Integer.toString(tile)));
	}

	/** Flings until the runner stands in the lane nearest x. */
	void Lane(float x) {
		while (game.objMan.x < x - 3.4f) game.fling(-1000, 0, 0);
		while (game.objMan.x > x + 3.4f) game.fling(1000, 0, 0);
	}

	/** Runs into the nearest obstacle ahead. */
	void Crash() {
		int n = game.masObject.size;
		// Waits up to 60 frames for a new obstacle; peek then takes the newest one.
		for (int i = 0; i < 60 && game.masObject.size == n; i++) game.render();
		Lane(game.masObject.peek().x);
		// Up to 600 frames for the run to end; the assertion fails if no crash happened.
		for (int i = 0; i < 600 && !game.paused; i++) game.render();
		assertTrue(game.paused);
	}

	Actor MenuButton() {
		// The menu button is the last child of the control group.
		return game.grpCtrl.getChildren().peek();
	}

	@Test
	public void StartShowsMenu() {
		assertEquals("menu", game.status);
		assertTrue(Texts().containsAll(List.of("PLAY", "SCORES", "HELP", "CREDITS")));
	}

	@Test
	public void LocationSelect() {
		// Set first, so the assertion below shows that entering location select hides the banner.
		ads.shown = true;
		Click(Find("menu0"));
		assertEquals("levels", game.status);
		assertFalse(ads.shown);
		for (int i = 0; i < 8; i++) assertNotNull(Find(Integer.toString(i)));
		// With no stored level, only the first tile can be touched, and tapping a locked tile
		// leaves the screen unchanged.
		assertEquals(Touchable.enabled, Find("0").getTouchable());
		assertEquals(Touchable.disabled, Find("1").getTouchable());
		Click(Find("1"));
		assertEquals("levels", game.status);
		Label hint = LabelOf("Run 200m to open");
		Actor tile = Find("0");
		assertTrue(hint.getY() < tile.getY());
		// The hint sits below tile 0 and is centred on it to within 1 pixel.
		assertEquals(tile.getX() + tile.getWidth() / 2, hint.getX() + hint.getWidth() / 2, 1);
		Click(MenuButton());
		assertEquals("menu", game.status);
		assertTrue(ads.shown);
	}

	@Test
	public void RunAdvances() {
		// Stored level 3 opens tiles 0 to 2; tile 2 then gives location 3.
		prefs.putInteger("level", 3).flush();
		game = NewGame();
		StartRun(2);
		assertEquals("game", game.status);
		assertEquals(3, game.location);
		assertEquals(8, game.masInstLand.size);
		Frames(8);
		// 8 frames at 0.125 s cover 5 m and one second of clock.
		assertEquals(5f, game.way, 0.001f);
		assertEquals("00:00:01", game.lblTime.getText().toString());
		assertEquals("5 m", game.lblRun.getText().toString());
		assertEquals(12f, game.objMan.z, 0.001f);
		Frames(24);
		// After 32 frames the first road piece has been moved ahead to numRoad times roadD.
		assertEquals(game.numRoad * game.roadD, game.masInstRoad.get(0).transform.getTranslation(game.pos).z, 0.001f);
		assertEquals(1, game.masCoin.size);
		assertEquals(1, game.masObject.size);
		// Once passed, the coin and the obstacle are dropped and their meshes released.
		int[] deleted = {0};
		// Counts buffer deletions to check that the dropped coin and obstacle free their meshes.
		doAnswer(i -> deleted[0]++).when(Gdx.gl20).glDeleteBuffer(anyInt());
		// Puts the runner one road piece plus one unit past the obstacle, so both objects count as
		// passed.
		game.objMan.z = game.masObject.get(0).z + game.roadD + 1;
		game.DrawObjects();
		game.DrawCoins();
		assertEquals(0, game.masObject.size + game.masCoin.size);
		assertEquals(4, deleted[0]);
	}

	@Test
	public void LanesAndJump() {
		StartRun(0);
		// Lanes are a third of the road apart: a left fling moves x to +step, and a further left
		// fling stays clamped there.
		float step = game.roadW / 3;
		game.fling(-1000, 0, 0);
		assertEquals(step, game.objMan.x, 0.001f);
		game.fling(-1000, 0, 0);
		assertEquals(step, game.objMan.x, 0.001f);
		game.fling(1000, 0, 0);
		game.fling(1000, 0, 0);
		game.fling(1000, 0, 0);
		assertEquals(-step, game.objMan.x, 0.001f);
		// A mostly vertical fling leaves the lane unchanged.
		game.fling(100, 1000, 0);
		assertEquals(-step, game.objMan.x, 0.001f);
		game.tap(400, 240, 1, 0);
		float top = 0;
		// 80 frames are enough for the jump to rise more than 10 units and land back at yStart.
		for (int i = 0; i < 80; i++) {
			game.render();
			top = Math.max(top, game.objMan.y);
		}
		assertTrue(top > game.objMan.yStart + 10);
		assertEquals(game.objMan.yStart, game.objMan.y, 0.001f);
		assertFalse(game.objMan.jump);
	}

	@Test
	public void CoinAddsScore() {
		StartRun(0);
		for (int i = 0; i < 60 && game.masCoin.size == 0; i++) game.render();
		GameObject coin = game.masCoin.get(0);
		Lane(coin.x);
		for (int i = 0; i < 300 && game.masCoin.contains(coin, true); i++) game.render();
		// One coin is worth 10 points.
		assertEquals(10, game.score);
	}

	@Test
	public void CrashShowsSplash() {
		StartRun(0);
		Crash();
		assertTrue(Texts(game.grpSplash).containsAll(List.of("CLOSE", (int)game.way + " m", "Score: " + game.score, game.GameTime)));
		assertTrue(ads.shown);
		float way = game.way;
		Frames(10);
		// While the splash shows, frames no longer add distance.
		assertEquals(way, game.way, 0);
	}

	@Test
	public void CloseUnlocksNextLocation() {
		StartRun(0);
		Crash();
		assertTrue(game.way >= 200);
		int run = (int)game.way;
		// Child 1 of the splash is CLOSE; a run of 200 m or more unlocks level 2 and restarts at
		// location 2.
		Click(game.grpSplash.getChildren().get(1));
		assertFalse(ads.shown);
		assertEquals(2, game.levelSaved);
		assertEquals(2, prefs.getInteger("level"));
		assertEquals(run, prefs.getInteger("run1"));
		assertEquals(2, game.location);
		assertEquals("game", game.status);
		assertEquals(0, game.way, 0);
		assertFalse(game.paused);
		// Level 2 needs 300 m: a crash at the first obstacle falls short, but the run is recorded.
		Crash();
		assertTrue(game.way < 300);
		int shortRun = (int)game.way;
		Click(game.grpSplash.getChildren().get(1));
		assertEquals(2, game.levelSaved);
		assertEquals(2, game.location);
		// Both crashes come at the first obstacle, so either run may be the longer one.
		assertEquals(Math.max(run, shortRun), prefs.getInteger("run1"));
		assertEquals(Math.min(run, shortRun), prefs.getInteger("run2"));
	}

	@Test
	public void PauseAndSoundToggle() {
		StartRun(0);
		int n = game.grpCtrl.getChildren().size;
		Click(game.btnSound);
		// While paused, a sound tap leaves soundPlay false. Only after unpausing does it switch
		// back, and no actors are added.
		assertFalse(game.soundPlay);
		Click(game.btnPause);
		assertTrue(game.paused);
		Frames(8);
		assertEquals(0, game.way, 0);
		Click(game.btnSound);
		assertFalse(game.soundPlay);
		Click(game.btnPause);
		assertFalse(game.paused);
		Click(game.btnSound);
		assertTrue(game.soundPlay);
		assertEquals(n, game.grpCtrl.getChildren().size);
	}

	@Test
	public void LeavingReturnsToMenu() {
		StartRun(0);
		Crash();
		ads.shown = false;
		Click(MenuButton());
		assertEquals("menu", game.status);
		assertTrue(ads.shown);
		StartRun(0);
		Frames(8);
		assertEquals(5f, game.way, 0.001f);
		// BACK mid-run returns to the menu and stores the 5 m run below the longer crashed run, as
		// run2.
		game.keyDown(Keys.BACK);
		assertEquals("menu", game.status);
		assertEquals(5, prefs.getInteger("run2"));
		Click(Find("menu1"));
		game.keyDown(Keys.BACK);
		assertEquals("menu", game.status);
	}

	@Test
	public void ScoresShowStoredRuns() {
		prefs.putInteger("run1", 500).putInteger("scores1", 30).putString("time1", "00:01:40");
		prefs.putInteger("run2", 300).putInteger("scores2", 70).putString("time2", "00:01:00").flush();
		game = NewGame();
		Click(Find("menu1"));
		assertEquals("scores", game.status);
		Label first = LabelOf("500 m"), second = LabelOf("300 m");
		// Rows follow the stored order; each row's run, score and time share a y, with x
		// increasing from left to right.
		assertTrue(first.getY() > second.getY());
		assertEquals(first.getY(), LabelOf("30").getY(), 0);
		assertEquals(first.getY(), LabelOf("00:01:40").getY(), 0);
		assertTrue(LabelOf("30").getX() > first.getX() && LabelOf("00:01:40").getX() > LabelOf("30").getX());
		assertEquals(second.getY(), LabelOf("70").getY(), 0);
		// 10 rows with 2 filled leave 8 rows showing "0 m".
		assertEquals(8, Texts().stream().filter(t -> t.equals("0 m")).count());
	}

	@Test
	public void HelpAndCredits() {
		Click(Find("menu2"));
		assertTrue(Texts().containsAll(List.of("HELP", "Run as far as you can.", "Avoid the obstacles.", "Jump or swipe left/right.")));
		Click(MenuButton());
		Click(Find("menu3"));
		assertTrue(Texts().containsAll(List.of("CREDITS", "Ivan Petrov (c) 2017")));
	}

	@Test
	public void SaveScoresPlacement() {
		game.GameTime = "00:01:00";
		game.way = 300;
		game.SaveScores();
		game.score = 5;
		game.way = 300;
		game.SaveScores();
		// On a tie of 300 m, the later run with score 5 is placed above the earlier run with score
		// 0.
		assertEquals(5, game.masScores.get(0).score);
		assertEquals(300, game.masScores.get(1).run);
		game.way = 0;
		game.SaveScores();
		assertEquals(0, game.masScores.get(2).run);
		for (int i = 0; i < 10; i++) {
			game.way = 100 - i;
			game.SaveScores();
		}
		assertEquals(10, game.masScores.size);
		// Runs 100 down to 91 join 300, 300 and 0. The table keeps 10 rows (300, 300, 100…93), so
		// the tenth row is 93 and no eleventh key is written.
		assertEquals(93, prefs.getInteger("run10"));
		assertFalse(prefs.contains("run11"));
		game = NewGame();
		// A fresh game reloads the stored table, including its time text.
		assertEquals(300, game.masScores.get(0).run);
		assertEquals("00:01:00", game.masScores.get(0).textTime);
	}

	@Test
	public void LoadInfoFallsBackToLevelOne() {
		// Stored levels outside 1 to 8, such as 9 or -1, load as level 1, while 8 is kept.
		for (int stored : new int[]{9, -1}) {
			prefs.putInteger("level", stored);
			game.LoadInfo();
			assertEquals(1, game.levelSaved);
		}
		prefs.putInteger("level", 8);
		game.LoadInfo();
		assertEquals(8, game.levelSaved);
	}

	@Test
	public void LastLevelUnlocksNothing() {
		game.level = 8;
		game.location = 8;
		game.way = 5000;
		game.GameTime = "00:16:40";
		game.CheckNewLocation();
		assertEquals(8, game.level);
		// At the last level nothing is unlocked and no level key is written, but the run is still
		// recorded.
		assertFalse(prefs.contains("level"));
		assertEquals(5000, prefs.getInteger("run1"));
	}

	@Test
	public void ClockRollsOverToNextMinute() {
		game.dt = 0.125f;
		game.countSec = 59;
		// 0.9 plus the frame's 0.125 passes a whole second, so second 59 is expected to roll over
		// to 00:01:00.
		game.curFrame = 0.9f;
		game.CountTime();
		assertEquals("00:01:00", game.GameTime);
	}

}
