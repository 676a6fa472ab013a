/*
 * Loads and frees the images, models, fonts and textures for the intro, the menu, the podium and
 * the race, and draws whichever screen RaceController.mode selects. Loaders advance a shared
 * progress counter through repaintAndWait, and paint shows a bar banner until that counter reaches
 * its target. runGameLoop steps the game in fixed 20 ms slices and repaints after each pass. Most
 * state is static and shared with RaceController, RaceMenu and GameMIDlet. Ghost laps and an
 * update summary are kept in records, and ranking-server calls run RankingRequest workers in a
 * loop that handleResponse either ends or repeats.
 */
package app.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import zm.GameMIDlet;

/**
 * Images, models, fonts and race statistics are static, so RaceMenu, RaceController and GameMIDlet
 * read them directly; load flags and ghost data belong to the instance.
 */
public final class RaceCanvas extends Canvas {


    public static int frameCounter = 0;
    public static int loadStep = 0;

    /**
     * Digits drawn inside the five boxes of the loading banner, one per row, beside
     * GameMIDlet.texts[72] through texts[76].
     */
    public static final byte[] keyCodes = new byte[] {4, 6, 2, 8, 9};
    /**
     * One fill colour per banner triangle, in the same order as the triangles in triangleCoords;
     * MIDP setColor keeps only the low 24 RGB bits of each value.
     */
    public static final int[] barColors = new int[] {-11534336, -9437184, -7667712};


    public RaceController game;
    public InputHandler input;

    public ScrollView menu;
    
    
    /**
     * Top-left corner of the intro box drawn by paintOverlay, which treats the box as 127 pixels
     * wide and zedHeight tall.
     */
    public static int trackX;
    public static int trackY;
    public static int zedHeight;
    /**
     * Set by loadStartImages so that playw.png is centred on the 240x320 screen.
     */
    public static int playX;
    public static int playY;
    public static int playWidth;
    public static int playHeight;
    /**
     * In intro step 2 it lengthens the box edges at both ends; in step 3 it selects which of eight
     * regions around the box is filled black.
     */
    public static int shakeOffset;
    public static long timeMark;
    public static Image playImage;
    public static Image splashImage;
    public static Image zedImage;
    public static BitmapFont smallFont = null;
    public static BitmapFont digitFont = null;
    public static Image goImage;
    public static Image lapImage;
    /**
     * Frame passed to countdownAnim.step on each painted race frame.
     */
    public static int animTick = 0;

    public static Animation countdownAnim;


    /**
     * Only slot 0 is filled here, by loadRaceAssets.
     */
    public static Animation[] carAnims = new Animation[3];


    public static final int[] rowCounts = {9, 12, 7};


    /**
     * Loaded by loadRaceAssets only when subState is not 0; loadTrackAssets puts it on the podium
     * and then clears it.
     */
    public static Model playerCar;
    public static Model spareCar;
    public static Model skyboxModel;
    public static Model podioModel;

    /**
     * Podium cars: slot 0 stands in the centre, slot 1 on the right and slot 2 on the left, as
     * placed by drawWorld. unloadTrackAssets nulls this array, and loadTrackAssets recreates it.
     */
    public static Model[] podiumModels = new Model[3];
    public static Model medalModel;
    public static Model wallModel = null;

    /**
     * Four models that share one coche04 mesh buffer, each with its own texture from car05 to
     * car08.
     */
    public static Model[] rivalCars = null;

    /**
     * Five untextured models built by loadCarAssets; carTextures holds the eight texture sets
     * car01 to car08.
     */
    public static Model[] carModels = null;

    public static TextureLoader[][] carTextures = null;

    /**
     * runGameLoop keeps looping while this is true, and paint only fills the screen black while it
     * is false; openPurchaseUrl clears it.
     */
    public static boolean running = false;
    public boolean resourcesLoaded = false;
    public boolean trackLoaded = false;
    /**
     * Loaded once and reused by every skybox model that loadRaceAssets builds.
     */
    public TextureLoader[] skyboxTextures;


    public boolean miniLoaded = false;
    public boolean carsLoaded = false;
    public boolean boxesLoaded = false;
    public boolean menuReady = false;

    /**
     * While true, repaintAndWait advances loadedWork and paint draws the banner; paint can clear
     * it on its own once the target is reached.
     */
    public static boolean loading = false;
    /**
     * Progress on a scale where 1300 is full and each 100 fills one bar block, so a full bar has
     * 13 blocks.
     */
    public static int loadedWork;
    /**
     * Block count at which paint stops showing the banner and clears loading.
     */
    public static int loadTotal;
    public static int loadIncrement;

    /**
     * Three triangles stored as six values each (x1, y1, x2, y2, x3, y3) in the order drawBanner
     * fills them; some vertices lie outside the 240x320 screen.
     */
    public static final short[] triangleCoords = {
        -93, 304, 240, -144, 237, 256, -81, 294, 242, 22, 242, 188, -67, 288, 242, 92, 242, 144
    };




    // Ghost car data
    public String ghostName = "";
    /**
     * Milliseconds, on the same scale as RaceController.levelTimers[0]; the race HUD shows the
     * difference between the two.
     */
    public long ghostTime = 0L;
    /**
     * Stored as one byte; when a downloaded ghost is saved, this flag chooses record 2 over record
     * 1.
     */
    public boolean ghostMirrored = false;
    /**
     * loadGhost sets this to null before it reads, so a missing record leaves it null.
     */
    public short[] ghostPath = null;


    // Stored ghost record summary
    public String updateName = "";
    /**
     * 0 means that no version is stored; readGhostUpdate treats 0 as a special value for both
     * sides of its comparisons.
     */
    public long updateVersion = 0L;
    public String updateUrl = "";
    public long updateSize = 0L;
    /**
     * This flag and updateMandatory are stored as one byte each, and any nonzero byte reads back
     * as true.
     */
    public boolean updateRequired = false;
    public boolean updateMandatory = false;

    public static int lapIndex;
    /**
     * Sent to the server by writeProgress.
     */
    public static int pointCount;
    /**
     * Play time in mode 0 with subState 0, split by RaceMenu.worldIndex 0, 1 and 2; tickElapsed
     * adds to these and writeProgress sends them.
     */
    public static long timeSlot0;
    public static long timeSlot1;
    public static long timeSlot2;
    /**
     * Sum of all play time in mode 0; RaceController.totalTime is a different field that serves as
     * the game loop's step accumulator.
     */
    public static long totalTime;
    /**
     * Up to five groups of ranking rows, filled by readRankings; each group is replaced on every
     * read.
     */
    public static RaceCanvas.Entry[][] rankings;
    /**
     * For each group, the integer the server sends after that group's row count.
     */
    public static int[] rankCounts = new int[5];
    /**
     * Time taken from group 0 by readRankings, cut to an int.
     */
    public static int savedTime = 0;

    /**
     * Decides whether uploadProgress sends the real slot times or zeros.
     */
    public static boolean replayMode = false;

    /**
     * Takes the input handler and controller already held as GameMIDlet statics, so both must
     * exist before this canvas is built. All drawing here uses a fixed 240x320 area, and
     * full-screen mode removes the title and command areas.
     */
    public RaceCanvas(GameMIDlet midlet) {

        input = GameMIDlet.input;
        game = GameMIDlet.raceController;
        super.setFullScreenMode(true);
    }


    /**
     * Loads the three intro images, with the banner target set to 2 blocks and progress starting
     * at zero.
     */
    public final void loadStartImages() {

        gcAndWait();

        loadTotal = 2;
        loading = true;
        loadedWork = 0;
        repaintAndWait();
        playImage = Assets.instance().loadImage("playw.png");
        playWidth = playImage.getWidth();
        playHeight = playImage.getHeight();
        // Centring: an image 100 pixels wide gives playX = 120 - 50 = 70, and playY is worked out
        // the same way against 160.
        playX = 120 - (playWidth >> 1);
        playY = 160 - (playHeight >> 1);

        repaintAndWait();
        zedImage = Assets.instance().loadImage("zed.png");
        zedHeight = zedImage.getHeight();
        // The box starts at x 57 and is treated as 127 wide, so it ends at 184 and leaves 56
        // pixels on the right.
        trackX = 57;
        trackY = 160 - (zedHeight >> 1);

        splashImage = Assets.instance().loadImage("splash.png");
        // Cleared here so that later repaints draw the intro instead of the banner.
        loading = false;
    }


    // Starts the loading bar for the given number of steps
    private static void setLoadTarget(int steps) {
        loading = true;
        loadTotal = steps;
        // With 14 steps, the increment is 92 and the start is 12, and 12 + 92 * 14 = 1300.
        loadIncrement = 1300 / steps;
        // The bar starts from the remainder, so that increment * steps + remainder equals exactly
        // 1300.
        loadedWork = 1300 % steps;
    }


