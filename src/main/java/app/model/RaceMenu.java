package app.model;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import zm.GameMIDlet;

public final class RaceMenu {

    public static final int[] columnBounds = {76, 100, 182};
    public static int listTop = 42;
    public static int rowSpacing = 6;
    public static final int colX = (RaceMenu.columnBounds[0] >> 1) - 22;
    public static int homeScreen = 0;
    public static final String[] langLabels = {"LANGUAGE", "LANGUE", "SPRACHE", "LINGUA", "IDIOMA"};
    public static final String[] langNames = {"ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"};
    public static byte[][] frameMap = {{0, 1, 2, 3, 4, 5, 6, 7}, {0, 1, 2, 5, 6, 7}, {0, 1, 2, 4, 5, 6, 7},
        {0, 1, 2, 3, 5, 6, 7}, {0, 1, 2, 3, 5, 6, 7}};
    public static short[][] pageItems = {
        {27, 28, 1, 2, 4, 3, 5, 6}, {0, 1, 2, 3, 4}, {7, 8},
        {14, 15}, {17, 108, 18}, {7, 8},
        {0, 1, 2, 3, 4}, {19, 13}, {20, 76, 108, 21, 23},
        {27, 28, 1, 3, 5, 6}, {27, 28, 1, 4, 3, 5, 6}, {0, 1, 2, 3, 4},
        {78, 79, 80}, {86, 87, 88},
        {101, 100}, {27, 28, 1, 2, 3, 5, 6}, {0, 1, 2, 3, 4}, {7, 8},
        {14, 15}
    };
    public int firstVisible = 0;
    public int selected = 0;
    public short[] items;
    public static BitmapFont font;
    public static BitmapFont bigFont;
    public int lineStep;
    public int lineBase;
    public int scrollOffset;
    public int markerOffset;
    public int arrowTop = 0;
    public int arrowBottom = 0;
    public static byte[][] upgradeLevels = new byte[8][4];
    public static byte[] stageParams;
    public static short[] upgradePrices;
    public static byte[] rewards;
    public static byte finishCount = 0;
    public static byte[] rankOrder = new byte[8];
    public static boolean[] rankTaken = new boolean[8];
    public static boolean[] unlocked = new boolean[7];
    public static boolean restoreFlag = false;
    public static Image arrowImage;
    public static Image bgImage;
    public static Image dotImage;
    public static Image lockImage;
    public static Image carImage;
    public static Image tileImage;
    public static Image podiumImage;
    public static Image padlockImage;
    public static Image stripImage;
    public static Image borderImage;
    public static Image flagImage;
    public static TextureLoader[] menuItems;
    public static Model[] carModels;
    public int mode = 0;
    public int screenId = 0;
    public static int stage;
    public static int lastFocus;
    public static int selectedLevel;
    public static int raceIndex;
    public static int lastSelected;
    public static int activeLevel;
    public static int worldIndex;
    public static int scoreB;
    public static int scoreA;
    public static int cash;
    public static int round;
    public static int slotCount;
    public static byte[] savedScreens;
    public byte[] savedModes = new byte[4];
    public byte[] savedIndexes = new byte[4];
    public boolean[] savedFlags = new boolean[4];
    public int returnFocus = 0;
    public int stackTop = -1;
    public int savedIndex = 0;
    public SceneNode scene;
    public boolean finished;
    public int listExtent;
    public boolean canScrollUp = true;
    public boolean canScrollDown = true;
    public static long tickStamp;
    public boolean rankingMode = false;
    public static int highlightTint;
    public static long tintStamp;
    public static int tintDelay;
    public int spinAngle = 0;
    public int rotation = 0;
    public short[][] textLines;
    public boolean scrolling = false;
    public int textWidth = 240;
    public int textMargin = 6;
    public int scrollBarX = 0;
    public int scrollBarLen = 0;
    public int scrollBarY = 0;
    public char[] text;
    public int linesPerPage;
    public int scrollPos;
    public static int paramA;
    public static int paramB;
    public static float paramE;
    public static int paramC;
    public static int paramD;
    public int waveOffset = 0;
    public int waveAngle = 0;
    public static final byte[][] worldStages;

    private static void startTimeTrial() {
        RaceController.mode = -1;
        RaceController.threshold = 1;
        GameMIDlet.canvas.unloadScene();
        RaceController.subState = 1;
        GameMIDlet.canvas.loadRaceAssets();
        RaceController.paused = false;
        RaceController.mode = 0;
    }

    private void initLayout() {
        this.lineStep = 0 + RaceMenu.font.lineGap + RaceMenu.font.lineHeight;
        this.lineBase = 13 - (RaceMenu.font.lineHeight + 3 >> 1);
        this.scrollOffset = this.lineBase;
        this.markerOffset = 10;
    }

    public RaceMenu() {
    }

    public RaceMenu(final GameMIDlet midlet) {
        this.initLayout();
    }

    public final void resetLayout() {
        this.lineStep = 0 + RaceMenu.font.lineGap + RaceMenu.font.lineHeight;
        this.lineBase = 13 - (RaceMenu.font.lineHeight + 3 >> 1);
        this.scrollOffset = this.lineBase;
        this.markerOffset = 10;
    }

    public final void enterStage(final boolean newPage) {
        RaceController.mode = -1;
        GameMIDlet.canvas.releaseScene();
        GameMIDlet.canvas.unloadTrackAssets();
        GameMIDlet.canvas.unloadScene();
        GameMIDlet.canvas.loadMenu();
        final TextureLoader[] tex0 = {new TextureLoader(Assets.instance().loadBytes(RaceController.pngPath("tmi")))};
        RaceMenu.carModels[0] = new Model(Assets.instance().loadBytes(RaceController.m3gPath("mi0")), tex0);
        if (newPage) {
            if (RaceMenu.round == 0) {
                if (RaceMenu.lastSelected == 0) {
                    RaceMenu.unlocked[1] = true;
                    ScrollView.show(GameMIDlet.texts[84], null, RaceMenu.font, 0, 0, GameMIDlet.canvas, 2);
                } else if (RaceMenu.lastSelected == 1) {
                    RaceMenu.unlocked[2] = true;
                    ScrollView.show(GameMIDlet.texts[84], null, RaceMenu.font, 0, 0, GameMIDlet.canvas, 2);
                } else if (RaceMenu.lastSelected == 2) {
                    RaceMenu.unlocked[4] = true;
                    ScrollView.show(GameMIDlet.texts[84], null, RaceMenu.font, 0, 0, GameMIDlet.canvas, 2);
                }
            }
            GameMIDlet.hasSave = true;
            GameMIDlet.commitProgress();
            GameMIDlet.save();
        }
        if (RaceMenu.round < RaceMenu.rewards.length) {
            RaceMenu.cash += RaceMenu.rewards[RaceMenu.round] * 100;
        }
        GameMIDlet.hasSave = true;
        GameMIDlet.save();
        RaceController.mode = -1;
        ScrollView.show(new StringBuffer().append(GameMIDlet.texts[82]).append(RaceMenu.cash).append("$").toString().toCharArray(), null, RaceMenu.font, 0, 0, GameMIDlet.canvas, 2);
        if (newPage && RaceMenu.round == 1) {
            ScrollView.show(GameMIDlet.texts[83], null, RaceMenu.font, 0, 0, GameMIDlet.canvas, 2);
        } else if (newPage && RaceMenu.round <= 3) {
            ScrollView.show(GameMIDlet.texts[83], null, RaceMenu.font, 0, 0, GameMIDlet.canvas, 2);
        } else if (!newPage) {
            RaceController.mode = 1;
            this.mode = 2;
            this.enterTrack();
            return;
        } else {
            ScrollView.show(GameMIDlet.texts[83], null, RaceMenu.font, 0, 0, GameMIDlet.canvas, 2);
        }
        if (GameMIDlet.onlineEnabled) {
            RaceController.mode = 5;
            if (1 == ScrollView.show(GameMIDlet.prompts[0], null, RaceMenu.font, 0, 1, GameMIDlet.canvas, 3) && GameMIDlet.canvas.syncRanking()) {
                RaceCanvas.replayMode = true;
                if (GameMIDlet.canvas.uploadProgress((byte)1)) {
                    RaceCanvas.replayMode = false;
                    RaceMenu.unlocked[1] = true;
                    GameMIDlet.hasSave = true;
                    if (RaceCanvas.savedTime >= 400) {
                        if (!RaceMenu.unlocked[6]) {
                            RaceCanvas.showError(GameMIDlet.texts[84]);
                        }
                        RaceMenu.unlocked[6] = true;
                    }
                    GameMIDlet.save();
                    this.mode = 4;
                    RaceCanvas.frameCounter = (RaceCanvas.rankings[0].length + 1) * 41;
                    RaceController.mode = 5;
                    RaceController.inputFlags = 0;
                    RaceController.paused = false;
                    return;
                }
                RaceCanvas.replayMode = false;
            }
        }
        RaceController.mode = 1;
        RaceController.subState = 0;
        this.goHome();
    }

