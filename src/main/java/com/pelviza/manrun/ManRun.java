/*
 * Runs a three-lane endless-runner game on libGDX, with one class acting as application listener,
 * input processor and gesture listener and keeping all state in fields. A status string picks the
 * screen: InitScreen rebuilds the stages, groups and input chain for it, and render draws the
 * background stage, the 3D scene during a run, the UI stage, then a per-status hook. During a run,
 * pieces the runner has passed jump to the far end of their row, and each recycled road piece
 * spawns a coin and an obstacle. Hitting an obstacle pauses the run behind a result panel; closing
 * it may unlock the next location and updates the stored score table.
 */
package com.pelviza.manrun;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ModelLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.loader.ObjLoader;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.graphics.g3d.utils.FirstPersonCameraController;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Swipes reach fling and taps reach tap through the GestureDetector that InitInput chains behind
 * this object; raw touches reach touchDown and touchUp, which forward them to the UI stage by
 * hand.
 */
public class ManRun extends InputAdapter implements ApplicationListener,
	GestureDetector.GestureListener, InputProcessor{
	
	/**
	 * Handler passed in by the platform launcher; the menu, level and splash code calls its
	 * ShowAds with true or false when android is set.
	 */
	public Functions functions;
	
	//
	// settings
	//
	
	final boolean android = true;
	final boolean doSleep = true;
	/**
	 * Checked before every Sound.play call; the sound button flips it.
	 */
	boolean soundPlay = true;
	boolean drawDebug = true;
	boolean musicPlay = true;
	/**
	 * Opened in create from the store named by gameFolder; holds the unlocked level under "level"
	 * and the score table under run1..run10, scores1..scores10 and time1..time10.
	 */
	Preferences prefs;
	
	com.badlogic.gdx.utils.StringBuilder strBuilder = new com.badlogic.gdx.utils.StringBuilder();
	
	/**
	 * Name of the Preferences store, not a file path.
	 */
	final String gameFolder = "manrun";
	String playerName = "PLAYER1";
	
	//
	// assets
	//
	
	AssetManager assets;	
	ModelLoader loader;
	
	//
	// models
	//
	
	final String strGrass = "data/models/grass.g3dj";
	/**
	 * Asset paths that InitLand and InitTree2 queue on the AssetManager and finish loading
	 * synchronously before use.
	 */
	final String strLand = "data/models/land.g3dj";
	final String strRock = "data/models/rock.g3dj";
	final String strTree1 = "data/models/trees/tree1.g3dj";
	final String strTree2 = "data/models/trees/tree2.g3dj";
	final String strTree3 = "data/models/trees/tree3.g3dj";
	final String strTree4 = "data/models/trees/tree4.g3dj";
	
	//
	// images
	//
	
	Texture imgBorder, imgOffRoad, imgBlock;
	/**
	 * imgGround is a selection slot: InitGround, AddLand and SetGround point it at one of the
	 * numbered ground textures, which each hold their own loaded texture.
	 */
	Texture imgGround, imgGround1, imgGround2, imgGround3, imgGround4, imgGround5, imgGround6;
	Texture imgRoad;
	Texture imgSky, imgSky1, imgSky2;
	
	Texture imgBGMenu;
	Texture imgBGOptions;
	Texture imgBLevelBG;
	Texture imgBBG;
	Texture imgBMenu;
	Texture imgBMusic;
	Texture imgBPause;
	Texture imgBRestart;
	Texture imgBSound;
	Texture imgSplash;
	Texture imgTitle;
	
	Image btnMenu, btnPause, btnMusic, btnSound, btnRestart;
	
	/**
	 * imgHouse is the slot SetHouse points at one of the nineteen numbered house textures before
	 * each house is built.
	 */
	Texture imgHouse, imgHouse1, imgHouse2, imgHouse3, imgHouse4, imgHouse5, imgHouse6, imgHouse7, imgHouse8, imgHouse9;
	Texture imgHouse10, imgHouse11, imgHouse12, imgHouse13, imgHouse14, imgHouse15, imgHouse16, imgHouse17, imgHouse18, imgHouse19;
	
	Texture imgObject, imgObjectBarrel, imgObjectBox1, imgObjectBox2, imgObjectBox3, imgObjectBox4, imgObjectBox5;
	Texture imgObjectMetal, imgObjectContainer;
	
	Texture imgTree, imgTree1, imgTree2, imgTree3, imgTree4;
	
	//
	// matrix
	//
	
	int mas[];
	int masLevel[];
	/**
	 * Distance in metres a run must reach to unlock the next location; CheckNewLocation reads
	 * index level-1, so 200 m on location 1 unlocks location 2.
	 */
	int masRun[];
	
	//
	// strings
	//
	
	String str, strText, GameTime;
	String GameTimeSec, GameTimeMin, GameTimeHour;
	String message;
	/**
	 * status selects the screen in InitScreen and the per-frame hook in render; shown values are
	 * load, menu, levels, create, game, end, scores, help, credits and options.
	 */
	String status, splashStatus;
	
	String StringAuthor, StringClose, StringCredits, StringEnterName, StringExit;
	String StringHelp, StringLevel, StringLevels, StringLives, StringMenu, StringNext;
	String StringOptions, StringPlay, StringPlayer, StringScore, StringScores, StringTime;
	
	String Lang;
	
	/**
	 * Help lines for the current language, laid out by InitTextHelp.
	 */
	Array<String> masHelp = new Array<String>();
	Array<String> masMenu = new Array<String>();
	/**
	 * Location names shown on the level grid, indexed by location id minus one.
	 */
	String[] masLocation;
	
	//
	// objects
	//
	
	Stage stage, stageBG;
	
	/**
	 * grpGame holds screen content, grpCtrl holds HUD labels and buttons, grpSplash holds the
	 * result panel; InitScreen adds them to stage in that order, so the panel draws on top.
	 */
	Group grp, grpCtrl, grpGame, grpSplash;
	
	/**
	 * camOrt feeds the SpriteBatch projection in render; cam is the 3D camera rebuilt by Init3D
	 * and moved behind the runner by DrawMan.
	 */
	OrthographicCamera camOrt;
	PerspectiveCamera cam;
	CameraInputController camFree;
	FirstPersonCameraController camFps;
	
	SpriteBatch batch;
	
	Input input;
	InputProcessor inputProc;
	GameObject objCursor = new GameObject();
	/**
	 * The runner: x is its lane, y its height, z its distance along the road, and every recycling
	 * and hit test compares against these fields.
	 */
	GameObject objMan = new GameObject();
	
	Environment env;
	
	BitmapFont font, fontTitle, fontSmall;
	Label.LabelStyle style, styleTitle;
	
	Image img;
	
	TextureRegion rect, rect2;
	
	Actor actBGStats, actSplash, actor;
	
	Input.TextInputListener textListener;
	
	ParticleEffect parEffect, parEffect2;
	ParticleEmitter parEmitter;
	
	GL20 gl;

	//
	// models
	//
	
	Model model;
	/**
	 * Recreated by Init3D, which disposes the previous batch first.
	 */
	ModelBatch modelBatch;
	ModelBuilder modelBuilder; 
	ModelInstance inst, plane;
	ModelInstance road, sky;
	Renderable renderable;
	RenderContext renderContext;
	long attr;
		
	Material mat, matOrg, matSel;
	GameObject obj, obj2, objTextScore;
	Array<GameObject> masScores = new Array<GameObject>();
	Array<GameObject> masTextScore = new Array<GameObject>();

	Array<GameObject> masBorder = new Array<GameObject>();
	Array<GameObject> masCoin = new Array<GameObject>();
	Array<GameObject> masTree2 = new Array<GameObject>();
	Array<GameObject> masHouse = new Array<GameObject>();
	Array<GameObject> masLand = new Array<GameObject>();
	Array<GameObject> masObject = new Array<GameObject>();
    Array<Model> masModel = new Array<Model>();
	
	//
	// model instances
	//
	
	Array<ModelInstance> instances = new Array<ModelInstance>();
	
	/**
	 * Per-kind instance lists that Draw3D renders and the Draw* methods recycle; masInstBorder
	 * also receives the pillars InitBlock adds.
	 */
	Array<ModelInstance> masInstBorder = new Array<ModelInstance>();
	Array<ModelInstance> masInstCoin = new Array<ModelInstance>();
	Array<ModelInstance> masInstTree2 = new Array<ModelInstance>();
	Array<ModelInstance> masInstFonar = new Array<ModelInstance>();
	Array<ModelInstance> masInstHouse = new Array<ModelInstance>();
	Array<ModelInstance> masInstLand = new Array<ModelInstance>();
	Array<ModelInstance> masInstObject = new Array<ModelInstance>();
	Array<ModelInstance> masInstRoad = new Array<ModelInstance>();
	Array<ModelInstance> masInstGround = new Array<ModelInstance>();
	Array<ModelInstance> masInstTree = new Array<ModelInstance>();
	
	FPSLogger fps = new FPSLogger();
	
	TextureAttribute texAttr;
	Color color;
	
    /**
     * pos is scratch storage that the Draw* methods fill from each instance's transform; posPre
     * keeps the point where the current touch began.
     */
    Vector3 pos = new Vector3();
    Vector3 posPre = new Vector3();
    Vector3 testPoint = new Vector3();

	//
	// engine vars
	//
	
	boolean loading, create, start;
	boolean paused, touched, timerLoad;
	boolean left, right, up, down, move, select;
	
	/**
	 * W and H are the screen size in pixels, read once in create; HC is the 480-unit reference
	 * height that ss is measured against.
	 */
	int W, H, WC = 800, HC = 480;
	
	/**
	 * Shared temporaries: many builders set x, y, z, w, h and d before use, and AddLand reads the
	 * h that InitBlock left behind.
	 */
	float x, y, z, w, h, d, xPos, yPos, zPos, dist, angle, angleRad, angleY;
	float rotX, rotY;
	float mouseX, mouseY, distX, distY;
	int c, k, n, menuX, menuY, id;
	int xp, yp, zp;
	int xStart, yStart; 
	
	float ss;
	
	float camX, camY, camZ;
	int rnd, type, level;
	
	int bGameWidth, bGameHeight;
	int buttonWidth, buttonHeight;
	int levelWidth, levelHeight;
	int levelX, levelY;
	int levelStartX, levelStartY;
	int levelSpaceX, levelSpaceY;
	int levelNum, levelNumPre, levelSaved;
	int menuWidth, menuHeight;
	int menuStartX, menuStartY, menuSpace, menuItems, menuNum, menuNumPre;

	//
	// timer
	//
	
	int count, countHour, countMin, countSec;
	
	/**
	 * Seconds accumulated by CountTime for the clock and the run sound; frameLoad times the load
	 * screen.
	 */
	float dt, curFrame, curFrameBreath, curFrameTime, curFrameRun, frameLoad;
	/**
	 * Units the runner moves along z per frame in DrawMan; StartUp resets it to 1.5.
	 */
	float speedRoad;
	/**
	 * Distance in metres shown on the HUD, grown by CountTime at 5 per second and compared with
	 * masRun.
	 */
	float way;
	/**
	 * Size of one road segment: 20 wide, 0.1 tall, 40 deep; most recycling moves a piece by
	 * numRoad * roadD = 520.
	 */
	float roadD, roadW, roadH;
	float roadX, roadY, roadZ;
	float anglePlane;
	float anglePlayer, anglePlayerY, anglePlayerRad;
	float angleWalk;
	
	/**
	 * Degree-to-radian and radian-to-degree factors, used by DrawMan's jump and by FindAngle.
	 */
	float D2R = 0.017453292F;
	float R2D = 57.29578F;

	/**
	 * Location ids 1 to 8; location is set equal to level, so each id is also a level number and
	 * picks ground, sky and scenery.
	 */
	int idCity = 1;
	int idCity2 = 2;
	int idHill = 3;
	int idDesert = 4;
	int idRocks = 5;
	int idGrass = 6;
	int idMount = 7;
	int idMount2 = 8;
	/**
	 * Location used by Init3D and Draw3D to choose scenery; a level click or an unlock sets it.
	 */
	int location = 1;
	
	/**
	 * Obstacle kinds drawn by AddObject from (int)(Math.random() * 4), so each of the four ids can
	 * come up.
	 */
	int idBox = 0;
	int idBarrel = 1;
	int idMetal = 2;
	int idContainer = 3;
	
	/**
	 * Eight locations in a 2 by 4 grid; LoadInfo clamps the saved level to 1..8 and
	 * CheckNewLocation stops unlocking at 8.
	 */
	int maxLevel = 8;
	int colsLevels = 2;
	int rowsLevels = 4;
	
	/**
	 * Pieces per recycled row: 13 road, border and ground segments, 7 houses per side, 4 land
	 * pieces per side.
	 */
	int numRoad = 13;
	int numHouse = 7;
	int numLand = 4;
	
	/**
	 * Coins collected times 10, reset by StartUp.
	 */
	int score;
	
	boolean mouseDown;
	
	boolean buttonOver;
	
	Sound SoundBreath;
	Sound SoundMenuEnter;
	Sound SoundMenuSelect;
	Sound SoundRun;
	Sound SoundSplash;
	
	/**
	 * Keeps the platform handler that the ad calls go through.
	 */
	public ManRun(Functions handler) {
		functions = handler;
	}

	/**
	 * Measures the screen, scales UI sizes, loads fonts and textures, fills strings and sounds,
	 * loads saved progress and opens the menu.
	 */
	@Override
	public void create() {

	// Read once; resize is empty, so sizes stay those of the first frame.
	W = Gdx.graphics.getWidth();
	H = Gdx.graphics.getHeight();
	
	// Scale from the 480-unit design height to the screen; at H = 720, ss = 1.5 and a 120-unit
	// button becomes 180 pixels.
	ss = (float)H / HC;
	
	// UI sizes in design units times ss, truncated to whole pixels.
	bGameWidth = (int)(32 * ss);
	bGameHeight = (int)(32 * ss);
	
	buttonWidth = (int)(120 * ss);
	buttonHeight = (int)(40 * ss);
	
	levelWidth = (int)(100 * ss);
	levelHeight = (int)(64 * ss);
	
	levelSpaceX = (int)(32 * ss);
	levelSpaceY = (int)(32 * ss);
	
	menuWidth = (int)(120 * ss);
	menuHeight = (int)(40 * ss);
	menuSpace = (int)(16 * ss);
	
	// level
	
	level = 1;
	
	// Initial eye point for the 3D camera; DrawMan moves it behind the runner once a run starts.
	camX = 0;
	camY = 10;
	camZ = 0;

	// Road pieces are 20 wide and centred on x = 0, so lanes at -20/3, 0 and +20/3 all lie on the
	// road.
	roadW = 20;
	roadH = 0.1F;
	roadD = 40.0F;
	
	roadX = 0;
	roadY = 1;
	roadZ = 0;

	// Opens the stored values before LoadInfo reads them.
	prefs = Gdx.app.getPreferences(gameFolder);
	prefs.flush();	
	
	//
	// GL and SpriteBatch
	//

	batch = new SpriteBatch();

	gl = Gdx.graphics.getGL20();	
	
	//
	// Cameras
	//

	camOrt = new OrthographicCamera(W / ss, H / ss);
	// The ortho view is W/ss by 480 units and centred on its own middle, so (0,0) is the
	// lower-left corner; at 1600x960, ss = 2 and the view is 800x480.
	camOrt.position.set(W / 2 / ss, H / 2 / ss, 0);

	//
	// stage and group
	//

	stage = new Stage(new StretchViewport(W, H));
	// stageBG holds only the full-screen background and is drawn first; stage holds all groups;
	// both use screen pixels as units.
	stageBG = new Stage(new StretchViewport(W, H));
	
	grpCtrl = new Group();
	grpGame = new Group();
	grpSplash = new Group();
	
	//
	// components
	//

	font = new BitmapFont( Gdx.files.internal("data/fonts/font.fnt"), false );
	fontSmall = new BitmapFont( Gdx.files.internal("data/fonts/font.fnt"), false );
	fontTitle = new BitmapFont( Gdx.files.internal("data/fonts/font.fnt"), false );
	
	// One font file at three scales so text keeps its size relative to the 480-unit design.
	font.getData().setScale(0.25f * ss);
	fontSmall.getData().setScale(0.2f * ss);
	fontTitle.getData().setScale(0.6f * ss);
	
	style = new Label.LabelStyle(font, font.getColor());
	styleTitle = new Label.LabelStyle(fontTitle, fontTitle.getColor());
	loader = new ObjLoader();
	
	assets = new AssetManager();
	
	// images
	
	imgBGMenu = new Texture(Gdx.files.internal("data/images/bgMenu.jpg"));
	imgBGOptions = new Texture(Gdx.files.internal("data/images/bgOptions.jpg"));
	imgBLevelBG = new Texture(Gdx.files.internal("data/images/level.png"));
	imgBBG = new Texture(Gdx.files.internal("data/images/BBG.png"));
	imgBMenu = new Texture(Gdx.files.internal("data/images/BMenu.png"));
	imgBMusic = new Texture(Gdx.files.internal("data/images/BMusic.png"));
	imgBPause = new Texture(Gdx.files.internal("data/images/BPause.png"));
	imgBRestart = new Texture(Gdx.files.internal("data/images/BRestart.png"));
	imgBSound = new Texture(Gdx.files.internal("data/images/BSound.png"));

	imgBlock = new Texture(Gdx.files.internal("data/images/road/block.jpg"));
	imgBlock.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	
	imgBorder = new Texture(Gdx.files.internal("data/images/road/border.jpg"));
	imgBorder.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	// Repeat wrap lets texture coordinates beyond one tile the image instead of clamping.
	imgBorder.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

	// Loaded apart from imgGround1 from the same file, so it can be reassigned later and still be
	// disposed separately.
	imgGround = new Texture(Gdx.files.internal("data/images/ground/ground1.jpg"));
	imgGround.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	imgGround1 = new Texture(Gdx.files.internal("data/images/ground/ground1.jpg"));
	imgGround2 = new Texture(Gdx.files.internal("data/images/ground/ground2.jpg"));
	imgGround3 = new Texture(Gdx.files.internal("data/images/ground/ground3.jpg"));
	imgGround4 = new Texture(Gdx.files.internal("data/images/ground/ground4.jpg"));
	imgGround5 = new Texture(Gdx.files.internal("data/images/ground/ground5.jpg"));
	imgGround6 = new Texture(Gdx.files.internal("data/images/ground/ground6.jpg"));

	imgHouse = new Texture(Gdx.files.internal("data/images/house/house1.jpg"));
	imgHouse1 = new Texture(Gdx.files.internal("data/images/house/house1.jpg"));
	imgHouse2 = new Texture(Gdx.files.internal("data/images/house/house2.jpg"));
	imgHouse3 = new Texture(Gdx.files.internal("data/images/house/house3.jpg"));
	imgHouse4 = new Texture(Gdx.files.internal("data/images/house/house4.jpg"));
	imgHouse5 = new Texture(Gdx.files.internal("data/images/house/house5.jpg"));
	imgHouse6 = new Texture(Gdx.files.internal("data/images/house/house6.jpg"));
	imgHouse7 = new Texture(Gdx.files.internal("data/images/house/house7.jpg"));
	imgHouse8 = new Texture(Gdx.files.internal("data/images/house/house8.jpg"));
	imgHouse9 = new Texture(Gdx.files.internal("data/images/house/house9.jpg"));
	imgHouse10 = new Texture(Gdx.files.internal("data/images/house/house10.jpg"));
	imgHouse11 = new Texture(Gdx.files.internal("data/images/house/house11.jpg"));
	imgHouse12 = new Texture(Gdx.files.internal("data/images/house/house12.jpg"));
	imgHouse13 = new Texture(Gdx.files.internal("data/images/house/house13.jpg"));
	imgHouse14 = new Texture(Gdx.files.internal("data/images/house/house14.jpg"));
	imgHouse15 = new Texture(Gdx.files.internal("data/images/house/house15.jpg"));
	imgHouse16 = new Texture(Gdx.files.internal("data/images/house/house16.jpg"));
	imgHouse17 = new Texture(Gdx.files.internal("data/images/house/house17.jpg"));
	imgHouse18 = new Texture(Gdx.files.internal("data/images/house/house18.jpg"));
	imgHouse19 = new Texture(Gdx.files.internal("data/images/house/house19.jpg"));
	
	imgObject = new Texture(Gdx.files.internal("data/images/objects/box1.jpg"));
	imgObjectBarrel = new Texture(Gdx.files.internal("data/images/objects/barrel.jpg"));
	imgObjectBox1 = new Texture(Gdx.files.internal("data/images/objects/box1.jpg"));
	imgObjectBox2 = new Texture(Gdx.files.internal("data/images/objects/box2.jpg"));
	imgObjectBox3 = new Texture(Gdx.files.internal("data/images/objects/box3.jpg"));
	imgObjectBox4 = new Texture(Gdx.files.internal("data/images/objects/box4.jpg"));
	imgObjectBox5 = new Texture(Gdx.files.internal("data/images/objects/box5.jpg"));
	imgObjectMetal = new Texture(Gdx.files.internal("data/images/objects/metal.jpg"));
	imgObjectContainer = new Texture(Gdx.files.internal("data/images/objects/container.jpg"));

	imgOffRoad = new Texture(Gdx.files.internal("data/images/road/offroad.jpg"));
	imgOffRoad.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	
	imgRoad = new Texture(Gdx.files.internal("data/images/road/road.jpg"));
	imgRoad.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	imgRoad.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
	
	imgSky = new Texture(Gdx.files.internal("data/images/sky/sky.jpg"));
	imgSky1 = new Texture(Gdx.files.internal("data/images/sky/sky.jpg"));
	imgSky2 = new Texture(Gdx.files.internal("data/images/sky/sky2.jpg"));
	
	imgSplash = new Texture(Gdx.files.internal("data/images/splash.png"));
	
	imgTitle = new Texture(Gdx.files.internal("data/images/title.png"));
	
	imgTree = new Texture(Gdx.files.internal("data/images/tree/tree1.jpg"));
	imgTree1 = new Texture(Gdx.files.internal("data/images/tree/tree1.jpg"));
	imgTree2 = new Texture(Gdx.files.internal("data/images/tree/tree2.jpg"));
	imgTree3 = new Texture(Gdx.files.internal("data/images/tree/tree3.jpg"));
	imgTree4 = new Texture(Gdx.files.internal("data/images/tree/tree4.jpg"));
	
	//
	// content
	//
	
	Init();
	// Init fills menuItems and the strings before the menu layout below reads them, and InitAudio
	// must load the click sound before any listener can play it.
	InitAudio();
	
	//
	// menu
	//
	
	menuStartX = (W - menuWidth) / 2;
	// Centres the menu block vertically; with 4 items at ss = 1 and H = 480, (480 - 4*56 + 16)/2 =
	// 136.
	menuStartY = (H - menuItems * (menuHeight + menuSpace) + menuSpace) / 2;
	
	// InitMenu and InitLevels recompute their start values before placing anything.
	levelStartX = (W - colsLevels * (levelWidth + levelSpaceX) - levelSpaceX) / 2;
	levelStartY = (H - (rowsLevels - 2) * (levelHeight + levelSpaceY) - levelSpaceY) / 2;
	
	//
	// start
	//
	
	status = "menu";
	
	// Reads the unlocked level and the score table before any screen that shows them is built.
	LoadInfo();
	
	// status is menu here, so the first screen is the main menu.
	InitScreen();

	}

	/**
	 * Releases fonts, textures and sounds; models built for a run are disposed by Init3D and the
	 * recycling code instead.
	 */
	@Override
	public void dispose() {

		// Drops references to instances only.
		instances.clear();
		
		font.dispose();
		fontTitle.dispose();
		fontSmall.dispose();
		
		imgBGMenu.dispose();
		imgBGOptions.dispose();
		imgBLevelBG.dispose();
		imgBBG.dispose();
		imgBMenu.dispose();
		imgBMusic.dispose();
		imgBPause.dispose();
		imgBRestart.dispose();
		imgBSound.dispose();
		
		imgBlock.dispose();
		imgBorder.dispose();
		
		imgGround.dispose();
		imgGround1.dispose();
		imgGround2.dispose();
		imgGround3.dispose();
		imgGround4.dispose();
		imgGround5.dispose();
		imgGround6.dispose();
		
		imgHouse.dispose();
		imgHouse1.dispose();
		imgHouse2.dispose();
		imgHouse3.dispose();
		imgHouse4.dispose();
		imgHouse5.dispose();
		imgHouse6.dispose();
		imgHouse7.dispose();
		imgHouse8.dispose();
		imgHouse9.dispose();
		imgHouse10.dispose();
		imgHouse11.dispose();
		imgHouse12.dispose();
		imgHouse13.dispose();
		imgHouse14.dispose();
		imgHouse15.dispose();
		imgHouse16.dispose();
		imgHouse17.dispose();
		imgHouse18.dispose();
		imgHouse19.dispose();
		
		imgObject.dispose();
		imgObjectBarrel.dispose();
		imgObjectBox1.dispose();
		imgObjectBox2.dispose();
		imgObjectBox3.dispose();
		imgObjectBox4.dispose();
		imgObjectBox5.dispose();
		imgObjectMetal.dispose();
		imgObjectContainer.dispose();
		
		imgOffRoad.dispose();
		imgRoad.dispose();
		
		imgSky.dispose();
		imgSky1.dispose();
		imgSky2.dispose();
		imgSplash.dispose();
		imgTitle.dispose();
		imgTree.dispose();
		imgTree1.dispose();
		imgTree2.dispose();
		imgTree3.dispose();
		imgTree4.dispose();
		
		// Sounds need explicit disposal because each holds native audio resources.
		SoundBreath.dispose();
		SoundMenuEnter.dispose();
		SoundMenuSelect.dispose();
		SoundRun.dispose();
		SoundSplash.dispose();
		
	}

	public void InitGL() {
		
		float[] clearColor = new float[] {0.7f, 0.7f, 0.8f, 1f};

	}
	
	/**
	 * Sets the interface language and fills UI strings, help lines, menu labels, unlock thresholds
	 * and location names.
	 */
	public void Init() {
		
		//
		// language
		//
	
		Lang = "en";
		
		// Only the block matching Lang runs, and Lang is set just above, so the other block's
		// strings are not loaded.
		if (Lang.equals("en")) {
			StringAuthor = "Ivan Petrov";
			StringClose	= "CLOSE";
			StringCredits = "CREDITS";
			StringEnterName = "enter your name";
			StringExit = "EXIT";
			StringHelp = "HELP";
			StringLevel = "Level";
			StringLevels = "SELECT LOCATION";
			StringLives = "Lives";
			StringMenu = "MENU";
			StringNext = "NEXT";
			StringOptions = "OPTIONS";
			StringPlay = "PLAY";
			StringPlayer = "Player";
			StringScore = "Score";
			StringScores = "SCORES";
			StringTime = "Time";
			
			masHelp.add("Run as far as you can.");
			masHelp.add("Avoid the obstacles.");
			masHelp.add("Jump or swipe left/right.");
		}
	
		if (Lang.equals("ru")) {
			StringAuthor = "Иван Петров";
			StringClose	= "ЗАКРЫТЬ";
			StringCredits = "АВТОРЫ";
			StringEnterName = "введите ваше имя";
			StringExit = "ВЫХОД";
			StringHelp = "ПОМОЩЬ";
			StringLevel = "Уровень";
			StringLevels = "УРОВНИ";
			StringLives = "Жизни";
			StringMenu = "МЕНЮ";
			StringNext = "ДАЛЬШЕ";
			StringOptions = "ОПЦИИ";
			StringPlay = "СТАРТ";
			StringPlayer = "Игрок";
			StringScore = "Очки";
			StringScores = "ОЧКИ";
			StringTime = "Время";
			
			masHelp.add("");
			masHelp.add("");
			masHelp.add("");
			masHelp.add("");
		}
		
		// Menu order matters: InitMenu names the images menu0..menu3 by position and its click
		// handler maps those names to screens.
		masMenu.add(StringPlay);
		masMenu.add(StringScores);
		masMenu.add(StringHelp);
		masMenu.add(StringCredits);

		// Drives both the loop count and the vertical centring in InitMenu.
		menuItems = masMenu.size;
		
		// Thresholds rise by 100 m per location, starting at 200 m for location 1.
		masRun = new int[]{200, 300, 400, 500, 600, 700, 800, 900, 1000};
		
		// Eight names matched to location ids 1 to 8.
		masLocation = new String[]{"CITY 1", "CITY 2", "HILLS", "DESERT", "ROCKS", "GRASS", "MOUNTAINS", "MOUNTAINS 2"};
		
	}

	/**
	 * Throws away the current screen's actors and builds the screen named by status from scratch,
	 * then reinstalls input.
	 */
	public void InitScreen() {
	
		// Every screen starts from empty stages and groups, so a listener or label from the
		// previous screen cannot stay behind.
		stage.clear();
		stageBG.clear();
		
		grpCtrl.clear();
		grpGame.clear();
		grpSplash.clear();
	
		// The load screen arms timerLoad; render's CountTimeLoad switches to menu after 5 seconds.
		if (status.equals("load")) {
			InitBG(imgBGOptions);
			str = "LOADING ...";
			lbl = new Label(str, new Label.LabelStyle(fontTitle, fontTitle.getColor()));
			lbl.setX((W - lbl.getWidth()) / 2);
			lbl.setY(H / 2 + fontTitle.getCapHeight());
			grpGame.addActor(lbl);
			timerLoad = true;
		} else if (status.equals("menu")) {
			InitBG(imgBGMenu);
			InitTitle();
			InitMenu();
		} else if (status.equals("levels")) {
			InitBG(imgBGOptions);
			InitTextTitle();
			InitLevels();
		} else if (status.equals("create")) {
			InitScreenCreate();
		} else if (status.equals("game")) {
			InitScreenGame();
		} else if (status.equals("end")) {
			EndGame();
		} else { 		
			InitBG(imgBGOptions);
			InitTextTitle();
			// Scores, credits and help share the background and title and differ only in their
			// content builder.
			if (status.equals("scores")) InitTextScores();
			if (status.equals("credits")) InitTextCredits();
			if (status.equals("help")) InitTextHelp();
		}
		
		// Every screen but load and menu gets the top-right button that leads back to the menu.
		if (!status.equals("load") && !status.equals("menu")) InitButtonMenu();	
		
		// Actors added later draw above earlier ones, so the splash panel covers controls and
		// content.
		stage.addActor(grpGame);
		stage.addActor(grpCtrl);
		stage.addActor(grpSplash);
		
		// The multiplexer is rebuilt with each screen.
		InitInput();

	}

	/**
	 * Builds the input chain: this object first, then a GestureDetector that turns touches into
	 * tap and fling calls.
	 */
	public void InitInput() {
		
		//
		// new input
		//
		
		final InputMultiplexer multi = new InputMultiplexer();
		// The detector reports to this object's GestureListener methods.
		GestureDetector gesture = new GestureDetector(this);
		
        // This object's touch handlers return false, so every event also reaches the gesture
        // detector behind them.
        multi.addProcessor(this);
        multi.addProcessor(gesture);

		input = Gdx.app.getInput();
       	input.setInputProcessor(multi);	
		// Keeps the Android back key from closing the app so keyDown can decide what it does.
		input.setCatchBackKey(true);
		
	}

	/**
	 * Creates the run HUD: distance upper left, score top centre, clock upper right on the
	 * distance row.
	 */
	public void InitText() {
		
		lblRun = new Label( (int)way + " m", style);
		// Distance label sits below the top button row: one button height plus 32 design units
		// from the top.
		lblRun.setPosition(8*ss, H - bGameHeight - 32*ss);
		grpCtrl.addActor(lblRun);		

		lblScore = new Label(StringScore + ": ", style);
		// Centred by the label's width at creation, so longer score text later grows to the right.
		lblScore.setPosition((W - lblScore.getWidth()) / 2, H - lblScore.getHeight() - 4*ss);
		grpCtrl.addActor(lblScore);

		lblTime = new Label("00:00:00", style);
		lblTime.setPosition(W - lblTime.getWidth() - 8*ss, lblRun.getY());
		grpCtrl.addActor(lblTime);
		
		lblFPS = new Label("", style);
		lblFPS.setPosition(8*ss, lblRun.getY() - 16*ss);
		
	}
	
	Image imgResult;
	
	Label lbl, lblFPS, lblScore, lblTime, lblRun;
	
	/**
	 * Builds one background image and one centred label per menu item, stacking items downward
	 * from menuStartY.
	 */
	public void InitMenu() {
		
		n = 0;
		
		// Recomputed so the layout follows menuItems even if it changed after create.
		menuStartX = (W - menuWidth) / 2;
		menuStartY = (H - menuItems * (menuHeight + menuSpace) + menuSpace) / 2;
		
		for (int i=0; i<menuItems; i++)	{
			menuX = menuStartX;
			// menuY counts down from the top edge and includes the item's height, so H - menuY is
			// the image's lower edge; item 0 at ss = 1, H = 480 lands at y = 304.
			menuY = menuStartY + n * (menuHeight + menuSpace) + menuHeight;
			// The button texture holds two halves side by side; the menu uses the left half.
			rect = new TextureRegion(imgBBG, 0, 0, imgBBG.getWidth() / 2, imgBBG.getHeight());
			rect2 = new TextureRegion(imgBBG, imgBBG.getWidth() / 2, 0, imgBBG.getWidth() / 2, imgBBG.getHeight());
			img = new Image(rect);
			img.setName("menu" + i);
			img.setWidth(menuWidth);
			img.setHeight(menuHeight);
			img.setPosition(menuX, H - menuY);	
			// The click handler reads the clicked image's name to find which item was hit.
			img.addListener(new ClickListener() {
				@Override
			    public void clicked(InputEvent e, float x, float y) {
					// The names menu0..menu3 follow masMenu order.
					str = e.getTarget().getName();
					if (soundPlay) SoundMenuSelect.play();
					
					if (str.equals("menu0")) status = "levels";
					if (str.equals("menu1")) status = "scores";
					if (str.equals("menu2")) status = "help";
					if (str.equals("menu3")) status = "credits";					
									
					// Called before InitScreen so the ad state changes on the same click as the
					// screen.
					if (android) functions.ShowAds(false);	
							
					InitScreen();
			    }
			});	
			grpGame.addActor(img);
			// Label centred over the image.
			lbl = new Label(masMenu.get(i), style);
			lbl.setPosition(img.getX() + (img.getWidth() - lbl.getWidth()) / 2, img.getY() + (img.getHeight() - lbl.getHeight()) / 2);
			// Clicks on the label pass to the image under it, whose listener handles them.
			lbl.setTouchable(Touchable.disabled);
			grpGame.addActor(lbl);
			n++;
		}
		
	}

	/**
	 * Stores the run in the score table, then sets status to game so InitScreen starts a new run.
	 */
	public void EndGame() {
		
		SaveScores();
		status = "game";
		InitScreen();
		
	}

	/**
	 * InitScreen clears groups first and, for scores, builds the table again through
	 * InitTextScores.
	 */
	public void ShowScore() {
		
		InitTextScores();
		status = "scores";
		InitScreen();
		
	}
	
	/**
	 * Restores the highest unlocked level and the score table; play always starts from level 1.
	 */
	public void LoadInfo() {
		
		if (prefs!=null) {			
			// Preferences returns 0 for a missing key, so a first launch falls into the clamp
			// below and gets level 1.
			levelSaved = prefs.getInteger("level");
			if ( (levelSaved<=0) || (levelSaved>maxLevel) ) levelSaved = 1;
		}
		
		level = 1;
		
		LoadScores();
	}
	
	/**
	 * Rebuilds the ten-entry table from stored values; empty slots read as run 0 and score 0.
	 */
	public void LoadScores() {
		
		masScores.clear();
				
		// Ten slots, stored under keys numbered 1 to 10.
		for(int i=0; i<10; i++) {			
			obj = new GameObject();
			obj.run = prefs.getInteger("run"+(i+1));
			obj.score = prefs.getInteger("scores"+(i+1));		
			obj.textPlace = Integer.toString(i+1);
			obj.textUser = "Player";
			obj.textRun = Integer.toString(obj.run);
			obj.textScores = Integer.toString(obj.score);	
			obj.textTime = prefs.getString("time"+(i+1));		
			if (obj.textTime=="") obj.textTime = "00:00:00";
			masScores.add(obj);
		}
		
	}
	
	/**
	 * Stores the unlocked level only when it rises, then flushes.
	 */
	public void SaveInfo()	{
		
		if (level>levelSaved) {
			levelSaved = level;
			prefs.putInteger("level", levelSaved);
		}
		
		prefs.flush();
		
	}
	
	/**
	 * Puts the finished run into the table sorted by distance and writes all ten slots back.
	 */
	public void SaveScores() {
		
		for(int i=0; i<masScores.size; i++)	{
			obj = masScores.get(i);
			// The first entry this run matches or beats takes the new row; ties go above the old
			// entry, and a zero-distance run never enters.
			if ((way>0) && (way>=obj.run)) {
				obj2 = new GameObject();
				obj2.run = (int)way;
				obj2.score = score;		
				obj2.textPlace = Integer.toString(i+1);
				obj2.textUser = "Player";
				obj2.textRun = Integer.toString((int)way);
				obj2.textScores = Integer.toString(score);
				obj2.textTime = GameTime;
				// Insert then pop keeps ten rows: with runs 300, 150, 0 and a 200 m run, it lands
				// at index 1 and the last row falls off.
				masScores.insert(i,obj2);
				masScores.pop();
				break;
			}
		}
		
		// Every slot is rewritten, so rows shifted by the insert are stored in their new places.
		for(int i=0; i<masScores.size; i++) {
			obj = masScores.get(i);
			prefs.putInteger("run"+(i+1), obj.run);
			prefs.putInteger("scores"+(i+1), obj.score);	
			prefs.putString("time"+(i+1), obj.textTime);
		}
		
		prefs.flush();
		
	}

	/**
	 * Lays out one row per table entry with number, distance, score and time columns.
	 */
	public void InitTextScores () {	
		
		Label lblNum, lblName, lblScore, lblRun, lblTime;	
		h = font.getLineHeight();

		for(int i=0; i<masScores.size; i++) {
			obj = masScores.get(i);	
			lblNum = new Label(Integer.toString(i+1) + ".", style);
			// Rows step down one line from (H + 10 lines)/2, centring ten rows; columns start at
			// 7.5 % of W, which is 60 at W = 800.
			lblNum.setPosition((W - W*0.85f) / 2, (H + h*10) / 2 - h*i);
			lblNum.setTouchable(Touchable.disabled);
			grpGame.addActor(lblNum);
			lblName = new Label(obj.textUser, style);
			lblName.setPosition(lblNum.getX() + 30*ss, (H + h*10) / 2 - h*i);
			lblName.setTouchable(Touchable.disabled);
			lblRun = new Label(obj.textRun + " m", style);
			lblRun.setPosition(lblNum.getX() + 40*ss, (H + h*10) / 2 - h*i);
			lblRun.setTouchable(Touchable.disabled);
			grpGame.addActor(lblRun);
			lblScore = new Label(obj.textScores, style);
			lblScore.setPosition(lblNum.getX() + 100*ss, (H + h*10) / 2 - h*i);
			lblScore.setTouchable(Touchable.disabled);
			grpGame.addActor(lblScore);
			lblTime = new Label(obj.textTime, style);
			lblTime.setPosition(lblNum.getX() + 150*ss, (H + h*10) / 2 - h*i);
			lblTime.setTouchable(Touchable.disabled);
			grpGame.addActor(lblTime);
		}
		
	}

	/**
	 * Picks the title for the current status; a status not listed keeps the previous strText.
	 */
	public void InitTextTitle () {
		
		if (status=="scores") strText = StringScores;
		if (status=="levels") strText = StringLevels;	
		if (status=="options") strText = StringOptions;
		if (status=="help") strText = StringHelp;
		if (status=="credits") strText = StringCredits;
		
		lbl = new Label(strText, new Label.LabelStyle(font, font.getColor()));
		lbl.setPosition((W - lbl.getWidth()) / 2, H - lbl.getHeight() * 2);
		grpGame.addActor(lbl);
		
	}

	/**
	 * Builds the 2 by 4 location grid; locations above the saved level show a locked tile and
	 * ignore clicks.
	 */
	public void InitLevels () {		
		
		n = 0;
		
		// Centres the grid; at W = 800, H = 480, ss = 1 this gives x = (800 - 264 + 32)/2 = 284
		// and y = (480 - 192 - 32)/2 = 128.
		levelStartX = (W - colsLevels * (levelWidth + levelSpaceX) + levelSpaceX) / 2;
		levelStartY = (H - (rowsLevels-2) * (levelHeight + levelSpaceY) - levelSpaceY) / 2;
		
		for (int y=0; y<rowsLevels; y++) {
			for (int x=0; x<colsLevels; x++) {
				// Row-major id from 1 to 8: row 1, column 0 gives 3.
				id = y * colsLevels + x + 1;
				levelX = levelStartX + (x * (levelWidth + levelSpaceX));
				levelY = levelStartY + (y * (levelHeight + levelSpaceY));
				// The tile sheet has one 128-pixel row per location, the open tile at x 0 and the
				// locked tile at x 256.
				rect = new TextureRegion(imgBLevelBG, 0, (id-1) * 128, 256, 128);
				if (id > levelSaved) rect = new TextureRegion(imgBLevelBG, 256, (id-1) * 128, 256, 128);
				img = new Image(rect);
				img.setName( Integer.toString(n) );
				img.setWidth(levelWidth);
				img.setHeight(levelHeight);
				img.setX(levelX);
				img.setY(H - levelY);				
				// Locked tiles are disabled, so their listeners never fire.
				if (id > levelSaved) img.setTouchable(Touchable.disabled);								
				img.addListener(new ClickListener() {
					@Override
				    public void clicked(InputEvent e, float x, float y) {
						if (soundPlay) SoundMenuSelect.play();
						// Uses the actor that owns the listener, since the shared img field may
						// point at another image by then.
						img = (Image)e.getListenerActor();
						// Names are the 0-based loop counter, so tile "2" starts level and
						// location 3.
						level = Integer.parseInt(img.getName()) + 1;
						location = level;
						status = "game";
						InitScreen();
				    }
				});	
				grpCtrl.addActor(img);		
				lbl = new Label(masLocation[id - 1], new Label.LabelStyle(fontSmall, fontSmall.getColor()));
				lbl.setX(img.getX() + (img.getWidth() - lbl.getWidth()) / 2);
				lbl.setY(img.getY() + img.getHeight() - lbl.getHeight() - 8*ss);
				lbl.setTouchable(Touchable.disabled);
				grpCtrl.addActor(lbl);
				// Only the newest unlocked tile, and not the last location, shows how far to run;
				// with levelSaved = 1 it reads 200 m.
				if (id == levelSaved && id < maxLevel) {
					lbl = new Label("Run " + Integer.toString(masRun[id - 1]) + "m to open", new Label.LabelStyle(fontSmall, fontSmall.getColor()));
					lbl.setX(img.getX() + (img.getWidth() - lbl.getWidth()) / 2);
					lbl.setY(img.getY() - lbl.getHeight());
					lbl.setTouchable(Touchable.disabled);
					grpCtrl.addActor(lbl);
					lbl = new Label("next location", new Label.LabelStyle(fontSmall, fontSmall.getColor()));
					lbl.setX(img.getX() + (img.getWidth() - lbl.getWidth()) / 2);
					lbl.setY(img.getY() - lbl.getHeight() * 2);
					lbl.setTouchable(Touchable.disabled);
					grpCtrl.addActor(lbl);
				}
				n++;
			}
		}

	}
	
	/**
	 * Adds the top-right button, using the left half of its texture, that returns to the menu.
	 */
	public void InitButtonMenu() {
		
		rect = new TextureRegion(imgBMenu, 0, 0, imgBMenu.getWidth() / 2, imgBMenu.getHeight());
		img = new Image(rect);
		img.setWidth(bGameWidth);
		img.setHeight(bGameHeight);
		// Four design units in from the top and right edges.
		img.setPosition(W - img.getWidth() -  4*ss, H - bGameHeight - 4*ss); 
		img.addListener(new ClickListener() {
			@Override
		    public void clicked(InputEvent e, float x, float y) {
				ExitToMenu();
		    }
		});	
		grpCtrl.addActor(img);
		
	}
	
	/**
	 * Leaves any screen for the main menu; from a run it first stops the run sound and settles
	 * unlock and scores.
	 */
	public void ExitToMenu() {
			
		if (status.equals("game")) {
			SoundRun.stop();
			// Runs before status changes so way and score still hold the finished run.
			CheckNewLocation();
			// Leaving ends the run, so a run left paused or crashed does not start the next one paused.
			paused = false;
		}
		
		status = "menu";
		InitScreen();
		// Set after InitScreen, the reverse of the menu click handler.
		if (android) functions.ShowAds(true);	
		
	}
	
	/**
	 * Adds the pause toggle at top left; the image half shows the state, and a click swaps it by
	 * rebuilding the button.
	 */
	public void InitButtonPause() {
		
		rect = new TextureRegion(imgBPause, 0, 0, imgBPause.getWidth() / 2, imgBPause.getHeight());
		rect2 = new TextureRegion(imgBPause, imgBPause.getWidth() / 2, 0, imgBPause.getWidth() / 2, imgBPause.getHeight());
		
		// Running shows the right half of the texture, paused the left.
		if (!paused) btnPause = new Image(rect2);
		else btnPause = new Image(rect);
		
		btnPause.setWidth(bGameWidth);
		btnPause.setHeight(bGameHeight);
		btnPause.setPosition(4*ss, H - bGameHeight - 4*ss);
		grpCtrl.addActor(btnPause);
		
		// paused stops movement, timing and recycling in DrawScreenGame and Draw3D while the scene
		// keeps drawing.
		btnPause.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				if (soundPlay) SoundMenuSelect.play();
				paused = !paused;
				// The old button is removed before InitButtonPause adds a new one with the other
				// half, so exactly one stays.
				grpCtrl.removeActor(btnPause);
				InitButtonPause();
			}
		});
		
		
	}

	public void InitButtonMusic() {
		
		rect = new TextureRegion(imgBPause, 0, 0, imgBPause.getWidth() / 2, imgBPause.getHeight());
		rect2 = new TextureRegion(imgBPause, imgBPause.getWidth() / 2, 0, imgBPause.getWidth() / 2, imgBPause.getHeight());
		
		btnMusic.setWidth(bGameWidth);
		btnMusic.setHeight(bGameHeight);
		btnMusic.setPosition(btnPause.getX() + (btnPause.getWidth() + 4*ss), btnPause.getY());
		grpCtrl.addActor(btnMusic);
		
		btnMusic.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				if (soundPlay) SoundMenuSelect.play();
				// While paused the click plays only the select sound and leaves the setting
				// unchanged.
				if (!paused) {
					musicPlay = !musicPlay;
					grpCtrl.removeActor(btnMusic);
					InitButtonMusic();		
				}
			}
		});
		
	}

	/**
	 * Adds the sound toggle just right of the pause button; the left texture half means sound on.
	 */
	public void InitButtonSound() {
		
		rect = new TextureRegion(imgBSound, 0, 0, imgBSound.getWidth() / 2, imgBSound.getHeight());
		rect2 = new TextureRegion(imgBSound, imgBSound.getWidth() / 2, 0, imgBSound.getWidth() / 2, imgBSound.getHeight());
		
		if (!soundPlay) btnSound = new Image(rect2);
		else btnSound = new Image(rect);
		
		btnSound.setWidth(bGameWidth);
		btnSound.setHeight(bGameHeight);
		// Same offset as the music button, one slot right of pause.
		btnSound.setPosition(btnPause.getX() + (btnPause.getWidth() + 4*ss), btnPause.getY());
		grpCtrl.addActor(btnSound);
		
		btnSound.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				// The click sound plays before the toggle, so switching off plays it once and
				// switching on is silent.
				if (soundPlay) SoundMenuSelect.play();
				if (!paused) {
					soundPlay = !soundPlay;
					grpCtrl.removeActor(btnSound);
					InitButtonSound();		
				}
			}
		});
		
	}
	
	/**
	 * Adds a restart button two slots right of pause.
	 */
	public void InitButtonRestart() {
		
		rect = new TextureRegion(imgBRestart, 0, 0, imgBRestart.getWidth() / 2, imgBRestart.getHeight());
		btnRestart = new Image(rect);
		btnRestart.setWidth(bGameWidth);
		btnRestart.setHeight(bGameHeight);
		btnRestart.setPosition(btnPause.getX() + 2*(btnPause.getWidth() + 4*ss), btnPause.getY());
		grpCtrl.addActor(btnRestart);
		
		btnRestart.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				if (soundPlay) SoundMenuSelect.play();
				// Status is unchanged, so InitScreen rebuilds the current screen, which for a run
				// starts a fresh run.
				InitScreen();
			}
		});
		
	}

	/**
	 * Loads two particle effects from internal files, their images resolved from the particles
	 * folder, placed 64 pixels either side of screen centre.
	 */
	public void InitParticles() {
		
		parEffect = new ParticleEffect();
		parEffect.load(Gdx.files.internal("data/particles/par1"), Gdx.files.internal("data/particles") );
		parEffect.setPosition(W / 2 + 64, H / 2);
		
		parEffect2 = new ParticleEffect();
		parEffect2.load(Gdx.files.internal("data/particles/par2"), Gdx.files.internal("data/particles") );
		parEffect2.setPosition(W / 2 - 64, H / 2);
		
	}
	
	/**
	 * Loads every short sound effect the game plays.
	 */
	public void InitAudio() {
		
		SoundBreath = NewSound("data/sounds/breath.wav");
		SoundMenuEnter = NewSound("data/sounds/menuEnter.wav");		
		SoundMenuSelect = NewSound("data/sounds/menuSelect.wav");	
		SoundRun = NewSound("data/sounds/run.wav");
		SoundSplash = NewSound("data/sounds/splash.wav");
		
	}

	/**
	 * Music streams from an internal file.
	 */
	public Music NewMusic( String file ) {
		return Gdx.audio.newMusic(Gdx.files.getFileHandle(file, FileType.Internal));		
	}

	/**
	 * Sound loads a whole internal file for short effects.
	 */
	public Sound NewSound( String file ) {
		return Gdx.audio.newSound(Gdx.files.getFileHandle(file, FileType.Internal));		
	}
	
	/**
	 * Builds a run: 3D world, HUD labels, pause and sound buttons, then resets counters.
	 */
	public void InitScreenGame() {
				
		// Old floating score labels are dropped so they do not carry into the new run.
		masTextScore.clear();
		
		InitGL();
		
		Init3D();
		InitText();
		InitButtonPause();
		InitButtonSound();
		
		// Last, so the HUD starts at zero distance, zero score and 00:00:00.
		StartUp();
		
	}
	
	/**
	 * Shows a waiting message; render's DrawScreenCreate then builds the world and switches to
	 * game.
	 */
	public void InitScreenCreate() {
		
		InitBG(imgBGOptions);
		lbl = new Label("CREATING WORLD ...", new Label.LabelStyle(font, font.getColor()));
		lbl.setX((W - lbl.getWidth()) / 2);
		lbl.setY(H / 2 + fontTitle.getCapHeight());
		grpGame.addActor(lbl);
		
	}
	
	/**
	 * Resets clock, distance, score and jump phase for a new run.
	 */
	public void StartUp() {
		
		// timers
		
		count = 0;
		countSec = 0;
		countMin = 0;
		countHour = 0;
		
		curFrame = 0;
		// Starts above the 2-second threshold in CountTime, so the run sound starts on the first
		// frame.
		curFrameRun = 3;
		
		// way
		
		speedRoad = 1.5f;
		// angleWalk is the jump phase in degrees; zero starts the sine arc from the ground.
		angleWalk = 0;
		way = 0;
		score = 0;

		start = false;
		GameTime = "00:00:00";
		
	}
	
	/**
	 * Stretches the top-left 512x1024 region of a background texture over the whole screen on the
	 * background stage.
	 */
	public void InitBG(Texture img) {
		
		rect = new TextureRegion(img, 0, 0, 512, 1024);
		actor = new Image(rect);
		actor.setWidth(W);
		actor.setHeight(H);
		stageBG.addActor(actor);
		
	}

	/**
	 * Picks the title strip for the language: row 0 for en, row 1 for ru, 128 pixels each.
	 */
	public void InitTitle() {	
	
		int n = 0;
		if (Lang=="en") n = 0;
		if (Lang=="ru") n = 1;
		
		rect = new TextureRegion(imgTitle, 0, n * 128, 1024, 128);
		actor = new Image(rect);
		// 1.5 times the screen wide, centred, so the sides run off-screen.
		actor.setWidth(W * 1.5f);
		actor.setHeight(80 * ss);
		actor.setPosition((W - actor.getWidth()) / 2, H - actor.getHeight() * 1.2f);	
		grpGame.addActor(actor);
		
	}
	
    /**
     * Builds the 3D world for the current location: camera, light, road rows, scenery and runner.
     */
    public void Init3D() {
    	    	
    	// The previous run's built models are released before their lists are cleared.
    	for (int i=0; i<masCoin.size; i++) masCoin.get(i).model.dispose();
    	for (int i=0; i<masObject.size; i++) masObject.get(i).model.dispose();
    	masCoin.clear();
    	masInstCoin.clear();
    	masObject.clear();
    	masInstObject.clear();
    	// Sky and runner are re-added by InitSky and InitMan below.
    	instances.clear();
    	
    	// 67-degree field of view; near 1 and far 1000 match the sky sphere's 1000 diameter.
    	cam = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		cam.position.set(camX, camY, camZ);
		// From (0, 10, 0) looking toward +z, down the road; +x then appears on the left of the
		// screen.
		cam.lookAt(0,0, 100);
		cam.near = 1f;
		cam.far = 1000f;
		cam.update();
	
		env = new Environment();
		// White ambient light and white fog; there are no directional lights.
		env.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));
		env.set(new ColorAttribute(ColorAttribute.Fog, 1f, 1f, 1f, 1f));
		
		matSel = new Material();
		matSel.set(ColorAttribute.createDiffuse(Color.GREEN));
		
		matOrg = new Material();
		
		// Both controllers drive cam; Draw3D calls their update each frame.
		camFree = new CameraInputController(cam);
		camFps = new FirstPersonCameraController(cam);
		camFps.setVelocity(50);
				
		// A batch from the previous run is disposed before a new one replaces it.
		if (modelBatch != null) modelBatch.dispose();
		modelBatch = new ModelBatch();

		// InitBorders clears masInstBorder, so it must run before InitBlock adds pillars to that
		// list.
		InitSky();
		
		InitRoad();
		InitBorders();
		InitGround();
		
		// City locations get houses, trees and lamps; the other six get pillars, land and model
		// trees.
		if (location == idCity || location == idCity2) {
			InitHouse();
			InitTree();
			InitFonar();
		}
		
		if (location == idHill || location == idDesert || location == idRocks || location == idGrass || location == idMount || location == idMount2) {
			InitBlock();
			InitLand();
			InitTree2();
		}
		
		// Runner is built last and its instance goes into instances after the sky.
		InitMan();
		
    }

	/**
	 * Builds a 1000-unit textured sphere around the scene; city 1 and 2 have fixed skies, other
	 * locations pick one at random.
	 */
	public void InitSky() {
		
		if (location == idCity || location == idCity2) {
			if (location == idCity) imgSky = imgSky1;
			if (location == idCity2) imgSky = imgSky2;
		} else {
			// rnd is 1 or 2.
			rnd = (int)(Math.random() * 2) + 1;		
			if (rnd==1) imgSky = imgSky1;
			if (rnd==2) imgSky = imgSky2;
		}
		
		modelBuilder = new ModelBuilder();
		texAttr = TextureAttribute.createDiffuse(imgSky);
		color = new Color(1f, 1f, 1f, 1f);
		mat = new Material(texAttr);
		mat.set(ColorAttribute.createDiffuse(color));
		// Culling is off so the inside faces of the sphere, seen from within, are drawn.
		mat.set(new IntAttribute(IntAttribute.CullFace, GL20.GL_NONE));
		
		attr = Usage.Position | Usage.Normal | Usage.TextureCoordinates;
		// The previous sky's model is disposed before a new one is built.
		if (sky != null) sky.model.dispose();
		// Diameter 1000 puts the sphere wall 500 units from its centre, inside the camera's far
		// plane.
		model = modelBuilder.createSphere(1000, 1000, 1000, 8, 8, mat, attr);	
		sky = new ModelInstance(model);
		// Flipped 180 degrees about x.
		sky.transform.rotate(1, 0, 0, 180);
		instances.add(sky);
		
	}
	
	/**
	 * Builds numRoad road segments, one model each, end to end along +z.
	 */
	public void InitRoad() {
	
		for (int i=0; i<masInstRoad.size; i++) masInstRoad.get(i).model.dispose();
		masInstRoad.clear();
				
		ModelBuilder modelBuilder = new ModelBuilder();
		
		texAttr = TextureAttribute.createDiffuse(imgRoad);
		color = new Color(1f, 1f, 1f, 1f);
		mat = new Material(texAttr);
		mat.set(ColorAttribute.createDiffuse(color));
		
		matOrg.clear();
		matOrg.set(mat);
		
		attr = Usage.Position | Usage.Normal | Usage.TextureCoordinates;
		
        // Thirteen segments cover z from 0 to 480; DrawRoad later moves each passed one forward by
        // 520.
        for (int i=0; i<numRoad; i++) {
		
			model = modelBuilder.createBox(roadW, roadH, roadD, mat, attr);
			// Box centres at z = 0, 40, 80 and so on, so segments meet edge to edge.
			road = new ModelInstance(model, roadX, roadY, i * roadD);
			masInstRoad.add(road);
			
		}
		
	}
	
	/**
	 * Builds a 40-wide ground slab on each side of every road segment, textured for the location.
	 */
	public void InitGround() {
	
		for (int i=0; i<masInstGround.size; i++) masInstGround.get(i).model.dispose();
		masInstGround.clear();
				
		ModelBuilder modelBuilder = new ModelBuilder();
		
		// Maps each location id to a ground texture; both cities use imgGround4.
		if (location == idCity) imgGround = imgGround4;
		if (location == idCity2) imgGround = imgGround4;
		if (location == idHill) imgGround = imgGround1;
		if (location == idDesert) imgGround = imgGround2;
		if (location == idRocks) imgGround = imgGround3;
		if (location == idGrass) imgGround = imgGround4;
		if (location == idMount) imgGround = imgGround5;
		if (location == idMount2) imgGround = imgGround6;
		
		imgGround.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		texAttr = TextureAttribute.createDiffuse(imgGround);
		color = new Color(0.8f, 0.8f, 0.8f, 1f);
		mat = new Material(texAttr);
		mat.set(ColorAttribute.createDiffuse(color));
		
		matOrg.clear();
		matOrg.set(mat);

		attr = Usage.Position | Usage.Normal | Usage.TextureCoordinates;
		
        for (int z1=0; z1<numRoad; z1++) {
		
			// Slabs centred at x = ±40 span 20 to 60 on each side, just outside the borders.
			model = modelBuilder.createBox(roadW*2, 1, roadD, mat, attr);
			road = new ModelInstance(model, roadX + roadW + roadW, roadY, z1 * roadD);
			masInstGround.add(road);	
			
			model = modelBuilder.createBox(roadW*2, 1, roadD, mat, attr);
			road = new ModelInstance(model, roadX - roadW - roadW, roadY, z1 * roadD);
			masInstGround.add(road);
			
		}
		
	}
	
	/**
	 * Builds a 10-wide strip on each side of every road segment: kerb texture in cities, off-road
	 * texture elsewhere.
	 */
	public void InitBorders() {
	
		for (int i=0; i<masInstBorder.size; i++) masInstBorder.get(i).model.dispose();
		masInstBorder.clear();
		
		ModelBuilder modelBuilder = new ModelBuilder();
		
		h = roadH;
		
		if (location == idCity || location == idCity2) {
			texAttr = TextureAttribute.createDiffuse(imgBorder);
		} else {
			texAttr = TextureAttribute.createDiffuse(imgOffRoad);
		}
		
		color = new Color(1f, 1f, 1f, 1f);
		mat = new Material(texAttr);
		mat.set(ColorAttribute.createDiffuse(color));
		
		matOrg.clear();
		matOrg.set(mat);

		attr = Usage.Position | Usage.Normal | Usage.TextureCoordinates;
		
        for (int z1=0; z1<numRoad; z1++) {
		
			// Centred at x = ±15, each strip spans 10 to 20, meeting the road's edge at ±10.
			model = modelBuilder.createBox(roadW / 2, h, roadD, mat, attr);
			road = new ModelInstance(model, roadX + roadW / 4 + roadW / 2, roadY, z1 * roadD);
			masInstBorder.add(road);	
			
			model = modelBuilder.createBox(roadW / 2, h, roadD, mat, attr);
			road = new ModelInstance(model, roadX - roadW / 4 - roadW / 2, roadY, z1 * roadD);
			masInstBorder.add(road);
			
		}	
		
	}
	
	/**
	 * Adds 1x8x1 pillars along both borders on every other segment for non-city locations.
	 */
	public void InitBlock() {

		ModelBuilder modelBuilder = new ModelBuilder();
		
		w = 1;
		h = 8;
		d = w;
		
		texAttr = TextureAttribute.createDiffuse(imgBlock);
		color = new Color(1f, 1f, 1f, 1f);
		mat = new Material(texAttr);
		mat.set(ColorAttribute.createDiffuse(color));
		
		matOrg.clear();
		matOrg.set(mat);

		attr = Usage.Position | Usage.Normal | Usage.TextureCoordinates;
		
        // Steps by 2, so pillars sit at segments 0, 2 ... 12, seven per side; they go in
        // masInstBorder and recycle with the borders.
        for (int z1=0; z1<numRoad; z1+=2) {
		
				model = modelBuilder.createBox(w, h, d, mat, attr);
				road = new ModelInstance(model, roadX + roadW / 4 + roadW / 2, roadY, z1 * roadD);
				masInstBorder.add(road);	
			
				model = modelBuilder.createBox(w, h, d, mat, attr);
				road = new ModelInstance(model, roadX - roadW / 4 - roadW / 2, roadY, z1 * roadD);
				masInstBorder.add(road);
			
		}	
		
	}

	/**
	 * For each segment, each side gets a tree with probability one half, at x = ±30.
	 */
	public void InitTree() {
	
		for (int i=0; i<masInstTree.size; i++) masInstTree.get(i).model.dispose();
		masInstTree.clear();
				
		for (int i = 0; i < numRoad; i++) {			
			if ((int)(Math.random() * 2) == 0) AddTree(i, roadX + roadW * 2 / 4 + roadW);
			if ((int)(Math.random() * 2) == 0) AddTree(i, roadX - roadW * 2 / 4 - roadW);			
		}
		
	}
	
	/**
	 * Builds one tree-like shape at segment i: cone, flat box or sphere, with one of four tree
	 * textures.
	 */
	public void AddTree(int i, float xPos) {
	
		ModelBuilder modelBuilder = new ModelBuilder();	

		// type is 0, 1 or 2; the texture pick that follows is the same for all three.
		type = (int)(Math.random() * 3);
		
		if (type == 0) {
			rnd = (int)(Math.random() * 4) + 1;
			if (rnd==1) imgTree = imgTree1;
			if (rnd==2) imgTree = imgTree2;
			if (rnd==3) imgTree = imgTree3;
			if (rnd==4) imgTree = imgTree4;
		}
		
		if (type == 1) {
			rnd = (int)(Math.random() * 4) + 1;
			if (rnd==1) imgTree = imgTree1;
			if (rnd==2) imgTree = imgTree2;
			if (rnd==3) imgTree = imgTree3;
			if (rnd==4) imgTree = imgTree4;
		}
		
		if (type == 2) {
			rnd = (int)(Math.random() * 4) + 1;
			if (rnd==1) imgTree = imgTree1;
			if (rnd==2) imgTree = imgTree2;
			if (rnd==3) imgTree = imgTree3;
			if (rnd==4) imgTree = imgTree4;
		}
		
		imgTree.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		imgTree.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		
		texAttr = TextureAttribute.createDiffuse(imgTree);
		color = new Color(1f, 1f, 1f, 1f);
		mat = new Material(texAttr);
		mat.set(ColorAttribute.createDiffuse(color));
		
		matOrg.clear();
		matOrg.set(mat);
		
		attr = Usage.Position | Usage.Normal | Usage.TextureCoordinates;
				
		// Cone of height 5 to 25 with a 6.67 by 13.33 base.
		if (type == 0) {		
			h = (float) (Math.random() * 20 + 5);
			model = modelBuilder.createCone(roadW / 3, h, roadD / 3, 8, mat, attr);
		}
		
		if (type == 1) {
			// Box width from roadW/3 up to 0.8 * roadW, that is 6.67 to 16, and height 0.3 to 1.3.
			w = (float) (Math.random() * (roadW * 0.8f - roadW / 3)) + roadW / 3;
			h = (float) (Math.random() + 0.3f);
			d = w;
			model = modelBuilder.createBox(w, h, d, mat, attr);
		}

		if (type == 2) {	
			w = (float) (Math.random() * 3 + 3);
			h = w;
			d = w;
			model = modelBuilder.createSphere(w, h, d, 32, 8, mat, attr);
		}

		// Centred at roadY + h/2 so the shape's base rests at y = 1.
		inst = new ModelInstance(model, xPos, roadY + h / 2, i * roadD);
		
		masInstTree.add(inst);
		
	}
	
    /**
     * Creates the runner at the centre lane, loads its model synchronously and starts its looping
     * animation.
     */
    public void InitMan() {
    	
    	String strMan = "data/models/man.g3dj";
    	
		objMan = new GameObject();
		objMan.width = 4;
		objMan.height = 10;
		objMan.depth = objMan.width;
		objMan.x = 0;
		objMan.y = 10;
		objMan.z = 0;
		objMan.yStart = objMan.y;
		objMan.posLeft = false;
		objMan.posCenter = true;
		objMan.posRight = false;
		objMan.jump = false;
		
		// finishLoading blocks until the model is ready, so get below cannot fail on an unfinished
		// load.
		assets.load(strMan,  Model.class);
		assets.finishLoading();
		objMan.model = assets.get(strMan, Model.class);
		objMan.inst = new ModelInstance(objMan.model, objMan.x, objMan.y, objMan.z);
		// setToScaling replaces the whole transform, dropping the constructor's position; DrawMan
		// sets the translation each frame and keeps this scale.
		objMan.inst.transform.setToScaling(0.003f, 0.003f, 0.003f);
		instances.add(objMan.inst);
    	
    	objMan.animation = new AnimationController(objMan.inst);
    	// Loop count -1 repeats the clip without end.
    	objMan.animation.setAnimation("Armature|ArmatureAction", -1, 1.0f, null);
    	
    } 

	/**
	 * Places street lamps 3 units outside each border edge, every 8 segments, at z = 0 and 320.
	 */
	public void InitFonar() {
		
		masInstFonar.clear();
		
    	String strFonar = "data/models/fonar.g3dj";

    	assets.load(strFonar, Model.class);
    	assets.finishLoading();
    	
    	for(int i=0;i<numRoad;i+=8) {
    	
        	x = roadX + roadW + 3;
        	y = roadY;
    		z = i * roadD;
		
    		model = assets.get(strFonar, Model.class);
    		inst = new ModelInstance(model, x, y, z);
    		// Right-side lamps turn +90 degrees and left-side ones -90, so both face the road.
    		inst.transform.rotate(0, 1, 0, 90);
    		inst.transform.scale(0.05f, 0.1f, 0.05f);
			masInstFonar.add(inst);

	       	x = roadX - roadW - 3;
	       	y = roadY;
    		z = i * roadD;

			model = assets.get(strFonar, Model.class);
			inst = new ModelInstance(model, x, y, z);
			inst.transform.scale(0.05f, 0.1f, 0.05f);
			inst.transform.rotate(0, 1, 0, -90);
			masInstFonar.add(inst);
			
		}

	}
	
	/**
	 * Loads the tree, grass and rock models synchronously, then scatters them along both sides for
	 * non-city locations.
	 */
	public void InitTree2() {
		
		assets.load(strTree1,  Model.class);
		assets.load(strTree2,  Model.class);
		assets.load(strTree3,  Model.class);
		assets.load(strTree4,  Model.class);
		assets.load(strGrass,  Model.class);
		assets.load(strRock,  Model.class);
		// Assets already loaded are not loaded again.
		assets.finishLoading();
		
		masInstTree2.clear();
		masTree2.clear();
				
		// Each side of each segment has a half chance of a model, at x = ±25.
		for (int i = 0; i < numRoad; i++) {
			if ((int)(Math.random() * 2) == 0) AddTree2(i, roadX + roadW + 5);
			if ((int)(Math.random() * 2) == 0) AddTree2(i, roadX - roadW - 5);
		}
		
	}
	
	/**
	 * Places one model at segment i chosen from the location's set, scaled 3 to 9 times.
	 */
	public void AddTree2(int i, float x) {
		
	   	obj = new GameObject();
    	obj.x = x;
    	obj.y = roadY + 1f;
    	obj.z = i * roadD;
    	obj.yStart = obj.y;
    	obj.scaleX = 0.03f;
    	obj.scaleY = 0.03f;
    	obj.scaleZ = 0.03f;
    	// The random scale replaces the 0.03 set just above.
    	obj.scaleX = (float)(Math.random() * 6 + 3);
    	obj.scaleY = obj.scaleX;
    	obj.scaleZ = obj.scaleX;
    	
    	// masModel is refilled for every call with the models allowed in this location.
    	masModel.clear();
    	
    	if (location == idHill) {
    		masModel.add(assets.get(strTree2, Model.class));
    		masModel.add(assets.get(strTree3, Model.class));
    	}
		if (location == idDesert) {
			masModel.add(assets.get(strRock, Model.class));
    		masModel.add(assets.get(strTree4, Model.class));
		}
		if (location == idRocks) {
			masModel.add(assets.get(strRock, Model.class));
    		masModel.add(assets.get(strTree4, Model.class));
		}
		if (location == idGrass) {
			masModel.add(assets.get(strTree3, Model.class));
		}
		if (location == idMount) {
			masModel.add(assets.get(strTree2, Model.class));
		}
		if (location == idMount2) {
			masModel.add(assets.get(strTree1, Model.class));
		}
    	
    	// Uniform index into the allowed models; with two, each gets half.
    	type = (int)(Math.random() * masModel.size);
		obj.model = masModel.get(type);
    	obj.inst = new ModelInstance(obj.model, obj.x, obj.y, obj.z);
		obj.inst.transform.scale(obj.scaleX, obj.scaleY, obj.scaleZ);
		masInstTree2.add(obj.inst);
		masTree2.add(obj);	
		
	}
	
	/**
	 * Places four large land models per side at x = ±100, spaced 200 apart.
	 */
	public void InitLand() {
		
		assets.load(strLand,  Model.class);
		assets.finishLoading();
		
		masInstLand.clear();
		masLand.clear();
				
		for (int i = 0; i < numLand; i++) {
			AddLand(i, roadW * 5);
			AddLand(i, -roadW * 5);
		}
		
	}
	
	/**
	 * Places one land model at z = i * 200, stretched 80 wide and 160 deep, with a random height
	 * range per location.
	 */
	public void AddLand(int i, float x) {
				
	   	obj = new GameObject();
    	obj.x = x;
    	// Uses the shared h, which InitBlock leaves at 8 in Init3D's order, giving y = 1 + 4 - 10
    	// = -5.
    	obj.y = roadY + h / 2 - 10;
    	obj.z = i * roadD * 5;
    	obj.yStart = obj.y;
    	obj.scaleX = roadW * 4;
    	// 160 deep, so a piece overlaps its 200-spaced neighbours only if later scaling changes.
    	obj.scaleZ = obj.scaleX * 2;
    	
    	// Mountain locations get 80 to 140, the tallest; desert and grass 20 to 30.
    	if (location == idHill) {
    		obj.scaleY = (float)(Math.random() * 20 + 40);
    	}
		if (location == idDesert) {
			obj.scaleY = (float)(Math.random() * 10 + 20);
		}
		if (location == idRocks) {
			obj.scaleY = (float)(Math.random() * 10 + 40);
		}
		if (location == idGrass) {
			obj.scaleY = (float)(Math.random() * 10 + 20);
		}
		if (location == idMount) {
			obj.scaleY = (float)(Math.random() * 60 + 80);
		}
		if (location == idMount2) {
			obj.scaleY = (float)(Math.random() * 60 + 80);
		}
    	
		if (location == idHill) imgGround = imgGround1;
		if (location == idDesert) imgGround = imgGround2;
		if (location == idRocks) imgGround = imgGround3;
		if (location == idGrass) imgGround = imgGround4;
		if (location == idMount) imgGround = imgGround5;
		if (location == idMount2) imgGround = imgGround6;
		
		// Every land piece comes from the one loaded model.
		obj.model = assets.get(strLand);
		
		// The ground texture is set on the loaded model's first material before the instance is
		// made from it.
		mat = obj.model.materials.get(0);
        mat.set(TextureAttribute.createDiffuse(imgGround));
        
    	obj.inst = new ModelInstance(obj.model, obj.x, obj.y, obj.z);
		obj.inst.transform.scale(obj.scaleX, obj.scaleY, obj.scaleZ);
		
		masInstLand.add(obj.inst);
		masLand.add(obj);		
		
	}
	
    /**
     * Loads a plane model and places it 50 units above the road start.
     */
    public void InitPlane() {
    	
		String strPlane = "data/models/plane.g3dj";
    	
    	assets.load(strPlane, Model.class);
    	assets.finishLoading();
    	    		
		model = assets.get(strPlane, Model.class);
		plane = new ModelInstance(model, roadX, roadY + 50, roadZ);
		instances.add(plane);

	}
    
	/**
	 * Logs through the application logger with an empty tag.
	 */
	public void log(int input) {
		Gdx.app.log("", Integer.toString(input));
	}
	
	public void log(float input) {
		Gdx.app.log("", Float.toString(input));
	}

	public void log(String input) {
		Gdx.app.log("", input);
	}
	
	/**
	 * Wraps a texture in an Image sized from obj and adds it to grp; a positive size makes it
	 * square.
	 */
	public void AddImage(Group grp, GameObject obj, Texture img)
	{
		if (obj.size > 0) {
			obj.width = obj.size;
			obj.height = obj.size;
		}
		obj.img = new Image(img);
		obj.img.setName(obj.name);
		obj.img.setWidth(obj.width);
		obj.img.setHeight(obj.height);
		obj.img.setPosition(obj.x, obj.y);
		grp.addActor(obj.img);		
	}

	/**
	 * Like AddImage but shows a sub-rectangle of the texture.
	 */
	public void AddRegion(Group grp, GameObject obj, Texture img,
			int x, int y, int w, int h)
	{
		rect = new TextureRegion(img, x, y, w, h);
		obj.img = new Image(rect);
		obj.img.setName(obj.name);
		obj.img.setWidth(obj.width);
		obj.img.setHeight(obj.height);
		// Origin at the centre so rotation and scaling pivot about the middle.
		obj.img.setOrigin(obj.width / 2, obj.height / 2);		
		obj.img.setPosition(obj.x, obj.y);
		grp.addActor(obj.img);
	}
	
	// MAIN	
	@Override
	public void render() {
		
		// dt drives stage actions, the clock, the distance counter and animation.
		dt = Gdx.graphics.getDeltaTime();
		mouseX = input.getX();
		mouseY = input.getY();
		
		// Depth is cleared too, since the 3D pass depth-tests against it.
		Gdx.gl.glClearColor(0f, 0f, 0f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT); 
		
		// Background first, 3D scene over it, UI stage last, so buttons and labels stay on top.
		stageBG.act(dt);
		stageBG.draw();
		
		// Draw3D also recycles scenery, so it runs before DrawScreenGame moves the runner in the
		// same frame.
		if (status == "game") Draw3D();
		
		stage.act(dt);
		stage.draw();

		// The batch draws in the 480-unit ortho space.
		batch.getProjectionMatrix().set(camOrt.combined);
		batch.begin();
		
		batch.setColor(Color.BLACK);
		
		// Per-status hook, called once per frame.
		if (status == "load") CountTimeLoad();
		else if (status == "menu") DrawScreenMenu();
		else if (status == "levels") DrawScreenLevels();		
		else if (status == "create") DrawScreenCreate();
		else if (status == "game") DrawScreenGame();
		else if (status == "scores") DrawScreenScore();
		else if (status == "options") DrawScreenOptions();
		else if (status == "help") DrawScreenHelp();
		else if (status == "credits") DrawScreenCredits();
		
		batch.end();

	}

	/**
	 * Renders every 3D list, then, unless paused, moves passed pieces forward and keeps the sky
	 * around the runner.
	 */
	public void Draw3D() {
		
		camFree.update();
		camFps.update();
		
		// Lists for the other location family are not rendered, whatever they still hold.
		modelBatch.begin(cam);
		modelBatch.render(instances, env);
		modelBatch.render(masInstGround, env);
		modelBatch.render(masInstRoad, env);		
		modelBatch.render(masInstBorder, env);		
		modelBatch.render(masInstObject, env);		
		modelBatch.render(masInstCoin, env);
		if (location == idCity || location == idCity2) {
			modelBatch.render(masInstTree, env);
			modelBatch.render(masInstFonar, env);
			modelBatch.render(masInstHouse, env);		
		}
		if (location == idHill || location == idDesert || location == idRocks || location == idGrass || location == idMount || location == idMount2) {
			modelBatch.render(masInstLand, env);
			modelBatch.render(masInstTree2, env);
		}
		modelBatch.end();
		
		// Paused runs skip recycling, coin spin, pickups and obstacle hits.
		if (!paused) {
			DrawBorders();
			DrawCoins();
			DrawGround();
			DrawObjects();
			DrawRoad();
			if (location == idCity || location == idCity2) {
				DrawFonar();
				DrawHouses();
				DrawTree();
			}
			if (location == idHill || location == idDesert || location == idRocks || location == idGrass || location == idMount || location == idMount2) {
				DrawLand();
				DrawTree2();
			}
			// Moving the sky with the runner keeps it centred on him.
			sky.transform.setTranslation(new Vector3(objMan.x, objMan.y, objMan.z));
		}
		
	}

	/**
	 * Picks a ground texture by distance band: under 100 m ground 1, 100 to 200 ground 2, up to
	 * 500 ground 5, then a random one.
	 */
	public void SetGround() {
		
		if (way<100) imgGround = imgGround1;
		else if (way>=100 && way<200) imgGround = imgGround2;
		else if (way>=200 && way<300) imgGround = imgGround3;
		else if (way>=300 && way<400) imgGround = imgGround4;
		else if (way>=400 && way<500) imgGround = imgGround5;
		else {		
			// rnd is 1 to 7; 6 and 7 match no branch and leave the current texture.
			rnd = (int)(Math.random() * 7 + 1);
			if (rnd==1) imgGround = imgGround1;
			if (rnd==2) imgGround = imgGround2;
			if (rnd==3) imgGround = imgGround3;
			if (rnd==4) imgGround = imgGround4;
			if (rnd==5) imgGround = imgGround5;
		}
		
		imgGround.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		imgGround.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		
	}

	/**
	 * Builds seven houses per side for city locations, replacing and disposing the previous set.
	 */
	public void InitHouse() {
	
		for (int i=0; i<masHouse.size; i++) masHouse.get(i).model.dispose();
		masHouse.clear();
		masInstHouse.clear();
				
		for (int i = 0; i < numHouse; i++) {
			
			// Each house is 40 wide and 80 deep.
			w = roadW * 2;
			// Height from 20 up to 80: random * 60 + 20.
			h = (float)(Math.random() * 3 * w / 2 + w / 2);
			d = w * 2;
			
			x = -roadW * 3;
			y = roadY + h / 2;
			// Spacing is 1.2 depths, 96 units, leaving a 16-unit gap between houses.
			z = d * i * 1.2f;
			
			// 0 builds a box, 1 a cylinder.
			type = (int)(Math.random() * 2);
			AddHouse(type, x, y, z, w, h, d);			
			
			w = roadW * 2;
			h = (float)(Math.random() * 3 * w / 2 + w / 2);
			d = w * 2;
			
			x = roadW * 3;
			y = roadY + h / 2;
			z = d * i * 1.2f;
			
			type = (int)(Math.random() * 2);
			AddHouse(type, x, y, z, w, h, d);	
			
		}
		
	}
	
	/**
	 * Builds one house model with a texture chosen by SetHouse and records it in both house lists
	 * at matching indexes.
	 */
	public void AddHouse(int type, float x, float y, float z, float w, float h, float d) {
		
		// Sets imgHouse before the texture attribute below reads it.
		SetHouse();
		
		obj = new GameObject();
		obj.type = type;
		obj.width = w;
		obj.height = h;
		obj.depth = d;
		obj.x = x;
		obj.y = y;
		obj.z = z;
				
		modelBuilder = new ModelBuilder();
		obj.texAttr = TextureAttribute.createDiffuse(imgHouse);
		// Repeat wrap on the attribute tiles the texture when coordinates exceed one.
		obj.texAttr.textureDescription.uWrap = Texture.TextureWrap.Repeat;
		obj.texAttr.textureDescription.vWrap = Texture.TextureWrap.Repeat;
		
		obj.color = new Color(1f, 1f, 1f, 1f);
		obj.mat = new Material(obj.texAttr);
		obj.mat.set(ColorAttribute.createDiffuse(obj.color));

		obj.attr = Usage.Position | Usage.Normal | Usage.TextureCoordinates;
		
		if (type == 0) {
			obj.model = modelBuilder.createBox(w, h, d, obj.mat, obj.attr);
		}
		
		if (type == 1) {		
			obj.model = modelBuilder.createCylinder(w, h, d, 32, obj.mat, obj.attr);	
		}
		
		if (type == 2) {		
			obj.model = modelBuilder.createCone(w, h, d, 32, obj.mat, obj.attr);	
		}

		obj.inst = new ModelInstance(obj.model, x, y, z);
		
		masHouse.add(obj);
		masInstHouse.add(obj.inst);
		
	}

	/**
	 * City 1 draws textures 1 to 10, city 2 draws 11 to 19.
	 */
	public void SetHouse() {
		
		// Other locations leave rnd from its last use.
		if (location == idCity) rnd = (int)(Math.random() * 10 + 1);
		if (location == idCity2) rnd = (int)(Math.random() * 9 + 11);
		
		if (rnd==1) imgHouse = imgHouse1;
		if (rnd==2) imgHouse = imgHouse2;
		if (rnd==3) imgHouse = imgHouse3;
		if (rnd==4) imgHouse = imgHouse4;
		if (rnd==5) imgHouse = imgHouse5;
		if (rnd==6) imgHouse = imgHouse6;
		if (rnd==7) imgHouse = imgHouse7;
		if (rnd==8) imgHouse = imgHouse8;
		if (rnd==9) imgHouse = imgHouse9;
		if (rnd==10) imgHouse = imgHouse10;
		if (rnd==11) imgHouse = imgHouse11;
		if (rnd==12) imgHouse = imgHouse12;
		if (rnd==13) imgHouse = imgHouse13;
		if (rnd==14) imgHouse = imgHouse14;
		if (rnd==15) imgHouse = imgHouse15;
		if (rnd==16) imgHouse = imgHouse16;
		if (rnd==17) imgHouse = imgHouse17;
		if (rnd==18) imgHouse = imgHouse18;
		if (rnd==19) imgHouse = imgHouse19;

		imgHouse.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
	}
	
	/**
	 * Spawns one obstacle 520 units ahead of the runner in a random lane, with size by kind and a
	 * random crate texture.
	 */
	public void AddObject() {
		
		// Math.random() lies in [0, 1), so this cast gives 0 every time and each call adds an
		// obstacle.
		if ((int)(Math.random() * 1) == 0) {

			// Boxes and barrels are 6.67 wide, 5 tall and 6.67 deep.
			type = (int)(Math.random() * 4);
			
			w = roadW / 3;
			h = 5;
			d = w;
			
			// Metal is twice as wide and 10 tall, wide enough to block two lanes.
			if (type == idMetal) {
				w = roadW / 3 * 2;
				h = 10;
			}
			
			// Container stays one lane wide but is 10 tall and 26.67 deep.
			if (type == idContainer) {
				w = roadW / 3;
				h = 10;
				d = w * 4;
			}
			
			// Lanes -6.67, 0 and 6.67 match the runner's lanes.
			rnd = (int)(Math.random() * 3);
			if (type == idMetal) rnd = (int)(Math.random() * 2);
			if (rnd == 0) xPos = -roadW / 3;
			if (rnd == 1) xPos = 0;
			if (rnd == 2) xPos = roadW / 3;
			
			// Metal gets one of two offsets: rnd 0 centres it at 3.33 covering -3.33 to 10, rnd 1
			// at -3.33 covering -10 to 3.33, so either way two lanes are hit.
			if (type == idMetal) {
				if (rnd == 0) xPos = roadW / 3 * 1.5f - w / 2;
				if (rnd == 1) xPos = -w / 2 + roadW / 6;
			}
			
			x = xPos;
			y = roadY + h / 2;
			// 520 ahead is the far end of the road row, where the passed segment was just moved.
			z = objMan.z + numRoad * roadD;
			
			// Texture is drawn from eight images independent of kind.
			rnd = (int) (Math.random() * 8) + 1;
			if (rnd==1) imgObject = imgObjectBox1;
			if (rnd==2) imgObject = imgObjectBox2;
			if (rnd==3) imgObject = imgObjectBox3;
			if (rnd==4) imgObject = imgObjectBox4;
			if (rnd==5) imgObject = imgObjectBox5;
			if (rnd==6) imgObject = imgObjectBarrel;
			if (rnd==7) imgObject = imgObjectMetal;
			if (rnd==8) imgObject = imgObjectContainer;
			
			imgObject.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			
			obj = new GameObject();
			obj.type = type;
			obj.width = w;
			obj.height = h;
			obj.depth = d;
			obj.x = x;
			obj.y = y;
			obj.z = z;
					
			modelBuilder = new ModelBuilder();
			obj.texAttr = TextureAttribute.createDiffuse(imgObject);
			obj.texAttr.textureDescription.uWrap = Texture.TextureWrap.Repeat;
			obj.texAttr.textureDescription.vWrap = Texture.TextureWrap.Repeat;
			
			obj.color = new Color(1f, 1f, 1f, 1f);
			obj.mat = new Material(obj.texAttr);
			obj.mat.set(ColorAttribute.createDiffuse(obj.color));
	
			obj.attr = Usage.Position | Usage.Normal | Usage.TextureCoordinates;
			
			// Box, metal and container are boxes; barrel is a cylinder.
			if (type == idBox || type == idMetal || type == idContainer) {
				obj.model = modelBuilder.createBox(w, h, d, obj.mat, obj.attr);
			}
			
			if (type == idBarrel) {		
				obj.model = modelBuilder.createCylinder(w, h, d, 32, obj.mat, obj.attr);	
			}
	
			obj.inst = new ModelInstance(obj.model, obj.x, obj.y, obj.z);
			
			masObject.add(obj);
			masInstObject.add(obj.inst);
			
		}		
		
	}
	
	/**
	 * Spawns a flat spinning coin in a random lane 240 units ahead of the runner.
	 */
	public void AddCoin() {
		
		if ((int)(Math.random() * 1) == 0) {
		
			w = 2;
			h = 0.2f;
			d = 2;
			
			rnd = (int)(Math.random() * 3);
			if (rnd == 0) xPos = -roadW / 3;
			if (rnd == 1) xPos = 0;
			if (rnd == 2) xPos = roadW / 3;
			
			x = xPos;
			// Floats 2 units above the road, at y = 3.2.
			y = roadY + h + 2;
			// numRoad / 2 is integer division, 6, so the coin appears 6 * 40 = 240 ahead, halfway
			// to the obstacles.
			z = objMan.z + numRoad / 2 * roadD;
			
			obj = new GameObject();
			obj.type = type;
			obj.width = w;
			obj.height = h;
			obj.depth = d;
			obj.x = x;
			obj.y = y;
			obj.z = z;
					
			modelBuilder = new ModelBuilder();
			obj.texAttr = TextureAttribute.createDiffuse(imgGround1);
			obj.texAttr.textureDescription.uWrap = Texture.TextureWrap.Repeat;
			obj.texAttr.textureDescription.vWrap = Texture.TextureWrap.Repeat;
			
			// Tinted yellow over the ground texture.
			obj.color = new Color(1f, 1f, 0.5f, 1f);
			obj.mat = new Material(obj.texAttr);
			obj.mat.set(ColorAttribute.createDiffuse(obj.color));
	
			obj.attr = Usage.Position | Usage.Normal | Usage.TextureCoordinates;
			
			// A cylinder 0.2 tall and 2 wide reads as a coin.
			obj.model = modelBuilder.createCylinder(w, h, d, 32, obj.mat, obj.attr);	
			
			obj.inst = new ModelInstance(obj.model, obj.x, obj.y, obj.z);
			
			masCoin.add(obj);
			masInstCoin.add(obj.inst);
			
		}		
		
	}
	
	/**
	 * Moves road segments the runner has passed to the far end and spawns a coin and obstacle for
	 * each move.
	 */
	public void DrawRoad() {
		
		for (int i=0; i<masInstRoad.size; i++) {
			inst = masInstRoad.get(i);
			inst.transform.getTranslation(pos);
			// A segment counts as passed once its centre is more than one segment length behind
			// the runner.
			if (objMan.z - pos.z > roadD) {
				// Jumping by 520 puts it one segment past the current last one, keeping the row of
				// 13 unbroken.
				inst.transform.setToTranslation(pos.x, pos.y, pos.z + numRoad * roadD);
				AddCoin();
				AddObject();
			}
		}
		
	}
	
	/**
	 * Moves ground slabs the same way as road segments, without spawning.
	 */
	public void DrawGround() {
		
		for (int i=0; i<masInstGround.size; i++) {
			inst = masInstGround.get(i);
			inst.transform.getTranslation(pos);
			if (objMan.z - pos.z > roadD) {
				inst.transform.setToTranslation(pos.x, pos.y, pos.z + numRoad * roadD);
			}
		}
	}
	
	/**
	 * Moves houses the runner has passed to the far end of their own row.
	 */
	public void DrawHouses() {
		
		for (int i=0; i<masHouse.size; i++)	{
				
			obj = masHouse.get(i);
			obj.inst = masInstHouse.get(i);
			obj.inst.transform.getTranslation(pos);
			if (objMan.z - pos.z > roadD) {
				// Houses jump forward by the span of their row, numHouse * 1.2 * depth = 7 * 96 = 672
				// units, so a recycled house keeps the 96 spacing that InitHouse set.
				obj.z = pos.z + numHouse * obj.depth * 1.2f;
				obj.inst.transform.setToTranslation(obj.x, obj.y, obj.z);
			}
		}
		
	}
	
	/**
	 * Recycles border strips and pillars alike, both in masInstBorder.
	 */
	public void DrawBorders() {
		
		for (int i=0; i<masInstBorder.size; i++) {
			inst = masInstBorder.get(i);
			inst.transform.getTranslation(pos);
			if (objMan.z - pos.z > roadD) inst.transform.setToTranslation(pos.x, pos.y, pos.z + numRoad * roadD);
		}
		
	}

	/**
	 * Recycles city trees by 520 once passed.
	 */
	public void DrawTree() {
		
		for (int i=0; i<masInstTree.size; i++) {
			inst = masInstTree.get(i);
			inst.transform.getTranslation(pos);
			if (objMan.z - pos.z > roadD) inst.transform.setToTranslation(pos.x, pos.y, pos.z + numRoad * roadD);
		}
		
	}

	/**
	 * Recycles model trees using the stored z rather than reading the transform.
	 */
	public void DrawTree2() {
		
		for (int i=0; i<masTree2.size; i++) {		
			obj = masTree2.get(i);
			obj.inst = masInstTree2.get(i);
			if (objMan.z - obj.z > roadD) {
				obj.z += numRoad * roadD;
				obj.inst.transform.setToTranslation(obj.x, obj.y, obj.z);
				// setToTranslation resets scale, so the stored scale is applied again.
				obj.inst.transform.scale(obj.scaleX, obj.scaleY, obj.scaleZ);
			}
		}
		
	}
	
	/**
	 * Recycles lamps by 520 and, since setToTranslation drops scale and rotation, re-applies both.
	 */
	public void DrawFonar() {
		
		for (int i=0; i<masInstFonar.size; i++)	{
			inst = masInstFonar.get(i);
			inst.transform.getTranslation(pos);
			if (objMan.z - pos.z > roadD) {
				inst.transform.setToTranslation(pos.x, pos.y, pos.z + numRoad * roadD);
				// Side is read from x: positive x turns +90 degrees, like the right side in
				// InitFonar.
				inst.transform.scale(0.05f, 0.1f, 0.05f);
				if (pos.x > 0) inst.transform.rotate(0, 1, 0, 90);
				else inst.transform.rotate(0, 1, 0, -90);
			}
		}
		
	}
	
	/**
	 * Drops obstacles left behind, disposing their models, and opens the result panel when the
	 * runner is inside one.
	 */
	public void DrawObjects() {
		
		// Iterates backwards, as DrawCoins does, so a removal does not skip the next obstacle's hit test.
		for (int i=masObject.size-1; i>=0; i--) {
			
			obj = masObject.get(i);
			obj.inst = masInstObject.get(i);
			// Removed from both lists at the same index to keep them aligned.
			if (objMan.z - obj.z > roadD) {
				masInstObject.removeIndex(i);
				masObject.removeIndex(i);
				obj.model.dispose();
			}
			// A 5-tall box at y = 3.5 catches runner heights from -1.5 to 13.5; running at y = 10
			// hits, while a jump peak near 21.5 clears it.
			if (objMan.x > obj.x - obj.width / 2 && objMan.x < obj.x + obj.width / 2 && objMan.y > obj.y - objMan.height / 2 && objMan.y < obj.y + objMan.height && objMan.z > obj.z - obj.depth / 2 && objMan.z < obj.z + obj.depth / 2) ShowSplash("lose");
		}
		
	}
	
	/**
	 * Spins coins, counts pickups, and removes coins that were taken or left behind.
	 */
	public void DrawCoins() {
		
		for (int i=masCoin.size-1; i>=0; i--) {
			
			obj = masCoin.get(i);
			// Rebuilt from angle each frame: rotation about the (1,0,1) axis, then moved to the
			// coin's position.
			obj.inst.transform.setToRotation(1, 0, 1, obj.angle).trn(obj.x, obj.y, obj.z);
			obj.angle += 3;
			// Tolerance is the runner's size: ±4 in x, so a coin in the next lane 6.67 away is
			// missed, and ±9 in z.
			if (objMan.x > obj.x - objMan.width && objMan.x < obj.x + objMan.width && objMan.y > obj.y - objMan.height && objMan.y < obj.y + objMan.height && objMan.z > obj.z - objMan.depth - 5 && objMan.z < obj.z + objMan.depth + 5) {
				score += 10;
				obj.remove = true;
				if (soundPlay) SoundSplash.play();
			}
			// A coin more than 40 behind the runner is dropped.
			if (objMan.z - obj.z > roadD) obj.remove = true;
			// Backward iteration lets removal at i leave the unvisited lower indexes unchanged.
			if (obj.remove) {
				masInstCoin.removeIndex(i);
				masCoin.removeIndex(i);
				obj.model.dispose();
			}
			
		}
		
	}

	/**
	 * Recycles land pieces once 200 behind the runner, jumping 4 * 200 = 800.
	 */
	public void DrawLand() {
		
		for (int i=0; i<masLand.size; i++) {
			
			obj = masLand.get(i);
			obj.inst = masInstLand.get(i);
			obj.inst.transform.getTranslation(pos);
			// Threshold and jump use the land spacing of 200, not the road's 40.
			if (objMan.z - pos.z > roadD * 5) {
				obj.z = pos.z + numLand * roadD * 5;
				obj.inst.transform.setToTranslation(obj.x, obj.y, obj.z);
				obj.inst.transform.scale(obj.scaleX, obj.scaleY, obj.scaleZ);
			}
		}
		
	}
	
	/**
	 * Advances the runner, applies the jump arc, places the model and animation, and moves the
	 * camera behind him.
	 */
	public void DrawMan() {
		
		// Speed is per frame, so ground covered per second depends on frame rate; way in CountTime
		// grows by time.
		objMan.z += speedRoad;
		
		// jump follows one sine period of angleWalk
		if (objMan.jump) {
			// Adding sin(phase)/2 at 5-degree steps lifts him about 11.5 units by 180 degrees and
			// brings him back down by 360.
			objMan.y += (float)(Math.sin(angleWalk * D2R) / 2);
			if (angleWalk>360) {
				angleWalk -= 360;
				objMan.y = objMan.yStart;
				objMan.jump = false;
			} else {
				angleWalk += 5;
			}
		}
		
		// The model is drawn 15 units behind objMan.z, while hit tests use objMan.z itself.
		objMan.inst.transform.setTranslation(new Vector3(objMan.x, objMan.y, objMan.z - 15));
		
		objMan.animation.update(dt);
		
		// Camera 3 above and 20 behind the runner; FirstPersonCameraController.update in Draw3D
		// applies it on the next frame.
		cam.position.x = objMan.x;
		cam.position.y = objMan.y + 3;
		cam.position.z = objMan.z - 20;
		
	}
	
	/**
	 * Flies the plane forward at 1.5 times road speed until it passes z = 10000.
	 */
	public void DrawPlane() {
	
		plane.transform.getTranslation(pos);
		
		if (pos.z<10000) plane.transform.translate(new Vector3(0, 0, speedRoad * 1.5f));
		
	}
	
	/**
	 * Empty per-frame hook called by render while the menu shows.
	 */
	public void DrawScreenMenu() {
		
	}
	
	public void DrawScreenLevels() {
		
	}

	/**
	 * Builds the world once, then switches to the game screen.
	 */
	public void DrawScreenCreate() {
		
		// The create flag blocks re-entry while Init3D runs.
		if (!create) {
			create = true;
			Init3D();
			create = false;
			status = "game";
			InitScreen();
		}
		
	}

	/**
	 * Reads controls, then, unless paused, advances the clock, moves the runner and updates the
	 * HUD.
	 */
	public void DrawScreenGame() {
		
		// Runs even when paused, so touch state stays current.
		CheckControls();
		
		if (!paused) {
			CountTime();
			DrawMan();
			DrawText();
			DrawTextScore();
			DrawTextResult();
		}		
		
	}

	/**
	 * Copies score, distance and clock into the HUD labels.
	 */
	public void DrawText() {
		
		lblScore.setText(StringScore + ": " + score);
		lblRun.setText((int)way + " m");
		lblTime.setText(GameTime);
		
	}
	
	/**
	 * Lifts each floating score label 0.5 per frame and removes it after 32 * ss frames.
	 */
	public void DrawTextScore() {
		
		for (int i=0; i<masTextScore.size; i++) {			
			obj = masTextScore.get(i);
			obj.y += 0.5f;
			obj.count++;
			if (obj.count >= 32 * ss) {
				grpGame.removeActor(obj.lbl);
				masTextScore.removeIndex(i);
			}
		}
	
	}
	
	public void DrawTextResult() {
		
	}

	public void DrawScreenScore() {
		
	}
	
	public void DrawScreenOptions() {
		
	}
	
	public void DrawScreenHelp() {
		
	}

	public void DrawScreenCredits() {
		
	}

	/**
	 * Centres help lines as a block, one line height apart.
	 */
	public void InitTextHelp () {	
				
		for(int i=0; i<masHelp.size; i++) {
			
			// yStart is half the block's height.
			yStart = (int)(masHelp.size * font.getLineHeight() / 2);
			lbl = new Label(masHelp.get(i), style);
			lbl.setX((W - lbl.getWidth()) / 2);
			// Line i sits i line heights below the first; the halving turns 2 * i * lineHeight
			// into one line each.
			lbl.setY(yStart + (H - lbl.getHeight() - i * font.getLineHeight() * 2) / 2);
			grpGame.addActor(lbl);
		}
		
	}

	/**
	 * Centres the credit lines on screen like the help text.
	 */
	public void InitTextCredits () {	
		
		Array<String> masCredits = new Array<String>();
		
		masCredits.add(StringAuthor + " (c) 2017");
		masCredits.add("www.gamestudio.example");
		
		h = font.getLineHeight();

		for(int i=0; i<masCredits.size; i++) {
			
			yStart = (int)(masCredits.size * h / 2);
			lbl = new Label(masCredits.get(i), style);
			lbl.setX((W - lbl.getWidth()) / 2);
			lbl.setY(yStart + (H - h - i * h * 2) / 2);
			grpGame.addActor(lbl);
		}
		
	}

	/**
	 * Advances clock, distance and run sound by the frame time.
	 */
	public void CountTime() {
		
		curFrame += dt;
		curFrameBreath += dt;
		curFrameRun += dt;
		
		// 5 metres per second: 200 m, the first unlock, takes 40 seconds.
		way += 5 * dt;
		
		// Resetting to 0 discards the fraction over one second.
		if (curFrame>=1) {
			curFrame = 0;
			countSec += 1;
			if (countSec==60) {
				countSec = 0;
				countMin += 1;				
			}
			if (countMin==60) {
				countMin = 0;
				countHour += 1;				
			}
			// Zero-pads each field: 9 seconds becomes "09", giving HH:MM:SS.
			if (countSec<10) GameTimeSec = "0" + countSec;
			else  GameTimeSec = Integer.toString(countSec);
			if (countMin<10) GameTimeMin = "0" + countMin;	
			else GameTimeMin = Integer.toString(countMin);
			if (countHour<10) GameTimeHour = "0" + countHour;
			else GameTimeHour = Integer.toString(countHour);
			GameTime = GameTimeHour + ":" + GameTimeMin + ":" + GameTimeSec;
		}
		
		// Wraps every 4 seconds.
		if (curFrameBreath>4) {
			curFrameBreath = 0;
		}
		
		// Replays the run sound every 2 seconds while sound is on.
		if (curFrameRun>2) {
			curFrameRun = 0;
			if (soundPlay) SoundRun.play();
		}
	
	}	

	/**
	 * After 5 seconds on the load screen switches to the menu.
	 */
	public void CountTimeLoad() {
			
		frameLoad += dt;
		if (timerLoad) {
			if (frameLoad>=5) {
				frameLoad = 0;
				timerLoad = false;
				status = "menu";
				InitScreen();
			}
		}
		
	}	

	/**
	 * Tracks touches relative to where they began and sets left or right while a drag is held.
	 */
	public void CheckControls() {
	
		// Flips y so it grows upward like stage coordinates.
		mouseX = input.getX() - grpGame.getX();
		mouseY = H - (input.getY() + grpGame.getY());
		
		left = false;
		right = false;
		up = false;
		down = false;
		
		input.isKeyPressed(Keys.PLUS);
		input.isKeyPressed(Keys.MINUS);
		
		// isKeyPressed is true on every frame the key is held, so holding O flips the flag each
		// frame.
		if (input.isKeyPressed(Keys.O)) drawDebug = !drawDebug;
					
		// Start point of a touch; later frames compare against it.
		if (input.justTouched()) {
			posPre.x = mouseX;	
			posPre.y = mouseY;
			mouseDown = true;
		}
		
		// left and right depend on which side of the start the finger now is.
		if (input.isTouched()) {
			if (mouseX < posPre.x) left = true;
			if (mouseX > posPre.x) right = true;
		} else {
			if (mouseDown) {
				mouseDown = false;
			}
		}

	}

	/**
	 * Direction from point 1 to point 2 in degrees, offset by -90: straight up gives 0, straight
	 * right gives -90.
	 */
	public float FindAngle(float x1, float y1, float x2, float y2) {
		return (float)(Math.atan2((y2 - y1), (x2 - x1)) * R2D) - 90;
	}

	/**
	 * Ends the run at a hit: stops the run sound, pauses, and shows a panel with distance, score,
	 * time and a close button.
	 */
	public void ShowSplash(String result) {
		
		splashStatus = result;
		
		SoundRun.stop();
		if (soundPlay) SoundSplash.play();
		
		// Pausing stops DrawObjects, so the hit is not reported again on later frames.
		paused = true;
		
		actSplash = new Image(imgSplash);
		actSplash.setWidth(W * 0.8f);
		// Height also comes from W, so the panel keeps a 4:3 shape.
		actSplash.setHeight(W * 0.6f);
		actSplash.setPosition((W - actSplash.getWidth()) / 2, (H - actSplash.getHeight()) / 2);		
		grpSplash.addActor(actSplash);
		
		rect = new TextureRegion(imgBBG, 0, 0, imgBBG.getWidth() / 2, imgBBG.getHeight());
		rect2 = new TextureRegion(imgBBG, imgBBG.getWidth() / 2, 0, imgBBG.getWidth() / 2, imgBBG.getHeight());
		img = new Image(rect);
		img.setWidth(buttonWidth);
		img.setHeight(buttonHeight);
		// Close button centred 16 units above the panel's bottom edge.
		img.setPosition(actSplash.getX() + (actSplash.getWidth() - img.getWidth()) / 2, actSplash.getY() + 16*ss);
		img.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				if (soundPlay) SoundMenuSelect.play();
				CloseSplash();
			}
		});
		img.setTouchable(Touchable.enabled);		
		grpSplash.addActor(img);
		
		lbl = new Label(StringClose, new Label.LabelStyle(font, font.getColor()));
		lbl.setPosition(img.getX() + (img.getWidth() - lbl.getWidth()) / 2, img.getY() + (img.getHeight() - lbl.getHeight()) / 2);
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);
		
		// Distance, score and time are stacked around the panel's middle.
		lbl = new Label((int)way + " m", new Label.LabelStyle(font, font.getColor()));	
		lbl.setPosition(actSplash.getX() + (actSplash.getWidth() - lbl.getWidth()) / 2, actSplash.getY() + actSplash.getHeight() / 2 + 1.5f * lbl.getHeight());
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);

		lbl = new Label(StringScore + ": " + score, new Label.LabelStyle(font, font.getColor()));	
		lbl.setPosition(actSplash.getX() + (actSplash.getWidth() - lbl.getWidth()) / 2, actSplash.getY() + actSplash.getHeight() / 2);
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);
		
		lbl = new Label(GameTime, new Label.LabelStyle(font, font.getColor()));	
		lbl.setPosition(actSplash.getX() + (actSplash.getWidth() - lbl.getWidth()) / 2, actSplash.getY() + actSplash.getHeight() / 2 - lbl.getHeight());
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);
		
		// Ads turn on while the panel shows; CloseSplash turns them off.
		if (android) functions.ShowAds(true);	
		
	}
	
	/**
	 * Settles the run, clears the panel and starts a new run on the same screen.
	 */
	public void CloseSplash() {
			
		paused = false;		
		// Runs before InitScreen, whose StartUp zeroes way and score.
		CheckNewLocation();
		grpSplash.clear();
		if (android) functions.ShowAds(false);	
		// Status is still game, so InitScreen builds a fresh run.
		InitScreen();
		
	}
	
	/**
	 * Unlocks the next location when the run reached its threshold, then stores the run in the
	 * score table.
	 */
	public void CheckNewLocation() {
		
		// Location 8 is last, so nothing unlocks beyond it.
		if (level<maxLevel) {
			// Location 1 needs 200 m, location 2 needs 300 m, and so on up the table.
			if (way>=masRun[level-1]) {		
				level++;
				location = level;
				// SaveInfo only ever raises the stored level.
				SaveInfo();
			}
		}
		
		// Every run is offered to the score table, whether or not it unlocked a location.
		SaveScores();
		
	}
	
	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	/**
	 * Touches go to the stage first so its buttons react; the game only notes that a touch is
	 * down.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		stage.touchDown(x, y, pointer, button);
		
		if (!paused) {
			if (status.equals("game")) {
				touched = true;
			}
		}
		
		// False lets the gesture detector see the touch too.
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		stage.touchDragged(x, y, pointer);
		return false;
	}

	/**
	 * Forwards the release to the stage and clears the touch flag.
	 */
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		stage.touchUp(x, y, pointer, button);
		
		touched = false;
		
		return false;
		
	}

	/**
	 * Back leaves the app from the menu and returns to the menu from any other screen.
	 */
	@Override
	public boolean keyDown(int key) {
		// Only reaches here because InitInput sets catch-back-key.
		if (key == Keys.BACK) {
			if (status.equals("menu")) {
				System.exit( 0 );
			} else if (!status.equals("menu")) {
				ExitToMenu();
			}			
		}
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	/**
	 * Horizontal swipes move the runner one lane, 20/3 units, left or right, never past the outer
	 * lanes.
	 */
	@Override
	public boolean fling(float velX, float velY, int button) {
		if (!paused) {
			if (status=="game") {
				// Only swipes with more horizontal than vertical speed change lanes.
				if (Math.abs(velX) - Math.abs(velY) > 0) {
					// With the camera facing +z, +x is screen-left, so a leftward swipe adds to x.
					if (velX < 0) {
						if (objMan.posCenter) {
							objMan.x += roadW / 3;
							objMan.posLeft = true;
							objMan.posCenter = false;
							objMan.posRight = false;
						}
						// Checked after the centre case; the centre case clears posRight, so one
						// swipe moves only one lane.
						if (objMan.posRight){
							objMan.x += roadW / 3;
							objMan.posLeft = false;
							objMan.posCenter = true;
							objMan.posRight = false;
						}
						
					}
					if (velX > 0) {
						if (objMan.posCenter) {
							objMan.x -= roadW / 3;
							objMan.posLeft = false;
							objMan.posCenter = false;
							objMan.posRight = true;
						}
						if (objMan.posLeft){
							objMan.x -= roadW / 3;
							objMan.posLeft = false;
							objMan.posCenter = true;
							objMan.posRight = false;
						}
					}
					// Camera follows the lane at once instead of waiting for DrawMan.
					cam.position.x = objMan.x;
					cam.update();
				}
			}
		}
		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean pan(float x, float y, float dx, float dy) {
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
		return false;
	}

	/**
	 * Any tap starts a jump, on every screen and even while paused; DrawMan only advances it
	 * during an unpaused run.
	 */
	@Override
	public boolean tap(float x, float y, int count, int button) {
		objMan.jump = true;
		return false;
	}

	/**
	 * Gesture touch-down is ignored; raw touches go through the other touchDown.
	 */
	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean zoom(float distOrg, float distCur) {
		return false;
	}

	@Override
	public void pinchStop() {
	}
	
}