    /**
     * Builds the podium scene: the podium model, four rival cars, the three podium slots, the
     * trophy textures, one trophy mesh and the podium camera. trackLoaded makes each later call do
     * nothing until unloadTrackAssets runs.
     */
    public final void loadTrackAssets() {

        gcAndWait();
        if (!trackLoaded) {
            TextureLoader[] var2 = new TextureLoader[] {new TextureLoader(Assets.instance().loadBytes(RaceController.pngPath("podio")))};
            podioModel = new Model(Assets.instance().loadBytes(RaceController.m3gPath("podio")), var2);

            TextureLoader[][] var3 = new TextureLoader[4][];

            for (int var1 = 0; var1 < 4; ++var1) {
                // Textures car05 to car08: the index i loads "car0" + (i + 5).
                var3[var1] = new TextureLoader[] {new TextureLoader(
                        Assets.instance().loadBytes(RaceController.pngPath("car0" + (var1 + 5))))};
            }



            rivalCars = new Model[4];
            // The mesh bytes are read once and shared by all four rival models, each of which gets
            // a different texture.
            byte[] var8 = Assets.instance().loadBytes(RaceController.m3gPath("coche04"));

            repaintAndWait();
            for (int var10 = 0; var10 < 4; var10++) {
                rivalCars[var10] = new Model(var8, var3[var10 % 4]);
            }


            // unloadTrackAssets leaves this array null, so it is recreated here before the slots
            // are filled.
            if (podiumModels == null) {
                podiumModels = new Model[3];
            }

            for (int var9 = 0; var9 < 3; ++var9) {

                    // rank is 1-based, so the player's car fills slot rank - 1. The other slots
                    // take a 1-based car number from rankOrder, wrapped into 0..2; for example, 4
                    // gives rivalCars[0].
                    if (var9 == (GameMIDlet.raceController.rank - 1)) {
                        podiumModels[var9] = playerCar;
                    } else {
                        podiumModels[var9] = rivalCars[(RaceMenu.rankOrder[var9] - 1) % 3];
                    }
            }

            if (RaceMenu.menuItems == null) {
                RaceMenu.menuItems = new TextureLoader[3];
            }


            // The three textures that drawWorld puts on the trophy copies: menuItems[1] in the
            // centre, [2] on the right and [0] on the left.
            RaceMenu.menuItems[0] =
                    new TextureLoader(Assets.instance().loadBytes(RaceController.pngPath("mi0b")));
            RaceMenu.menuItems[1] =
                    new TextureLoader(Assets.instance().loadBytes(RaceController.pngPath("mi0g")));
            RaceMenu.menuItems[2] =
                    new TextureLoader(Assets.instance().loadBytes(RaceController.pngPath("mi0s")));

            if (RaceMenu.carModels == null) {
                RaceMenu.carModels = new Model[3];
            }

            // One untextured mesh; drawWorld swaps its texture for each copy it places.
            RaceMenu.carModels[0] = new Model(Assets.instance().loadBytes(RaceController.m3gPath("mi0")), null);

            // podiumModels keeps its own reference, so clearing playerCar here does not empty the
            // podium slot it filled.
            playerCar = null;

            // Places the podium camera.
            initSimulation();

            trackLoaded = true;
            loading = false;
        }
    }


    /**
     * Runs gc twice with a 400 ms sleep between the calls and ignores any exception, including an
     * interruption, so the calling thread blocks for about 400 ms.
     */
    private static void gcAndWait() {
        try {
            System.gc();
            Thread.sleep(400L);
            System.gc();

        } catch (Exception var1) {
        }
    }



    /**
     * Drops the podium models and the trophy textures only when trackLoaded is set; gc runs in
     * either case, and exceptions are printed rather than thrown.
     */
    public final void unloadTrackAssets() {

        try {
            if (trackLoaded) {
                podioModel = null;
                // Clears each slot before dropping the array; loadTrackAssets recreates both
                // arrays when it finds them null.
                podiumModels[0] = podiumModels[1] = podiumModels[2] = null;
                podiumModels = null;
                RaceMenu.menuItems[0] = RaceMenu.menuItems[1] = RaceMenu.menuItems[2] = null;
                RaceMenu.menuItems = null;


                trackLoaded = false;
                loading = false;
            }

            gcAndWait();
        } catch (Exception var2) {

            var2.printStackTrace();
        }

    }


    /**
     * The track world is built once, the skybox model on every call, and the heavy race resources
     * once (guarded by resourcesLoaded). The circuit data is loaded and the race started on every
     * call.
     */
    public final void loadRaceAssets() {

        gcAndWait();

        byte[] var1 = Assets.instance().loadBytes(RaceController.pngPath("cir"));

        TextureLoader[] var2 = new TextureLoader[] {new TextureLoader(var1)};
        Model[] var3 = null;
        // The world is built only once and then reused; of its 22 slots, loadTrackModels fills 1
        // to 12 and the rest stay null.
        if (RaceController.world == null) {
            var3 = new Model[22];
        }

        if (RaceController.world == null) {
            loadTrackModels(var3, var2, "");
        }


        // Skybox textures are loaded once, but a new skybox model is built on every call.
        if (skyboxTextures == null) {
            byte[] var4 = Assets.instance().loadBytes(RaceController.pngPath("Skybox"));

            skyboxTextures = new TextureLoader[1];
            skyboxTextures[0] = new TextureLoader(var4);
        }

        skyboxModel = new Model(Assets.instance().loadBytes(RaceController.m3gPath("Skybox")), skyboxTextures);

        if (RaceController.world == null) {
            RaceController.world = new SceneGraph(var3);
        }


        if (!resourcesLoaded) {
            // Nine steps: 1300 / 9 = 144 with remainder 4. After seven repaintAndWait calls the
            // work is 4 + 144 * 7 = 1012, which is 10 blocks and reaches loadTotal 9, so when
            // running is true paint hides the banner and clears loading, and the later calls stop
            // advancing it.
            setLoadTarget(9);
            GameMIDlet.prepareRace();
            repaintAndWait();
            goImage = Assets.instance().loadImage("go.png");

            repaintAndWait();


            repaintAndWait();


            // Textures car05 to car08 for the rival cars; rivalCars is rebuilt below even if
            // loadTrackAssets built it before.
            TextureLoader[][] var5 = new TextureLoader[4][];



            for (int var18 = 0; var18 < 4; var18++) {
                var5[var18] = new TextureLoader[] {new TextureLoader(
                        Assets.instance().loadBytes(RaceController.pngPath("car0" + (var18 + 5))))};
            }


            repaintAndWait();
            repaintAndWait();


            wallModel = new Model(Assets.instance().loadBytes(RaceController.m3gPath("wl")), null);

            rivalCars = new Model[4];
            byte[] var19 = Assets.instance().loadBytes(RaceController.m3gPath("coche04"));

            repaintAndWait();
            for (int var11 = 0; var11 < 4; ++var11) {
                rivalCars[var11] = new Model(var19, var5[var11 % 4]);
            }

            repaintAndWait();

            smallFont = BitmapFont.load(Assets.instance().loadBytes("nmpqn.nfont"));
            digitFont = BitmapFont.load(Assets.instance().loadBytes("dig.nfont"));

            repaintAndWait();
            repaintAndWait();
            Assets.instance().loadImage("go.png");
            lapImage = Assets.instance().loadImage("lpt.png");
            countdownAnim = new Animation(Assets.instance().loadBytes("ci.aej"), null, false, -1);
            RaceController.ensureInit();

            repaintAndWait();
            carAnims[0] = new Animation(Assets.instance().loadBytes("sm1.ajo"));
            Assets.instance().flush();
            loading = false;
            // Keeps this block from running again for later races on the same canvas.
            resourcesLoaded = true;

        }

        // With subState 0 the circuit file comes from worldStages; a stage value of 3, for
        // example, loads circ3.ci. Any other subState loads circ0.ci.
        if (RaceController.subState == 0) {
            RaceController.world
                    .load(Assets.instance().loadBytes("circ" + String.valueOf(RaceMenu.worldStages[RaceMenu.worldIndex][RaceMenu.raceIndex]) + ".ci"));
        } else {
            RaceController.world.load(Assets.instance().loadBytes("circ0.ci"));
        }

        // With subState 0 startRace runs. Otherwise the player car is built from the coche01 mesh
        // and car01 texture, and then startSingleRace runs.
        if (RaceController.subState == 0) {
            GameMIDlet.raceController.startRace();
        } else {
            byte[] var6 = Assets.instance().loadBytes(RaceController.pngPath("car01"));
            TextureLoader[] var7 = new TextureLoader[] {new TextureLoader(var6)};
            playerCar = new Model(Assets.instance().loadBytes(RaceController.m3gPath("coche01")), var7);
            GameMIDlet.raceController.startSingleRace();
        }


        // The skybox becomes the engine root; releaseScene clears it again.
        Engine.setRoot(skyboxModel);
        // Resets every level timer, so the HUD clock starts from zero.
        for (int y = 0; y < RaceController.levelTimers.length; y++) {
            RaceController.levelTimers[y] = 0;
        }


        // A fresh array with room for eight entity matrices.
        RaceController.entities = new Matrix4[8];

        // Moves RaceController.clock to the current time, so the game loop does not receive the
        // loading time as one large elapsed step. In mode 0 the gap is still added to the time
        // totals.
        tickElapsed();

    }