    public final void onKey(final char key) {
        switch (RaceController.subState) {
            case 1: {
                switch (key) {
                    case '\0':
                    case '\u0002':
                    case '5': {
                        this.applyRewards();
                        RaceController.subState = 5;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 2:
            case 6: {
                switch (key) {
                    case '\0':
                    case '\u0002':
                    case '5': {
                        if (RaceMenu.stage != 0 && !RaceMenu.unlocked[RaceMenu.stage - 1] && !GameMIDlet.unlockAll) {
                            RaceController.mode = 3;
                            ScrollView.show(GameMIDlet.texts[92 + RaceMenu.stage - 1], GameMIDlet.texts[3], RaceMenu.font, 0, 0, GameMIDlet.canvas, 2);
                            RaceController.input.refresh();
                            RaceController.mode = 1;
                            return;
                        }
                        RaceMenu.paramA = 10 * (RaceMenu.stageParams[RaceMenu.stage * 4] - 5) / 10;
                        RaceMenu.paramB = 225 * (RaceMenu.stageParams[RaceMenu.stage * 4 + 1] - 5) / 10;
                        RaceMenu.paramE = 3.0f * (RaceMenu.stageParams[RaceMenu.stage * 4 + 2] - 6) / 10.0f;
                        RaceMenu.paramC = 4 * (RaceMenu.stageParams[RaceMenu.stage * 4 + 3] - 4) / 10;
                        RaceMenu.paramD = 300 * (RaceMenu.stageParams[RaceMenu.stage * 4 + 3] - 4) / 10;
                        this.mode = 6;
                        this.enterTrack();
                        GameMIDlet.hasSave = true;
                        GameMIDlet.save();
                        return;
                    }
                    case '\u0001': {
                        if (RaceController.subState != 6) {
                            RaceController.subState = 4;
                        }
                        return;
                    }
                    case '\u0003':
                    case '4': {
                        switch (this.selected) {
                            case 0: {
                                if (RaceController.subState != 6) {
                                    RaceMenu.stage = ((RaceMenu.stage - 1 > 0) ? (RaceMenu.stage - 1) : 0);
                                }
                                return;
                            }
                            default: {
                                if (RaceMenu.upgradeLevels[RaceMenu.stage][this.selected - 1] - 1 >= 0) {
                                    RaceMenu.upgradeLevels[RaceMenu.stage][this.selected - 1]--;
                                    RaceMenu.cash += RaceMenu.upgradePrices[(this.selected - 1) * 3 + RaceMenu.upgradeLevels[RaceMenu.stage][this.selected - 1]];
                                }
                                return;
                            }
                        }
                    }
                    case '\u0004':
                    case '6': {
                        switch (this.selected) {
                            case 0: {
                                if (RaceController.subState != 6) {
                                    RaceMenu.stage = ((RaceMenu.stage + 1 < 8) ? (RaceMenu.stage + 1) : 7);
                                }
                                return;
                            }
                            default: {
                                try {
                                    if (RaceMenu.upgradeLevels[RaceMenu.stage][this.selected - 1] + 1 + RaceMenu.stageParams[RaceMenu.stage * 4 + this.selected - 1] <= 10 && RaceMenu.upgradePrices[(this.selected - 1) * 3 + RaceMenu.upgradeLevels[RaceMenu.stage][this.selected - 1]] <= RaceMenu.cash && RaceMenu.upgradeLevels[RaceMenu.stage][this.selected - 1] < 3) {
                                        RaceMenu.cash -= RaceMenu.upgradePrices[(this.selected - 1) * 3 + RaceMenu.upgradeLevels[RaceMenu.stage][this.selected - 1]];
                                        RaceMenu.upgradeLevels[RaceMenu.stage][this.selected - 1]++;
                                    }
                                    return;
                                }
                                catch (Exception e) {
                                    System.out.println("Error:");
                                    return;
                                }
                            }
                        }
                    }
                    case '\u0005':
                    case '2': {
                        if (RaceMenu.stage != 0 && !RaceMenu.unlocked[RaceMenu.stage - 1]) {
                            return;
                        }
                        this.selected = ((this.selected - 1 > 0) ? (this.selected - 1) : 0);
                        return;
                    }
                    case '\u0006':
                    case '8': {
                        if (RaceMenu.stage != 0 && !RaceMenu.unlocked[RaceMenu.stage - 1]) {
                            return;
                        }
                        this.selected = ((this.selected + 1 <= 4) ? (this.selected + 1) : 4);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 3: {
                switch (key) {
                    case '\0':
                    case '\u0002':
                    case '5': {
                        this.returnFocus = this.selected;
                        final int carIndex = (RaceMenu.stage == 3) ? 2 : ((RaceMenu.stage < 4) ? RaceMenu.stage : 3);
                        RaceCanvas.playerCar = RaceCanvas.carModels[carIndex];
                        RaceCanvas.carModels[carIndex].applyTexture(RaceCanvas.carTextures[RaceMenu.stage][0]);
                        GameMIDlet.hasSave = true;
                        GameMIDlet.save();
                        RaceController.threshold = 3;
                        RaceController.mode = -1;
                        GameMIDlet.canvas.unloadScene();
                        RaceController.subState = 0;
                        GameMIDlet.canvas.loadRaceAssets();
                        RaceController.paused = false;
                        RaceController.mode = 0;
                        SoundPlayer.instance().stop();
                        return;
                    }
                    case '\u0001': {
                        if ((this.mode & 0x1) == 0x1) {
                            GameMIDlet.canvas.loadMenu();
                            this.goHome();
                            return;
                        }
                        if ((this.mode & 0x4) == 0x4) {
                            RaceController.paused = true;
                            RaceCanvas.resetSimulation();
                            RaceMenu.lastFocus = this.selected;
                            this.selected = 0;
                            RaceController.subState = 2;
                        }
                        return;
                    }
                    case '\u0003':
                    case '\u0004':
                    case '4':
                    case '6': {
                        return;
                    }
                    case '\u0005':
                    case '2': {
                        if (this.scrolling) {
                            this.scrollPos -= 5;
                            if (this.scrollPos < 0) {
                                this.scrollPos = 0;
                                return;
                            }
                        }
                        return;
                    }
                    case '\u0006':
                    case '8': {
                        if (this.scrolling) {
                            this.scrollPos += 5;
                            if (this.scrollPos >= (this.textLines.length - this.linesPerPage) * (RaceMenu.font.lineHeight + RaceMenu.font.lineGap)) {
                                this.scrollPos = (this.textLines.length - this.linesPerPage) * (RaceMenu.font.lineHeight + RaceMenu.font.lineGap);
                                return;
                            }
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 4: {
                switch (key) {
                    case '\0':
                    case '\u0002':
                    case '5': {
                        RaceMenu.lastFocus = this.selected;
                        this.selected = 0;
                        RaceController.subState = 2;
                        return;
                    }
                    case '\u0001': {
                        RaceCanvas.resetSimulation();
                        this.popScreen();
                        RaceController.subState = 0;
                        return;
                    }
                    case '\u0003':
                    case '4': {
                        this.selected = ((this.selected + 1 < 8) ? (this.selected + 1) : 7);
                        return;
                    }
                    case '\u0004':
                    case '6': {
                        this.selected = ((this.selected - 1 > 0) ? (this.selected - 1) : 0);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 5: {
                switch (key) {
                    case '\0':
                    case '\u0002':
                    case '5': {
                        final int code = advanceRound();
                        this.finished = (code == 0 || code == 1);
                        GameMIDlet.saveStats(RaceCanvas.pointCount, RaceCanvas.timeSlot0, RaceCanvas.timeSlot1, RaceCanvas.timeSlot2);
                        RankingRequest.write(0L, 1, 0, 0);
                        if (RaceMenu.round < RaceMenu.rewards.length) {
                            RaceMenu.cash += RaceMenu.rewards[RaceMenu.round] * 100;
                        }
                        GameMIDlet.hasSave = true;
                        GameMIDlet.save();
                        if (this.finished) {
                            clearRankings();
                            GameMIDlet.hasSave = true;
                            GameMIDlet.save();
                            RaceController.mode = -1;
                            GameMIDlet.canvas.unloadScene();
                            GameMIDlet.canvas.unloadTrackAssets();
                            GameMIDlet.canvas.loadTrackAssets();
                            RaceController.mode = -1;
                            RaceController.mode = 16;
                            RaceController.subState = 0;
                            return;
                        }
                        this.mode = 2;
                        RaceController.mode = 1;
                        this.enterTrack();
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            default: {
                switch (key) {
                    case '\0':
                    case '\u0002':
                    case '5': {
                        this.onMenuCommand(this.items[this.selected]);
                        return;
                    }
                    case '\u0001': {
                        if (this.screenId == 8) {
                            RaceController.mode = 0;
                            RaceController.paused = false;
                            RaceController.subState = RaceController.savedLevel;
                            return;
                        }
                        if (RaceController.mode == 4) {
                            RaceController.mode = 0;
                            return;
                        }
                        if (this.stackTop >= 0) {
                            this.popScreen();
                        }
                        return;
                    }
                    case '\u0005':
                    case '2': {
                        this.selected = ((this.selected - 1 >= 0) ? (this.selected - 1) : 0);
                        if (this.selected == this.firstVisible) {
                            this.firstVisible = ((this.firstVisible - 1 >= 0) ? (this.firstVisible - 1) : 0);
                        }
                        RaceMenu.highlightTint = 5;
                        this.canScrollDown = (this.selected < this.items.length - 1);
                        if (this.selected > 0) {
                            this.canScrollUp = true;
                            return;
                        }
                        this.canScrollUp = false;
                        return;
                    }
                    case '\u0006':
                    case '8': {
                        this.selected = ((this.selected + 1 < this.items.length) ? (this.selected + 1) : (this.items.length - 1));
                        if (this.selected == this.firstVisible + 4 - 1) {
                            this.firstVisible = ((this.firstVisible + 1 <= this.items.length - 4) ? (this.firstVisible + 1) : (this.items.length - 4));
                        }
                        RaceMenu.highlightTint = 5;
                        this.canScrollDown = (this.selected < this.items.length - 1);
                        if (this.selected > 0) {
                            this.canScrollUp = true;
                            return;
                        }
                        this.canScrollUp = false;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
        }
    }

    private void popScreen() {
        RaceMenu.restoreFlag = this.savedFlags[this.stackTop];
        this.savedIndex = this.savedIndexes[this.stackTop];
        this.applyScreen(RaceMenu.savedScreens[this.stackTop], this.savedModes[this.stackTop]);
        --this.stackTop;
    }

    private void applyScreen(final int screen, final int flags) {
        this.screenId = screen;
        this.mode = flags;
        this.items = RaceMenu.pageItems[screen];
        this.computeLayout();
        this.selected = 0;
        this.firstVisible = 0;
        RaceController.paused = true;
        this.canScrollUp = false;
        this.canScrollDown = (this.items.length >= 4);
    }

    public final void goHome() {
        RaceController.mode = 1;
        RaceController.subState = 0;
        this.stackTop = -1;
        this.pushWithFlag(RaceMenu.homeScreen, 2, 122);
    }

    public final void pushScreen(final int screen, final int flags) {
        RaceController.levelActive = true;
        this.firstVisible = 0;
        // flag 4 keeps the current screen on the back stack
        if ((flags & 0x4) == 0x4) {
            ++this.stackTop;
            RaceMenu.savedScreens[this.stackTop] = (byte)this.screenId;
            this.savedModes[this.stackTop] = (byte)this.mode;
            this.savedFlags[this.stackTop] = RaceMenu.restoreFlag;
            this.savedIndexes[this.stackTop] = (byte)this.savedIndex;
        }
        RaceMenu.restoreFlag = false;
        this.screenId = screen;
        this.mode = flags;
        this.items = RaceMenu.pageItems[screen];
        this.computeLayout();
        this.selected = 0;
        RaceController.paused = true;
        this.canScrollUp = false;
        this.canScrollDown = (this.items.length >= 4);
    }

    private void enterTrack() {
        RaceController.mode = -1;
        this.scene = new SceneNode(10, 30000, 512, 4096);
        this.scene.setPosition(10, 30000, 256, 4096);
        if (RaceController.sceneGraph == null) {
            GameMIDlet.canvas.loadMenu();
        }
        RaceController.sceneGraph.load(Assets.instance().loadBytes(new StringBuffer().append("circ").append(String.valueOf(RaceMenu.worldStages[RaceMenu.worldIndex][RaceMenu.raceIndex])).append(".ci").toString()));
        GameMIDlet.canvas.releaseScene();
        GameMIDlet.menu.scene.transform.lookAt(-((RaceController.sceneGraph.columns - 1) * SceneGraph.CELL >> 1), 10000, -((RaceController.sceneGraph.rows - 1) * SceneGraph.CELL >> 1), -((RaceController.sceneGraph.columns - 1) * SceneGraph.CELL >> 1), 0, -((RaceController.sceneGraph.rows - 1) * SceneGraph.CELL >> 1), 0, 0, 4096);
        Engine.setCamera(GameMIDlet.menu.scene);
        RaceController.mode = 1;
        this.selected = 0;
        RaceController.subState = 3;
        this.rotation = 0;
        RaceController.paused = false;
        this.layoutText(GameMIDlet.texts[54 + RaceMenu.raceIndex]);
    }

    private void computeLayout() {
        int top;
        if (this.items.length < 4) {
            this.listExtent = this.items.length * (RaceMenu.font.lineHeight + RaceMenu.font.lineGap + 0) - RaceMenu.font.lineGap - 0 + 3;
            top = 320 - this.listExtent - 6 - 6 - 12 - 14 - 24;
        } else {
            this.listExtent = 4 * (RaceMenu.font.lineHeight + RaceMenu.font.lineGap + 0) - RaceMenu.font.lineGap - 0 + 3;
            top = 166;
        }
        RaceMenu.listTop = top;
        if (this.screenId == 2) {
            RaceMenu.listTop = 163;
        }
        this.arrowTop = RaceMenu.listTop - 6 - 6;
        this.arrowBottom = RaceMenu.listTop + 6 + this.listExtent;
    }

    public final void showMainMenu() {
        this.screenId = 1;
        this.mode = 2;
        this.items = RaceMenu.pageItems[1];
        final int extent = ((this.items.length < 4) ? this.items.length : 4) * (RaceMenu.font.lineHeight + RaceMenu.font.lineGap + 0) - RaceMenu.font.lineGap - 0 + 3;
        RaceMenu.listTop = 141 + (57 - (extent >> 1));
        this.arrowTop = RaceMenu.listTop - 6 - 6;
        this.arrowBottom = RaceMenu.listTop + 6 + extent;
        RaceController.paused = true;
    }

    private void pushWithFlag(final int screen, final int flag, final int idx) {
        this.pushScreen(screen, flag);
        this.savedIndex = idx;
        RaceMenu.restoreFlag = true;
    }

    private void drawArrows(final Graphics graphics) {
        if (this.canScrollUp) {
            graphics.setClip(116, this.arrowTop, 9, 6);
            graphics.drawImage(RaceMenu.arrowImage, 116, this.arrowTop - 9, 0);
        }
        if (this.canScrollDown) {
            graphics.setClip(116, this.arrowBottom, 9, 6);
            graphics.drawImage(RaceMenu.arrowImage, 116, this.arrowBottom - 14, 0);
        }
    }

    public static void drawStatusIcons(final Graphics graphics, final int flags) {
        if (RaceMenu.font != null && GameMIDlet.texts != null) {
            if ((flags & 0x2) == 0x2) {
                RaceMenu.font.drawText(graphics, GameMIDlet.texts[29], 1, 295, 239, 24, 6);
            }
            if ((flags & 0x1) == 0x1) {
                RaceMenu.font.drawText(graphics, GameMIDlet.texts[31], 1, 295, 239, 24, 10);
            }
            if ((flags & 0x4) == 0x4) {
                RaceMenu.font.drawText(graphics, GameMIDlet.texts[30], 1, 295, 239, 24, 10);
            }
        }
    }

    public final void onMenuCommand(final int id) {
        if (this.screenId == 6) {
            GameMIDlet.language = id;
            GameMIDlet.saveSettings();
            GameMIDlet.loadTexts(id);
            if (this.stackTop >= 0) {
                RaceMenu.restoreFlag = this.savedFlags[this.stackTop];
                this.savedIndex = this.savedIndexes[this.stackTop];
                this.applyScreen(RaceMenu.savedScreens[this.stackTop], this.savedModes[this.stackTop]);
                --this.stackTop;
            }
            this.firstVisible = 0;
            this.selected = 0;
            return;
        }
        if (this.screenId == 1) {
            GameMIDlet.loadTexts(id);
            GameMIDlet.language = id;
            GameMIDlet.saveSettings();
            this.pushScreen(2, 2);
            return;
        }
        switch (id) {
            case 0: {
                this.pushWithFlag(3, 6, 0);
                RaceController.mode = 1;
                return;
            }
            case 1: {
                this.returnFocus = this.selected;
                this.pushWithFlag(4, 6, 1);
                return;
            }
            case 2: {
                this.returnFocus = 3;
                GameMIDlet.menu.pushScreen(14, 6);
                RaceController.mode = 1;
                this.screenId = 14;
                return;
            }
            case 3: {
                this.returnFocus = this.selected;
                this.pushWithFlag(7, 6, 3);
                return;
            }
            case 4: {
                this.returnFocus = this.selected;
                final int answer = ScrollView.show(GameMIDlet.prompts[16], null, RaceMenu.font, 0, 1, GameMIDlet.canvas, 3);
                if (answer == 1) {
                    RaceController.mode = 1;
                    try {
                        RaceCanvas.openPurchaseUrl();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        GameMIDlet.menu.goHome();
                        RaceController.mode = 1;
                        return;
                    }
                    RaceCanvas.running = false;
                    GameMIDlet.state = 3;
                    return;
                }
                GameMIDlet.menu.goHome();
                RaceController.mode = 1;
                return;
            }
            case 5: {
                this.returnFocus = this.selected;
                ScrollView.show(new StringBuffer().append(GameMIDlet.texts[11]).append(" ").append(GameMIDlet.version).append(GameMIDlet.texts[12]).toString().toCharArray(), GameMIDlet.texts[5], RaceMenu.font, 0, 0, GameMIDlet.canvas, 4);
                RaceController.mode = 1;
                return;
            }
            case 6: {
                RaceCanvas.running = false;
                GameMIDlet.state = 3;
                return;
            }
            case 7: {
                if (this.screenId == 5) {
                    this.popScreen();
                }
                else {
                    GameMIDlet.menu.goHome();
                }
                GameMIDlet.soundOn = false;
                GameMIDlet.saveSettings();
                SoundPlayer.instance().stop();
                return;
            }
            case 8: {
                if (this.screenId == 5) {
                    this.popScreen();
                }
                else {
                    this.pushWithFlag(RaceMenu.homeScreen, 2, 122);
                }
                if (RaceController.mode == 1) {
                    SoundPlayer.instance().play(GameMIDlet.menuMusic, true, false);
                }
                GameMIDlet.soundOn = true;
                GameMIDlet.saveSettings();
                return;
            }
            case 13: {
                ScrollView.show(GameMIDlet.texts[25], GameMIDlet.texts[13], RaceMenu.font, 0, 0, GameMIDlet.canvas, 4);
                RaceController.mode = 1;
                return;
            }
            case 14: {
                RaceController.levelReady = false;
                GameMIDlet.setRaceActive(false);
                if (RaceMenu.raceIndex != 0) {
                    RaceMenu.activeLevel = RaceMenu.selectedLevel;
                    RaceMenu.lastSelected = RaceMenu.selectedLevel;
                    final int carIndex = (RaceMenu.stage == 3) ? 2 : ((RaceMenu.stage < 4) ? RaceMenu.stage : 3);
                    RaceCanvas.playerCar = RaceCanvas.carModels[carIndex];
                    RaceCanvas.carModels[carIndex].applyTexture(RaceCanvas.carTextures[RaceMenu.stage][0]);
                    this.mode = 2;
                    this.enterTrack();
                    return;
                }
                this.pushWithFlag(12, 6, 0);
                RaceController.mode = 1;
                return;
            }
            case 15: {
                RaceController.levelReady = false;
                final int answer = ScrollView.show(GameMIDlet.texts[16], GameMIDlet.texts[3], RaceMenu.font, 0, 1, GameMIDlet.canvas, 3);
                if (answer == 1) {
                    RaceMenu.cash = 0;
                    RaceMenu.raceIndex = 0;
                    RaceMenu.scoreA = 0;
                    RaceMenu.scoreB = 0;
                    RaceMenu.round = 0;
                    RaceMenu.stage = 0;
                    RaceMenu.worldIndex = 0;
                    RankingRequest.write(0L, 0, 1, 0);
                    for (int i = 0; i < RaceController.kartValues.length; ++i) {
                        RaceController.kartValues[i] = 0;
                    }
                    GameMIDlet.hasSave = true;
                    GameMIDlet.save();
                    this.pushWithFlag(12, 6, 0);
                    RaceController.mode = 1;
                    return;
                }
                RaceController.mode = 1;
                return;
            }
            case 17: {
                this.pushWithFlag(5, 6, 17);
                return;
            }
            case 18: {
                this.pushWithFlag(6, 6, 18);
                return;
            }
            case 19: {
                ScrollView.show(GameMIDlet.texts[10], GameMIDlet.texts[19], RaceMenu.font, 0, 0, GameMIDlet.canvas, 4);
                RaceController.mode = 1;
                return;
            }
            case 20: {
                RaceController.mode = 0;
                RaceController.paused = false;
                RaceController.levelReady = false;
                RaceController.subState = RaceController.savedLevel;
                RaceController.timerBase += RaceController.lastDelta;
                return;
            }
            case 21: {
                if (GameMIDlet.soundOn) {
                    GameMIDlet.soundOn = false;
                    GameMIDlet.writeRecord("son", (GameMIDlet.soundOn ? "1" : "0").getBytes());
                    SoundPlayer.instance().stop();
                    return;
                }
                GameMIDlet.soundOn = true;
                GameMIDlet.writeRecord("son", (GameMIDlet.soundOn ? "1" : "0").getBytes());
                return;
            }
            case 22: {
                GameMIDlet.hasSave = true;
                GameMIDlet.save();
                return;
            }
            case 23: {
                RaceController.mode = -1;
                GameMIDlet.canvas.unloadTrackAssets();
                GameMIDlet.canvas.startMenu();
                RaceController.mode = 1;
                GameMIDlet.menu.goHome();
                return;
            }
            case 27: {
                RaceController.threshold = 3;
                this.returnFocus = this.selected;
                if (GameMIDlet.hasSave) {
                    this.pushWithFlag(3, 6, 27);
                    return;
                }
                RankingRequest.write(0L, 0, 1, 0);
                this.pushWithFlag(12, 6, 0);
                return;
            }
            case 28: {
                if (GameMIDlet.onlineEnabled) {
                    final int answer = ScrollView.show(GameMIDlet.texts[89], GameMIDlet.texts[3], RaceMenu.font, 0, 1, GameMIDlet.canvas, 3);
                    if (answer == 1) {
                        GameMIDlet.canvas.requestGhost();
                        this.pushScreen(13, 6);
                        this.returnFocus = 1;
                        RaceCanvas.resetSimulation();
                        RaceController.mode = 1;
                        RaceController.subState = 0;
                        return;
                    }
                    GameMIDlet.canvas.updateRequired = false;
                    GameMIDlet.canvas.updateMandatory = false;
                    RaceController.mode = 1;
                    this.pushScreen(13, 6);
                    RaceController.subState = 0;
                    this.returnFocus = 1;
                    RaceCanvas.resetSimulation();
                    return;
                }
                this.rankingMode = false;
                startTimeTrial();
                return;
            }
            case 76: {
                if (RaceController.gameType == 1) {
                    RaceController.camera.viewMode = (RaceController.camera.viewMode + 1) % 3;
                    return;
                }
                break;
            }
            case 78:
            case 79:
            case 80: {
                RaceMenu.selectedLevel = id - 78;
                RaceMenu.activeLevel = RaceMenu.selectedLevel;
                RaceMenu.lastSelected = RaceMenu.selectedLevel;
                if (RaceMenu.worldIndex < RaceMenu.selectedLevel && !GameMIDlet.unlockAll) {
                    break;
                }
                RaceController.subState = 4;
                ++this.stackTop;
                RaceMenu.savedScreens[this.stackTop] = (byte)this.screenId;
                this.savedModes[this.stackTop] = (byte)this.mode;
                this.savedFlags[this.stackTop] = RaceMenu.restoreFlag;
                this.savedIndexes[this.stackTop] = (byte)this.savedIndex;
                this.selected = 7;
                return;
            }
            case 86: {
                this.rankingMode = false;
                startTimeTrial();
                return;
            }
            case 87: {
                this.rankingMode = true;
                if (GameMIDlet.canvas.updateRequired) {
                    ScrollView.show(GameMIDlet.texts[91], null, RaceMenu.font, 0, 0, GameMIDlet.canvas, 2);
                    GameMIDlet.canvas.requestRank((byte)0);
                }
                if (GameMIDlet.canvas.updateName.compareTo("") == 0 && !RaceController.recordStoreExists("gb")) {
                    RaceController.mode = 3;
                    ScrollView.show(GameMIDlet.texts[90], null, RaceMenu.font, 0, 0, GameMIDlet.canvas, 2);
                    RaceController.mode = 1;
                    return;
                }
                startTimeTrial();
                return;
            }
            case 88: {
                this.rankingMode = true;
                if (GameMIDlet.canvas.updateMandatory) {
                    ScrollView.show(GameMIDlet.texts[91], null, RaceMenu.font, 0, 0, GameMIDlet.canvas, 2);
                    GameMIDlet.canvas.requestRank((byte)1);
                }
                if (GameMIDlet.canvas.updateUrl.compareTo("") == 0 && !RaceController.recordStoreExists("gf")) {
                    ScrollView.show(GameMIDlet.texts[90], null, RaceMenu.font, 0, 0, GameMIDlet.canvas, 2);
                    RaceController.mode = 1;
                    return;
                }
                startTimeTrial();
                return;
            }
            case 100: {
                RaceController.mode = -1;
                if (GameMIDlet.canvas.syncRanking() && GameMIDlet.canvas.uploadProgress((byte)2)) {
                    if (RaceCanvas.savedTime >= 400) {
                        if (!RaceMenu.unlocked[6]) {
                            RaceCanvas.showMessage(GameMIDlet.texts[84]);
                        }
                        RaceMenu.unlocked[6] = true;
                        GameMIDlet.hasSave = true;
                        GameMIDlet.save();
                    }
                    this.mode = 4;
                    RaceCanvas.frameCounter = (RaceCanvas.rankings[0].length + 1) * 41;
                    RaceController.mode = 5;
                    RaceController.inputFlags = 0;
                    RaceController.paused = false;
                    return;
                }
                GameMIDlet.menu.goHome();
                RaceController.mode = 1;
                return;
            }
            case 101: {
                RaceController.mode = -1;
                if (GameMIDlet.canvas.syncRanking() && GameMIDlet.canvas.uploadProgress((byte)1)) {
                    if (RaceCanvas.savedTime >= 400) {
                        if (!RaceMenu.unlocked[6]) {
                            RaceCanvas.showMessage(GameMIDlet.texts[84]);
                        }
                        RaceMenu.unlocked[6] = true;
                        GameMIDlet.hasSave = true;
                        GameMIDlet.save();
                    }
                    this.mode = 4;
                    RaceCanvas.frameCounter = (RaceCanvas.rankings[0].length + 1) * 41;
                    RaceController.mode = 5;
                    RaceController.inputFlags = 0;
                    RaceController.paused = false;
                    return;
                }
                GameMIDlet.hasSave = true;
                GameMIDlet.save();
                GameMIDlet.menu.goHome();
                RaceController.mode = 1;
                return;
            }
            case 108:
            case 109: {
                if (RaceController.autoGears) {
                    RaceMenu.pageItems[4][1] = 109;
                    RaceMenu.pageItems[8][2] = 109;
                    RaceController.autoGears = false;
                    GameMIDlet.saveSettings();
                    return;
                }
                RaceMenu.pageItems[4][1] = 108;
                RaceMenu.pageItems[8][2] = 108;
                RaceController.autoGears = true;
                GameMIDlet.saveSettings();
                return;
            }
            case 110:
            case 111: {
                boolean enabled;
                if (GameMIDlet.vibrationOn) {
                    RaceMenu.pageItems[4][2] = 110;
                    RaceMenu.pageItems[8][4] = 110;
                    enabled = false;
                }
                else {
                    RaceMenu.pageItems[4][2] = 111;
                    RaceMenu.pageItems[8][4] = 111;
                    enabled = true;
                }
                GameMIDlet.vibrationOn = enabled;
                break;
            }
            default: {
                break;
            }
        }
    }

    private void drawLanguageMenu(final Graphics graphics) {
        if (this.screenId == 6) {
            graphics.drawImage(RaceMenu.bgImage, 0, 152, 20);
        }
        int y = RaceMenu.listTop + 0;
        final int end = (this.firstVisible + 4 < RaceMenu.langNames.length) ? (this.firstVisible + 4) : RaceMenu.langNames.length;
        RaceMenu.font.drawText(graphics, RaceMenu.langLabels[this.selected].toCharArray(), 0, 0, 240, 27, 17);
        for (int i = this.firstVisible; i < end; ++i) {
            if (i == this.selected) {
                fillGradient(graphics, 0, y - this.lineBase, 240, 26, -2151123, -8978432);
            }
            graphics.setClip(0, 0, 240, 320);
            RaceMenu.font.drawText(graphics, RaceMenu.langNames[i].toCharArray(), 0, y, 240, 213, 1);
            y += this.lineStep;
        }
        drawStatusIcons(graphics, this.mode);
        graphics.setClip(116, this.arrowTop, 9, 6);
        graphics.drawImage(RaceMenu.arrowImage, 116, this.arrowTop - 9, 0);
        graphics.setClip(116, this.arrowBottom, 9, 6);
        graphics.drawImage(RaceMenu.arrowImage, 116, this.arrowBottom - 14, 0);
    }

    private void drawSoundPrompt(final Graphics graphics) {
        int y = 163;
        final int end = (this.firstVisible + 4 < this.items.length) ? (this.firstVisible + 4) : this.items.length;
        RaceMenu.font.drawText(graphics, GameMIDlet.texts[9], 0, this.arrowTop - RaceMenu.font.lineGap - (RaceMenu.font.lineHeight << 1), 240, 213, 1);
        for (int i = this.firstVisible; i < end; ++i) {
            if (i == this.selected) {
                fillGradient(graphics, 0, y - this.lineBase, 240, 26, -2151123, -8978432);
            }
            graphics.setClip(0, 0, 240, 320);
            RaceMenu.font.drawText(graphics, GameMIDlet.texts[this.items[i]], 0, y, 240, 213, 1);
            y += this.lineStep;
        }
        drawStatusIcons(graphics, this.mode);
        graphics.setClip(116, this.arrowTop, 9, 6);
        graphics.drawImage(RaceMenu.arrowImage, 116, this.arrowTop - 9, 0);
        graphics.setClip(116, this.arrowBottom, 9, 6);
        graphics.drawImage(RaceMenu.arrowImage, 116, this.arrowBottom - 14, 0);
    }

    public final void drawOptions(final Graphics graphics) {
        graphics.setColor(-16777216);
        graphics.setClip(0, 98, 240, 124);
        drawCheckerboard(graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawLine(0, 97, 240, 97);
        graphics.drawLine(0, 223, 240, 223);
        graphics.setColor(-1);
        graphics.drawLine(0, 98, 240, 98);
        graphics.drawLine(0, 222, 240, 222);
        int y = 98 + RaceMenu.rowSpacing;
        final int end = (this.firstVisible + 4 < this.items.length) ? (this.firstVisible + 4) : this.items.length;
        for (int i = this.firstVisible; i < end; ++i) {
            if (i == this.selected) {
                drawSelectionBar(graphics, y - this.scrollOffset, 240);
            }
            if (i == 3) {
                if (GameMIDlet.soundOn) {
                    RaceMenu.font.drawString(graphics, new StringBuffer().append(GameMIDlet.texts[21]).append(" ").append(GameMIDlet.texts[8]).toString().toCharArray(), 33, y, 20);
                } else {
                    RaceMenu.font.drawString(graphics, new StringBuffer().append(GameMIDlet.texts[21]).append(" ").append(GameMIDlet.texts[7]).toString().toCharArray(), 33, y, 20);
                }
            } else {
                RaceMenu.font.drawString(graphics, GameMIDlet.texts[this.items[i]], 33, y, 20);
            }
            y += this.lineStep;
        }
    }

    public static void drawBackground(final Graphics graphics) {
        try {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(-16777216);
            graphics.fillRect(0, 0, 240, 320);
            if (RaceMenu.bgImage != null) {
                graphics.drawImage(RaceMenu.bgImage, 0, 152, 20);
                graphics.drawImage(RaceMenu.stripImage, 0, 0, 0);
                graphics.drawImage(RaceMenu.stripImage, 0, 296, 0);
                graphics.setColor(-1);
                graphics.setClip(0, 0, 240, 320);
                graphics.fillRect(0, 25, 240, 1);
                graphics.fillRect(0, 294, 240, 1);
            }
        }
        catch (Exception ex) {}
    }

    private static void drawCheckerboard(final Graphics graphics) {
        int x = 0;
        int y = 0;
        int dark = 0;
        for (int i = 0; i <= 7; ++i) {
            for (int j = 0; j <= 10; ++j) {
                graphics.setColor((dark != 0) ? -16777216 : -14540254);
                dark = ((dark == 0) ? 1 : 0);
                graphics.fillRect(x, y, 32, 32);
                y += 32;
            }
            y = 0;
            x += 32;
        }
    }

    public final void drawDriverSelect(final Graphics graphics) {
        drawBackground(graphics);
        int angle = 90;
        graphics.setColor(-1);
        int frameY = 0;
        for (int j = 0; j < 8; ++j) {
            final int x = (int)(240L + (RaceController.cos(angle << 10) * 194L >> 10));
            final int y = (int)(290L - (RaceController.sin(angle << 10) * 194L >> 10));
            angle += 11;
            if (this.selected == j) {
                graphics.setClip(x - 12 - 30, y + 2 - 8, 6, 9);
                graphics.drawImage(RaceMenu.arrowImage, x - 12 - 30 - 0, y - 0 + 2 - 8, 0);
                graphics.setClip(x + 24 - 30, y + 2 - 8, 6, 9);
                graphics.drawImage(RaceMenu.arrowImage, x + 24 - 5 - 30, y - 0 + 2 - 8, 0);
                graphics.setClip(x - 4 - 30, y - 4 - 8, 8, 7);
                graphics.drawImage(RaceMenu.arrowImage, x - 4 - 26 - 30, y - 4 - 23 - 8, 0);
                graphics.setClip(x + 14 - 30, y - 4 - 8, 8, 7);
                graphics.drawImage(RaceMenu.arrowImage, x + 14 - 19 - 30, y - 4 - 23 - 8, 0);
                graphics.setClip(x + 14 - 30, y + 9 - 8, 8, 7);
                graphics.drawImage(RaceMenu.arrowImage, x + 14 - 19 - 30, y + 9 - 17 - 8, 0);
                graphics.setClip(x - 4 - 30, y + 9 - 8, 8, 7);
                graphics.drawImage(RaceMenu.arrowImage, x - 4 - 26 - 30, y + 9 - 17 - 8, 0);
            }
            graphics.setClip(x - 30, y - 8, 18, 12);
            graphics.drawImage(RaceMenu.carImage, x - 30, y - frameY - 8, 0);
            frameY += 12;
        }
        graphics.setClip(99, 172, 141, 79);
        graphics.drawImage(RaceMenu.podiumImage, 99, 172, 0);
        RaceMenu.font.drawString(graphics, GameMIDlet.texts[63 + this.selected], 13, 49, 0);
        RaceMenu.font.drawText(graphics, GameMIDlet.texts[71], 0, 0, 240, 24, 3);
        drawStatusIcons(graphics, 3);
    }

    private void layoutText(final char[] text) {
        this.textLines = RaceMenu.font.wrapText(text, 94);
        final int height = this.textLines.length * (RaceMenu.font.lineHeight + RaceMenu.font.lineGap) - RaceMenu.font.lineGap;
        this.text = text;
        this.scrollPos = 0;
        if (height > 94) {
            this.scrolling = true;
            this.textMargin = 12;
            this.textWidth = 240 - this.textMargin - 10 - 5;
            this.textLines = RaceMenu.font.wrapText(text, this.textWidth);
            this.scrollBarX = 234;
            this.scrollBarLen = 90;
            this.scrollBarY = 244 - (this.scrollBarLen >> 1) + 1;
        } else {
            this.scrolling = false;
        }
        this.linesPerPage = 94 / (RaceMenu.font.lineHeight + RaceMenu.font.lineGap);
        if (this.linesPerPage == this.textLines.length) {
            this.scrolling = false;
        }
    }

    public final void drawRaceInfo(final Graphics graphics) {
        drawBackground(graphics);
        this.rotation += 45;
        this.scene.transform.setIdentity();
        this.scene.transform.rotate(4096, 0, 0, 600);
        this.scene.transform.rotate(0, 0, 4096, -this.rotation);
        this.scene.transform.translate(0, -800, -8000);
        Engine.bindTarget(graphics);
        Engine.light.setColor(32, 32, 32);
        Engine.setDepthTest(true);
        try {
            RaceController.sceneGraph.render();
            Engine.releaseTarget(graphics);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        graphics.drawImage(RaceMenu.stripImage, 0, 0, 0);
        graphics.setClip(0, 169, 240, 169);
        graphics.setColor(-16777216);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(RaceMenu.bgImage, 0, 152, 20);
        graphics.drawImage(RaceMenu.stripImage, 0, 0, 0);
        graphics.drawImage(RaceMenu.stripImage, 0, 296, 0);
        graphics.setColor(-1);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 25, 240, 1);
        graphics.fillRect(0, 294, 240, 1);
        graphics.setColor(-16777216);
        graphics.fillRect(0, 24, 240, 1);
        graphics.setClip(0, 0, 240, 320);
        fillGradient(graphics, 0, 169, 240, 26, -2151123, -8978432);
        graphics.setClip(0, 197, this.textWidth + 5, 94);
        if (this.scrolling) {
            RaceMenu.font.drawLines(graphics, this.text, this.textLines, 0, 197 - this.scrollPos % (RaceMenu.font.lineHeight + RaceMenu.font.lineGap), this.textWidth, 1, this.scrollPos / (RaceMenu.font.lineHeight + RaceMenu.font.lineGap), this.linesPerPage + 1);
            graphics.setClip(0, 0, 240, 320);
            final int barHeight = this.scrollBarLen - 2;
            graphics.setColor(-1);
            graphics.drawRect(this.scrollBarX - 1 - 1, this.scrollBarY, 5, barHeight - 1);
            graphics.setColor(-16777216);
            final int thumbHeight = (barHeight - 4) * 94 / (this.textLines.length * (RaceMenu.font.lineHeight + RaceMenu.font.lineGap));
            graphics.setColor(-1);
            graphics.fillRect(this.scrollBarX, this.scrollPos * (barHeight - 4 - thumbHeight) / ((this.textLines.length - this.linesPerPage) * (RaceMenu.font.lineHeight + RaceMenu.font.lineGap)) + this.scrollBarY + 1 + 2, 2, thumbHeight);
        } else {
            graphics.setClip(0, 0, 240, 320);
            RaceMenu.font.drawText(graphics, GameMIDlet.texts[54 + RaceMenu.raceIndex], 0, 195, 240, 99, 3);
        }
        RaceMenu.font.drawText(graphics, GameMIDlet.texts[62], 0, 0, 240, 24, 3);
        RaceMenu.font.drawText(graphics, GameMIDlet.texts[46 + RaceMenu.raceIndex], 0, 167, 240, 24, 3);
        drawStatusIcons(graphics, this.mode);
    }

    public final void drawUpgrades(final Graphics graphics) {
        drawBackground(graphics);
        graphics.setClip(116, 112, 9, 6);
        graphics.drawImage(RaceMenu.arrowImage, 116, 103, 0);
        graphics.setClip(116, 284, 9, 6);
        graphics.drawImage(RaceMenu.arrowImage, 116, 270, 0);
        fillGradient(graphics, 0, 121, 240, 26, -2151123, -8978432);
        graphics.setColor(-1);
        int lineY = 155;
        graphics.setClip(0, 0, 240, 320);
        for (int i = 0; i <= 4; ++i) {
            graphics.fillRect(0, lineY, 240, 1);
            lineY += 26;
        }
        RaceMenu.font.drawText(graphics, GameMIDlet.texts[32 + RaceMenu.stage], 0, 121, 240, 24, 3);
        RaceMenu.font.drawText(graphics, GameMIDlet.texts[45], 0, 0, 240, 24, 3);
        int y = 155;
        for (int j = 0; j < 4; ++j) {
            if (RaceMenu.upgradeLevels[RaceMenu.stage][j] < 3) {
                RaceMenu.font.drawText(graphics, String.valueOf(RaceMenu.upgradePrices[j * 3 + RaceMenu.upgradeLevels[RaceMenu.stage][j]]).toCharArray(), 195, y, 45, 26, 10);
            } else {
                RaceMenu.font.drawText(graphics, "-".toCharArray(), 195, y, 45, 26, 10);
            }
            y += 26;
        }
        RaceMenu.font.drawText(graphics, new StringBuffer().append(GameMIDlet.texts[44]).append(RaceMenu.cash).toString().toCharArray(), 2, 259, 116, 26, 6);
        int x = 199;
        RaceMenu.slotCount = RaceMenu.stage * 3 / 7;
        for (int k = 0; k < RaceMenu.slotCount; ++k) {
            graphics.setClip(x, 261, 11, 9);
            graphics.drawImage(RaceMenu.arrowImage, x - 11, 261, 0);
            x += 11;
        }
        for (int l = RaceMenu.slotCount; l < 3; ++l) {
            graphics.setClip(x, 261, 11, 9);
            graphics.drawImage(RaceMenu.arrowImage, x - 9, 252, 0);
            x += 11;
        }
        int labelOffset = 0;
        for (int row = 0; row < 4; ++row) {
            graphics.setClip(0, 0, 240, 320);
            RaceMenu.font.drawText(graphics, GameMIDlet.texts[40 + row], 7, 155 + labelOffset, 95, 24, 6);
            labelOffset += 26;
        }
        int barY = 165;
        int barX = 125;
        for (int row = 0; row < 4; ++row) {
            for (int cell = 0; cell < RaceMenu.stageParams[RaceMenu.stage * 4 + row]; ++cell) {
                graphics.setClip(barX, barY, 7, 7);
                graphics.drawImage(RaceMenu.arrowImage, barX - 9, barY - 19, 0);
                barX += 6;
            }
            for (int cell = 0; cell < RaceMenu.upgradeLevels[RaceMenu.stage][row]; ++cell) {
                graphics.setClip(barX, barY, 7, 7);
                graphics.drawImage(RaceMenu.arrowImage, barX - 0, barY - 19, 0);
                barX += 6;
            }
            final int filled = (barX - 125) / 6;
            graphics.setColor(-1);
            graphics.setClip(0, 0, 240, 320);
            for (int cell = filled; cell < 10; ++cell) {
                graphics.drawRect(barX, barY, 6, 6);
                barX += 6;
            }
            barX = 125;
            barY += 26;
        }
        if (this.selected == 0) {
            graphics.setClip(57, 130, 6, 9);
            graphics.drawImage(RaceMenu.arrowImage, 57, 130, 0);
            graphics.setClip(177, 130, 6, 9);
            graphics.drawImage(RaceMenu.arrowImage, 172, 130, 0);
        } else {
            graphics.setClip(115, 164 + (this.selected - 1) * 26, 6, 9);
            graphics.drawImage(RaceMenu.arrowImage, 115, 164 + (this.selected - 1) * 26, 0);
            graphics.setClip(189, 164 + (this.selected - 1) * 26, 6, 9);
            graphics.drawImage(RaceMenu.arrowImage, 184, 164 + (this.selected - 1) * 26, 0);
        }
        graphics.setClip(0, 0, 240, 320);
        Engine.bindTarget(graphics);
        Engine.setDepthTest(true);
        this.spinAngle -= 3;
        this.spinAngle %= 360;
        final int spin = this.spinAngle * 1024 * 4096 / 368640;
        final int carIndex = (RaceMenu.stage == 3) ? 2 : ((RaceMenu.stage < 4) ? RaceMenu.stage : 3);
        RaceCanvas.carModels[carIndex] = new Model(Assets.instance().loadBytes(RaceController.m3gPath(new StringBuffer().append("coche0").append(String.valueOf(carIndex + 1)).toString())), RaceCanvas.carTextures[RaceMenu.stage]);
        try {
            RaceCanvas.carModels[carIndex].animator.setIdentity();
            RaceCanvas.carModels[carIndex].animator.translate(0, 1000, 2000);
            RaceCanvas.carModels[carIndex].animator.rotate(0, 4096, 0, spin);
            RaceCanvas.carModels[carIndex].update();
            Engine.releaseTarget(graphics);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (RaceMenu.stage != 0 && !RaceMenu.unlocked[RaceMenu.stage - 1]) {
            graphics.drawImage(RaceMenu.lockImage, 100, 48, 0);
        }
        drawStatusIcons(graphics, 6);
    }

    private static void clearRankings() {
        for (int i = 0; i < RaceController.kartValues.length; ++i) {
            RaceController.kartValues[i] = 0;
        }
    }

    private void applyRewards() {
        for (int i = 0; i < RaceController.kartValues.length; ++i) {
            RaceController.kartValues[RaceMenu.rankOrder[i]] += RaceMenu.rewards[i];
        }
        sortRanking();
        RaceCanvas.pointCount = RaceController.kartValues[0];
        GameMIDlet.saveStats(RaceCanvas.pointCount, RaceCanvas.timeSlot0, RaceCanvas.timeSlot1, RaceCanvas.timeSlot2);
        RankingRequest.write(RaceCanvas.totalTime, 0, 0, 0);
        RaceCanvas.totalTime = 0L;
    }

    // orders the eight entries by score, highest first, and records the player's place
    private static void sortRanking() {
        int best = 0;
        for (int i = 0; i < RaceMenu.rankTaken.length; ++i) {
            RaceMenu.rankTaken[i] = false;
        }
        for (int place = 0; place < 8; ++place) {
            for (int i = 0; i < 8; ++i) {
                if (!RaceMenu.rankTaken[i]) {
                    best = i;
                }
            }
            for (int i = 0; i < 8; ++i) {
                if (RaceController.kartValues[i] > RaceController.kartValues[best] && !RaceMenu.rankTaken[i]) {
                    best = i;
                }
            }
            RaceMenu.rankTaken[best] = true;
            RaceMenu.rankOrder[place] = (byte)best;
            if (best == 0) {
                GameMIDlet.raceController.rank = place + 1;
            }
        }
    }

    public final void drawRanking(final Graphics graphics) {
        drawBackground(graphics);
        graphics.setColor(-1);
        int y = 60;
        if (RaceController.subState == 1) {
            RaceMenu.font.drawText(graphics, GameMIDlet.texts[81], 0, 0, 240, 24, 3);
        } else {
            RaceMenu.font.drawText(graphics, GameMIDlet.texts[27], 0, 0, 240, 24, 3);
        }
        for (int i = 0; i < 8; ++i) {
            int frame = RaceMenu.rankOrder[i];
            if (i == GameMIDlet.raceController.rank - 1) {
                graphics.setColor(-65536);
                graphics.fillRect(0, y, 240, 25);
                graphics.setColor(-1);
                frame = RaceMenu.stage;
            }
            graphics.fillRect(0, y, 240, 1);
            graphics.setClip(RaceMenu.colX, 6 + y, 45, 12);
            graphics.drawImage(RaceMenu.tileImage, RaceMenu.colX, 6 + y - frame * 12, 0);
            if (i != 8) {
                switch (RaceController.rowColors[i]) {
                    case 0: {
                        graphics.setColor(-16776961);
                        break;
                    }
                    case 1: {
                        graphics.setColor(-65536);
                        break;
                    }
                    case 2: {
                        graphics.setColor(-16711936);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                graphics.fillRect(RaceMenu.columnBounds[0], y + 1, RaceMenu.columnBounds[1] - RaceMenu.columnBounds[0], 23);
                graphics.setColor(-1);
                if (RaceController.subState == 1) {
                    final int minutes = RaceController.levelTimers[RaceMenu.rankOrder[i]] / 1000 / 60;
                    final int seconds = RaceController.levelTimers[RaceMenu.rankOrder[i]] / 1000 % 60;
                    final int fraction = RaceController.levelTimers[RaceMenu.rankOrder[i]] / 10 % 100;
                    final String minutesText = RaceController.twoDigits(minutes);
                    final String secondsText = RaceController.twoDigits(seconds);
                    final String fractionText = RaceController.twoDigits(fraction);
                    graphics.setClip(0, 0, 240, 320);
                    RaceMenu.font.drawText(graphics, new StringBuffer().append(minutesText).append(":").append(secondsText).append(":").append(fractionText).toString().toCharArray(), RaceMenu.columnBounds[1], y, RaceMenu.columnBounds[2] - RaceMenu.columnBounds[1], 24, 3);
                    final byte reward = (i <= 7) ? RaceMenu.rewards[i] : 0;
                    RaceMenu.font.drawText(graphics, String.valueOf(reward).toCharArray(), RaceMenu.columnBounds[2], y, 240 - RaceMenu.columnBounds[2], 24, 3);
                } else {
                    graphics.setClip(0, 0, 240, 320);
                    RaceMenu.font.drawText(graphics, "--:--:--".toCharArray(), RaceMenu.columnBounds[1], y, RaceMenu.columnBounds[2] - RaceMenu.columnBounds[1], 24, 3);
                    graphics.setClip(0, 0, 240, 320);
                    RaceMenu.font.drawText(graphics, String.valueOf(RaceController.kartValues[RaceMenu.rankOrder[i]]).toCharArray(), RaceMenu.columnBounds[2], y, 240 - RaceMenu.columnBounds[2], 24, 3);
                }
                graphics.setClip(0, 0, 240, 320);
                RaceMenu.font.drawText(graphics, String.valueOf(i + 1).toCharArray(), RaceMenu.columnBounds[0], y, RaceMenu.columnBounds[1] - RaceMenu.columnBounds[0], 24, 3);
                for (int j = 0; j < RaceMenu.columnBounds.length; ++j) {
                    graphics.fillRect(RaceMenu.columnBounds[j], y, 1, 25);
                }
            }
            y += 25;
        }
        graphics.fillRect(0, y, 240, 1);
        drawStatusIcons(graphics, 2);
    }

    public final void paintScreen(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        if (this.screenId != 1 && this.screenId != 6) {
            if (this.screenId == 2) {
                drawCheckerboard(graphics);
                this.drawSoundPrompt(graphics);
                return;
            }
            drawBackground(graphics);
            if (RaceMenu.restoreFlag) {
                RaceMenu.font.drawText(graphics, GameMIDlet.texts[this.savedIndex], 0, 0, 240, 27, 3);
            }
            int y = RaceMenu.listTop + 0;
            final int end = (this.firstVisible + 4 < this.items.length) ? (this.firstVisible + 4) : this.items.length;
            fillGradientStrip(graphics, 0, y + 1, 240, 1, -3355444, -16777216, 15);
            for (int i = this.firstVisible; i < end; ++i) {
                fillGradientStrip(graphics, 0, y + 27 - 1, 240, 1, -3355444, -16777216, 15);
                if (i == this.selected) {
                    this.drawCursorBar(graphics, y - this.lineBase);
                }
                if (this.screenId == 13) {
                    switch (i) {
                        case 1: {
                            if (GameMIDlet.canvas.updateRequired) {
                                graphics.setClip(0, 0, 240, 320);
                                graphics.drawImage(RaceMenu.flagImage, 224, y + 6, 0);
                            }
                            break;
                        }
                        case 2: {
                            if (GameMIDlet.canvas.updateMandatory) {
                                graphics.setClip(0, 0, 240, 320);
                                graphics.drawImage(RaceMenu.flagImage, 224, y + 6, 0);
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                RaceMenu.font.drawString(graphics, GameMIDlet.texts[this.items[i]], 33, y, 20);
                if (this.screenId == 12 && RaceMenu.worldIndex < i) {
                    graphics.drawImage(RaceMenu.padlockImage, 224, y, 0);
                }
                y += this.lineStep;
            }
            drawStatusIcons(graphics, this.mode);
            this.drawArrows(graphics);
            final int modelIndex = (this.screenId != RaceMenu.homeScreen) ? this.returnFocus : RaceMenu.frameMap[0][this.selected];
            graphics.setClip(0, 0, 240, 320);
            Engine.bindTarget(graphics);
            Engine.setDepthTest(true);
            final int spin = this.spinAngle * 1024 * 4096 / 368640;
            try {
                RaceMenu.carModels[modelIndex].animator.setIdentity();
                RaceMenu.carModels[modelIndex].animator.translate(0, 700, 1000);
                RaceMenu.carModels[modelIndex].animator.rotate(0, 4096, 0, spin);
                RaceMenu.carModels[modelIndex].update();
                Engine.releaseTarget(graphics);
            }
            catch (Exception e) {}
            if (this.screenId == 13 && this.returnFocus == 0) {
                this.returnFocus = 1;
            }
            return;
        }
        drawCheckerboard(graphics);
        this.drawLanguageMenu(graphics);
    }

    private void drawWave(final Graphics graphics, final int x, final int y) {
        for (int i = 0; i < 10; ++i) {
            final int waveY = (int)(y + (RaceController.sin(36864 * (i + this.waveOffset)) >> 10));
            graphics.setClip(x + i, waveY, 1, 6);
            graphics.drawImage(RaceMenu.dotImage, x, waveY, 20);
            this.waveAngle = (this.waveAngle + 1) % 360;
        }
        ++this.waveOffset;
    }

    public static void fillGradient(final Graphics graphics, final int x, final int y, final int width, final int height, final int fromColor, final int toColor) {
        final int fromBlue = 0xFF & fromColor;
        final int fromGreen = 0xFF & fromColor >> 8;
        final int fromRed = 0xFF & fromColor >> 16;
        final int fromAlpha = 0xFF & fromColor >> 24;
        final int toBlue = 0xFF & toColor;
        final int toGreen = 0xFF & toColor >> 8;
        final int toRed = 0xFF & toColor >> 16;
        final int toAlpha = 0xFF & toColor >> 24;
        graphics.setClip(x, y, width, height);
        for (int i = y; i < y + height; ++i) {
            final int t = (i - y << 10) / height;
            graphics.setColor(RaceController.lerp(fromAlpha, toAlpha, t) << 24 | RaceController.lerp(fromRed, toRed, t) << 16 | RaceController.lerp(fromGreen, toGreen, t) << 8 | RaceController.lerp(fromBlue, toBlue, t));
            graphics.fillRect(x, i, width, 1);
        }
    }

    public static void fillGradientStrip(final Graphics graphics, final int x, final int y, final int width, final int height, final int fromColor, final int toColor, final int step) {
        final int fromBlue = 0xFF & fromColor;
        final int fromGreen = 0xFF & (fromColor >> 8);
        final int fromRed = 0xFF & (fromColor >> 16);
        final int fromAlpha = 0xFF & (fromColor >> 24);
        final int toBlue = 0xFF & toColor;
        final int toGreen = 0xFF & (toColor >> 8);
        final int toRed = 0xFF & (toColor >> 16);
        final int toAlpha = 0xFF & (toColor >> 24);
        graphics.setClip(x, y, width, height);
        for (int i = x; i < x + width; i += step) {
            final int t = (i - x << 10) / width;
            graphics.setColor(RaceController.lerp(fromAlpha, toAlpha, t) << 24 | RaceController.lerp(fromRed, toRed, t) << 16 | RaceController.lerp(fromGreen, toGreen, t) << 8 | RaceController.lerp(fromBlue, toBlue, t));
            graphics.fillRect(i, y, step, height);
        }
    }

    private static void drawSelectionBar(final Graphics graphics, final int y, final int width) {
        fillGradientStrip(graphics, 0, y - 2, width, 1, -8978432, -2151123, 15 + RaceMenu.highlightTint);
        fillGradientStrip(graphics, 0, y, width, 27, -8978432, -2151123, 15 + RaceMenu.highlightTint);
        fillGradientStrip(graphics, 0, y + 27 + 1, width, 1, -8978432, -2151123, 15 + RaceMenu.highlightTint);
    }

    private void drawCursorBar(final Graphics graphics, final int y) {
        fillGradientStrip(graphics, 0, y - 2, 240, 1, -8978432, -2151123, 15 + RaceMenu.highlightTint);
        fillGradientStrip(graphics, 0, y, 240, 27, -8978432, -2151123, 15 + RaceMenu.highlightTint);
        fillGradientStrip(graphics, 0, y + 27 + 1, 240, 1, -8978432, -2151123, 15 + RaceMenu.highlightTint);
        this.drawWave(graphics, 3, y + this.markerOffset);
    }

    // -1: more races in this cup, 0: next cup unlocked, 1: championship over
    private static int advanceRound() {
        ++RaceMenu.raceIndex;
        if (RaceMenu.raceIndex >= RaceMenu.worldStages[RaceMenu.worldIndex].length) {
            RaceMenu.raceIndex = 0;
            if (RaceMenu.worldIndex + 1 < 3 && RaceMenu.activeLevel == RaceMenu.worldIndex && GameMIDlet.raceController.rank <= 3) {
                ++RaceMenu.worldIndex;
                return 0;
            }
            return 1;
        }
        return -1;
    }

    static {
        // the created image is not kept
        Image.createImage(240, 2);
        menuItems = new TextureLoader[3];
        carModels = new Model[8];
        cash = 0;
        round = 0;
        slotCount = 2;
        savedScreens = new byte[4];
        tickStamp = 0L;
        highlightTint = 0;
        tintStamp = 0L;
        tintDelay = 100;
        paramA = 0;
        paramB = 0;
        worldStages = new byte[][]{{0, 1, 2, 3}, {0, 1, 2, 3, 4, 5}, {0, 1, 2, 3, 4, 5, 6, 7}};
    }
}