    /**
     * Detaching the root lets the scene be collected by the gc that follows.
     */
    public final void releaseScene() {
        Engine.setRoot(null);
        gcAndWait();
    }



    /**
     * Fills eight menu car slots once; miniLoaded stops any reload afterwards.
     */
    private void loadMiniAssets() {

        if (!this.miniLoaded) {
            TextureLoader[] var1 = new TextureLoader[] {new TextureLoader(Assets.instance().loadBytes(RaceController.pngPath("tmi")))};
            RaceMenu.carModels = new Model[8];

            for (int var3 = 0; var3 < 8; ++var3) {
                // Slot 1 is skipped in the loop and filled afterwards with a coche01 model.
                if (var3 != 1) {
                    // Slot 0 uses the mi0g texture, slots 2 to 4 share the tmi texture set, and
                    // slots 5 to 7 get no texture.
                    if (var3 == 0) {
                        TextureLoader[] var2 = new TextureLoader[] {
                                new TextureLoader(Assets.instance().loadBytes(RaceController.pngPath("mi0g")))};
                        RaceMenu.carModels[var3] =
                                new Model(Assets.instance().loadBytes(RaceController.m3gPath("mi" + var3)), var2);
                    } else if (var3 < 5) {
                        RaceMenu.carModels[var3] =
                                new Model(Assets.instance().loadBytes(RaceController.m3gPath("mi" + var3)), var1);
                    } else {
                        RaceMenu.carModels[var3] =
                                new Model(Assets.instance().loadBytes(RaceController.m3gPath("mi" + var3)), null);
                    }
                }
            }
            RaceMenu.carModels[1] =
                    new Model(Assets.instance().loadBytes(RaceController.m3gPath("coche01")), null);
            this.miniLoaded = true;
        }
    }

    /**
     * Loads textures car01 to car08 into carTextures[0..7] and the meshes coche01 to coche04 into
     * carModels[0..3]; carsLoaded prevents a reload.
     */
    private void loadCarAssets() {
        if (!this.carsLoaded) {
            carTextures = new TextureLoader[8][];

            int var1;
            for (var1 = 0; var1 < 8; ++var1) {
                carTextures[var1] = new TextureLoader[] {
                        new TextureLoader(Assets.instance().loadBytes(RaceController.pngPath("car0" + (var1 + 1))))};
            }

            carModels = new Model[5];

            for (var1 = 0; var1 < 4; ++var1) {
                carModels[var1] =
                    new Model(Assets.instance().loadBytes(RaceController.m3gPath("coche0" + (var1 + 1))), null);
            }

            // Slot 4 is a second, separate model built from the coche01 mesh.
            carModels[4] = new Model(Assets.instance().loadBytes(RaceController.m3gPath("coche01")), null);
            this.carsLoaded = true;
        }
    }

    /**
     * Runs only when carsLoaded is set and the textures exist. It clears each slot, then the
     * arrays, and resets carsLoaded so that loadCarAssets will rebuild them.
     */
    private void unloadCarAssets() {
        int var1;
        if (this.carsLoaded && carTextures != null) {
            for (var1 = 0; var1 < carTextures.length; ++var1) {
                carTextures[var1] = null;
            }

            carTextures = null;

            for (var1 = 0; var1 < carModels.length; ++var1) {
                carModels[var1] = null;
            }
            carModels = null;
            this.carsLoaded = false;
        }
    }

    /**
     * Builds the menu track once from the "m"-prefixed pieces, without textures, into
     * RaceController.sceneGraph, which is separate from the race world.
     */
    public final void loadMenu() {
        if (!this.boxesLoaded) {

            Model[] var2 = new Model[14];
            loadTrackModels(var2, null, "m");
            System.out.println("Load Menu");
            RaceController.sceneGraph = new SceneGraph(var2);
            this.boxesLoaded = true;
        }

    }


    /**
     * Runs each time the menu is entered. Car assets are reloaded because carsLoaded is forced
     * false, the 2D menu resources load only while menuReady is false, and then the menu track,
     * the camera and the stored update summary are set up.
     */
    public final void startMenu() {

        gcAndWait();
        this.carsLoaded = false;
        loadCarAssets();
        RaceMenu.carModels[1] = new Model(Assets.instance().loadBytes(RaceController.m3gPath("coche01")), null);

        if (!this.menuReady) {
            // 1300 / 14 = 92 with start 12, so the fourteen repaintAndWait calls in this block
            // reach 12 + 92 * 14 = 1300, which is 13 blocks and below the target of 14. The banner
            // therefore stays until loading is cleared below, and the extra call after loadMenu
            // gives 1392, which is still 13 blocks.
            setLoadTarget(14);

            String[] fileNames = {"fn.nfont", "3.png", "2.png", "f,png"};

            repaintAndWait();
            loadMiniAssets();
            repaintAndWait();

            // The font is read only when none is loaded, and through GameMIDlet.readResource
            // rather than Assets.
            if (RaceMenu.font == null) {
                RaceMenu.font = BitmapFont.load(GameMIDlet.readResource(fileNames[0]));
            }
            repaintAndWait();
            RaceMenu.bgImage = Assets.instance().loadImage(fileNames[1]);
            repaintAndWait();
            RaceMenu.dotImage = Assets.instance().loadImage("f.png");
            repaintAndWait();
            RaceMenu.lockImage = Assets.instance().loadImage("pro.png");
            repaintAndWait();
            RaceMenu.arrowImage = Assets.instance().loadImage(fileNames[2]);
            repaintAndWait();
            // A mutable 240x24 image, filled next by RaceMenu.fillGradient between two colours.
            RaceMenu.stripImage = Image.createImage(240, 24);
            repaintAndWait();
            RaceMenu.fillGradient(RaceMenu.stripImage.getGraphics(), 0, 0, RaceMenu.stripImage.getWidth(), RaceMenu.stripImage.getHeight(), -2151123, -8978432);
            repaintAndWait();
            // A mutable 240x27 image that fillGradientStrip fills after gi.png has loaded.
            RaceMenu.borderImage = Image.createImage(240, 27);
            repaintAndWait();
            RaceMenu.flagImage = Assets.instance().loadImage("gi.png");
            repaintAndWait();
            RaceMenu.fillGradientStrip(RaceMenu.borderImage.getGraphics(), 0, 0, 240, 27, -8978432, -2151123, 15);
            RaceMenu.carImage = Assets.instance().loadImage("fg.png");
            repaintAndWait();
            RaceMenu.podiumImage = Assets.instance().loadImage("mp.png");
            RaceMenu.padlockImage = Assets.instance().loadImage("can.png");
            repaintAndWait();
            RaceMenu.tileImage = Assets.instance().loadImage("ic.png");
            repaintAndWait();
        }

        // Builds the menu track on the first call only, because boxesLoaded guards it.
        loadMenu();
        repaintAndWait();
        loading = false;
        this.menuReady = true;

        // The 3D viewport is set to the full 240x320 screen.
        Engine.setViewport(240, 320);

        resetSimulation();

        // Reads the stored update summary; if the record is missing, the fields keep the defaults
        // set by resetGhostUpdate.
        loadGhostUpdate();
    }


    /**
     * Creates a new scene node to serve as the podium camera, aims it from (2000, 3000, 2496)
     * toward (1000, 500, 550) with up vector (0, 4096, 0), and makes it the engine camera.
     */
    private static void initSimulation() {

        GameMIDlet.menu.scene = new SceneNode(10, 30000, 700, 4096);
        GameMIDlet.menu.scene.transform.lookAt(2000, 3000, 2496, 1000, 500, 550, 0, 4096, 0);
        Engine.setCamera(GameMIDlet.menu.scene);
    }

    /**
     * Reuses the existing camera node through setPosition instead of allocating a new one, then
     * aims it for the menu through configureWorld.
     */
    public static void resetSimulation() {
        if (GameMIDlet.menu.scene == null) {
            GameMIDlet.menu.scene = new SceneNode(10, 30000, 500, 4096);
        } else {
            GameMIDlet.menu.scene.setPosition(10, 30000, 500, 4096);
        }
        RaceCanvas.configureWorld();
    }


    /**
     * Aims the menu camera from (0, 1500, 4096) toward (0, 0, 750) and installs it in the engine.
     */
    private static void configureWorld() {

        GameMIDlet.menu.scene.transform.lookAt(0, 1500, 4096, 0, 0, 750, 0, 4096, 0);
        Engine.setCamera(GameMIDlet.menu.scene);

    }


    /**
     * Loads the track piece models and sets their initial scale and position.
     */
    public final void loadTrackModels(Model[] var0, TextureLoader[] var1, String var2) {

           // Slot 0 stays null, and slots 1 to 12 receive the twelve track pieces in this fixed
           // order. var2 is the file-name prefix and var1 the texture set shared by all pieces, or
           // null for none.
           int index = 0;
           var0[index++] = null;
           var0[index++] = new Model(Assets.instance().loadBytes(RaceController.m3gPath(var2 + "boxes02")), var1);
           var0[index++] = new Model(Assets.instance().loadBytes(RaceController.m3gPath(var2 + "boxes03")), var1);
           var0[index++] = new Model(Assets.instance().loadBytes(RaceController.m3gPath(var2 + "curva180_01")), var1);
           var0[index++] = new Model(Assets.instance().loadBytes(RaceController.m3gPath(var2 + "curva180_02")), var1);
           var0[index++] = new Model(Assets.instance().loadBytes(RaceController.m3gPath(var2 + "curva180_03")), var1);
           var0[index++] = new Model(Assets.instance().loadBytes(RaceController.m3gPath(var2 + "curvacerrada01")), var1);
           var0[index++] = new Model(Assets.instance().loadBytes(RaceController.m3gPath(var2 + "curvacerrada02")), var1);
           var0[index++] = new Model(Assets.instance().loadBytes(RaceController.m3gPath(var2 + "curvacerrada03")), var1);
           var0[index++] = new Model(Assets.instance().loadBytes(RaceController.m3gPath(var2 + "recta01")), var1);
           var0[index++] = new Model(Assets.instance().loadBytes(RaceController.m3gPath(var2 + "zigzag01")), var1);
           var0[index++] = new Model(Assets.instance().loadBytes(RaceController.m3gPath(var2 + "zigzag02")), var1);
           var0[index++] = new Model(Assets.instance().loadBytes(RaceController.m3gPath(var2 + "zigzag03")), var1);


            // Scans slots 1 to 13, so the array needs at least 14 slots; the two callers pass 14
            // and 22. Each piece is scaled, raised by 700 and scaled again, in this order.
            for (int var6 = 1; var6 < 14; ++var6) {
                if (var0[var6] != null) {
                    var0[var6].animator.scale(15000, 15000, 15000);
                    var0[var6].animator.translate(0, 700, 0);
                    var0[var6].animator.scale(1617, 1617, 1617);
                }
            }

            // Sets boxesLoaded even when called from loadRaceAssets.
            boxesLoaded = true;
    }

    /**
     * Frees the car models and textures, then waits through gcAndWait.
     */
    public final void unloadScene() {
        unloadCarAssets();
        gcAndWait();
    }


    /**
     * paintOverlay must not run intro steps 1, 4, 5, 6 or 7 after this call, because those steps
     * use these images.
     */
    public static void releaseImages() {
        playImage = zedImage = splashImage = null;
        gcAndWait();
    }


    /**
     * Draws a right triangle of size horizontal lines that start one pixel further right and one
     * pixel higher on each row, all ending at x + size.
     */
    private static void drawSlantedBars(Graphics g, int x, int y, int size) {
        g.setClip(0, 0, 240, 320);
        g.setColor(-16777216);

        for (int row = 0; row < size; ++row) {
            g.setColor(-16777216);
            g.drawLine(x + row, y - row, x + size, y - row);
        }
    }


    /**
     * Draws lines on every second pixel: a height of 10 gives rows at y, y+2, y+4, y+6 and y+8,
     * and each vertical line spans the full height.
     */
    private static void drawGrid(Graphics g, int x, int y, int width, int height) {
        int line;
        for (line = 0; line < height >> 1; ++line) {
            g.drawLine(x, y + (line << 1), x + width, y + (line << 1));
        }

        for (line = 0; line < width >> 1; ++line) {
            g.drawLine(x + (line << 1), y, x + (line << 1), y + height);
        }
    }


    /**
     * Does nothing unless loading is set. Otherwise it adds one increment and then blocks in
     * serviceRepaints until paint has drawn the banner, so progress shows even while the loader
     * holds this thread.
     */
    public final void repaintAndWait() {

        if (loading) {
            loadedWork += loadIncrement;
            this.repaint();
            this.serviceRepaints();
        }
    }

    /**
     * Draws one intro step chosen by RaceController.stepCount; any value outside 1..7 draws
     * nothing.
     */
    private void paintOverlay(Graphics var1) {
        switch (RaceController.stepCount) {
            case 1:
                var1.setColor(10079232);
                var1.fillRect(0, 0, 240, 320);
                var1.drawImage(zedImage, trackX, trackY, 20);
                break;
            case 2:
                drawSlantedBars(var1, trackX + 127 - 24, trackY + zedHeight, 24);
                // The four box edges, each extended by shakeOffset at both ends.
                var1.drawLine(trackX - shakeOffset, trackY, trackX + 127 + shakeOffset, trackY);
                var1.drawLine(trackX - shakeOffset, trackY + zedHeight, trackX + 127 + shakeOffset, trackY + zedHeight);
                var1.drawLine(trackX, trackY - shakeOffset, trackX, trackY + zedHeight + shakeOffset);
                var1.drawLine(trackX + 127, trackY - shakeOffset, trackX + 127, trackY + zedHeight + shakeOffset);
                break;
            case 3:
                var1.setClip(0, 0, 240, 320);
                var1.setColor(-16777216);
                // Each shakeOffset from 0 to 7 fills one region outside the box; any other value
                // sets black but fills nothing.
                switch (shakeOffset) {
                    case 0:
                        var1.fillRect(0, trackY + zedHeight, trackX, 320 - (trackY + zedHeight));
                        break;
                    case 1:
                        var1.fillRect(trackX, 0, 127, trackY);
                        break;
                    case 2:
                        var1.fillRect(trackX + 127, trackY + zedHeight, 240 - (trackX + 127), 320 - (trackY + zedHeight));
                        break;
                    case 3:
                        var1.fillRect(trackX + 127, 0, 240 - (trackX + 127), trackY);
                        break;
                    case 4:
                        var1.fillRect(0, trackY, trackX, zedHeight);
                        break;
                    case 5:
                        var1.fillRect(trackX, trackY + zedHeight, 127, 320 - (trackY + zedHeight));
                        break;
                    case 6:
                        var1.fillRect(0, 0, trackX, trackY);
                        break;
                    case 7:
                        var1.fillRect(trackX + 127, trackY, 240 - (trackX + 127), zedHeight);
                }
                break;
            case 4:
                // The grid covers the zed image using its actual width, not the fixed 127.
                drawGrid(var1, trackX, trackY, zedImage.getWidth(), zedHeight);
                break;
            case 5:
                var1.drawImage(playImage, playX, playY, 20);
                drawGrid(var1, playX, playY, playWidth, playHeight);
                break;
            case 6:
                var1.drawImage(playImage, playX, playY, 20);
                break;
            case 7:
                var1.drawImage(splashImage, 0, 0, 20);
        }

    }

    /**
     * Draws the loading screen: a black background, three coloured triangles, five rows of key
     * boxes and labels, and the progress bar from loadedWork.
     */
    private static void drawBanner(Graphics var0) {
        var0.setColor(0);
        var0.fillRect(0, 0, 240, 320);

        int var1;
        for (var1 = 0; var1 < 3; ++var1) {
            var0.setColor(barColors[var1]);
            var0.fillTriangle(triangleCoords[var1 * 6], triangleCoords[(var1 * 6) + 1], triangleCoords[(var1 * 6) + 2], triangleCoords[(var1 * 6) + 3],
                               triangleCoords[(var1 * 6) + 4], triangleCoords[(var1 * 6) + 5]);
        }

        var1 = 0;
        Font var5 = var0.getFont();
        // Offsets that centre one glyph in a 26-pixel box; for example, a font height of 12 gives
        // 13 - 6 = 7.
        int var3 = 13 - (var5.getHeight() >> 1);
        int var6 = 13 - (var5.charWidth('0') >> 1);

        int var2;
        // Five rows, 28 pixels apart starting at y 41, so the boxes sit at y 41, 69, 97, 125 and
        // 153.
        for (var2 = 0; var2 < 5; ++var2) {

                // When texts is null, each of the five passes draws the same centred LOADING text
                // instead of a row.
                if (GameMIDlet.texts != null) {
                    RaceMenu.fillGradient(var0, 24, 41 + var1, 26, 26, -5678499, -14810107);

                var0.setClip(0, 0, 240, 320);
                var0.setColor(-1);
                var0.drawRect(24, 41 + var1, 26, 26);
                var0.drawString(String.valueOf(keyCodes[var2]), var6 + 24 + 2, var3 + 41 + var1 + 4, 0);
                var0.drawString(String.valueOf(GameMIDlet.texts[72 + var2]), var6 + 24 + 32, var3 + 41 + var1, 0);

            } else {
                var0.setColor(-1);
                // The text width is taken as seven times the width of 'O'.
                var0.drawString("LOADING", 120 - (var5.charWidth('O') * 7 >> 1), 160 - (var5.getHeight() >> 1), 0);
            }

            var1 += 28;
        }

        // The bar starts in one colour and switches at blocks 3, 6, 9 and 11, each new colour
        // holding from that block on.
        var2 = -14108671;
        int var4 = 0;

        // One block per 100 of loadedWork, so 13 at the full 1300. Block i sits at x 16 + 16i and
        // is 15 wide, and it grows one pixel taller per block while its bottom stays at y 307.
        for (int var7 = 0; var7 < loadedWork / 100; ++var7) {
            switch (var7) {
                case 3:
                    var2 = -8141565;
                    break;
                case 6:
                    var2 = -80384;
                    break;
                case 9:
                    var2 = -40192;
                    break;
                case 11:
                    var2 = -65280;
            }

            var0.setColor(var2);
            var0.fillRect(16 + 16 * var7, 298 - var4, 15, 9 + var4);
            ++var4;
        }

    }

    /**
     * Draws the podium screen: a sky half and a ground half, the engine scene, then three podium
     * cars and three trophy copies placed for this frame. Any exception, such as a podium model
     * that is not loaded, silently ends the rest of the method.
     */
    private static void drawWorld(Graphics var1) {
        var1.setClip(0, 0, 240, 320);
        var1.setColor(-6370202);
        var1.fillRect(0, 0, 240, 320);
        var1.setColor(-9474193);
        var1.fillRect(0, 160, 240, 160);
        Engine.render(var1);
        Engine.setLighting(true);

        try {
            podioModel.animator.setIdentity();
            podioModel.animator.translate(0, 700, 2000);
            podioModel.update();
            podiumModels[0].animator.setIdentity();
            podiumModels[0].animator.translate(0, 1000, -350);
            podiumModels[0].update();
            podiumModels[1].animator.setIdentity();
            podiumModels[1].animator.translate(1150, 1000, -350);
            podiumModels[1].update();
            podiumModels[2].animator.setIdentity();
            podiumModels[2].animator.translate(-1150, 1000, -350);
            podiumModels[2].update();


            // The single trophy mesh is placed three times. Each pass sets its texture, rebuilds
            // its transform and calls update before the next pass changes it: menuItems[1] in the
            // centre, [2] at x 1850 and [0] at x -1850, all sharing the height introOffset and the
            // angle introTicks.
            RaceMenu.carModels[0].applyTexture(RaceMenu.menuItems[1]);
            RaceMenu.carModels[0].animator.setIdentity();
            RaceMenu.carModels[0].animator.scale(2500, 2500, 2500);
            RaceMenu.carModels[0].animator.translate(0, 2700 + GameMIDlet.raceController.introOffset, -350);
            RaceMenu.carModels[0].animator.rotate(0, 4029, 0, GameMIDlet.raceController.introTicks);
            RaceMenu.carModels[0].update();
            RaceMenu.carModels[0].applyTexture(RaceMenu.menuItems[2]);
            RaceMenu.carModels[0].animator.setIdentity();
            RaceMenu.carModels[0].animator.scale(2500, 2500, 2500);
            RaceMenu.carModels[0].animator.translate(1850, 2700 + GameMIDlet.raceController.introOffset, -350);
            RaceMenu.carModels[0].animator.rotate(0, 4029, 0, GameMIDlet.raceController.introTicks);
            RaceMenu.carModels[0].update();
            RaceMenu.carModels[0].applyTexture(RaceMenu.menuItems[0]);
            RaceMenu.carModels[0].animator.setIdentity();
            RaceMenu.carModels[0].animator.scale(2500, 2500, 2500);
            RaceMenu.carModels[0].animator.translate(-1850, 2700 + GameMIDlet.raceController.introOffset, -350);
            RaceMenu.carModels[0].animator.rotate(0, 4029, 0, GameMIDlet.raceController.introTicks);
            RaceMenu.carModels[0].update();
            Engine.renderOverlay(var1);
        } catch (Exception var3) {
        }
    }


    public final void paint(Graphics g) {

        // While the loop is not running, the screen is only filled black.
        if (!running) {

            g.setColor(-16777216);
            g.fillRect(0, 0, 240, 320);

        } else {
            // The banner replaces the screen while loadedWork / 100 is below loadTotal. Once the
            // target is reached, this paint clears loading and goes on to draw the normal screen.
            if (loading) {
                drawBanner(g);
                if (loadedWork / 100 < loadTotal) {

                    return;
                }
                loading = false;
            }


            switch (RaceController.mode) {
                case 0:
                case 18: {
                    Engine.setLighting(false);
                    if (this.game != null) {
                        this.game.draw(g);
                    }


                    // The countdown animation is drawn only while stuckTimer is below 3000.
                    if (RaceController.stuckTimer < 3000L) {
                        g.setClip(0, 0, 240, 320);
                        countdownAnim.step(animTick);
                        countdownAnim.draw(g, 0, RaceController.stuckTimer, 120, 96, (byte) RaceController.turnDirection, false);
                    }
                    // A small red triangle with a black outline near the bottom-left corner.
                    g.setColor(0xffff0000);
                    g.fillTriangle(2, 308, 7, 313, 12, 308);
                    g.setColor(-16777216);
                    g.drawLine(2, 308, 7, 313);
                    g.drawLine(7, 313, 12, 308);
                    g.drawLine(12, 308, 2, 308);

                    // In game type 4, black bars finishSlide pixels tall close in from the top and
                    // the bottom.
                    if (RaceController.gameType == 4) {
                        g.setColor(-16777216);
                        g.fillRect(0, 0, 240, GameMIDlet.raceController.finishSlide);
                        g.fillRect(0, 320 - GameMIDlet.raceController.finishSlide, 240, GameMIDlet.raceController.finishSlide);
                    }

                    // Mode 18 is drawn once like a race frame and then switches to mode 4, which
                    // the switch below draws as the options screen.
                    if (RaceController.mode == 18) {
                        RaceController.mode = 4;
                    }

                    // Race time and the difference to the ghost's time
                    if (RaceController.timer > 0) {
                        g.setClip(0, 0, 240, 320);
                        // levelTimers[0] is in milliseconds: 83456 gives minutes 1, seconds 23,
                        // and 45 hundredths as the last field.
                        int var15 = RaceController.levelTimers[0] / 1000 / 60;
                        int var4 = RaceController.levelTimers[0] / 1000 % 60;
                        int var5 = RaceController.levelTimers[0] / 10 % 100;
                        String var6 = RaceController.twoDigits(var15);
                        String var7 = RaceController.twoDigits(var4);
                        String var8 = RaceController.twoDigits(var5);
                        var6 = var6 + ":" + var7 + ":" + var8 + "\n" + "\n";
                        long timeoffset;
                        // Example: a time of 83456 against a ghost time of 80000 gives an offset
                        // of 3456, shown as "+" with minutes 0, seconds 3 and hundredths 45. A
                        // ghost time at or above the current time gives "-".
                        if (GameMIDlet.canvas.ghostTime < RaceController.levelTimers[0])
                            timeoffset = RaceController.levelTimers[0] - GameMIDlet.canvas.ghostTime;
                        else
                            timeoffset = GameMIDlet.canvas.ghostTime - RaceController.levelTimers[0];
                        int var9 = (int) timeoffset;
                        int var10 = var9 / 1000 / 60;
                        int var11 = var9 / 1000 % 60;
                        int var12 = var9 / 10 % 100;
                        String var13 = RaceController.twoDigits(var10);
                        String var14 = RaceController.twoDigits(var11);
                        String var16 = RaceController.twoDigits(var12);
                        String var17 = null;
                        if (GameMIDlet.canvas.ghostTime < RaceController.levelTimers[0])
                            var17 = "+";
                        else
                            var17 = "-";
                        var6 = var6 + var17 + var13 + ":" + var14 + ":" + var16;
                        digitFont.draw(g, var6.toCharArray(), 0, 2, 240, 160, 3);
                    }

                   break;

                    }
                case 1:
               // The menu sub-screen follows subState: 1 and 5 show the ranking, 2 and 6 the
               // upgrades, 3 the race info, 4 the driver select, and any other value the main
               // menu.
               switch (RaceController.subState) {
                     case 1:
                    case 5:
                       GameMIDlet.menu.drawRanking(g);
                     break;
                     case 2:
                    case 6:
                   GameMIDlet.menu.drawUpgrades(g);
                   break;
                    case 3:
                   GameMIDlet.menu.drawRaceInfo(g);
                   break;
                    case 4:
                    GameMIDlet.menu.drawDriverSelect(g);
                   break;
                default:
                  GameMIDlet.menu.paintScreen(g);
                     break;
                         }
                     break;
                case 2:
                 paintOverlay(g);
                    break;
                case 3:
                // ScrollView type 5 uses the button layout; every other type uses the normal
                // dialog painting.
                switch (ScrollView.type) {
                       case 5:
                         menu.paintButtons(g);
                            break;
                       default:
                         menu.paint(g);
                         break;
                       }
                    break;
                case 4:
                GameMIDlet.menu.drawOptions(g);
                    break;
                case 5:
                ScrollView.paintRecords(g);
                    RaceMenu.drawStatusIcons(g, GameMIDlet.menu.mode);
                break;
                case 16:
                // Mode 16 draws the podium only for subState 1; other subStates leave the frame
                // unpainted.
                switch (RaceController.subState) {
                      case 1:
                    drawWorld(g);
                    break;
                     default:
                }
         }



    }
 }

    /**
     * Key events go straight to the shared InputHandler.
     */
    public final void keyPressed(int keyCode) {
        input.keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        input.keyReleased(keyCode);
    }

    /**
     * Measures the time since RaceController.clock and moves the clock to now. The full gap goes
     * to the statistics, but the return value is capped.
     */
    public static long tickElapsed() {
        long now = System.currentTimeMillis();
        long elapsed = now - RaceController.clock;
        RaceController.clock = now;
        // Only time spent in mode 0 is counted; with subState 0 it is also split into one of three
        // slots by RaceMenu.worldIndex, and values outside 0..2 add to no slot.
        if (RaceController.mode == 0) {
            totalTime += elapsed;
            if (RaceController.subState == 0) {
                switch (RaceMenu.worldIndex) {
                    case 0:
                        timeSlot0 += elapsed;
                        break;
                    case 1:
                        timeSlot1 += elapsed;
                        break;
                    case 2:
                        timeSlot2 += elapsed;
                }
            }
        }

        // Example: a 400 ms gap adds 400 to the totals but returns 150, which limits how many 20
        // ms steps a single pass can run.
        return elapsed >= 150L ? 150L : elapsed;
    }


   /**
    * Blocks the calling thread until running is cleared, resetting input on entry and on exit.
    */
   public final void runGameLoop() {
       input.reset();

       RaceController.clock = System.currentTimeMillis();
       RaceController.totalTime = 0L;
       running = true;

    while(running) {

        // tickElapsed refreshes the clock on every pass, so this fires only when a single pass was
        // held up for more than two seconds in mode 0. The race is then paused the same way
        // hideNotify pauses it: screen 8, mode 18, and subState saved into savedLevel before being
        // set to 0.
        if (System.currentTimeMillis() - RaceController.clock > 2000L && RaceController.mode == 0) {
            GameMIDlet.menu.pushScreen(8, 0);
            RaceController.mode = 18;
            RaceController.lapStart = RaceController.clock;
            RaceController.levelReady = true;
            RaceController.lastDelta = 0L;
            RaceController.savedLevel = RaceController.subState;
            RaceController.subState = 0;
        }

        // Fixed 20 ms update steps
        for(RaceController.totalTime += tickElapsed(); RaceController.totalTime > 20L && running; RaceController.totalTime -= 20L) {
            game.step();
        }

        // updateMode runs once per pass, then a synchronous repaint, then a 10 ms sleep.
        game.updateMode();
        RaceCanvas.this.repaint();
        RaceCanvas.this.serviceRepaints();
        try { Thread.sleep(10L);} catch (InterruptedException e) {e.printStackTrace();}

    }

    input.reset();
    RaceCanvas.this.serviceRepaints();

}



    /**
     * When the canvas is hidden during a race in mode 0, the race is paused: screen 8, mode 18,
     * and the current subState saved into savedLevel.
     */
    public final void hideNotify() {
        if (RaceController.mode == 0) {
            GameMIDlet.menu.pushScreen(8, 0);
            RaceController.mode = 18;
            RaceController.lapStart = RaceController.clock;
            RaceController.levelReady = true;
            RaceController.lastDelta = 0L;
            RaceController.savedLevel = RaceController.subState;
            RaceController.subState = 0;
        }

    }

    /**
     * Being shown again during mode 0 triggers the same pause as hideNotify.
     */
    public final void showNotify() {
        if (RaceController.mode == 0) {
            GameMIDlet.menu.pushScreen(8, 0);
            RaceController.mode = 18;
            RaceController.lapStart = RaceController.clock;
            RaceController.levelReady = true;
            RaceController.lastDelta = 0L;
            RaceController.savedLevel = RaceController.subState;
            RaceController.subState = 0;
        }

    }

    /**
     * Reads record "ghost" + id, for example ghost1: a UTF name, a long time, a flag byte where
     * only 1 means mirrored, a short count, and then that many shorts. It returns false when the
     * record is missing or a read fails, and fields read before a failure keep their new values.
     */
    public final boolean loadGhost(int recordId) {
        ghostPath = null;
        DataInputStream var2 = GameMIDlet.openRecord("ghost" + recordId);

        try {
            if (var2 == null) {
                return false;
            } else {
                ghostName = GameMIDlet.readUtf(var2);
                ghostTime = var2.readLong();
                ghostMirrored = var2.readByte() == 1;
                ghostPath = new short[var2.readShort()];

                for(int var3 = 0; var3 < ghostPath.length; ++var3) {
                    ghostPath[var3] = var2.readShort();
                }

                var2.close();
                return true;
            }
        } catch (Exception var4) {
            var4.printStackTrace();

            return false;
        }
    }

    /**
     * Writes the same field order that loadGhost reads, to record "ghost" + id; write errors are
     * printed, not thrown.
     */
    public final void saveGhost(int recordId, short[] ghostRecords) {
        try {
            ByteArrayOutputStream var3 = new ByteArrayOutputStream();
            DataOutputStream var4 = new DataOutputStream(var3);
            var4.write(GameMIDlet.encodeBytes(ghostName));
            // Ids 1 and 2 keep the current ghostTime, which readGhost sets from the server; any
            // other id stores the current race time.
            if (recordId != 1 && recordId != 2) {
                ghostTime = RaceController.levelTimers[0];
            }
            var4.writeLong(ghostTime);
            var4.writeByte(ghostMirrored ? 1 : 0);
            var4.writeShort(ghostRecords.length);

            int i = 0;
            while (i < ghostRecords.length) {
                var4.writeShort(ghostRecords[i]);
                i += 1;
            }

            GameMIDlet.saveRecord("ghost" + recordId, var3);
        } catch (Exception var5) {
            var5.printStackTrace();
        }
    }


    /**
     * Resets the summary, then reads the "ghostupdate" record in the order saveGhostUpdate writes
     * it. Returns false when the record is missing or a read fails.
     */
    private boolean loadGhostUpdate() {
        resetGhostUpdate();
        DataInputStream var1 = GameMIDlet.openRecord("ghostupdate");

        try {
            if (var1 == null) {
                return false;
            }

            updateName = GameMIDlet.readUtf(var1);
            updateVersion = var1.readLong();
            updateUrl = GameMIDlet.readUtf(var1);
            updateSize = var1.readLong();
            updateRequired = var1.readByte() != 0;
            updateMandatory = var1.readByte() != 0;

        } catch (Exception var3) {
            var3.printStackTrace();
            return false;
        }

        return true;
    }

    private void resetGhostUpdate() {
        updateName = "";
        updateVersion = 0L;
        updateUrl = "";
        updateSize = 0L;
        updateRequired = false;
        updateMandatory = false;
    }

    /**
     * Writes name, version, url, size and the two flag bytes, matching the order loadGhostUpdate
     * reads.
     */
    private void saveGhostUpdate() {
        try {
            ByteArrayOutputStream var2 = new ByteArrayOutputStream();
            DataOutputStream var3 = new DataOutputStream(var2);
            var3.write(GameMIDlet.encodeBytes(updateName));
            var3.writeLong(updateVersion);
            var3.write(GameMIDlet.encodeBytes(updateUrl));
            var3.writeLong(updateSize);
            var3.writeByte(updateRequired ? 1 : 0);
            var3.writeByte(updateMandatory ? 1 : 0);
            GameMIDlet.saveRecord("ghostupdate", var2);
        } catch (Exception var4) {
            var4.printStackTrace();
        }

    }


    /**
     * Progress payload: the given byte, RankingRequest's own block, a fixed byte 5, the player
     * code, pointCount and the three slot times.
     */
    private static void writeProgress(byte progressByte, DataOutputStream dataOutputStream) throws IOException {

        dataOutputStream.writeByte(progressByte);


        RankingRequest.begin();
        RankingRequest.writeTo(dataOutputStream);
        dataOutputStream.writeByte(5);
        dataOutputStream.write(GameMIDlet.encodeBytes(GameMIDlet.playerCode));
        dataOutputStream.writeInt(pointCount);
        dataOutputStream.writeLong(timeSlot0);
        dataOutputStream.writeLong(timeSlot1);
        dataOutputStream.writeLong(timeSlot2);
    }



    /**
     * Reads five groups. Each group gives a signed row count; a positive count is followed by an
     * int and then rows, each with a UTF name, three raw code bytes and a long time. A count of
     * zero or less gives an empty group.
     */
    private boolean readRankings(ByteArrayInputStream byteRanking) throws IOException {
        DataInputStream dataInputStream = new DataInputStream(byteRanking);
        if (rankings == null) {
            rankings = new Entry[5][];
        } else {
            for(int var3 = 0; var3 < 5; ++var3) {
                rankings[var3] = null;
            }
        }

        int firstRank = 0;
        byte readTotal = 0;
        byte readRows = 0;

        for(int groupIndex = 0; groupIndex < 5; ++groupIndex) {
            readTotal = dataInputStream.readByte();
            if (groupIndex == 0) {
                readRows = readTotal;
            }

            if (readTotal > 0) {
                int var4 = dataInputStream.readInt();
                if (groupIndex == 0) {
                    firstRank = var4;
                }

                rankCounts[groupIndex] = var4;
                rankings[groupIndex] = new RaceCanvas.Entry[readTotal];

                for(int var7 = 0; var7 < rankings[groupIndex].length; ++var7) {
                    rankings[groupIndex][var7] = new RaceCanvas.Entry();
                    rankings[groupIndex][var7].rank = var7 + 1;
                    // The name is read through byteRanking while the other fields come through
                    // dataInputStream; both wrap the same byte stream, so the reads stay in
                    // sequence.
                    rankings[groupIndex][var7].name = GameMIDlet.readUtf(byteRanking);
                    byte[] var8 = new byte[3];
                    dataInputStream.read(var8);
                    rankings[groupIndex][var7].code = new String(var8);
                    rankings[groupIndex][var7].time = dataInputStream.readLong();
                }

                // Example: 10 rows with an int of 57 relabel the last row as rank 57; an int of 3
                // keeps ranks 1 to 10, and savedTime then comes from row index 2.
                if (var4 > readTotal) {
                    rankings[groupIndex][readTotal - 1].rank = var4;
                }
            } else {
                rankings[groupIndex] = new RaceCanvas.Entry[0];
            }
        }

        // savedTime comes from group 0; firstRank - 1 must be a valid row of group 0.
        if (rankCounts[0] > readRows) {
            savedTime = (int)rankings[0][readRows - 1].time;
        } else {
            savedTime = (int)rankings[0][firstRank - 1].time;
        }

        return true;
    }

    /**
     * Reads a name, a version, a url and a size from the reply, reloads the stored summary, merges
     * the two, and saves only when one of the branches below marks a change.
     */
    private boolean readGhostUpdate(ByteArrayInputStream var1) throws IOException {
        DataInputStream var2 = new DataInputStream(var1);
        String var3 = GameMIDlet.readUtf(var2);
        long var4 = var2.readLong();
        String var6 = GameMIDlet.readUtf(var2);
        long var7 = var2.readLong();
        loadGhostUpdate();
        boolean var9 = false;
        // Example: stored version 0 and incoming 5 take the new name and set updateRequired; the
        // next check then stores version 5. Incoming 5 against stored 5 clears updateRequired and
        // marks a save. Incoming 7 against stored 5 only updates the version field.
        if ((var4 < updateVersion || updateVersion == 0L) && var4 != 0L && var4 != updateVersion) {
            updateName = var3;
            updateRequired = true;
            var9 = true;
        }

        if (var4 == updateVersion && var4 != 0L) {
            var9 = true;
            updateRequired = false;
        } else if (var4 != updateVersion && var4 != 0L) {
            updateVersion = var4;
        }

        // The size and url follow the same rules as the version and name above, with
        // updateMandatory in place of updateRequired.
        if ((var7 < updateSize || updateSize == 0L) && var7 != 0L && var7 != updateSize) {
            updateUrl = var6;
            updateMandatory = true;
            var9 = true;
        }

        if (var7 == updateSize && var7 != 0L) {
            var9 = true;
            updateMandatory = false;
        } else if (var7 != updateSize && var7 != 0L) {
            updateSize = var7;
        }

        if (var9) {
            saveGhostUpdate();
        }

        return true;
    }

    /**
     * Reads a ghost from the reply in the same layout as a ghost record and saves it to record 2
     * when mirrored, otherwise to record 1; those ids keep the downloaded time.
     */
    private boolean readGhost(ByteArrayInputStream var1) throws IOException {
        DataInputStream var2 = new DataInputStream(var1);
        ghostName = GameMIDlet.readUtf(var2);
        if (ghostName != "") {
            ghostTime = var2.readLong();
            ghostMirrored = var2.readByte() != 0;
            ghostPath = new short[var2.readShort()];

            for(int var3 = 0; var3 < ghostPath.length; ++var3) {
                ghostPath[var3] = var2.readShort();
            }

            saveGhost(ghostMirrored ? 2 : 1, ghostPath);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a two-choice dialog and returns what ScrollView.show reports; callers test the result
     * against 2.
     */
    public static int askYesNo(char[] caption) {
        return ScrollView.show(caption, null, RaceMenu.font, 0, 1, GameMIDlet.canvas, 3);
    }

    /**
     * Callers read request.code and request.in right after this returns.
     */
    private void sendAndWait(char[] caption, Thread worker) throws Exception {
        ScrollView.showAndWait(caption, RaceMenu.font, worker, this);
    }

    public static void showMessage(char[] caption) {
        ScrollView.show(caption, null, RaceMenu.font, 0, 0, GameMIDlet.canvas, 2);
    }

    public static void showError(char[] caption) {
        ScrollView.show(caption, null, RaceMenu.font, 0, 4, GameMIDlet.canvas, 0);
    }

    private String requestText(char[] title) {
        return ScrollView.captureText(title, RaceMenu.font, this, 2);
    }

    /**
     * Closes the input stream and the connection in separate try blocks, so a failure in one does
     * not skip the other; it accepts null and then runs gc.
     */
    private static void closeRequest(RankingRequest request) {

        if (request != null && request.in != null) {
            try {
                request.in.close();
            } catch (IOException var2) {
                var2.printStackTrace();
            }
        }

        if (request != null && request.conn != null) {
            try {
                ((Connection)request.conn).close();
            } catch (IOException var1) {
                var1.printStackTrace();
            }
        }

        System.gc();
    }

    /**
     * Returns true at once when a player code is already stored. Otherwise it asks first, then
     * loops on type 3 requests: code 0 moves to registration, and any other code goes to
     * handleResponse, with a success return once a player code has been set.
     */
    public final boolean syncRanking() {
        if (!GameMIDlet.playerCode.equals("")) {
            return true;
        } else if (askYesNo(GameMIDlet.prompts[2]) == 2) {
            return false;
        } else {
            RankingRequest var1 = null;

            try {
                boolean var2 = false;

                while(!var2) {
                    var1 = new RankingRequest(3, new ByteArrayOutputStream());
                    Thread var3 = new Thread(var1);
                    var3.start();
                    sendAndWait(GameMIDlet.prompts[8], var3);
                    if (var1.code == 0) {
                        closeRequest(var1);
                        return registerUser();
                    }

                    var2 = handleResponse(var1);
                    closeRequest(var1);
                    if (!GameMIDlet.playerCode.equals("")) {
                        GameMIDlet.saveSettings();
                        return true;
                    }
                }
            } catch (Exception var4) {
                showMessage(("-1: " + String.valueOf(GameMIDlet.prompts[7])).toCharArray());
                closeRequest(var1);
                return false;
            }

            closeRequest(var1);
            return false;
        }
    }

    private boolean registerUser() {
        GameMIDlet.pendingCode = requestText(GameMIDlet.prompts[5]);
        // An empty entry cancels registration and returns false.
        return !GameMIDlet.pendingCode.equals("") ? submitCode() : false;
    }

    /**
     * Sends the pending code in type 2 requests until it succeeds or handleResponse ends the loop.
     * On code 0 the pending code becomes the player code and is saved.
     */
    private boolean submitCode() {
        RankingRequest var1 = null;

        try {
            boolean var2 = false;

            while(!var2) {
                var1 = new RankingRequest(2, new ByteArrayOutputStream());
                Thread var3 = new Thread(var1);
                // The code bytes are written before the worker thread starts.
                var1.out.write(GameMIDlet.pendingCode.getBytes());
                var3.start();
                sendAndWait(GameMIDlet.prompts[6], var3);
                if (var1.code == 0) {
                    GameMIDlet.playerCode = GameMIDlet.pendingCode;
                    GameMIDlet.saveSettings();
                    closeRequest(var1);
                    return true;
                }

                var2 = handleResponse(var1);
                closeRequest(var1);
            }
        } catch (Exception var4) {
            showMessage(("-2: " + String.valueOf(GameMIDlet.prompts[7])).toCharArray());
            closeRequest(var1);
            return false;
        }

        closeRequest(var1);
        return false;
    }


    /**
     * Marks the first unlock and saves, then sends the progress payload in type 0 requests until
     * one succeeds or handleResponse stops the loop. Success stores the stats and parses the
     * rankings.
     */
    public final boolean uploadProgress(byte progressByte) {
        RankingRequest request = null;

        // The message texts[84] is shown only the first time, while unlocked[0] is still false.
        if (!RaceMenu.unlocked[0]) {
            RaceCanvas.showError(GameMIDlet.texts[84]);
        }

        RaceMenu.unlocked[0] = true;
        GameMIDlet.hasSave = true;
        GameMIDlet.save();
        boolean done = false;

        try {
            while(!done) {

                request = new RankingRequest(0, new ByteArrayOutputStream());
                Thread worker = new Thread(request);
                DataOutputStream out = new DataOutputStream(request.out);
                long savedSlot0 = 0L;
                long savedSlot1 = 0L;
                long savedSlot2 = 0L;
                // Outside replay mode, the slots are zeroed while the payload is written and
                // restored afterwards, so the server receives zeros. Replay mode sends the real
                // values.
                if (!replayMode) {
                    savedSlot0 = timeSlot0;
                    savedSlot1 = timeSlot1;
                    savedSlot2 = timeSlot2;
                    timeSlot0 = timeSlot1 = timeSlot2 = 0L;


                    System.out.println("Flag  Activado");

                }


                writeProgress(progressByte, out);
                if (!replayMode) {
                    timeSlot0 = savedSlot0;
                    timeSlot1 = savedSlot1;
                    timeSlot2 = savedSlot2;
                }

                worker.start();
                showError(GameMIDlet.prompts[6]);
                sendAndWait(GameMIDlet.prompts[6], worker);
                out.close();
                if (request.code == 0) {
                    long tStart0, tStart1, tStart2;

                    // On success, saveStats gets the stored slot times outside replay mode and
                    // zeros in replay mode.
                    if (replayMode) {
                        tStart0 = tStart1 = tStart2 = 0L;
                    } else {
                        tStart0 = timeSlot0;
                        tStart1 = timeSlot1;
                        tStart2 = timeSlot2;
                    }
                    GameMIDlet.saveStats(0, tStart0, tStart1, tStart2);
                    boolean ranked = readRankings(request.in);
                    closeRequest(request);
                    return ranked;
                }

                done = handleResponse(request);
                closeRequest(request);
            }
        } catch (Exception var11) {
            showMessage(("-3: " + String.valueOf(GameMIDlet.prompts[7])).toCharArray());
            closeRequest(request);
            return false;
        }

        closeRequest(request);
        return false;
    }

    public final boolean uploadGhostPath(short[] var1) {
        return sendRequest(4, 0, var1);
    }

    public final boolean requestGhost() {
        return sendRequest(5, 0, null);
    }

    public final boolean requestRank(byte arg) {
        // An argument of 0 sends byte 112, and any other value sends 113.
        return arg == 0 ? sendRequest(6, 112, null) : sendRequest(6, 113, null);
    }

    /**
     * Runs one request type in a loop until the reply code is 0 or handleResponse stops it. On an
     * exception the shown error number depends on the type: -7, -8 or -9.
     */
    private boolean sendRequest(int rType, int rValue, short[] rShort) {
        RankingRequest var5 = null;
        int errorCode = -66;
        boolean var7 = false;

        try {
            while(!var7) {
                var5 = new RankingRequest(rType, new ByteArrayOutputStream());
                Thread var8 = new Thread(var5);
                DataOutputStream var9 = new DataOutputStream(var5.out);
                // Type 5 sends byte 111, type 6 sends the given value, and type 4 sends byte 110,
                // the current race time, the path length and the path shorts.
                switch (rType) {
                    case 5:
                        errorCode = -8;
                        var5.out.write(111);
                        break;
                    case 6:
                        errorCode = -9;
                        var5.out.write(rValue);
                        break;
                    case 4:
                        errorCode = -7;
                        var9.write(110);
                        var9.writeLong(RaceController.levelTimers[0]);
                        var9.writeShort(rShort.length);

                        int var10;
                        for(var10 = 0; var10 < rShort.length; ++var10) {
                            var9.writeShort(rShort[var10]);
                        }
                }

                var8.start();
                sendAndWait(GameMIDlet.prompts[6], var8);
                var9.close();
                if (var5.code == 0) {
                    boolean var11 = false;


                    // Replies to types 4 and 5 are read as an update summary, and replies to type
                    // 6 as a ghost.
                    switch (rType) {
                        case 4:
                        case 5:
                            var11 = readGhostUpdate(var5.in);
                            break;
                        case 6:
                            var11 = readGhost(var5.in);
                    }

                    closeRequest(var5);
                    return var11;
                }

                var7 = handleResponse(var5);
                closeRequest(var5);
            }
        } catch (Exception var12) {
            showMessage((errorCode + ": " + String.valueOf(GameMIDlet.prompts[7])).toCharArray());

            closeRequest(var5);
            return false;
        }

        closeRequest(var5);
        return false;
    }

    // Handles a server reply code; returns true when the request loop should stop
    private boolean handleResponse(RankingRequest request) throws Exception {
        String message;
        int answer;
        // Codes 1, 2, 4 and 5 always stop the loop. Code 3 offers a suggested code and stops only
        // when the answer is 2. Code 6 and unknown codes ask whether to give up. A false return
        // makes the caller retry with a fresh request.
        switch (request.code) {
            case 1:
                showMessage(GameMIDlet.prompts[9]);
                return true;
            case 2:
                showMessage(GameMIDlet.prompts[10]);
                registerUser();
                return true;
            case 3:
                // The suggested code is upper-cased and kept as pendingCode.
                GameMIDlet.pendingCode = GameMIDlet.readUtf(request.in).toUpperCase();
                message = String.valueOf(GameMIDlet.prompts[11]) + " " + GameMIDlet.pendingCode;
                answer = askYesNo(message.toCharArray());
                if (answer == 2) {
                    registerUser();
                    return true;
                }
                break;
            case 4:
                // The server-assigned code becomes the player code and is saved before it is
                // shown.
                GameMIDlet.playerCode = GameMIDlet.readUtf(request.in).toUpperCase();
                GameMIDlet.saveSettings();

                message = String.valueOf(GameMIDlet.prompts[13]) + " " + GameMIDlet.playerCode;
                showMessage(message.toCharArray());
                return true;
            case 5:
                showMessage(GameMIDlet.prompts[12]);
                GameMIDlet.pendingCode = "";
                return true;
            case 6:
                // The first byte of the reply is shown as an error number ahead of the prompt.
                if (askYesNo((String.valueOf((byte) request.in.read()) + ": " + String.valueOf(GameMIDlet.prompts[7]) + ". " + String.valueOf(GameMIDlet.prompts[14])).toCharArray()) == 2) {
                    return true;
                }
                break;
            default:
                if (askYesNo((String.valueOf(GameMIDlet.prompts[7]) + ". " + String.valueOf(GameMIDlet.prompts[14])).toCharArray()) == 2) {
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Stops the game loop, sets state 1 and opens the purchase address with the dat parameter
     * built from codeText.
     */
    public static void openPurchaseUrl() throws Exception {
        running = false;
        GameMIDlet.state = 1;
        // The first three characters are read as a decimal number and the rest as hex bytes; for
        // example, "012ab" gives 12 and the single byte 0xab.
        int sNum = Integer.parseInt(GameMIDlet.codeText.substring(0, 3));
        byte[] sData = hexToBytes(GameMIDlet.codeText.substring(3));

        ByteArrayOutputStream sBaos = new ByteArrayOutputStream();
        DataOutputStream sDos = new DataOutputStream(sBaos);
        sDos.writeShort(sNum);
        sDos.write(sData);
        // Fixed bytes and an int follow the code bytes; the whole buffer is then hex-encoded and
        // URL-encoded.
        sDos.write(86);
        sDos.write(1);
        sDos.writeInt(1001);


        String var6 = GameMIDlet.encodeUrl(GameMIDlet.toHex(sBaos.toByteArray()), false);
        ((MIDlet)GameMIDlet.midlet).platformRequest(GameMIDlet.purchaseUrl + "?dat=" + var6);
    }

    /**
     * Each pair of hex characters becomes one byte, so "0aff" gives {10, -1}; an odd last
     * character is ignored.
     */
    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];

        for(int i = 0; i < bytes.length; ++i) {
            int charIndex = i * 2;
            bytes[i] = (byte)Integer.parseInt(hex.substring(charIndex, charIndex + 2), 16);
        }

        return bytes;
    }


    // One row of an online ranking table
    public static final class Entry {
        /**
         * The 1-based position in the group, except that the last row can carry the larger count
         * the server sends for the group.
         */
        public int rank;
        /**
         * Built from the three raw bytes read for the row.
         */
        public String code;
        public String name;
        public long time;
    }




}
