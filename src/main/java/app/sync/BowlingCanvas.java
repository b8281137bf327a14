package app.sync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import z.playw.bowling.GameMIDlet;

public final class BowlingCanvas extends Canvas {
    public static boolean running = false;
    public static GameMIDlet midlet;
    public static boolean inPrompt = false;
    public static int gameState = 0;
    public static int scene = 0;
    public static int zedX;
    public static int zedY;
    public static int zedHeight;
    public static int logoX;
    public static int logoY;
    public static int logoWidth;
    public static int logoHeight;
    public static int transitionStep;
    public static long introStepTime;
    public static int introStep = 0;
    public static int introState = 0;
    public static Image playwLogo;
    public static Image zedImage;
    public static int menuTop = 52;
    public static final int defaultMenuTop = menuTop;
    // screen rows of the lane; the ball frame is the first row above the ball
    public static final int[] laneRowY = {205, 191, 179, 168, 158, 149, 141, 133, 127, 121, 116, 111, 107, 103, 99,
            96, 93, 91, 88, 70};
    public static final int[] pinBaseX = {88, 81, 95, 74, 88, 102, 67, 81, 95, 109};
    public static final int[] pinBaseY = {80, 79, 79, 78, 78, 78, 77, 77, 77, 77};
    public static final byte[] aimArrowOffsets = {0, 12, 22, 30, 40};
    private static final int[] spinBarColors = {-65536, -39280, -13312, -6758144, -16711936};
    public int spinBarBase = 0;
    public int laneY = 153;
    public boolean laneYRising = false;
    public static int highScoreListHeight = 0;
    public static String[] langStrings;
    public static String[] highScoreStrings;
    public static final String[] languageNames = {"ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO",
            "ESPA\u00d1OL"};
    public static final short[][] menuItemTable = {{13, 14, 15, 16, 17, 18, 19}, {0, 1, 2, 3, 4}, {21, 22},
            {24, 23}, {25, 26}, {27, 28, 29}, {30}, {31}, {32}, {20, 36}, {37, 38, 20, 39}, {40, 41}, {65, 64},
            {13, 14, 17, 18, 19}, {13, 14, 15, 17, 18, 19}, {13, 14, 16, 17, 18, 19}};
    public boolean gutterSoundDone = false;
    public boolean pinSoundDone = false;
    public boolean strikeSoundDone = false;
    public static int menuSound;
    public static int strikeSound;
    public static int spareSound;
    public static int ballLandSound;
    public static int ballGutterSound;
    public static int pins3Sound;
    public static int pins7Sound;
    public static int pinsAllSound;
    public int scrollPos = 0;
    public int cursorPos = 0;
    public short[] menuItems;
    public int rowHeight;
    public int cursorOffset;
    public static BitmapFont bitmapFont;
    public static KeyInput keyInput;
    public byte[] menuStack = new byte[4];
    public byte[] softKeyStack = new byte[4];
    public byte[] storeStack = new byte[4];
    public byte[] cursorStack = new byte[4];
    public static Image menuBack;
    public static Image menuButtons;
    public static Image menuTitle;
    public static Image lock;
    public static Image arrows;
    public static Image vsImage;
    public static Image background;
    public static Image clock;
    public static Sprite animations;
    public static Image street;
    public static Image screenPanel;
    public static Image hands;
    public static Image neons;
    public static Image lines;
    public static Sprite specialBall;
    public static Sprite metalBall;
    public static Sprite trophy;
    public static Sprite numbers;
    public static Sprite characters;
    public static Sprite ballSprite;
    public static Sprite powerMeter;
    public static Sprite pinSprites;
    public static Sprite aimArrow;
    public static Sprite spinEffect;
    public static Sprite machinePins;
    public static byte softKeyMask = 0;
    public byte menuId = 0;
    public byte[] savedStoreStack = new byte[4];
    public int stackIndex = -1;
    public int storeIndex = 0;
    // ball position in 22.10 fixed point
    public int ballWorldX = 0;
    public int ballWorldY = 0;
    public int ballScreenX = 0;
    public int ballScreenY = 0;
    public int ballFrame = 0;
    public int powerPenalty = 0;
    public static boolean loading = false;
    public static int loadProgress;
    public static int loadTotal;
    public boolean leftHeld = false;
    public boolean rightHeld = false;
    public boolean aimIncreasing = false;
    public boolean aimReturning = false;
    public static int throwPower = 0;
    public static int lateralSpeed = 0;
    public static int lateralTarget = 0;
    public int driftSpeed = 10;
    public int holdTicks = 5;
    public static final int[] hookAngles = {210, 250, 270, 300, 340};
    public int spinFrame = 2;
    public int spinPeriod = 160;
    public int velocityX = 0;
    public int velocityY = 0;
    public int curveX = 0;
    public int curveY = 0;
    public int decelX = 0;
    public int decelY = 0;
    public int leftGutterX = 0;
    public int leftGutterY = 0;
    public int rightGutterX = 0;
    public int rightGutterY = 0;
    public int perspectiveScale = 0;
    public boolean ballInGutter = false;
    public int roundCount = 1;
    public int powerSpeedBonus = 0;
    public static int hookOffset = 0;
    public static int aimAngle = 0;
    public static int aimStartAngle = 0;
    public static int aimSpeed = 0;
    public static int ballSpeedMax = 0;
    public static int speedBand = 2;
    public int aimOffsetX = 0;
    public int aimOffsetY = 0;
    public int timerMs = 0;
    public int panelAnimTime = 0;
    public long musicStartTime = 0L;
    public long matchStartTime = 0L;
    public long phaseStartTime = 0L;
    public boolean rollerOn = true;
    public int[] pinXPos = new int[10];
    public int[] pinYPos = new int[10];
    public static boolean[] pinStanding = new boolean[10];
    // per pin: sprite index, animation start time
    public int[] pinState = new int[20];
    public int pinAnimTime;
    // knock probabilities per pin pair, one table per spin direction
    public static byte[][] pinSpinData = new byte[3][];
    public int playerCount = 2;
    public int hitCount = 0;
    public int rollPins = 0;
    public int scoreIndex = 0;
    public int frameNumber = 0;
    public static int difficulty = 0;
    public static int tournamentRound = 0;
    public static int winner = 1;
    public static int totalScore = 0;
    public static int savedAvatar = 0;
    public static int savedOpponent = 0;
    public static int avatarIndex = 0;
    public static int highScoreScroll = 0;
    public Dialog dialog;
    public static boolean networkFailed = false;
    public static StringBuffer aliasBuffer;
    public static HighScoreEntry[] highScores;
    public int selectedEntry;
    public int currentPlayer = 1;
    public boolean doubleStrike = false;
    public boolean tripleStrike = false;
    public int player1X = 1;
    public int player2X = 99;
    public int scoreOneX = -20;
    public int scoreTwoX = 226;
    public int phaseTicks = 0;
    private Player[] players;
    public int rowBlockHeight;
    public static final int[] laneColors = {-11513601, -12105729, -12368897, -12763649, -13289985, -13684737,
            -14079489, -14474241, -14868993, -15395329, -16053255, -16776982, -16777006, -16777030, -16777053,
            -16777069};
    public static final int laneColorCount = laneColors.length;
    public int rowsVisible;
    public int bandStep;
    public static int rowY;
    public static int rowGap;
    public int resumeState;
    public int fadeIn = 0;
    public int laneScrollX = 0;
    private static byte resultsPadding = 12;
    public int curtainPos = 150;
    public boolean curtainDone = false;
    public int idleTicks;
    public boolean sweeping = false;
    public boolean liftingPins = true;
    public boolean pinsSwept = false;
    public boolean laneRevealed = false;
    public int settleTicks = 0;
    public int sweeperHeight = 55;
    public long lastBlinkTime = 0L;
    public int powerValue = 0;
    public long holdStartTime = 0L;
    public int powerSnapshot = 0;
    public boolean powerReady = true;
    // placeholder key
    public static int[] xteaKey = {0, 0, 0, 0};
    public String aliasText = "";
    public int scoreBoardType;
    // sine, cosine and tangent of 0..90 degrees, scaled by 1024
    public static final long[] sinValues = {0L, 17L, 35L, 53L, 71L, 89L, 107L, 124L, 142L, 160L, 177L, 195L, 212L,
            230L, 247L, 265L, 282L, 299L, 316L, 333L, 350L, 366L, 383L, 400L, 416L, 432L, 448L, 464L, 480L, 496L,
            511L, 527L, 542L, 557L, 572L, 587L, 601L, 616L, 630L, 644L, 658L, 671L, 685L, 698L, 711L, 724L, 736L,
            748L, 760L, 772L, 784L, 795L, 806L, 817L, 828L, 838L, 848L, 858L, 868L, 877L, 886L, 895L, 904L, 912L,
            920L, 928L, 935L, 942L, 949L, 955L, 962L, 968L, 973L, 979L, 984L, 989L, 993L, 997L, 1001L, 1005L,
            1008L, 1011L, 1014L, 1016L, 1018L, 1020L, 1021L, 1022L, 1023L, 1023L, 1024L};
    public static final long[] cosValues = {1024L, 1023L, 1023L, 1022L, 1021L, 1020L, 1018L, 1016L, 1014L, 1011L,
            1008L, 1005L, 1001L, 997L, 993L, 989L, 984L, 979L, 973L, 968L, 962L, 955L, 949L, 942L, 935L, 928L,
            920L, 912L, 904L, 895L, 886L, 877L, 868L, 858L, 848L, 838L, 828L, 817L, 806L, 795L, 784L, 772L, 760L,
            748L, 736L, 724L, 711L, 698L, 685L, 671L, 658L, 644L, 630L, 616L, 601L, 587L, 572L, 557L, 542L, 527L,
            512L, 496L, 480L, 464L, 448L, 432L, 416L, 400L, 383L, 366L, 350L, 333L, 316L, 299L, 282L, 265L, 247L,
            230L, 212L, 195L, 177L, 160L, 142L, 124L, 107L, 89L, 71L, 53L, 35L, 17L, 0L};
    public static final long[] tanValues = {0L, 17L, 35L, 53L, 71L, 89L, 107L, 125L, 143L, 162L, 180L, 199L, 217L,
            236L, 255L, 274L, 293L, 313L, 332L, 352L, 372L, 393L, 413L, 434L, 455L, 477L, 499L, 521L, 544L, 567L,
            591L, 615L, 639L, 664L, 690L, 717L, 743L, 771L, 800L, 829L, 859L, 890L, 922L, 954L, 988L, 1023L, 1060L,
            1098L, 1137L, 1177L, 1220L, 1264L, 1310L, 1358L, 1409L, 1462L, 1518L, 1576L, 1638L, 1704L, 1773L,
            1847L, 1925L, 2009L, 2099L, 2195L, 2299L, 2412L, 2534L, 2667L, 2813L, 2973L, 3151L, 3349L, 3571L,
            3821L, 4107L, 4435L, 4817L, 5268L, 5807L, 6465L, 7286L, 8339L, 9742L, 11704L, 14643L, 19539L, 29323L,
            58664L};
    private long nowMillis;
    public static long gameElapsed = 0L;
    public int tickAccum;
    public int frameCounter;
    public int cheatStep;
    public boolean cheatUnlocked = false;
    public boolean cheatLatched = false;

    public static final class HighScoreEntry {
        public int rank;
        public String initials;
        public String name;
        public int points;
    }

    public BowlingCanvas(GameMIDlet gameMidlet, boolean plain) {
        midlet = gameMidlet;
        super.setFullScreenMode(true);
    }

    public BowlingCanvas(GameMIDlet gameMidlet) {
        midlet = gameMidlet;
        super.setFullScreenMode(true);
        loadLanguage(0);
        loadSounds();
        keyInput = new KeyInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
        aliasBuffer = new StringBuffer("");
    }

    private static void loadSounds() {
        menuSound = SoundManager.load("menu_bajo.mid");
        spareSound = SoundManager.load("aplauso_spare.amr");
        strikeSound = SoundManager.load("aplauso_strike.amr");
        ballLandSound = SoundManager.load("Bola_cae_pista.amr");
        ballGutterSound = SoundManager.load("Bola_fuera_pista.amr");
        pins3Sound = SoundManager.load("Caida_3_bolos.amr");
        pins7Sound = SoundManager.load("Caida_7_bolos.amr");
        pinsAllSound = SoundManager.load("Caida_todos_bolos.amr");
    }

    private void loadIntro() {
        loadTotal = 2;
        loading = true;
        loadProgress = 0;
        tickLoading();
        playwLogo = ResourceManager.getInstance().loadImage("playw.png");
        logoWidth = playwLogo.getWidth();
        logoHeight = playwLogo.getHeight();
        logoX = 88 - (logoWidth >> 1);
        logoY = 110 - (logoHeight >> 1);
        tickLoading();
        zedImage = ResourceManager.getInstance().loadImage("zed.png");
        zedHeight = zedImage.getHeight();
        zedX = 46;
        zedY = 110 - (zedHeight >> 1);
        loading = false;
    }

    private void loadMenuImages() {
        loading = true;
        loadTotal = 4;
        loadProgress = 0;
        String[] files = {"menuBack.png", "menuButtons.png", "menuTitle.png", "arrows.png", "candado.png",
                "characters.aej", "fuente.nfont"};
        ResourceManager.getInstance().preload(files);
        tickLoading();
        menuBack = ResourceManager.getInstance().loadImage("menuBack.png");
        ResourceManager.getInstance().release("menuBack.png");
        menuButtons = ResourceManager.getInstance().loadImage("menuButtons.png");
        ResourceManager.getInstance().release("menuButtons.png");
        arrows = ResourceManager.getInstance().loadImage("arrows.png");
        ResourceManager.getInstance().release("arrows.png");
        lock = ResourceManager.getInstance().loadImage("candado.png");
        ResourceManager.getInstance().release("candado.png");
        menuTitle = ResourceManager.getInstance().loadImage("menuTitle.png");
        ResourceManager.getInstance().release("menuTitle.png");
        characters = new Sprite(ResourceManager.getInstance().loadBytes("characters.aej"), null, false, -1);
        ResourceManager.getInstance().release("characters.aej");
        bitmapFont = BitmapFont.load(readDataStream("fuente.nfont"));
        ResourceManager.getInstance().release("fuente.nfont");
        rowHeight = 4 + bitmapFont.spacing + bitmapFont.lineHeight;
        cursorOffset = 8 - (bitmapFont.lineHeight >> 1);
        loading = false;
    }

    private void releaseMenuImages() {
        menuBack = null;
        menuTitle = null;
        System.gc();
    }

    private void loadVersus(boolean withCharacters) {
        loading = true;
        loadTotal = 4;
        loadProgress = 0;
        player1X = 1;
        player2X = 99;
        scoreOneX = -20;
        scoreTwoX = 226;
        String[] files = {"bkg.png", "characters.aej", "vs.png", "lines.png", "trofeo.aej"};
        ResourceManager.getInstance().preload(files);
        tickLoading();
        vsImage = ResourceManager.getInstance().loadImage("vs.png");
        ResourceManager.getInstance().release("vs.png");
        background = ResourceManager.getInstance().loadImage("bkg.png");
        ResourceManager.getInstance().release("bkg.png");
        lines = ResourceManager.getInstance().loadImage("lines.png");
        ResourceManager.getInstance().release("lines.png");
        if (withCharacters) {
            characters = new Sprite(ResourceManager.getInstance().loadBytes("characters.aej"), null, false, -1);
            ResourceManager.getInstance().release("characters.aej");
        } else {
            switch (difficulty) {
                case 0:
                    trophy = new Sprite(ResourceManager.getInstance().loadBytes("trofeo_01.aej"), null, false, -1);
                    ResourceManager.getInstance().release("trofeo_01.aej");
                    break;
                case 1:
                    trophy = new Sprite(ResourceManager.getInstance().loadBytes("trofeo_02.aej"), null, false, -1);
                    ResourceManager.getInstance().release("trofeo_02.aej");
                    break;
                case 2:
                    trophy = new Sprite(ResourceManager.getInstance().loadBytes("trofeo.aej"), null, false, -1);
                    ResourceManager.getInstance().release("trofeo.aej");
                    break;
                default:
                    break;
            }
        }
        loading = false;
        nowMillis = System.currentTimeMillis();
    }

    private void releaseVersus() {
        vsImage = null;
        background = null;
        trophy = null;
        System.gc();
    }

    private void loadGameImages() {
        loading = true;
        loadTotal = 8;
        loadProgress = 0;
        String[] files = {"street.png", "street2.png", "street3.png", "half_street.aej", "hands_balls.png",
                "hands_ball_fire.png", "hands_ball_ice.png", "hands_ball_metal.png", "power.aej", "aim_arrow.aej",
                "aim_arrow.ajo", "ball.aej", "ball.ajo", "ball_fire.aej", "ball_ice.aej", "ball_metal.aej",
                "ball_fire.ajo", "ball_ice.ajo", "ball_metal.ajo", "pins.aej", "machine_pins.aej", "spin_effect.ajo",
                "spin_fire_ball.ajo", "spin_ice_ball.ajo", "spin_metal_ball.ajo", "pin_marquer.aej", "animations.aej",
                "animations.ajo", "numbers.ajo", "reloj.png", "pantalla.png", "pantalla2.png", "pantalla3.png",
                "neones.png", "p1.d", "p2.d", "p3.d"};
        ResourceManager.getInstance().preload(files);
        tickLoading();
        powerMeter = new Sprite(ResourceManager.getInstance().loadBytes("power.aej"), null, false, -1);
        ResourceManager.getInstance().release("power.aej");
        aimArrow = new Sprite(ResourceManager.getInstance().loadBytes("aim_arrow.aej"), null, false, -1);
        ResourceManager.getInstance().release("aim_arrow.aej");
        pinSprites = new Sprite(ResourceManager.getInstance().loadBytes("pins.aej"), null, false, -1);
        ResourceManager.getInstance().release("pins.aej");
        machinePins = new Sprite(ResourceManager.getInstance().loadBytes("machine_pins.aej"), null, false, -1);
        ResourceManager.getInstance().release("machine_pins.aej");
        pinSpinData[0] = loadPinData("p1.d");
        pinSpinData[1] = loadPinData("p2.d");
        pinSpinData[2] = loadPinData("p3.d");
        animations = new Sprite(ResourceManager.getInstance().loadBytes("animations.aej"), null, false, -1);
        numbers = new Sprite(ResourceManager.getInstance().loadBytes("numbers.ajo"));
        clock = ResourceManager.getInstance().loadImage("reloj.png");
        neons = ResourceManager.getInstance().loadImage("neones.png");
        switch (difficulty) {
            case 0:
                ballSprite = new Sprite(ResourceManager.getInstance().loadBytes("ball_metal.aej"), null, false, -1);
                hands = ResourceManager.getInstance().loadImage("hands_ball_metal.png");
                spinEffect = new Sprite(ResourceManager.getInstance().loadBytes("spin_metal_ball.ajo"));
                street = ResourceManager.getInstance().loadImage("street.png");
                ResourceManager.getInstance().release("street.png");
                screenPanel = ResourceManager.getInstance().loadImage("pantalla.png");
                ResourceManager.getInstance().release("pantalla.png");
                break;
            case 1:
                specialBall = new Sprite(ResourceManager.getInstance().loadBytes("ball_ice.aej"), null, false, -1);
                metalBall = new Sprite(ResourceManager.getInstance().loadBytes("ball_metal.aej"), null, false, -1);
                hands = ResourceManager.getInstance().loadImage("hands_ball_ice.png");
                spinEffect = new Sprite(ResourceManager.getInstance().loadBytes("spin_ice_ball.ajo"));
                street = ResourceManager.getInstance().loadImage("street2.png");
                ResourceManager.getInstance().release("street2.png");
                screenPanel = ResourceManager.getInstance().loadImage("pantalla2.png");
                ResourceManager.getInstance().release("pantalla2.png");
                break;
            case 2:
                specialBall = new Sprite(ResourceManager.getInstance().loadBytes("ball_fire.aej"), null, false, -1);
                metalBall = new Sprite(ResourceManager.getInstance().loadBytes("ball_metal.aej"), null, false, -1);
                hands = ResourceManager.getInstance().loadImage("hands_ball_fire.png");
                spinEffect = new Sprite(ResourceManager.getInstance().loadBytes("spin_fire_ball.ajo"));
                street = ResourceManager.getInstance().loadImage("street3.png");
                ResourceManager.getInstance().release("street3.png");
                screenPanel = ResourceManager.getInstance().loadImage("pantalla3.png");
                ResourceManager.getInstance().release("pantalla3.png");
                break;
            default:
                break;
        }
        ResourceManager.getInstance().release("animations.aej");
        ResourceManager.getInstance().release("animations.ajo");
        ResourceManager.getInstance().release("numbers.ajo");
        ResourceManager.getInstance().release("reloj.png");
        ResourceManager.getInstance().release("neones.png");
        ResourceManager.getInstance().release("ball.aej");
        ResourceManager.getInstance().release("ball_fire.aej");
        ResourceManager.getInstance().release("ball_ice.aej");
        ResourceManager.getInstance().release("ball_metal.aej");
        ResourceManager.getInstance().release("ball_fire.ajo");
        ResourceManager.getInstance().release("ball_ice.ajo");
        ResourceManager.getInstance().release("ball_metal.ajo");
        ResourceManager.getInstance().release("hands_ball_ice.png");
        ResourceManager.getInstance().release("hands_ball_fire.png");
        ResourceManager.getInstance().release("hands_ball_metal.png");
        ResourceManager.getInstance().release("spin_effect.ajo");
        ResourceManager.getInstance().release("spin_fire_ball.ajo");
        ResourceManager.getInstance().release("spin_ice_ball.ajo");
        ResourceManager.getInstance().release("spin_metal_ball.ajo");
        loading = false;
        nowMillis = System.currentTimeMillis();
    }

    private void releaseGameImages() {
        street = null;
        hands = null;
        powerMeter = null;
        aimArrow = null;
        ballSprite = null;
        specialBall = null;
        metalBall = null;
        pinSprites = null;
        machinePins = null;
        spinEffect = null;
        animations = null;
        numbers = null;
        clock = null;
        screenPanel = null;
        neons = null;
        System.gc();
    }

    private void tickLoading() {
        if (loading) {
            loadProgress++;
            repaint();
            serviceRepaints();
        }
    }

    private void openMenu(byte newMenuId, byte keys) {
        if ((keys & 4) == 4) {
            stackIndex++;
            menuStack[stackIndex] = menuId;
            softKeyStack[stackIndex] = softKeyMask;
            storeStack[stackIndex] = (byte) storeIndex;
            cursorStack[stackIndex] = (byte) (scrollPos << 4);
            cursorStack[stackIndex] = (byte) (cursorStack[stackIndex] | cursorPos & 0xf);
        }
        if (newMenuId == 0) {
            stackIndex = -1;
        }
        cursorPos = 0;
        scrollPos = 0;
        menuId = newMenuId;
        menuItems = menuItemTable[menuId];
        softKeyMask = keys;
        int visible = menuItems.length < 3 ? menuItems.length : 3;
        menuTop = 110 - (visible * (bitmapFont.lineHeight + bitmapFont.spacing) - bitmapFont.spacing >> 1);
        layoutMenu();
        if (menuId >= 6 && menuId <= 8) {
            avatarIndex = 0;
            if (menuId == 8 && players[1].avatar == 0) {
                avatarIndex = 1;
            }
            leftHeld = false;
            rightHeld = false;
        }
    }

    private void showMainMenu() {
        gameState = 1;
        openMenu((byte) 0, (byte) 2);
    }

    private void layoutMenu() {
        rowBlockHeight = 0;
        int rows;
        if (menuItems.length < 3 && (menuId < 6 || menuId > 8)) {
            rows = 2;
        } else {
            rows = 3;
        }
        rowBlockHeight = rowHeight * rows;
        rowY = menuTop + 16;
        rowGap = 1;
        for (int i = 0; i < laneColorCount; i++) {
            rowY += rowGap;
            rowGap++;
            if (rowY >= menuTop + rowHeight + rowBlockHeight + 10) {
                rowsVisible = i + 1;
                break;
            }
        }
        bandStep = laneColorCount / rowsVisible + laneColorCount % rowsVisible > 5 ? 1 : 0;
        if (bandStep > 2) {
            bandStep = 2;
        }
    }

    private void enterPause() {
        if (scene != 19 && scene != 20) {
            resumeState = scene;
        }
        scene = 19;
        cursorPos = 0;
        scrollPos = 0;
        menuId = 10;
        menuItems = menuItemTable[menuId];
        softKeyMask = 2;
        int visible = menuItems.length < 3 ? menuItems.length : 3;
        menuTop = 110 - (visible * (bitmapFont.lineHeight + bitmapFont.spacing) - bitmapFont.spacing >> 1);
    }

    private void resetRound() {
        ballScreenX = 88;
        ballScreenY = 220;
        ballWorldX = 90112;
        ballWorldY = ballScreenY << 10;
        throwPower = 0;
        lateralSpeed = 0;
        lateralTarget = 0;
        ballFrame = 0;
        pinAnimTime = 0;
        panelAnimTime = 0;
        laneY = 153;
        laneYRising = false;
        doubleStrike = false;
        tripleStrike = false;
        spinPeriod = 160;
        spinFrame = 2;
        hookOffset = 150;
        aimAngle = 270;
        ballSpeedMax = 210;
        speedBand = 2;
        aimStartAngle = 0;
        aimSpeed = 0;
        roundCount = 1;
        leftHeld = false;
        rightHeld = false;
        aimReturning = false;
        aimIncreasing = true;
        gutterSoundDone = false;
        pinSoundDone = false;
        strikeSoundDone = false;
        SoundManager.getInstance().stopAll();
        laneRevealed = false;
        if (players[currentPlayer].firstBall) {
            panelAnimTime = 0;
            rollerOn = true;
            idleTicks = 0;
            rollPins = 0;
            hitCount = 0;
            for (int i = 0; i < 10; i++) {
                pinXPos[i] = pinBaseX[i];
                pinYPos[i] = pinBaseY[i];
                pinStanding[i] = true;
                pinState[i * 2 + 0] = 1;
                pinState[i * 2 + 1] = 0;
            }
        } else {
            rollerOn = false;
            for (int i = 0; i < 10; i++) {
                if (pinStanding[i]) {
                    pinXPos[i] = pinBaseX[i];
                    pinYPos[i] = pinBaseY[i];
                    pinState[i * 2 + 0] = 1;
                    pinState[i * 2 + 1] = 0;
                } else {
                    pinState[2 * i + 0] = -1;
                }
            }
        }
        aimOffsetX = cosine(aimAngle) * 10 >> 10;
        aimOffsetY = (int) (sine(aimAngle) * 10L >> 10);
        gameState = 4;
        int nextScene;
        if (players[currentPlayer].human) {
            if (difficulty > 0) {
                ballSprite = specialBall;
            }
            if (currentPlayer == 1 && players[currentPlayer].rollIndex == 0) {
                powerSpeedBonus = 0;
                players[currentPlayer].strikes = 0;
                switch (difficulty) {
                    case 1:
                        powerSpeedBonus += 20;
                        break;
                    case 2:
                        powerSpeedBonus += 60;
                        break;
                    default:
                        break;
                }
                switch (tournamentRound) {
                    case 0:
                        powerSpeedBonus += 0;
                        break;
                    case 1:
                        powerSpeedBonus += 5;
                        break;
                    case 2:
                        powerSpeedBonus += 10;
                        break;
                    case 3:
                        powerSpeedBonus += 20;
                        break;
                    default:
                        return;
                }
                return;
            }
            nextScene = 1;
        } else {
            if (difficulty > 0) {
                ballSprite = metalBall;
            }
            players[currentPlayer].chooseThrow();
            computeThrow();
            nextScene = players[currentPlayer].firstBall ? 21 : 7;
        }
        scene = nextScene;
    }

    private void computeThrow() {
        velocityX = cosine(aimAngle) * throwPower >> 9;
        velocityY = (int) (sine(aimAngle) * throwPower >> 10);
        decelX = -(cosine(aimAngle) * driftSpeed >> 10);
        decelY = (int) -(sine(aimAngle) * driftSpeed >> 10);
        speedBand = 2;
        if (lateralSpeed >= 3) {
            speedBand = 3;
            if (lateralSpeed > 6) {
                speedBand = 4;
            }
        } else if (lateralSpeed < -3) {
            speedBand = 1;
            if (lateralSpeed < -6) {
                speedBand = 0;
            }
        }
        hookOffset = Math.abs(lateralSpeed) * 200;
        curveX = cosine(hookAngles[speedBand]) * hookOffset >> 10;
        curveY = (int) (sine(hookAngles[speedBand]) * hookOffset >> 10);
        leftGutterX = cosine(309) * (throwPower / 2) >> 10;
        leftGutterY = (int) (sine(309) * (throwPower / 2) >> 10);
        rightGutterX = cosine(231) * (throwPower / 2) >> 10;
        rightGutterY = (int) (sine(231) * (throwPower / 2) >> 10);
        ballInGutter = false;
        if (GameMIDlet.soundOn) {
            SoundManager.getInstance().play(ballLandSound, false);
        }
    }

    private void ensurePlayer(int slot, int avatar, boolean human) {
        if (players[slot] == null) {
            players[slot] = new Player(avatar, human);
        }
    }

    private void startPowerPhase() {
        roundCount = 1;
        holdTicks = 1;
        powerPenalty = 0;
        powerValue = 0;
        powerReady = true;
        resumeState = 4;
        scene = 3;
    }

    private static DataInputStream readDataStream(String name) {
        ByteArrayInputStream stream = new ByteArrayInputStream(ResourceManager.getInstance().loadBytes(name));
        return new DataInputStream(stream);
    }

    private static String replaceText(String text, String target, String replacement) {
        if (text.length() == 0) {
            return text;
        }
        int length = target.length();
        if (length == 0) {
            return text;
        }
        StringBuffer buffer = new StringBuffer();
        int index;
        for (; (index = text.indexOf(target)) != -1; text = text.substring(index + length)) {
            if (index != 0) {
                buffer.append(text.substring(0, index - length + target.length()) + replacement);
            } else {
                buffer.append(replacement);
            }
        }
        buffer.append(text);
        return buffer.toString();
    }

    private static String[] loadStringTable(String name) {
        String text = new String(ResourceManager.getInstance().loadBytes(name));
        Tokenizer tokenizer = new Tokenizer(text, '\n');
        String[] strings = new String[tokenizer.count];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = tokenizer.next();
            strings[i] = replaceText(strings[i], "\u00ac", "\n");
            if (strings[i].endsWith("\r")) {
                strings[i] = strings[i].substring(0, strings[i].length() - 1);
            }
        }
        return strings;
    }

    private static void loadLanguage(int language) {
        String highScoreFile;
        switch (language) {
            case 0:
                langStrings = loadStringTable("langen.dat");
                highScoreFile = "HighScoresen.dat";
                break;
            case 1:
                langStrings = loadStringTable("langfr.dat");
                highScoreFile = "HighScoresfr.dat";
                break;
            case 2:
                langStrings = loadStringTable("langde.dat");
                highScoreFile = "HighScoresde.dat";
                break;
            case 3:
                langStrings = loadStringTable("langit.dat");
                highScoreFile = "HighScoresit.dat";
                break;
            case 4:
                langStrings = loadStringTable("langes.dat");
                highScoreFile = "HighScoreses.dat";
                break;
            default:
                return;
        }
        highScoreStrings = loadStringTable(highScoreFile);
    }

    private static byte[] loadPinData(String name) {
        byte[] data = null;
        try {
            ByteArrayInputStream input = new ByteArrayInputStream(ResourceManager.getInstance().loadBytes(name));
            DataInputStream stream = new DataInputStream(input);
            int size = stream.read() * stream.read();
            data = new byte[size];
            for (int i = 0; i < size; i++) {
                data[i] = (byte) stream.read();
            }
        } catch (Exception e) {}
        return data;
    }

    private static void releaseIntroImages() {
        playwLogo = null;
        zedImage = null;
        System.gc();
    }

    public final void showNotify() {}

    public final void hideNotify() {
        keyInput.clear();
        if (gameState == 4 && scene != 19 && scene != 0 && scene != 14 && scene != 15) {
            enterPause();
        }
    }

    public static void drawSoftKeys(Graphics graphics) {
        if ((softKeyMask & 2) == 2) {
            graphics.setClip(2, 209, 15, 9);
            graphics.drawImage(menuButtons, 2, 209, 20);
        }
        if ((softKeyMask & 1) == 1) {
            graphics.setClip(159, 209, 15, 9);
            graphics.drawImage(menuButtons, 144, 209, 20);
        }
        if ((softKeyMask & 4) == 4) {
            graphics.setClip(159, 209, 17, 9);
            graphics.drawImage(menuButtons, 127, 209, 20);
        }
    }

    private void fillRowBar(Graphics graphics, int y) {
        graphics.setColor(2171273);
        if (menuId == 5 && cursorPos > GameMIDlet.unlockedLevel) {
            graphics.setColor(7669273);
        }
        graphics.fillRect(0, y, 176, 16);
    }

    private static void drawMenuBackground(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 176, 220);
        graphics.drawImage(menuBack, 0, 0, 20);
        graphics.drawImage(menuTitle, 88, 6, 17);
    }

    private void drawMenu(Graphics graphics) {
        try {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 176, 220);
            graphics.drawImage(menuBack, 0, 0, 20);
            graphics.drawImage(menuTitle, 88, 6, 17);
            if (fadeIn >= 40) {
                int top = menuTop + 16;
                int end = scrollPos + 3 < menuItems.length ? scrollPos + 3 : menuItems.length;
                fillBands(graphics, top, top + rowBlockHeight + rowHeight - 5);
                drawFrameLines(graphics, top, top + rowBlockHeight + rowHeight - 5);
                graphics.setClip(0, top, 176, rowBlockHeight + rowHeight);
                graphics.setColor(7669273);
                graphics.fillRect(0, top, 176, 16);
                bitmapFont.drawString(graphics, langStrings[menuId], 88, top + 2, 17);
                int y = top + rowHeight;
                for (int row = scrollPos; row < end; row++) {
                    if (row == cursorPos) {
                        fillRowBar(graphics, y - cursorOffset);
                    }
                    if (menuId == 1) {
                        graphics.setClip(0, 0, 176, 220);
                        bitmapFont.drawString(graphics, languageNames[row], 88, y, 17);
                    } else {
                        graphics.setClip(0, 0, 176, 220);
                        bitmapFont.drawString(graphics, langStrings[menuItems[row]], 88, y, 17);
                        if (menuId == 5 && row > GameMIDlet.unlockedLevel) {
                            graphics.drawImage(lock, 166, y, 24);
                        }
                    }
                    y += rowHeight;
                }
                if (scrollPos > 0) {
                    graphics.setClip(82, menuTop, 13, 8);
                    graphics.drawImage(arrows, 82, menuTop, 20);
                }
                if (end < menuItems.length) {
                    graphics.setClip(82, menuTop + 16 + rowBlockHeight + rowHeight + 5, 13, 9);
                    graphics.drawImage(arrows, 82, menuTop + 16 + rowBlockHeight + rowHeight + 5 - 8, 20);
                }
                drawSoftKeys(graphics);
            }
        } catch (Exception e) {}
    }

    public static void drawFrameLines(Graphics graphics, int top, int bottom) {
        graphics.setColor(12912422);
        graphics.fillRect(0, top - 1, 176, 1);
        graphics.fillRect(0, bottom + 2, 176, 1);
        graphics.setColor(15685231);
        graphics.fillRect(0, top - 2, 176, 1);
        graphics.fillRect(0, bottom + 3, 176, 1);
        graphics.setColor(7669273);
        graphics.fillRect(0, top - 3, 176, 1);
        graphics.fillRect(0, bottom + 1, 176, 1);
        graphics.fillRect(0, top, 176, 1);
        graphics.fillRect(0, bottom + 4, 176, 1);
    }

    public static void fillBands(Graphics graphics, int top, int bottom) {
        rowY = top;
        rowGap = 1;
        int step = (bottom - top) / 10;
        int color = -11513601;
        int baseColor = -11513601;
        int delta = 10;
        graphics.setClip(0, top, 176, bottom - top + 5);
        for (int i = 0; i < 10; i++) {
            graphics.setColor(color);
            graphics.fillRect(0, top + i * step, 176, bottom - top);
            color = applyRgbDelta(baseColor, delta);
            delta -= 10;
        }
        graphics.setClip(0, 0, 176, 220);
    }

    private static void fillEightBands(Graphics graphics, int top, int bottom) {
        int step = (bottom - top) / 8;
        int color = -16777069;
        int baseColor = -16777069;
        int delta = 10;
        graphics.setClip(0, top, 176, bottom - top + 5);
        for (int i = 0; i < 8; i++) {
            graphics.setColor(color);
            graphics.fillRect(0, top + i * step, 176, bottom - top);
            color = applyRgbDelta(baseColor, delta);
            delta += 10;
        }
        graphics.setClip(0, 0, 176, 220);
    }

    private void drawHighScores(Graphics graphics) {
        try {
            rowBlockHeight = rowHeight * 6;
            int colorIndex = 2;
            for (int y = 60; y < 180; y += 30) {
                graphics.setColor(laneColors[colorIndex]);
                graphics.fillRect(0, y, 176, 30);
                colorIndex += 3;
            }
            int offset = highScoreScroll % 137;
            graphics.setClip(0, 60, 176, 140);
            int first = highScoreScroll / 15;
            int partial = highScoreScroll % 15;
            int last = (first + highScores.length - 1 < highScores.length ? first + highScores.length
                    : highScores.length) - 1;
            if (partial != 0) {
                last++;
                if (last >= highScores.length) {
                    last = highScores.length - 1;
                }
            }
            int y = 0;
            for (int i = 0; i <= last; i++) {
                if (selectedEntry == i) {
                    graphics.setColor(-65536);
                    graphics.fillRect(0, 60 + y - offset, 176, 30);
                }
                graphics.setColor(-1);
                graphics.drawLine(0, 60 + y - offset - 2, 176, 60 + y - offset - 2);
                bitmapFont.drawChars(graphics, String.valueOf(highScores[i].rank).toCharArray(), 10, 60 + y - offset,
                        20);
                bitmapFont.drawChars(graphics, highScores[i].name.toCharArray(), 166, 60 + y - offset, 24);
                y += 14;
                bitmapFont.drawChars(graphics, highScores[i].initials.toCharArray(), 10, 60 + y - offset, 20);
                bitmapFont.drawChars(graphics, String.valueOf(highScores[i].points).toCharArray(), 166,
                        60 + y - offset, 24);
                y += 16;
                graphics.setColor(-1);
                graphics.drawLine(0, 60 + y - offset - 2, 176, 60 + y - offset - 2);
            }
            graphics.setClip(0, 180, 176, 220);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 180, 176, 220);
            graphics.drawImage(menuBack, 0, 0, 20);
            graphics.setClip(0, 0, 176, 40);
            graphics.drawImage(menuBack, 0, 0, 0);
            graphics.setClip(0, 0, 176, 220);
            fillEightBands(graphics, 40, 55);
            bitmapFont.drawString(graphics, langStrings[15], 88, 45, 17);
            drawFrameLines(graphics, 40, 177);
            graphics.setClip(0, 0, 176, 220);
            if (first > 0) {
                graphics.setClip(82, 24, 13, 8);
                graphics.drawImage(arrows, 82, 24, 20);
            }
            if (last < highScores.length) {
                graphics.setClip(82, 188, 13, 9);
                graphics.drawImage(arrows, 82, 180, 20);
            }
            drawSoftKeys(graphics);
        } catch (Exception e) {}
    }

    private void drawPlayerSelect(Graphics graphics) {
        graphics.setClip(0, 0, 176, 220);
        fillBands(graphics, 85, 187);
        drawFrameLines(graphics, 85, 187);
        graphics.setColor(7669273);
        graphics.fillRect(0, 85, 176, 16);
        bitmapFont.drawString(graphics, Player.avatarNames[avatarIndex], 88, 176, 17);
        bitmapFont.drawString(graphics, langStrings[menuId], 88, 87, 17);
        characters.drawFrame(graphics, avatarIndex, 50, 102, (byte) 0);
        int leftShift = 0;
        if (leftHeld) {
            leftShift = 12;
        }
        graphics.setClip(33, 148, 9, 13);
        graphics.drawImage(arrows, 20, 110 - leftShift + 38, 20);
        int rightShift = 0;
        if (rightHeld) {
            rightShift = 12;
        }
        graphics.setClip(133, 148, 9, 13);
        graphics.drawImage(arrows, 112, 110 - rightShift + 38, 20);
        graphics.setClip(0, 0, 176, 220);
    }

    private void drawVersusScreen(Graphics graphics, boolean showNames) {
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(8151);
        graphics.fillRect(0, 0, 176, 220);
        for (int x = 0; x <= 176; x += 16) {
            graphics.drawImage(background, x, 110, 3);
        }
        graphics.drawImage(lines, laneScrollX, 55, 20);
        characters.drawFrame(graphics, players[1].avatar, player1X, 70, (byte) 1);
        characters.drawFrame(graphics, players[2].avatar, player2X, 70, (byte) 0);
        if (showNames) {
            bitmapFont.drawString(graphics, players[1].label, player1X + 38, 147, 17);
            bitmapFont.drawString(graphics, players[2].label, player2X + 38, 147, 17);
            graphics.drawImage(vsImage, 88, 147, 3);
        } else {
            bitmapFont.drawString(graphics, langStrings[55], scoreOneX, 90, 20);
            bitmapFont.drawString(graphics, "" + players[1].total, scoreOneX, 110, 20);
            bitmapFont.drawString(graphics, langStrings[55], scoreTwoX, 90, 20);
            bitmapFont.drawString(graphics, "" + players[2].total, scoreTwoX, 110, 20);
        }
        softKeyMask = 2;
        drawSoftKeys(graphics);
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(4539875);
        fillBands(graphics, 3, 25);
        drawFrameLines(graphics, 3, 25);
        if (players[2].human) {
            bitmapFont.drawString(graphics, langStrings[26], 88, 15, 3);
            return;
        }
        bitmapFont.drawString(graphics, langStrings[47 + tournamentRound], 88, 15, 3);
    }

    private void drawResults(Graphics graphics) {
        graphics.setClip(0, 0, 176, 220);
        fillBands(graphics, 57, 142 + resultsPadding);
        drawFrameLines(graphics, 57, 142 + resultsPadding);
        if (characters != null) {
            characters.drawFrame(graphics, players[1].avatar, player1X, 70, (byte) 1);
            characters.drawFrame(graphics, players[2].avatar, player2X, 70, (byte) 0);
        } else {
            bitmapFont.drawString(graphics, "" + players[1].label, player1X + 38, 120, 17);
            bitmapFont.drawString(graphics, "" + players[2].label, player2X + 38, 120, 17);
        }
        bitmapFont.drawString(graphics, "" + players[1].total, player1X + 38, 144, 17);
        bitmapFont.drawString(graphics, "" + players[2].total, player2X + 38, 144, 17);
        if (players[2].human) {
            bitmapFont.drawString(graphics, langStrings[30 + winner], scoreTwoX, 60, 17);
            bitmapFont.drawString(graphics, langStrings[55], scoreTwoX, 80, 17);
        } else if (winner == 1) {
            bitmapFont.drawString(graphics, langStrings[55], scoreTwoX, 60, 17);
        } else {
            bitmapFont.drawString(graphics, langStrings[63], scoreTwoX, 110, 17);
        }
        softKeyMask = 2;
        drawSoftKeys(graphics);
    }

    private void drawWinScreen(Graphics graphics) {
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(8151);
        graphics.fillRect(0, 0, 176, 220);
        for (int x = 0; x <= 176; x += 16) {
            graphics.drawImage(background, x, 110, 3);
        }
        graphics.drawImage(lines, laneScrollX, 55, 20);
        if (trophy != null) {
            trophy.drawAnimation(graphics, 0, System.currentTimeMillis() * 2L, 88, 140, (byte) 0, true);
        } else {
            characters.drawFrame(graphics, players[1].avatar, 0, 70, (byte) 1);
        }
        bitmapFont.drawString(graphics, langStrings[56], 88, 170, 17);
        bitmapFont.drawString(graphics, langStrings[57], 88, 185, 17);
        bitmapFont.drawString(graphics, langStrings[58], 88, 200, 17);
        softKeyMask = 2;
        drawSoftKeys(graphics);
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(4539875);
        fillBands(graphics, 3, 25);
        drawFrameLines(graphics, 3, 25);
        bitmapFont.drawString(graphics, players[1].label, 88, 15, 3);
    }

    private static int applyRgbDelta(int color, int delta) {
        int blue = (0xff & color) + delta;
        int green = ((0xff00 & color) >> 8) + delta;
        int red = ((0xff0000 & color) >> 16) + delta;
        int alpha = (~0xffffff & color) >> 24;
        if (blue > 255) {
            blue = 255;
        }
        if (blue < 0) {
            blue = 0;
        }
        if (green > 255) {
            green = 255;
        }
        if (green < 0) {
            green = 0;
        }
        if (red > 255) {
            red = 255;
        }
        if (red < 0) {
            red = 0;
        }
        return (0xff & alpha) << 24 | (0xff & red) << 16 | (0xff & green) << 8 | 0xff & blue;
    }

    private static void fillSlant(Graphics graphics, int x, int y, int size) {
        for (int i = 0; i < size; i++) {
            graphics.drawLine(x + i, y - i, x + size, y - i);
        }
    }

    private static void fillHatch(Graphics graphics, int x, int y, int width, int height) {
        int rows = height >> 1;
        for (int i = 0; i < rows; i++) {
            graphics.drawLine(x, y + (i << 1), x + width, y + (i << 1));
        }
        int columns = width >> 1;
        for (int i = 0; i < columns; i++) {
            graphics.drawLine(x + (i << 1), y, x + (i << 1), y + height);
        }
    }

    private void drawIntro(Graphics graphics) {
        switch (introStep) {
            case 1:
                graphics.setColor(-6369778);
                graphics.fillRect(0, 0, 176, 220);
                graphics.drawImage(zedImage, zedX, zedY, 20);
                return;
            case 2:
                graphics.setColor(0);
                fillSlant(graphics, zedX + 85 - 13, zedY + zedHeight, 13);
                graphics.drawLine(zedX - transitionStep, zedY, zedX + 85 + transitionStep, zedY);
                graphics.drawLine(zedX - transitionStep, zedY + zedHeight, zedX + 85 + transitionStep,
                        zedY + zedHeight);
                graphics.drawLine(zedX, zedY - transitionStep, zedX, zedY + zedHeight + transitionStep);
                graphics.drawLine(zedX + 85, zedY - transitionStep, zedX + 85, zedY + zedHeight + transitionStep);
                return;
            case 3:
                graphics.setClip(0, 0, 176, 220);
                graphics.setColor(0);
                switch (transitionStep) {
                    case 0:
                        graphics.fillRect(0, zedY + zedHeight, zedX, 220 - (zedY + zedHeight));
                        return;
                    case 1:
                        graphics.fillRect(zedX, 0, 85, zedY);
                        return;
                    case 2:
                        graphics.fillRect(zedX + 85, zedY + zedHeight, 176 - (zedX + 85), 220 - (zedY + zedHeight));
                        return;
                    case 3:
                        graphics.fillRect(zedX + 85, 0, 176 - (zedX + 85), zedY);
                        return;
                    case 4:
                        graphics.fillRect(0, zedY, zedX, zedHeight);
                        return;
                    case 5:
                        graphics.fillRect(zedX, zedY + zedHeight, 85, 220 - (zedY + zedHeight));
                        return;
                    case 6:
                        graphics.fillRect(0, 0, 85, zedY);
                        return;
                    case 7:
                        graphics.fillRect(zedX + 85, zedY, 176 - (zedX + 85), zedHeight);
                        return;
                    default:
                        return;
                }
            case 4:
                graphics.setColor(0);
                fillHatch(graphics, zedX, zedY, zedImage.getWidth(), zedHeight);
                return;
            case 5:
                graphics.setColor(0);
                graphics.drawImage(playwLogo, logoX, logoY, 20);
                fillHatch(graphics, logoX, logoY, logoWidth, logoHeight);
                return;
            case 6:
                graphics.setColor(0);
                graphics.drawImage(playwLogo, logoX, logoY, 20);
                return;
            default:
                return;
        }
    }

    private void drawAimArrow(Graphics graphics) {
        long sin = sine(aimAngle);
        long cos = cosine(aimAngle);
        for (int i = 0; i < 5; i++) {
            aimOffsetY = (int) (sin * aimArrowOffsets[i] >> 10);
            aimOffsetX = (int) (cos * aimArrowOffsets[i] >> 9);
            aimArrow.drawFrameAnchored(graphics, 5 - i - 1, ballScreenX + aimOffsetX, ballScreenY - 10 + aimOffsetY,
                    (byte) 0, 3);
        }
    }

    private void drawSpinSelector(Graphics graphics) {
        graphics.drawImage(clock, 88, 30, 3);
        numbers.drawFrameAnchored(graphics, timerMs >> 10, 88, 30, (byte) 0, 3);
        graphics.setColor(-16777216);
        graphics.fillRect(58, 134, 60, 8);
        graphics.setColor(255, 255, 255);
        graphics.drawLine(88, 134, 88, 142);
        int colorIndex = Math.abs(lateralSpeed % 5);
        graphics.setColor(spinBarColors[colorIndex]);
        if (lateralSpeed > 0) {
            graphics.fillRect(89, 135, spinBarBase + lateralSpeed, 6);
        } else {
            graphics.fillRect(87 + lateralSpeed, 135, spinBarBase - lateralSpeed, 6);
        }
        spinEffect.drawFrameAnchored(graphics, spinFrame, 88, 110, (byte) 0, 3);
        int leftShift = 0;
        if (leftHeld) {
            leftShift = 12;
        }
        graphics.setClip(38, 110, 9, 13);
        graphics.drawImage(arrows, 25, 110 - leftShift, 20);
        int rightShift = 0;
        if (rightHeld) {
            rightShift = 12;
        }
        graphics.setClip(133, 110, 9, 13);
        graphics.drawImage(arrows, 112, 110 - rightShift, 20);
    }

    private static void drawLane(Graphics graphics) {
        graphics.drawImage(street, 88, 135, 3);
    }

    private void drawLaneBackdrop(Graphics graphics) {
        try {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 220);
            graphics.setClip(0, 0, 176, 220);
            graphics.drawImage(street, 88, 135, 3);
            if (!players[currentPlayer].human) {
                bitmapFont.drawString(graphics, langStrings[62], 88, 215, 33);
            }
            graphics.setClip(159, 209, 13, 9);
            graphics.drawImage(arrows, 159, 201, 20);
            graphics.setClip(0, 0, 176, 220);
        } catch (Exception e) {}
    }

    private void drawFrameBar(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 51);
        graphics.setClip(0, 0, 176, 220);
        graphics.drawImage(screenPanel, 88, 0, 17);
        if (frameCounter % 50 < 25 && difficulty == 0) {
            graphics.setClip(10, 12, 12, 33);
            graphics.drawImage(neons, 10, 12, 20);
            graphics.setClip(155, 12, 12, 33);
            graphics.drawImage(neons, 143, 16, 20);
        }
        laneY = 88;
        if (!laneRevealed) {
            graphics.setClip(22, 0, 131, 51);
            if (!rollerOn) {
                animations.drawOverlay(graphics, 34, laneY, 12, (byte) 0);
                for (int i = 0; i < 10; i++) {
                    if (pinState[2 * i + 0] == -1) {
                        animations.drawOverlay(graphics, 35 + i, laneY, 12, (byte) 0);
                    }
                }
            }
            if (players[currentPlayer].firstBall && rollerOn) {
                rollerOn = animations.drawAnimation(graphics, 9, panelAnimTime, laneY, 12, (byte) 0, false) != -1;
            }
        } else {
            int animation = 10;
            if (players[currentPlayer].firstBall) {
                if (hitCount == 10) {
                    animation = 0;
                } else if (hitCount == 0) {
                    animation = 2;
                }
                if (doubleStrike) {
                    animation = 11;
                }
                if (tripleStrike) {
                    animation = 12;
                }
            } else {
                if (hitCount == 0) {
                    animation = 2;
                }
                if (rollPins == 10) {
                    animation = 1;
                } else if (rollPins == 0) {
                    animation = 3;
                }
            }
            if (hitCount == 8 && pinStanding[6] && pinStanding[9]) {
                animation = 4;
            }
            graphics.setClip(22, 0, 131, 51);
            boolean loop = animation == 10;
            if (animation != -1) {
                animations.drawAnimation(graphics, animation, panelAnimTime, laneY, 12, (byte) 0, loop);
            }
        }
        graphics.setClip(0, 0, 176, 220);
    }

    private void drawPauseMenu(Graphics graphics) {
        int top = menuTop + 16;
        int end = scrollPos + 3 < menuItems.length ? scrollPos + 3 : menuItems.length;
        fillBands(graphics, top, top + rowHeight * 4 - 5);
        graphics.setColor(12912422);
        drawFrameLines(graphics, top, top + rowHeight * 4 - 5);
        graphics.setColor(7669273);
        graphics.fillRect(0, top, 176, 16);
        bitmapFont.drawString(graphics, langStrings[menuId], 88, top + 2, 17);
        int y = top + rowHeight;
        for (int row = scrollPos; row < end; row++) {
            if (row == cursorPos) {
                fillRowBar(graphics, y - cursorOffset);
            }
            if (menuId == 1) {
                bitmapFont.drawString(graphics, languageNames[row], 88, y, 17);
            } else if (players[2].human && row == 3) {
                bitmapFont.drawString(graphics, langStrings[67], 88, y, 17);
            } else {
                bitmapFont.drawString(graphics, langStrings[menuItems[row]], 88, y, 17);
            }
            y += rowHeight;
        }
        if (scrollPos > 0) {
            graphics.setClip(82, menuTop, 13, 8);
            graphics.drawImage(arrows, 82, menuTop, 20);
        }
        if (end < menuItems.length) {
            graphics.setClip(82, menuTop + 16 + rowHeight * 4 + 5, 13, 9);
            graphics.drawImage(arrows, 82, menuTop + 16 + rowHeight * 4 + 5 - 8, 20);
        }
        drawSoftKeys(graphics);
    }

    private void drawCurtain(Graphics graphics) {
        graphics.setColor(0);
        for (int y = 0; y < 220; y += 15) {
            graphics.fillRect(0, y, 176, 1);
            if (curtainPos > 5) {
                graphics.fillRect(0, y + 1, 176, 2);
                if (curtainPos > 10) {
                    graphics.fillRect(0, y + 1 + 2, 176, 4);
                    if (curtainPos > 15) {
                        graphics.fillRect(0, y + 1 + 2 + 4, 176, 8);
                    }
                }
            }
        }
    }

    private void drawPins(Graphics graphics) {
        for (int i = 9; i >= 0; i--) {
            if (pinState[2 * i + 0] != -1) {
                pinSprites.drawAnimation(graphics, pinState[2 * i + 0], pinAnimTime - pinState[2 * i + 1],
                        pinXPos[i], pinYPos[i], (byte) 0, false);
            }
        }
    }

    private void drawBall(Graphics graphics) {
        if (ballFrame < 20) {
            ballSprite.drawFrameAnchored(graphics, ballFrame, ballScreenX, ballScreenY, (byte) 0, 3);
        }
    }

    private void drawTurnBanner(Graphics graphics) {
        graphics.setColor(4539875);
        fillBands(graphics, 80, 174);
        drawFrameLines(graphics, 80, 174);
        graphics.setColor(7669273);
        graphics.fillRect(0, 81, 176, 16);
        bitmapFont.drawString(graphics, langStrings[51] + " " + players[currentPlayer].frame, 88, 82, 17);
        characters.drawFrame(graphics, players[currentPlayer].avatar, 0, 103, (byte) 0);
        if (players[currentPlayer].human) {
            bitmapFont.drawString(graphics, langStrings[52], 128, 125, 3);
        } else {
            bitmapFont.drawString(graphics, "CPU", 128, 125, 3);
        }
        bitmapFont.drawString(graphics, players[currentPlayer].label, 128, 155, 3);
    }

    private void drawHands(Graphics graphics) {
        graphics.drawImage(hands, ballScreenX, ballScreenY, 33);
        int leftShift = 0;
        if (leftHeld) {
            leftShift = 12;
        }
        int rightShift = 0;
        if (rightHeld) {
            rightShift = 12;
        }
        graphics.setClip(ballScreenX - 45 - 5, ballScreenY - 26, 9, 13);
        graphics.drawImage(arrows, ballScreenX - 45 - 5 - 13, ballScreenY - 26 - leftShift, 20);
        graphics.setClip(ballScreenX + 45, ballScreenY - 26, 9, 13);
        graphics.drawImage(arrows, ballScreenX + 45 - 21, ballScreenY - 26 - rightShift, 20);
    }

    private void drawSweeper(Graphics graphics) {
        if (!sweeping) {
            machinePins.drawFrame(graphics, 0, 48, 51 - sweeperHeight, (byte) 0);
            return;
        }
        if (pinsSwept) {
            machinePins.drawFrame(graphics, 2, 57, 51 - sweeperHeight, (byte) 0);
            return;
        }
        if (sweeperHeight >= -5) {
            machinePins.drawFrame(graphics, 1, 52, 51 - sweeperHeight, (byte) 0);
            return;
        }
        if (sweeperHeight >= -10) {
            machinePins.drawFrame(graphics, 2, 57, 51 - sweeperHeight, (byte) 0);
            for (int i = 9; i >= 0; i--) {
                if (!pinStanding[i]) {
                    pinState[2 * i + 0] = -1;
                }
                pinsSwept = true;
            }
        }
    }

    private void drawScoreboard(Graphics graphics) {
        fillBands(graphics, 62, 180);
        drawFrameLines(graphics, 62, 180);
        graphics.setColor(7669273);
        graphics.fillRect(0, 63, 176, 18);
        bitmapFont.drawString(graphics, langStrings[46], 88, 64, 17);
        Player player = players[currentPlayer];
        int roll = scoreIndex;
        int frame = frameNumber;
        graphics.setColor(12912422);
        graphics.fillRect(19, 93, 137, 57);
        graphics.setColor(7967459);
        int separatorX = 48;
        graphics.fillRect(48, 94, 7, 55);
        for (int i = 1; i < 3; i++) {
            separatorX += 36;
            graphics.fillRect(separatorX, 94, 7, 55);
        }
        graphics.setColor(2171273);
        graphics.fillRect(20, 94, 27, 18);
        bitmapFont.drawString(graphics, "" + frame, 33, 103, 3);
        graphics.setColor(4539875);
        graphics.fillRect(20, 113, 27, 36);
        bitmapFont.drawString(graphics, "" + player.rollValues[roll], 23, 115, 20);
        roll++;
        bitmapFont.drawString(graphics, "" + player.rollValues[roll], 37, 115, 20);
        graphics.setColor(7566302);
        int cellX = 20;
        graphics.fillRect(20, 130, 27, 1);
        graphics.fillRect(33, 113, 1, 19);
        if (frame < player.frame && (player.rollAt(frame * 2 - 2) != "X" && player.rollAt(frame * 2 - 1) != "/"
                || player.frameScores[frame] != 0)) {
            bitmapFont.drawString(graphics, "" + player.frameScores[frame], 33, 140, 3);
        }
        for (int i = 1; i < 4; i++) {
            roll++;
            frame++;
            cellX += 36;
            graphics.setColor(2171273);
            graphics.fillRect(cellX, 94, 27, 18);
            bitmapFont.drawString(graphics, "" + frame, cellX + 13, 103, 3);
            graphics.setColor(4539875);
            graphics.fillRect(cellX, 113, 27, 36);
            graphics.setColor(7566302);
            if (frame == 10) {
                bitmapFont.drawString(graphics, "" + player.rollValues[roll], cellX + 1, 115, 20);
                roll++;
                bitmapFont.drawString(graphics, "" + player.rollValues[roll], cellX + 1 + 9, 115, 20);
                roll++;
                bitmapFont.drawString(graphics, "" + player.rollValues[roll], cellX + 1 + 9 + 9, 115, 20);
                graphics.fillRect(cellX + 9, 113, 1, 19);
                graphics.fillRect(cellX + 9 + 9, 113, 1, 19);
            } else {
                bitmapFont.drawString(graphics, "" + player.rollValues[roll], cellX + 3, 115, 20);
                roll++;
                bitmapFont.drawString(graphics, "" + player.rollValues[roll], cellX + 3 + 13 + 1, 115, 20);
                graphics.fillRect(cellX + 13, 113, 1, 19);
            }
            graphics.fillRect(cellX, 130, 27, 1);
            if ((frame < player.frame || player.rollIndex > 18 && hitCount != 10 && player.rollIndex < 21
                    || player.rollIndex == 21)
                    && (player.rollAt(frame * 2 - 2) != "X" && player.rollAt(frame * 2 - 1) != "/"
                    || player.frameScores[frame] != 0 || player.rollIndex == 21)) {
                bitmapFont.drawString(graphics, "" + player.frameScores[frame], cellX + 13, 140, 3);
            }
        }
        int leftShift = 0;
        if (leftHeld) {
            leftShift = 12;
        }
        int rightShift = 0;
        if (rightHeld) {
            rightShift = 12;
        }
        graphics.setClip(8, 125, 9, 13);
        graphics.drawImage(arrows, -5, 125 - leftShift, 20);
        graphics.setClip(158, 125, 9, 13);
        graphics.drawImage(arrows, 137, 125 - rightShift, 20);
        graphics.setClip(0, 0, 176, 220);
        bitmapFont.drawString(graphics, players[1].label + ":" + players[1].total, 157, 153, 24);
        bitmapFont.drawString(graphics, players[2].label + ":" + players[2].total, 157, 168, 24);
        graphics.setColor(12912422);
        int markerY = 156;
        if (currentPlayer == 2) {
            markerY = 171;
        }
        if (System.currentTimeMillis() - lastBlinkTime < 500L) {
            graphics.fillRect(158, markerY, 5, 5);
        } else if (System.currentTimeMillis() - lastBlinkTime > 1000L) {
            lastBlinkTime = System.currentTimeMillis();
        }
        drawSoftKeys(graphics);
    }

    private void drawBothScoreboards(Graphics graphics) {
        fillBands(graphics, 2, 218);
        drawFrameLines(graphics, 2, 218);
        graphics.setColor(7669273);
        graphics.fillRect(0, 2, 176, 18);
        bitmapFont.drawString(graphics, langStrings[46], 88, 4, 17);
        Player current = players[currentPlayer];
        for (int p = 1; p < 3; p++) {
            int roll = scoreIndex;
            int frame = frameNumber;
            int top = 43;
            if (p == 2) {
                top = 130;
            }
            graphics.setColor(12912422);
            graphics.fillRect(19, top - 1, 137, 57);
            graphics.setColor(7967459);
            int separatorX = 48;
            graphics.fillRect(48, top, 7, 55);
            for (int i = 1; i < 3; i++) {
                separatorX += 36;
                graphics.fillRect(separatorX, top, 7, 55);
            }
            graphics.setColor(2171273);
            graphics.fillRect(20, top, 27, 18);
            bitmapFont.drawString(graphics, "" + frame, 33, top + 10 - 1, 3);
            graphics.setColor(4539875);
            graphics.fillRect(20, top + 18 + 1, 27, 36);
            bitmapFont.drawString(graphics, "" + players[p].rollValues[roll], 23, top + 18 + 3, 20);
            roll++;
            bitmapFont.drawString(graphics, "" + players[p].rollValues[roll], 37, top + 18 + 3, 20);
            graphics.setColor(7566302);
            int cellX = 20;
            graphics.fillRect(20, top + 36, 27, 1);
            graphics.fillRect(33, top + 18 + 1, 1, 19);
            if ((frame < current.frame || current.rollIndex > 18 && hitCount != 10 && current.rollIndex < 21
                    || current.rollIndex == 21) && current.frame != 1
                    && (current.rollAt(frame * 2 - 2) != "X" && current.rollAt(frame * 2 - 1) != "/"
                    || current.frameScores[frame] != 0 || current.rollIndex == 21)) {
                bitmapFont.drawString(graphics, "" + players[p].frameScores[frame], 33, top + 36 + 10, 3);
            }
            for (int i = 1; i < 4; i++) {
                roll++;
                frame++;
                cellX += 36;
                graphics.setColor(2171273);
                graphics.fillRect(cellX, top, 27, 18);
                bitmapFont.drawString(graphics, "" + frame, cellX + 13, top + 10 - 1, 3);
                graphics.setColor(4539875);
                graphics.fillRect(cellX, top + 18 + 1, 27, 36);
                graphics.setColor(7566302);
                if (current.frame != 1 || roll + 1 != 21) {
                    if (frame == 10) {
                        bitmapFont.drawString(graphics, "" + players[p].rollValues[roll], cellX + 1, top + 18 + 3,
                                20);
                        roll++;
                        bitmapFont.drawString(graphics, "" + players[p].rollValues[roll], cellX + 1 + 9,
                                top + 18 + 3, 20);
                        roll++;
                        bitmapFont.drawString(graphics, "" + players[p].rollValues[roll], cellX + 1 + 9 + 9,
                                top + 18 + 3, 20);
                        graphics.fillRect(cellX + 9, top + 18 + 1, 1, 19);
                        graphics.fillRect(cellX + 9 + 9, top + 18 + 1, 1, 19);
                    } else {
                        bitmapFont.drawString(graphics, "" + players[p].rollValues[roll], cellX + 3, top + 18 + 3,
                                20);
                        roll++;
                        bitmapFont.drawString(graphics, "" + players[p].rollValues[roll], cellX + 3 + 13 + 1,
                                top + 18 + 3, 20);
                        graphics.fillRect(cellX + 13, top + 18 + 1, 1, 19);
                    }
                }
                graphics.fillRect(cellX, top + 36, 27, 1);
                if ((frame < current.frame || current.rollIndex > 18 && hitCount != 10 && current.rollIndex < 21
                        || current.rollIndex == 21) && current.frame != 1
                        && (current.rollAt(frame * 2 - 2) != "X" && current.rollAt(frame * 2 - 1) != "/"
                        || current.frameScores[frame] != 0 || current.rollIndex == 21)) {
                    bitmapFont.drawString(graphics, "" + players[p].frameScores[frame], cellX + 13, top + 36 + 10,
                            3);
                }
            }
            int leftShift = 0;
            if (leftHeld) {
                leftShift = 12;
            }
            int rightShift = 0;
            if (rightHeld) {
                rightShift = 12;
            }
            graphics.setClip(8, 108, 9, 13);
            graphics.drawImage(arrows, -5, 108 - leftShift, 20);
            graphics.setClip(158, 108, 9, 13);
            graphics.drawImage(arrows, 137, 108 - rightShift, 20);
            graphics.setClip(0, 0, 176, 220);
            bitmapFont.drawString(graphics, players[p].label, 19, top + 57 + 2, 20);
            bitmapFont.drawString(graphics, "TOT:" + players[p].total, 157, top + 57 + 2, 24);
        }
        drawSoftKeys(graphics);
    }

    private static void drawEndScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        bitmapFont.drawString(graphics, "THE END", 88, 110, 3);
    }

    private void drawPowerMeter(Graphics graphics) {
        if (powerMeter.drawAnimation(graphics, 1, powerValue, 58, 80, (byte) 0, false) == -1) {
            powerMeter.drawFrame(graphics, 0, 58, 80, (byte) 0);
            powerValue = 0;
        }
    }

    private static void drawLoadingBar(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(24, 206, 128, 8);
        graphics.setColor(12912422);
        graphics.drawRect(25, 207, 125, 5);
        graphics.fillRect(27, 209, loadProgress * (122 / loadTotal), 2);
    }

    private void restoreMenu(int menu, int keys) {
        menuItems = menuItemTable[menu];
        menuId = (byte) menu;
        scrollPos = cursorStack[stackIndex] >> 4;
        cursorPos = cursorStack[stackIndex] & 0xf;
        softKeyMask = (byte) keys;
        int visible = menuItems.length < 3 ? menuItems.length : 3;
        menuTop = 110 - (visible * (bitmapFont.lineHeight + bitmapFont.spacing) - bitmapFont.spacing >> 1);
        layoutMenu();
    }

    public final void paint(Graphics graphics) {
        if (!running) {
            graphics.setColor(-16777216);
            graphics.fillRect(0, 0, 176, 220);
            return;
        }
        try {
            if (loading) {
                drawLoadingBar(graphics);
                if (loadProgress < loadTotal) {
                    return;
                }
                loading = false;
            }
            switch (gameState) {
                case 0:
                    drawIntro(graphics);
                    break;
                case 1:
                    if (introState == 1) {
                        if (menuId >= 6 && menuId <= 8) {
                            drawPlayerSelect(graphics);
                            return;
                        }
                        drawMenu(graphics);
                    }
                    break;
                case 2:
                    drawMenuBackground(graphics);
                    dialog.paint(graphics);
                    break;
                case 3:
                    drawHighScores(graphics);
                    break;
                case 4:
                    switch (scene) {
                        case 0:
                            drawVersusScreen(graphics, true);
                            break;
                        case 1:
                            drawLaneBackdrop(graphics);
                            drawPins(graphics);
                            drawFrameBar(graphics);
                            drawHands(graphics);
                            if (idleTicks < 50) {
                                drawTurnBanner(graphics);
                                break;
                            }
                            return;
                        case 2:
                            graphics.setClip(0, 135, 176, 220);
                            drawLane(graphics);
                            drawFrameBar(graphics);
                            drawAimArrow(graphics);
                            graphics.setClip(0, 0, 176, 220);
                            break;
                        case 3:
                            velocityX = cosine(aimAngle) * throwPower >> 9;
                            velocityY = (int) (sine(aimAngle) * throwPower >> 10);
                            drawLaneBackdrop(graphics);
                            if (resumeState == 6) {
                                drawAimArrow(graphics);
                            }
                            drawPins(graphics);
                            drawFrameBar(graphics);
                            scene = resumeState;
                            if (resumeState == 4) {
                                powerMeter.drawFrame(graphics, 0, 58, 80, (byte) 0);
                                break;
                            }
                            return;
                        case 4:
                            drawPowerMeter(graphics);
                            break;
                        case 5:
                            drawLaneBackdrop(graphics);
                            drawPins(graphics);
                            drawFrameBar(graphics);
                            scene = 6;
                            break;
                        case 6:
                            drawSpinSelector(graphics);
                            break;
                        case 7:
                            drawLaneBackdrop(graphics);
                            if (ballScreenY > pinBaseY[9]) {
                                drawPins(graphics);
                                drawBall(graphics);
                            } else {
                                drawBall(graphics);
                                drawPins(graphics);
                            }
                            drawFrameBar(graphics);
                            break;
                        case 9:
                            drawLaneBackdrop(graphics);
                            drawPins(graphics);
                            drawSweeper(graphics);
                            drawFrameBar(graphics);
                            break;
                        case 10:
                            break;
                        case 11:
                            drawScoreboard(graphics);
                            break;
                        case 12:
                            if (!curtainDone && curtainPos < 50) {
                                drawCurtain(graphics);
                                break;
                            }
                            return;
                        case 14:
                            drawLaneBackdrop(graphics);
                            drawFrameBar(graphics);
                            drawResults(graphics);
                            break;
                        case 15:
                            drawWinScreen(graphics);
                            break;
                        case 16:
                            drawEndScreen(graphics);
                            break;
                        case 19:
                            drawLaneBackdrop(graphics);
                            drawFrameBar(graphics);
                            drawPauseMenu(graphics);
                            break;
                        case 20:
                            drawBothScoreboards(graphics);
                            return;
                        case 21:
                            drawLaneBackdrop(graphics);
                            drawPins(graphics);
                            drawFrameBar(graphics);
                            if (idleTicks < 50) {
                                drawTurnBanner(graphics);
                                break;
                            }
                            scene = 7;
                            break;
                        default:
                            return;
                    }
                    break;
                default:
                    return;
            }
        } catch (Exception e) {}
    }

    private void onMenuItem(int item) {
        if (menuId == 1) {
            loadLanguage(cursorPos);
            byte[] data = new byte[1];
            data[0] = (byte) cursorPos;
            writeRecord("lang", data, 0);
            if (stackIndex >= 0) {
                if (menuStack[stackIndex] == 0 || menuStack[stackIndex] == 9) {
                    restoreMenu(menuStack[stackIndex], softKeyStack[stackIndex]);
                    stackIndex--;
                    return;
                }
            }
            openMenu((byte) 2, (byte) 2);
            return;
        }
        switch (item) {
            case 13:
                openMenu((byte) 4, (byte) 6);
                return;
            case 14:
                openMenu((byte) 9, (byte) 6);
                return;
            case 15:
                openMenu((byte) 12, (byte) 6);
                return;
            case 16:
                try {
                    if (Dialog.show(highScoreStrings[16].toCharArray(), null, bitmapFont, 0, 1, this, 3) == 1) {
                        gameState = 1;
                        openUnlockPage();
                        break;
                    }
                    openMenu((byte) 0, (byte) 2);
                    gameState = 1;
                    return;
                } catch (Exception e) {
                    return;
                }
            case 17:
                openMenu((byte) 11, (byte) 6);
                return;
            case 18:
                stackIndex++;
                menuStack[stackIndex] = menuId;
                softKeyStack[stackIndex] = softKeyMask;
                storeStack[stackIndex] = (byte) storeIndex;
                Dialog.show((langStrings[44] + "V." + GameMIDlet.version + langStrings[45]).toCharArray(),
                        langStrings[18].toCharArray(), bitmapFont, 0, 0, this, 4);
                return;
            case 19:
                midlet.exitApp();
                return;
            case 20:
                if (gameState == 4) {
                    openMenu((byte) 2, (byte) 2);
                    return;
                }
                openMenu((byte) 2, (byte) 6);
                return;
            case 21:
                GameMIDlet.soundOn = true;
                if (gameState != 4) {
                    SoundManager.getInstance().stopAll();
                    SoundManager.getInstance().play(menuSound, false);
                }
                musicStartTime = System.currentTimeMillis();
                if (gameState == 4) {
                    scene = 3;
                    return;
                }
                if (stackIndex >= 0) {
                    if (menuStack[stackIndex] == 9) {
                        restoreMenu(menuStack[stackIndex], softKeyStack[stackIndex]);
                        stackIndex--;
                        return;
                    }
                    openMenu((byte) 0, (byte) 2);
                    return;
                }
                openMenu((byte) 0, (byte) 2);
                return;
            case 22:
                GameMIDlet.soundOn = false;
                SoundManager.getInstance().stopAll();
                if (gameState == 4) {
                    scene = 3;
                    return;
                }
                if (stackIndex >= 0) {
                    if (menuStack[stackIndex] == 9) {
                        restoreMenu(menuStack[stackIndex], softKeyStack[stackIndex]);
                        stackIndex--;
                        return;
                    }
                    openMenu((byte) 0, (byte) 2);
                    return;
                }
                openMenu((byte) 0, (byte) 2);
                return;
            case 23:
                if (Dialog.show(langStrings[66].toCharArray(), null, bitmapFont, 0, 1, this, 3) == 1) {
                    if (hasRecord("status.dat")) {
                        deleteRecord("status.dat");
                    }
                    openMenu((byte) 5, (byte) 6);
                    return;
                }
                break;
            case 24:
                if (hasRecord("status.dat")) {
                    players = new Player[3];
                    loadSaveState();
                    avatarIndex = savedAvatar;
                    ensurePlayer(1, avatarIndex, true);
                    ensurePlayer(2, savedOpponent, false);
                    currentPlayer = 1;
                    releaseMenuImages();
                    loadVersus(true);
                    gameState = 4;
                    scene = 0;
                    matchStartTime = System.currentTimeMillis();
                    return;
                }
                break;
            case 25:
                if (hasRecord("status.dat")) {
                    openMenu((byte) 3, (byte) 6);
                    return;
                }
                openMenu((byte) 5, (byte) 6);
                return;
            case 26:
                openMenu((byte) 7, (byte) 6);
                return;
            case 27:
                difficulty = cursorPos;
                openMenu((byte) 6, (byte) 6);
                return;
            case 28:
                if (1 <= GameMIDlet.unlockedLevel) {
                    difficulty = cursorPos;
                    openMenu((byte) 6, (byte) 6);
                    return;
                }
                break;
            case 29:
                if (2 <= GameMIDlet.unlockedLevel) {
                    difficulty = cursorPos;
                    openMenu((byte) 6, (byte) 6);
                    return;
                }
                break;
            case 30:
                players = new Player[3];
                ensurePlayer(1, avatarIndex, true);
                savedAvatar = avatarIndex;
                if (playerCount == 2) {
                    Random random = new Random();
                    int opponent;
                    while ((opponent = Math.abs(random.nextInt() % 5)) == savedAvatar) {}
                    savedOpponent = opponent;
                    ensurePlayer(2, opponent, false);
                }
                currentPlayer = 1;
                tournamentRound = 0;
                totalScore = 0;
                SoundManager.getInstance().stopAll();
                releaseMenuImages();
                loadVersus(true);
                gameState = 4;
                scene = 0;
                matchStartTime = System.currentTimeMillis();
                SyncTask.addProgress(0L, 1, 0);
                return;
            case 31:
                players = new Player[3];
                ensurePlayer(1, avatarIndex, true);
                openMenu((byte) 8, (byte) 6);
                return;
            case 32:
                ensurePlayer(2, avatarIndex, true);
                currentPlayer = 1;
                difficulty = Math.abs(new Random().nextInt() % (GameMIDlet.unlockedLevel + 1));
                SoundManager.getInstance().stopAll();
                releaseMenuImages();
                loadVersus(true);
                gameState = 4;
                scene = 0;
                matchStartTime = System.currentTimeMillis();
                SyncTask.addProgress(0L, 0, 1);
                return;
            case 36:
                openMenu((byte) 1, (byte) 6);
                return;
            case 37:
                scene = 3;
                return;
            case 38:
                scene = 20;
                return;
            case 39:
                if (!players[2].human) {
                    writeSaveState();
                }
                releaseGameImages();
                loadMenuImages();
                gameState = 1;
                introState = 1;
                stackIndex = -1;
                if (GameMIDlet.soundOn) {
                    SoundManager.getInstance().play(menuSound, false);
                }
                openMenu((byte) 0, (byte) 2);
                break;
            case 40:
                stackIndex++;
                menuStack[stackIndex] = menuId;
                softKeyStack[stackIndex] = softKeyMask;
                storeStack[stackIndex] = (byte) storeIndex;
                Dialog.show(langStrings[42].toCharArray(), null, bitmapFont, 0, 0, this, 4);
                return;
            case 41:
                stackIndex++;
                menuStack[stackIndex] = menuId;
                softKeyStack[stackIndex] = softKeyMask;
                storeStack[stackIndex] = (byte) storeIndex;
                Dialog.show(langStrings[43].toCharArray(), null, bitmapFont, 0, 0, this, 4);
                return;
            case 64:
                networkFailed = false;
                ensureAlias(aliasBuffer, highScoreStrings, bitmapFont);
                if (!networkFailed) {
                    inPrompt = true;
                    gameState = 2;
                    scoreBoardType = 2;
                    fetchScores(aliasBuffer, highScoreStrings, bitmapFont);
                    inPrompt = false;
                    if (!networkFailed) {
                        highScoreListHeight = highScores.length * 30;
                        softKeyMask = 4;
                        keyInput.clear();
                        gameState = 3;
                        return;
                    }
                }
                break;
            case 65:
                networkFailed = false;
                ensureAlias(aliasBuffer, highScoreStrings, bitmapFont);
                if (!networkFailed) {
                    inPrompt = true;
                    gameState = 2;
                    scoreBoardType = 1;
                    fetchScores(aliasBuffer, highScoreStrings, bitmapFont);
                    inPrompt = false;
                    if (!networkFailed) {
                        highScoreListHeight = highScores.length * 30;
                        softKeyMask = 4;
                        keyInput.clear();
                        gameState = 3;
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void onMenuKey(char key) {
        switch (key) {
            case '\0':
            case '\u0002':
            case '5':
                switch (gameState) {
                    case 1:
                        onMenuItem(menuItems[cursorPos]);
                        break;
                    case 4:
                        if (scene == 19) {
                            onMenuItem(menuItems[cursorPos]);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case '\u0001':
                if (gameState == 1) {
                    if (stackIndex >= 0) {
                        storeIndex = savedStoreStack[stackIndex];
                        restoreMenu(menuStack[stackIndex], softKeyStack[stackIndex]);
                        stackIndex--;
                    }
                }
                return;
            case '\u0003':
            case '4':
                if (gameState == 1 && menuId >= 6 && menuId <= 8) {
                    leftHeld = true;
                    if (menuId == 8 && players[1].avatar == avatarIndex - 1) {
                        avatarIndex--;
                    }
                    if (avatarIndex > 0) {
                        avatarIndex--;
                        return;
                    }
                    avatarIndex = 4;
                    if (menuId == 8 && players[1].avatar == 4) {
                        avatarIndex = 3;
                        return;
                    }
                }
                break;
            case '\u0004':
            case '6':
                if (gameState == 1 && menuId >= 6 && menuId <= 8) {
                    rightHeld = true;
                    if (menuId == 8 && players[1].avatar == avatarIndex + 1) {
                        avatarIndex++;
                    }
                    if (avatarIndex < 4) {
                        avatarIndex++;
                        return;
                    }
                    avatarIndex = 0;
                    if (menuId == 8 && players[1].avatar == 0) {
                        avatarIndex = 1;
                        return;
                    }
                }
                break;
            case '\u0005':
            case '2':
                cursorPos = cursorPos - 1 >= 0 ? cursorPos - 1 : 0;
                if (cursorPos == scrollPos) {
                    scrollPos = scrollPos - 1 >= 0 ? scrollPos - 1 : 0;
                    return;
                }
                break;
            case '\u0006':
            case '8':
                if (menuId == 5 && cursorPos + 1 > GameMIDlet.unlockedLevel
                        || menuId == 3 && cursorPos + 1 == 1 && !hasRecord("status.dat")) {
                    break;
                }
                cursorPos = cursorPos + 1 < menuItems.length ? cursorPos + 1 : menuItems.length - 1;
                if (cursorPos == scrollPos + 3 - 1) {
                    scrollPos = scrollPos + 1 < menuItems.length - 3 ? scrollPos + 1 : menuItems.length - 3;
                    return;
                }
                break;
            default:
                break;
        }
    }

    public final void keyPressed(int keyCode) {
        keyInput.press(keyCode);
    }

    public final void keyReleased(int keyCode) {
        keyInput.release(keyCode);
    }

    private void pollKey() {
        if (keyInput == null) {
            return;
        }
        char key = keyInput.takeChar();
        switch (keyInput.state) {
            case 0:
                checkCheatCode(key);
                handleKey(key);
                break;
            case 1:
                handleKeyRelease(key);
                break;
            default:
                return;
        }
        keyInput.state = -100;
    }

    public final void handleKeyRelease(char key) {
        switch (gameState) {
            case 1:
                onMenuKeyRelease(key);
                return;
            case 4:
                onGameKeyRelease(key);
                break;
            default:
                break;
        }
    }

    private void onMenuKeyRelease(char key) {
        if (menuId >= 6 && menuId <= 8) {
            switch (key) {
                case '\u0003':
                case '4':
                    leftHeld = false;
                    return;
                case '\u0004':
                case '6':
                    rightHeld = false;
                    return;
                default:
                    return;
            }
        }
    }

    private void onGameKeyRelease(char key) {
        switch (scene) {
            case 1:
            case 2:
            case 6:
            case 11:
            case 20:
                switch (key) {
                    case '\u0003':
                    case '4':
                        leftHeld = false;
                        break;
                    case '\u0004':
                    case '6':
                        rightHeld = false;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public final void handleKey(char key) {
        switch (gameState) {
            case 1:
                onMenuKey(key);
                return;
            case 2:
                dialog.onKey(key);
                switch (key) {
                    case '\0':
                    case '\u0002':
                    case '5':
                        if (!inPrompt) {
                            stackIndex = -1;
                            introState = 1;
                            gameState = 1;
                            openMenu((byte) 0, (byte) 2);
                            return;
                        }
                        break;
                    case '\u0001':
                        break;
                    default:
                        return;
                }
                if (!inPrompt) {
                    gameState = 1;
                    if (menuId == 0) {
                        stackIndex = -1;
                        introState = 1;
                        openMenu(menuId, (byte) 2);
                        return;
                    }
                    storeIndex = savedStoreStack[stackIndex];
                    restoreMenu(menuStack[stackIndex], softKeyStack[stackIndex]);
                    stackIndex--;
                }
                break;
            case 3: {
                int scroll;
                switch (key) {
                    case '\u0001':
                        if (softKeyMask == 4) {
                            stackIndex = -1;
                            openMenu((byte) 0, (byte) 2);
                            gameState = 1;
                            scroll = 0;
                            break;
                        }
                        // falls through to the select keys
                    case '\0':
                    case '\u0002':
                    case '5':
                        if (softKeyMask != 2) {
                            return;
                        }
                        stackIndex = -1;
                        introState = 1;
                        gameState = 1;
                        openMenu((byte) 0, (byte) 2);
                        scroll = 0;
                        break;
                    case '\u0005':
                    case '2':
                        if (highScoreScroll - 2 >= 0) {
                            scroll = highScoreScroll - 2;
                            break;
                        }
                        return;
                    case '\u0006':
                    case '8':
                        if (highScoreScroll + 2 <= highScoreListHeight - 137 + 30) {
                            scroll = highScoreScroll + 2;
                            break;
                        }
                        return;
                    default:
                        return;
                }
                highScoreScroll = scroll;
                return;
            }
            case 4:
                if (scene == 19) {
                    onMenuKey(key);
                    return;
                }
                onGameKey(key);
                return;
            default:
                break;
        }
    }

    private void onGameKey(char key) {
        if (key == '\u0001' && scene != 19 && scene != 20 && scene != 0 && scene != 15) {
            enterPause();
        }
        if (key == '3' && cheatUnlocked) {
            winner = 1;
            phaseTicks = 0;
            phaseStartTime = System.currentTimeMillis();
            scene = 14;
        }
        if (key == '7' && cheatUnlocked) {
            winner = 2;
            phaseTicks = 0;
            phaseStartTime = System.currentTimeMillis();
            scene = 14;
        }
        int nextScene;
        switch (scene) {
            case 0:
                switch (key) {
                    case '\0':
                    case '\u0002':
                    case '5':
                        scene = -1;
                        gameState = -1;
                        releaseVersus();
                        loadGameImages();
                        resetRound();
                        scene = 1;
                        gameState = 4;
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                switch (key) {
                    case '\0':
                    case '\u0002':
                    case '5':
                        rightHeld = false;
                        leftHeld = false;
                        startPowerPhase();
                        break;
                    case '\u0003':
                    case '4':
                        leftHeld = true;
                        return;
                    case '\u0004':
                    case '6':
                        rightHeld = true;
                        return;
                    default:
                        break;
                }
                return;
            case 2:
                switch (key) {
                    case '\0':
                    case '\u0002':
                    case '5':
                        aimSpeed = 0;
                        timerMs = 3000;
                        rightHeld = false;
                        leftHeld = false;
                        break;
                    default:
                        break;
                }
                return;
            case 4:
                throwPower = 5000;
                if (key == '8') {
                    holdTicks += 5;
                }
                if (key == '5' || key == '\u0002' || key == '\0') {
                    holdTicks = 0;
                    if (!powerReady) {
                        applyPower(powerMeter.frameAt(1, powerValue, true));
                        resumeState = 2;
                        scene = 3;
                    }
                    powerReady = false;
                    powerSnapshot = powerValue;
                    holdStartTime = nowMillis;
                }
                if (key == '0') {
                    nextScene = 2;
                    break;
                }
                return;
            case 6:
                switch (key) {
                    case '\0':
                    case '\u0002':
                    case '5':
                        rightHeld = false;
                        leftHeld = false;
                        computeThrow();
                        scene = 7;
                        break;
                    case '\u0003':
                    case '4':
                        leftHeld = true;
                        if (lateralSpeed > -25) {
                            lateralSpeed -= 2;
                            lateralTarget -= 1000;
                            return;
                        }
                        break;
                    case '\u0004':
                    case '6':
                        rightHeld = true;
                        if (lateralSpeed < 25) {
                            lateralSpeed += 2;
                            lateralTarget += 1000;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 7:
                switch (key) {
                    case '\0':
                    case '\u0002':
                    case '5':
                        if (!players[currentPlayer].human) {
                            nextScene = 8;
                            break;
                        }
                        return;
                    case '0':
                        nextScene = 18;
                        break;
                    case '1':
                        if (cheatUnlocked) {
                            cheatLatched = true;
                            nextScene = 8;
                            break;
                        }
                        return;
                    default:
                        return;
                }
                scene = nextScene;
                return;
            case 9:
                if (key != '5' && key != '\u0002' && key != '\0') {
                    return;
                }
                recordThrow();
                if (!players[currentPlayer].firstBall && players[currentPlayer].rollIndex < 21) {
                    resetRound();
                    return;
                }
                frameNumber = players[currentPlayer].frame - 3;
                scoreIndex = frameNumber * 2 - 2;
                if (players[currentPlayer].frame <= 4) {
                    scoreIndex = 0;
                    frameNumber = 1;
                }
                nextScene = 11;
                break;
            case 10:
                if (key != '5' && key != '\u0002' && key != '\0') {
                    return;
                }
                if (!players[currentPlayer].firstBall && players[currentPlayer].rollIndex < 21) {
                    resetRound();
                    return;
                }
                frameNumber = players[currentPlayer].frame - 3;
                scoreIndex = frameNumber * 2 - 2;
                if (players[currentPlayer].frame <= 4) {
                    scoreIndex = 0;
                    frameNumber = 1;
                }
                nextScene = 11;
                break;
            case 11:
                switch (key) {
                    case '\0':
                    case '\u0002':
                    case '5': {
                        boolean matchOver = false;
                        if (currentPlayer == 2 && players[currentPlayer].rollIndex == 21) {
                            matchOver = true;
                        } else {
                            curtainPos = 0;
                            curtainDone = false;
                            scene = 12;
                        }
                        if (matchOver) {
                            winner = players[1].total > players[2].total ? 1 : 2;
                            phaseTicks = 0;
                            phaseStartTime = System.currentTimeMillis();
                            scene = 14;
                        }
                        break;
                    }
                    case '\u0003':
                    case '4':
                        leftHeld = true;
                        if (frameNumber - 1 > 0) {
                            frameNumber--;
                            scoreIndex -= 2;
                            return;
                        }
                        break;
                    case '\u0004':
                    case '6':
                        rightHeld = true;
                        if (frameNumber + 3 < 10) {
                            frameNumber++;
                            scoreIndex += 2;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 14:
                switch (key) {
                    case '\0':
                    case '\u0002':
                    case '5':
                        if (System.currentTimeMillis() - phaseStartTime > 5000L) {
                            finishMatch();
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 15:
                switch (key) {
                    case '\0':
                    case '\u0002':
                    case '5':
                        endTournament();
                        break;
                    default:
                        break;
                }
                return;
            case 16:
                if (key == '5') {
                    if (!players[2].human && players[1].total > players[2].total) {
                        int avatar = players[1].avatar;
                        int opponent = players[2].avatar + 1;
                        if (opponent < 5) {
                            if (opponent == players[1].avatar) {
                                opponent = opponent + 1 < 5 ? opponent + 1 : 0;
                            }
                        } else {
                            opponent = 0;
                            if (0 == players[1].avatar) {
                                opponent = 1;
                            }
                        }
                        releaseGameImages();
                        players = new Player[3];
                        ensurePlayer(1, avatar, true);
                        ensurePlayer(2, opponent, true);
                        currentPlayer = 1;
                        loadVersus(true);
                        scene = 0;
                        matchStartTime = System.currentTimeMillis();
                        return;
                    }
                    gameState = 1;
                    introState = 1;
                    stackIndex = -1;
                    openMenu((byte) 0, (byte) 2);
                    releaseGameImages();
                    loadMenuImages();
                    return;
                }
                return;
            case 18:
                if (key == '0') {
                    gameState = 1;
                    introState = 1;
                    stackIndex = -1;
                    openMenu((byte) 0, (byte) 2);
                    releaseGameImages();
                    loadMenuImages();
                }
                if (key == '2') {
                    nextScene = 7;
                    break;
                }
                return;
            case 20:
                switch (key) {
                    case '\0':
                    case '\u0001':
                    case '\u0002':
                    case '5':
                        scene = 3;
                        return;
                    case '\u0003':
                    case '4':
                        leftHeld = true;
                        if (frameNumber - 1 > 0) {
                            frameNumber--;
                            scoreIndex -= 2;
                        }
                        return;
                    case '\u0004':
                    case '6':
                        rightHeld = true;
                        if (frameNumber + 3 < 10) {
                            frameNumber++;
                            scoreIndex += 2;
                        }
                        return;
                    default:
                        return;
                }
            case 21:
                nextScene = 8;
                break;
            default:
                return;
        }
        scene = nextScene;
    }

    private void finishMatch() {
        SyncTask.addProgress(gameElapsed, 0, 0);
        gameElapsed = 0L;
        if (!players[2].human) {
            if (winner != 1) {
                releaseGameImages();
                endTournament();
                return;
            }
            int avatar = players[1].avatar;
            int opponent = players[2].avatar + 1;
            if (opponent < 5) {
                if (opponent == players[1].avatar) {
                    opponent = opponent + 1 < 5 ? opponent + 1 : 0;
                }
            } else {
                opponent = 0;
                if (0 == players[1].avatar) {
                    opponent = 1;
                }
            }
            if (tournamentRound >= 3) {
                releaseGameImages();
                loadVersus(false);
                panelAnimTime = 0;
                laneScrollX = 0;
                scene = 15;
                return;
            }
            tournamentRound++;
            totalScore += players[1].total;
            savedOpponent = opponent;
            writeSaveState();
            players = new Player[3];
            ensurePlayer(1, avatar, true);
            ensurePlayer(2, opponent, false);
            currentPlayer = 1;
            releaseGameImages();
            loadVersus(true);
            scene = 0;
            matchStartTime = System.currentTimeMillis();
        } else {
            releaseGameImages();
            loadMenuImages();
            gameState = 1;
            introState = 1;
            stackIndex = -1;
            if (GameMIDlet.soundOn) {
                SoundManager.getInstance().play(menuSound, false);
            }
            openMenu((byte) 0, (byte) 2);
        }
    }

    private void recordThrow() {
        Player player = players[currentPlayer];
        if (player.firstBall) {
            player.firstBall = false;
            if (player.rollIndex > 1 && player.rollAt(player.rollIndex - 1) == "/") {
                player.total = player.total + 10 + rollPins;
                if (player.rollIndex == 20) {
                    if (rollPins == 10) {
                        player.setRoll(player.rollIndex, "X");
                        player.strikes = player.strikes + 1;
                    } else {
                        player.setRoll(player.rollIndex, "" + hitCount);
                        player.strikes = 0;
                    }
                    player.setFrame(player.frame, player.total);
                    player.rollIndex = 21;
                    player.firstBall = true;
                    hitCount = 0;
                    return;
                }
                player.setFrame(player.frame - 1, player.total);
            }
            applyBonus(1);
            if (player.rollIndex != 20) {
                if (rollPins == 10) {
                    player.setRoll(player.rollIndex, "X");
                    player.strikes++;
                    player.advance(1);
                    player.setRoll(player.rollIndex, " ");
                    if (player.rollIndex <= 17) {
                        player.frame++;
                    }
                    if (player.rollIndex < 19) {
                        player.advance(1);
                    }
                    player.firstBall = true;
                } else {
                    player.setRoll(player.rollIndex, "" + hitCount);
                    player.advance(1);
                    player.strikes = 0;
                }
                hitCount = 0;
                return;
            }
            if (rollPins == 10) {
                player.setRoll(player.rollIndex, "X");
                player.strikes = player.strikes + 1;
            } else {
                player.setRoll(player.rollIndex, "" + hitCount);
                player.strikes = 0;
            }
            player.total = player.total + rollPins;
            player.setFrame(player.frame, player.total);
            player.rollIndex = 21;
            hitCount = 0;
        } else {
            applyBonus(2);
            if (player.rollIndex == 20) {
                player.total = player.total + rollPins;
                player.setFrame(player.frame, player.total);
                if (rollPins == 10) {
                    player.setRoll(player.rollIndex, "/");
                } else {
                    player.setRoll(player.rollIndex, "" + hitCount);
                }
                player.rollIndex = 21;
            } else if (rollPins == 10) {
                player.setRoll(player.rollIndex, "/");
                if (player.rollIndex < 18) {
                    player.frame++;
                }
                player.advance(1);
            } else {
                player.setRoll(player.rollIndex, "" + hitCount);
                player.total = player.total + rollPins;
                player.setFrame(player.frame, player.total);
                if (player.rollIndex < 18) {
                    player.advance(1);
                    player.frame++;
                } else {
                    player.rollIndex = 21;
                }
            }
        }
        player.firstBall = true;
    }

    private void applyBonus(int throwNumber) {
        Player player = players[currentPlayer];
        int frame;
        if (player.rollIndex == 19 && player.rollAt(18) == "X") {
            if (player.rollAt(16) != "X") {
                return;
            }
            player.total = player.total + 20 + rollPins;
            frame = player.frame - 1;
        } else if (player.rollIndex == 20 && player.rollAt(19) == "X") {
            player.total = player.total + 20;
            frame = player.frame;
        } else if (player.rollIndex == 20 && player.rollAt(18) == "X") {
            player.total = player.total + 10;
            frame = player.frame;
        } else {
            if (player.rollIndex <= throwNumber || player.rollAt(player.rollIndex - (throwNumber + 1)) != "X") {
                return;
            }
            if (player.rollIndex > throwNumber + 2 && player.rollAt(player.rollIndex - (throwNumber + 3)) == "X"
                    && throwNumber == 1) {
                player.total = player.total + 20 + rollPins;
                int back;
                if (player.rollIndex == 20) {
                    back = 1;
                } else {
                    back = 2;
                }
                player.setFrame(player.frame - back, player.total);
            }
            if (throwNumber != 2 && player.rollIndex != 20) {
                return;
            }
            player.total = player.total + 10 + rollPins;
            if (player.rollIndex == 20) {
                frame = player.frame;
            } else {
                frame = player.frame - 1;
            }
        }
        player.setFrame(frame, player.total);
    }

    private void applyPower(int power) {
        throwPower = 5000;
        for (int i = 48; i > power; i -= 3) {
            throwPower -= 150;
            powerPenalty += 3;
        }
        aimSpeed = (power + 7) / 10 + (tournamentRound >> 1);
    }

    private void nextIntroStep() {
        introStepTime = nowMillis;
        introStep++;
    }

    private void updateIntro() {
        switch (introStep) {
            case 0:
                loadIntro();
                nextIntroStep();
                return;
            case 1:
                if (nowMillis - introStepTime > 1000L) {
                    nextIntroStep();
                    return;
                }
                break;
            case 2:
                transitionStep++;
                if (transitionStep > zedX && transitionStep > zedY) {
                    nextIntroStep();
                    transitionStep = 0;
                    return;
                }
                break;
            case 3:
                if (nowMillis - introStepTime > 100L && transitionStep < 8) {
                    transitionStep++;
                    introStepTime = nowMillis;
                }
                if (transitionStep >= 8 && nowMillis - introStepTime > 1000L) {
                    nextIntroStep();
                    return;
                }
                break;
            case 4:
            case 5:
            case 6:
                if (nowMillis - introStepTime > 100L) {
                    nextIntroStep();
                    return;
                }
                break;
            case 7: {
                releaseIntroImages();
                loadMenuImages();
                byte[] language = readRecordBytes("lang");
                byte[] maxLevel = readRecordBytes("maxlevel");
                if (maxLevel != null && GameMIDlet.unlockedLevel < maxLevel[0]) {
                    GameMIDlet.unlockedLevel = maxLevel[0];
                }
                chooseLanguage: {
                    if (language == null) {
                        if (SyncTask.imsi == null) {
                            openMenu((byte) 1, (byte) 2);
                            break chooseLanguage;
                        }
                        // the prefix selects the language
                        if (!SyncTask.imsi.startsWith("001") && !SyncTask.imsi.startsWith("027")
                                && !SyncTask.imsi.startsWith("044") && !SyncTask.imsi.startsWith("353")) {
                            if (SyncTask.imsi.startsWith("033")) {
                                loadLanguage(1);
                            } else if (SyncTask.imsi.startsWith("049")) {
                                loadLanguage(2);
                            } else if (SyncTask.imsi.startsWith("039")) {
                                loadLanguage(3);
                            } else {
                                if (!SyncTask.imsi.startsWith("034")) {
                                    openMenu((byte) 1, (byte) 2);
                                    break chooseLanguage;
                                }
                                loadLanguage(4);
                            }
                        } else {
                            loadLanguage(0);
                        }
                    } else {
                        loadLanguage(language[0]);
                        openMenu((byte) 2, (byte) 2);
                    }
                    if (SyncTask.imsi != null) {
                        openMenu((byte) 2, (byte) 2);
                    }
                }
                gameState = 1;
                break;
            }
            default:
                break;
        }
    }

    private boolean moveBall() {
        perspectiveScale = (int) ((69 - ballScreenY << 10) / tangent(128));
        if (ballScreenX <= 88 - perspectiveScale - 24 || ballScreenX >= 88 + perspectiveScale + 24) {
            if (!gutterSoundDone && GameMIDlet.soundOn) {
                SoundManager.getInstance().play(ballGutterSound, false);
                gutterSoundDone = true;
            }
            ballInGutter = true;
        }
        if (ballInGutter) {
            if (ballScreenX <= 88) {
                ballWorldX += leftGutterX;
                ballWorldY = ballWorldY + leftGutterY;
            } else {
                ballWorldX += rightGutterX;
                ballWorldY = ballWorldY + rightGutterY;
            }
        } else {
            perspectiveScale = (int) ((69 - ballScreenY << 10) / tangent(123));
            if (ballScreenY < laneRowY[8]) {
                ballWorldX += (velocityX + curveX) * (perspectiveScale << 1) * 100 / 100 / 100;
                if (ballScreenY <= pinBaseY[9]) {
                    ballWorldY = ballWorldY - 1000;
                } else {
                    ballWorldY = ballWorldY
                            + (velocityY + curveY / 2) * (perspectiveScale << 1) * 100 / 100 / 100;
                }
            } else if (ballScreenY >= laneRowY[11] && ballScreenY < laneRowY[5]) {
                ballWorldX += (velocityX + curveX / 2) * (perspectiveScale << 1) * 100 / 100 / 100;
                ballWorldY = ballWorldY + (velocityY + curveY / 2) * (perspectiveScale << 1) * 100 / 100 / 100;
            } else if (ballScreenY >= laneRowY[5] && ballScreenY < laneRowY[1]) {
                ballWorldX += (velocityX + curveX / 4) * (perspectiveScale << 1) * 100 / 100 / 100;
                ballWorldY = ballWorldY + velocityY * (perspectiveScale << 1) * 100 / 100 / 100;
            } else if (ballScreenY >= laneRowY[1]) {
                ballWorldX += velocityX * (perspectiveScale << 1) * 100 / 100 / 100;
                ballWorldY = ballWorldY + velocityY * (perspectiveScale << 1) * 100 / 100 / 100;
            } else {
                ballWorldX += (velocityX + curveX) * (perspectiveScale << 1) * 100 / 100 / 100;
                ballWorldY = ballWorldY + (velocityY + curveY) * (perspectiveScale << 1) * 100 / 100 / 100;
            }
        }
        ballScreenX = ballWorldX >> 10;
        ballScreenY = ballWorldY >> 10;
        if (!ballInGutter) {
            velocityX += decelX;
        }
        if (velocityY < -1000 - decelY) {
            velocityY += decelY;
        }
        if (!ballInGutter) {
            checkPinHits();
        }
        boolean found = false;
        for (int i = 0; i < 20 && !found; i++) {
            if (laneRowY[i] < ballScreenY) {
                ballFrame = i;
                found = true;
            }
        }
        if (ballScreenY < 69) {
            return true;
        }
        return false;
    }

    private void updateGame() {
        switch (gameState) {
            case 1:
                if (GameMIDlet.soundOn && System.currentTimeMillis() - musicStartTime > 25000L) {
                    SoundManager.getInstance().stopAll();
                    SoundManager.getInstance().play(menuSound, false);
                    musicStartTime = System.currentTimeMillis();
                }
                switch (introState) {
                    case 0:
                        loadMenuImages();
                        introState = 1;
                        break;
                    case 1:
                        if (fadeIn < 40) {
                            fadeIn++;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                if (players[currentPlayer].firstBall) {
                    panelAnimTime += 40;
                }
                switch (scene) {
                    case 0:
                        laneScrollX += 4;
                        if (laneScrollX > 176) {
                            laneScrollX = -176;
                        }
                        if (System.currentTimeMillis() - matchStartTime > 5000L) {
                            releaseVersus();
                            loadGameImages();
                            resetRound();
                            scene = 1;
                            gameState = 4;
                        }
                        break;
                    case 1:
                        if (laneY >= 22 && !laneYRising) {
                            laneY--;
                            if (laneY == 22) {
                                laneYRising = true;
                            }
                        } else {
                            laneY++;
                            if (laneY == 153) {
                                laneYRising = false;
                            }
                        }
                        if (rightHeld && ballWorldX >> 10 < 176) {
                            ballWorldX += 1500;
                        }
                        if (leftHeld && ballWorldX >> 10 > 0) {
                            ballWorldX -= 1500;
                        }
                        ballScreenX = ballWorldX >> 10;
                        ballScreenY = ballWorldY >> 10;
                        idleTicks++;
                        break;
                    case 2:
                        if (aimSpeed == 0) {
                            resumeState = 6;
                            scene = 3;
                            return;
                        }
                        if (aimAngle < 315 && !aimReturning) {
                            aimAngle += aimSpeed;
                            aimStartAngle += aimSpeed;
                        } else {
                            aimReturning = true;
                            aimIncreasing = false;
                        }
                        if (aimAngle > 225 && !aimIncreasing) {
                            aimAngle -= aimSpeed;
                            aimStartAngle -= aimSpeed;
                            break;
                        }
                        aimReturning = false;
                        aimIncreasing = true;
                        break;
                    case 4:
                        idleTicks = 50;
                        if (powerReady) {
                            powerValue += 40 + 40 * powerSpeedBonus / 100;
                            break;
                        }
                        if (nowMillis - holdStartTime > 500L) {
                            applyPower(powerMeter.frameAt(1, powerValue, true));
                            resumeState = 2;
                            scene = 3;
                        }
                        powerSnapshot++;
                        break;
                    case 6:
                        if (rightHeld && lateralTarget <= 24000) {
                            lateralSpeed++;
                            lateralTarget += 200;
                        }
                        if (leftHeld && lateralTarget >= -24000) {
                            lateralSpeed--;
                            lateralTarget -= 200;
                        }
                        lateralSpeed = lateralTarget >> 10;
                        if (lateralSpeed > 0 && timerMs % spinPeriod == 0) {
                            if (spinFrame == 4) {
                                spinFrame = 0;
                            } else {
                                spinFrame = spinFrame + 1;
                            }
                            if (lateralSpeed > 3) {
                                spinPeriod = 120;
                                if (lateralSpeed > 8) {
                                    spinPeriod = 80;
                                    if (lateralSpeed > 12) {
                                        spinPeriod = 40;
                                    }
                                }
                            }
                        } else if (lateralSpeed < 0 && timerMs % spinPeriod == 0) {
                            if (spinFrame == 0) {
                                spinFrame = 4;
                            } else {
                                spinFrame = spinFrame - 1;
                            }
                            if (lateralSpeed < -3) {
                                spinPeriod = 120;
                                if (lateralSpeed < -8) {
                                    spinPeriod = 80;
                                    if (lateralSpeed < -12) {
                                        spinPeriod = 40;
                                    }
                                }
                            }
                        }
                        timerMs -= 40;
                        if (timerMs <= 0) {
                            rightHeld = false;
                            leftHeld = false;
                            computeThrow();
                            scene = 7;
                        }
                        break;
                    case 7:
                        if (moveBall()) {
                            if (hitCount == 10) {
                                if (players[currentPlayer].strikes == 1) {
                                    doubleStrike = true;
                                } else if (players[currentPlayer].strikes == 2) {
                                    doubleStrike = false;
                                    tripleStrike = true;
                                }
                                if (GameMIDlet.soundOn && !strikeSoundDone) {
                                    if (hitCount == 10 && players[currentPlayer].firstBall) {
                                        SoundManager.getInstance().play(strikeSound, false);
                                        strikeSoundDone = true;
                                    } else if (rollPins == 10) {
                                        SoundManager.getInstance().play(spareSound, false);
                                        strikeSoundDone = true;
                                    }
                                }
                            }
                            scene = 9;
                            settleTicks = 0;
                            panelAnimTime = 0;
                            sweeperHeight = 40;
                            liftingPins = true;
                            pinsSwept = false;
                            sweeping = false;
                            laneRevealed = true;
                        }
                        pinAnimTime += 40;
                        break;
                    case 8:
                        while (!moveBall()) {}
                        if (cheatLatched) {
                            rollPins = 10;
                            cheatLatched = false;
                        }
                        recordThrow();
                        if (!players[currentPlayer].firstBall && players[currentPlayer].rollIndex < 21) {
                            resetRound();
                            scene = 8;
                            break;
                        }
                        frameNumber = players[currentPlayer].frame - 3;
                        scoreIndex = frameNumber * 2 - 2;
                        if (players[currentPlayer].frame <= 4) {
                            scoreIndex = 0;
                            frameNumber = 1;
                        }
                        scene = 11;
                        break;
                    case 9:
                        // pin machine: lower, lift standing pins, sweep the fallen ones, then score
                        pinAnimTime += 40;
                        panelAnimTime += 40;
                        if (sweeping) {
                            settleTicks += 40;
                            if (sweeperHeight <= 40) {
                                if (pinsSwept) {
                                    sweeperHeight++;
                                    break;
                                }
                                if (sweeperHeight >= 0) {
                                    sweeperHeight -= 3;
                                    break;
                                }
                                sweeperHeight--;
                                break;
                            }
                            recordThrow();
                            if (!players[currentPlayer].firstBall && players[currentPlayer].rollIndex < 21) {
                                resetRound();
                            } else {
                                frameNumber = players[currentPlayer].frame - 3;
                                scoreIndex = frameNumber * 2 - 2;
                                if (players[currentPlayer].frame <= 4) {
                                    scoreIndex = 0;
                                    frameNumber = 1;
                                }
                                scene = 11;
                            }
                            sweeping = false;
                            pinsSwept = false;
                            break;
                        }
                        if (liftingPins) {
                            if (sweeperHeight > 10) {
                                sweeperHeight--;
                                break;
                            }
                            for (int i = 9; i >= 0; i--) {
                                if (pinStanding[i]) {
                                    pinState[2 * i + 0] = 0;
                                }
                            }
                            liftingPins = false;
                            break;
                        }
                        if (sweeperHeight < 40) {
                            sweeperHeight++;
                            for (int i = 9; i >= 0; i--) {
                                if (pinStanding[i]) {
                                    pinYPos[i]--;
                                }
                            }
                            break;
                        }
                        sweeperHeight = 40;
                        sweeping = true;
                        break;
                    case 12:
                        if (!curtainDone && curtainPos <= 20) {
                            curtainPos++;
                            if (curtainPos == 20) {
                                curtainDone = true;
                            }
                        }
                        if (curtainDone) {
                            curtainDone = false;
                            curtainPos = 60;
                            if (players[currentPlayer].rollIndex < 19 || players[currentPlayer].rollIndex == 21) {
                                currentPlayer = currentPlayer % 2 + 1;
                            }
                            resetRound();
                        }
                        break;
                    case 14:
                        phaseTicks++;
                        if (System.currentTimeMillis() - phaseStartTime < 30000L) {
                            if (winner == 1) {
                                if (player1X < 50) {
                                    player1X++;
                                }
                                if (player2X < 176) {
                                    player2X++;
                                } else if (scoreTwoX > 88) {
                                    scoreTwoX--;
                                }
                            } else if (players[2].human) {
                                if (player1X + 77 > 0) {
                                    player1X--;
                                }
                                if (player2X > 50) {
                                    player2X--;
                                } else if (scoreTwoX > 88) {
                                    scoreTwoX--;
                                }
                            } else {
                                if (player1X + 77 > 0) {
                                    player1X--;
                                }
                                if (player2X < 176) {
                                    player2X++;
                                } else if (scoreTwoX > 88) {
                                    scoreTwoX--;
                                }
                            }
                        }
                        if (System.currentTimeMillis() - phaseStartTime > 30000L) {
                            finishMatch();
                        }
                        break;
                    case 15:
                        laneScrollX += 4;
                        if (laneScrollX > 176) {
                            laneScrollX = -176;
                        }
                        break;
                    case 21:
                        idleTicks++;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        pollKey();
    }

    private void checkPinHits() {
        for (int i = 0; i < 10; i++) {
            if (pinStanding[i] && ballScreenX + 6 >= pinXPos[i] - 3 && ballScreenX - 6 <= pinXPos[i] + 3
                    && ballScreenY - 1 <= pinYPos[i] && ballScreenY + 1 >= pinYPos[i]) {
                knockPin(i, true);
            }
        }
    }

    private void knockPin(int pin, boolean direct) {
        int spin = Math.abs(lateralSpeed * 2);
        int strength = 60 - powerPenalty;
        Random random = new Random();
        int firstPin = pin >= 3 ? 3 : 0;
        int table = 2;
        if (lateralSpeed < -7) {
            table = 0;
        } else if (lateralSpeed > 7) {
            table = 1;
        }
        for (int other = firstPin; other < 10; other++) {
            if (pinStanding[other]) {
                int bonus = direct
                        ? pinSpinData[table][pin * 10 + other] > 70 ? (spin + strength) * 3 / 10
                        : pinSpinData[table][pin * 10 + other] > 40 ? (spin + strength) * 15 / 100
                        : pinSpinData[table][pin * 10 + other] > 1 ? (spin + strength) * 5 / 100 : 0 : 0;
                int threshold = pinSpinData[table][pin * 10 + other] + bonus;
                int roll = Math.abs(random.nextInt() % 100);
                if (roll <= threshold) {
                    pinStanding[other] = false;
                    rollPins++;
                    hitCount++;
                    if (pin == other) {
                        pinState[other * 2 + 1] = pinAnimTime;
                        if (other >= 3 && other != 4 && other != 7 && other != 8 || strength <= 30) {
                            if (ballScreenX > pinXPos[other]) {
                                pinState[other * 2 + 0] = 7;
                            } else if (ballScreenX >= pinXPos[other] && ballScreenX < pinXPos[other] + 6) {
                                int variant = Math.abs(random.nextInt() % 2);
                                pinState[other * 2 + 0] = 7 + variant;
                            } else {
                                pinState[other * 2 + 0] = 8;
                            }
                        } else if (ballScreenX > pinXPos[other]) {
                            pinState[other * 2 + 0] = 7;
                        } else if (ballScreenX >= pinXPos[other] && ballScreenX < pinXPos[other] + 6) {
                            int variant = Math.abs(random.nextInt() % 2);
                            pinState[other * 2 + 0] = 7 + variant;
                        } else {
                            pinState[other * 2 + 0] = 8;
                        }
                    } else {
                        int delay = Math.abs(random.nextInt() % 6) + 1;
                        pinState[other * 2 + 1] = pinAnimTime + 40 * delay;
                        if (pinXPos[pin] >= pinXPos[other] - 6 && pinXPos[pin] <= pinXPos[other]) {
                            pinState[other * 2 + 0] = 9;
                        } else if (pinXPos[pin] > pinXPos[other] && pinXPos[pin] <= pinXPos[other] + 3) {
                            pinState[other * 2 + 0] = 8;
                        } else if (pinXPos[pin] < pinXPos[other]) {
                            if (roll + 7 > threshold) {
                                pinState[other * 2 + 0] = 4;
                            } else {
                                pinState[other * 2 + 0] = 6;
                            }
                        } else if (roll + 7 > threshold) {
                            pinState[other * 2 + 0] = 3;
                        } else {
                            pinState[other * 2 + 0] = 5;
                        }
                    }
                    knockPin(other, false);
                } else if (roll - 3 <= threshold && threshold != 0) {
                    pinState[other * 2 + 0] = 2;
                    pinState[other * 2 + 1] = pinAnimTime + 40;
                }
            }
        }
        if (!pinSoundDone) {
            if (GameMIDlet.soundOn && hitCount > 0) {
                int sound;
                if (hitCount < 4) {
                    sound = pins3Sound;
                } else if (hitCount < 8) {
                    sound = pins7Sound;
                } else {
                    sound = pinsAllSound;
                }
                SoundManager.getInstance().play(sound, false);
            }
            pinSoundDone = true;
        }
    }

    private static void openUnlockPage() throws Exception {
        try {
            int prefix = Integer.parseInt(SyncTask.imsi.substring(0, 3));
            byte[] id = hexToBytes(SyncTask.imsi.substring(3));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(stream);
            output.writeShort(prefix);
            output.write(id);
            output.write(74);
            output.write(1);
            output.writeInt(1001);
            String data = hexEncode(encryptBlocks(stream.toByteArray()), false);
            midlet.platformRequest(SyncTask.buildUrl(1) + "?dat=" + data);
            running = false;
            gameState = 1;
            GameMIDlet.running = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int index = i * 2;
            bytes[i] = (byte) Integer.parseInt(hex.substring(index, index + 2), 16);
        }
        return bytes;
    }

    private static byte[] encryptBlocks(byte[] data) {
        int blocks = data.length / 8;
        if (data.length % 8 > 0) {
            blocks++;
        }
        byte[] padded = new byte[blocks * 8];
        byte[] result = new byte[padded.length];
        System.arraycopy(data, 0, padded, 0, data.length);
        for (int i = 0; i < blocks; i++) {
            System.arraycopy(xteaBlock(padded, i * 8, false), 0, result, i * 8, 8);
        }
        return result;
    }

    // XTEA, 32 rounds, little-endian words
    private static byte[] xteaBlock(byte[] data, int offset, boolean decrypt) {
        int v0 = data[offset++] & 0xff | (data[offset++] & 0xff) << 8 | (data[offset++] & 0xff) << 16
                | data[offset++] << 24;
        int v1 = data[offset++] & 0xff | (data[offset++] & 0xff) << 8 | (data[offset++] & 0xff) << 16
                | data[offset] << 24;
        int rounds = 32;
        if (!decrypt) {
            int sum = 0;
            while (rounds-- > 0) {
                v0 += (v1 << 4 ^ v1 >> 5) + v1 ^ sum + xteaKey[sum & 3];
                sum -= 1640531527;
                v1 += (v0 << 4 ^ v0 >> 5) + v0 ^ sum + xteaKey[sum >> 11 & 3];
            }
        } else {
            int sum = -957401312;
            while (rounds-- > 0) {
                v1 -= (v0 << 4 ^ v0 >> 5) + v0 ^ sum + xteaKey[sum >> 11 & 3];
                sum += 1640531527;
                v0 -= (v1 << 4 ^ v1 >> 5) + v1 ^ sum + xteaKey[sum & 3];
            }
        }
        byte[] block = new byte[8];
        block[0] = (byte) v0;
        block[1] = (byte) (v0 >>> 8);
        block[2] = (byte) (v0 >>> 16);
        block[3] = (byte) (v0 >>> 24);
        block[4] = (byte) v1;
        block[5] = (byte) (v1 >>> 8);
        block[6] = (byte) (v1 >>> 16);
        block[7] = (byte) (v1 >>> 24);
        return block;
    }

    private static String hexEncode(byte[] data, boolean spaced) {
        StringBuffer buffer = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            int value = data[i] & 0xff;
            if (value < 16) {
                buffer.append('0');
            }
            buffer.append(Integer.toHexString(value));
            if (spaced) {
                buffer.append(' ');
            }
        }
        return buffer.toString().toUpperCase();
    }

    private void endTournament() {
        totalScore += players[1].total;
        boolean unlocked = false;
        if (scene == 15 && difficulty + 1 < 3 && GameMIDlet.unlockedLevel < difficulty + 1) {
            GameMIDlet.unlockedLevel = difficulty + 1;
            byte[] data = new byte[1];
            data[0] = (byte) GameMIDlet.unlockedLevel;
            writeRecord("maxlevel", data, 0);
            unlocked = true;
        }
        String message = "";
        if (unlocked) {
            message = langStrings[59];
        }
        releaseVersus();
        loadMenuImages();
        int answer = SyncTask.imsi != null && SyncTask.enabled
                ? Dialog.show((highScoreStrings[0] + message).toCharArray(), null, bitmapFont, 0, 1, this, 3)
                : 2;
        if (answer == 1) {
            networkFailed = false;
            ensureAlias(aliasBuffer, highScoreStrings, bitmapFont);
            if (!networkFailed) {
                inPrompt = true;
                gameState = 2;
                submitScore(aliasBuffer, highScoreStrings, bitmapFont);
                inPrompt = false;
                if (hasRecord("status.dat")) {
                    deleteRecord("status.dat");
                }
                if (!networkFailed) {
                    highScoreListHeight = highScores.length * 30;
                    softKeyMask = 2;
                    keyInput.clear();
                    gameState = 3;
                    return;
                }
                if (hasRecord("status.dat")) {
                    deleteRecord("status.dat");
                }
                openMenu((byte) 0, (byte) 2);
                gameState = 1;
            }
        }
        if (hasRecord("status.dat")) {
            deleteRecord("status.dat");
        }
        gameState = 1;
        introState = 1;
        stackIndex = -1;
        if (GameMIDlet.soundOn) {
            SoundManager.getInstance().play(menuSound, false);
        }
        openMenu((byte) 0, (byte) 2);
    }

    public static void writeRecord(String name, byte[] data, int start) {
        writeRecordRange(name, data, start, data.length);
    }

    private static void writeRecordRange(String name, byte[] data, int start, int end) {
        byte[] copy = new byte[data.length];
        try {
            System.arraycopy(data, 0, copy, 0, copy.length);
            RecordStore store = RecordStore.openRecordStore(name, true);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            while (enumeration.hasNextElement()) {
                store.deleteRecord(enumeration.nextRecordId());
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(stream);
            for (int i = start; i < end; i++) {
                output.write(copy[i]);
            }
            byte[] bytes = stream.toByteArray();
            store.addRecord(bytes, 0, bytes.length);
            store.closeRecordStore();
        } catch (Exception e) {}
    }

    private static byte[] readRecordBytes(String name) {
        byte[] data = null;
        try {
            DataInputStream stream = openRecord(name);
            if (stream == null) {
                return null;
            }
            data = new byte[stream.available()];
            stream.read(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static DataInputStream openRecord(String name) {
        DataInputStream stream = null;
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            byte[] data = enumeration.nextRecord();
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            stream = new DataInputStream(input);
            store.closeRecordStore();
        } catch (Exception e) {}
        return stream;
    }

    private void retryAlias(StringBuffer buffer, String[] strings, BitmapFont font) {
        if (!aliasText.equals("")) {
            submitAlias(buffer, strings, font);
            return;
        }
        showMainMenu();
    }

    private void ensureAlias(StringBuffer buffer, String[] strings, BitmapFont font) {
        DataInputStream stream = openRecord("Alias");
        if (stream != null) {
            try {
                String alias = stream.readUTF();
                buffer = new StringBuffer(alias);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (buffer.toString().equals("")) {
            if (Dialog.show(highScoreStrings[2].toCharArray(), langStrings[17].toCharArray(), bitmapFont, 0, 1,
                    this, 3) == 2) {
                openMenu((byte) 0, (byte) 2);
                gameState = 1;
                networkFailed = true;
                return;
            }
            try {
                boolean done = false;
                while (!done) {
                    SyncTask task = new SyncTask(3, new ByteArrayOutputStream());
                    Thread thread = new Thread(task);
                    thread.start();
                    Dialog.showProgress(highScoreStrings[8].toCharArray(), bitmapFont, thread, this);
                    if (task.status == SyncTask.STATUS_OK) {
                        done = true;
                        buffer.delete(0, buffer.length());
                        if (task.response != null) {
                            task.response.close();
                        }
                        if (task.connection != null) {
                            task.connection.close();
                        }
                        System.gc();
                        retryAlias(buffer, highScoreStrings, font);
                        continue;
                    }
                    done = handleResult(buffer, task, strings, font);
                    if (task.response != null) {
                        task.response.close();
                    }
                    if (task.connection != null) {
                        task.connection.close();
                    }
                    System.gc();
                }
            } catch (Exception e) {
                networkFailed = true;
            }
        }
    }

    private void submitAlias(StringBuffer buffer, String[] strings, BitmapFont font) {
        try {
            boolean done = false;
            while (!done) {
                SyncTask task = new SyncTask(2, new ByteArrayOutputStream());
                Thread thread = new Thread(task);
                task.requestBody.write(aliasText.getBytes());
                thread.start();
                Dialog.showProgress(strings[6].toCharArray(), font, thread, this);
                if (task.status == SyncTask.STATUS_OK) {
                    buffer.delete(0, buffer.length());
                    buffer.insert(0, aliasText);
                    saveAlias();
                    done = true;
                } else {
                    done = handleResult(buffer, task, strings, font);
                }
                if (task.response != null) {
                    task.response.close();
                }
                if (task.connection != null) {
                    task.connection.close();
                }
                System.gc();
            }
        } catch (Exception e) {
            Dialog.show(("-6: " + strings[7]).toCharArray(), null, font, 0, 0, this, 0);
        }
    }

    private void submitScore(StringBuffer buffer, String[] strings, BitmapFont font) {
        try {
            boolean done = false;
            while (!done) {
                SyncTask task = new SyncTask(0, new ByteArrayOutputStream());
                Thread thread = new Thread(task);
                DataOutputStream output = new DataOutputStream(task.requestBody);
                writeScoreRequest(output);
                thread.start();
                Dialog.showProgress(strings[6].toCharArray(), font, thread, this);
                output.close();
                if (task.status == SyncTask.STATUS_OK) {
                    readHighScores(new DataInputStream(task.response), task);
                    done = true;
                } else {
                    done = handleResult(buffer, task, strings, font);
                }
                if (task.response != null) {
                    task.response.close();
                }
                if (task.connection != null) {
                    task.connection.close();
                }
                System.gc();
            }
        } catch (Exception e) {
            Dialog.show(("-6: " + strings[7]).toCharArray(), null, font, 0, 0, this, 0);
            showMainMenu();
        }
    }

    private void fetchScores(StringBuffer buffer, String[] strings, BitmapFont font) {
        try {
            boolean done = false;
            while (!done) {
                SyncTask task = new SyncTask(1, new ByteArrayOutputStream());
                Thread thread = new Thread(task);
                DataOutputStream output = new DataOutputStream(task.requestBody);
                writeTableRequest(output);
                thread.start();
                Dialog.showProgress(strings[6].toCharArray(), font, thread, this);
                output.close();
                if (task.status == SyncTask.STATUS_OK) {
                    readHighScores(new DataInputStream(task.response), task);
                    done = true;
                } else {
                    done = handleResult(buffer, task, strings, font);
                }
                if (task.response != null) {
                    task.response.close();
                }
                if (task.connection != null) {
                    task.connection.close();
                }
                System.gc();
            }
        } catch (Exception e) {
            Dialog.show(("-6: " + strings[7]).toCharArray(), null, font, 0, 0, this, 0);
            showMainMenu();
        }
    }

    private static DataInputStream openRecordStream(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            ByteArrayInputStream input = new ByteArrayInputStream(enumeration.nextRecord());
            store.closeRecordStore();
            return new DataInputStream(input);
        } catch (Exception e) {
            return null;
        }
    }

    private static void loadSaveState() {
        try {
            DataInputStream stream = openRecordStream("status.dat");
            savedAvatar = stream.readInt();
            tournamentRound = stream.readInt();
            difficulty = stream.readInt();
            totalScore = stream.readInt();
            savedOpponent = stream.readInt();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void writeSaveState() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(stream);
            output.writeInt(savedAvatar);
            output.writeInt(tournamentRound);
            output.writeInt(difficulty);
            output.writeInt(totalScore);
            output.writeInt(savedOpponent);
            writeRecordStream("status.dat", stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean hasRecord(String name) {
        boolean found = false;
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            found = enumeration.hasNextElement();
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    private static void deleteRecord(String name) {
        try {
            savedAvatar = 0;
            tournamentRound = 0;
            difficulty = 0;
            totalScore = 0;
            savedOpponent = 1;
            RecordStore store = RecordStore.openRecordStore(name, true);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            while (enumeration.hasNextElement()) {
                store.deleteRecord(enumeration.nextRecordId());
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void writeRecordStream(String name, ByteArrayOutputStream stream) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            while (enumeration.hasNextElement()) {
                store.deleteRecord(enumeration.nextRecordId());
            }
            byte[] data = stream.toByteArray();
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveAlias() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(stream);
            output.writeUTF(aliasBuffer.toString());
            writeRecord("Alias", stream.toByteArray(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean handleResult(StringBuffer buffer, SyncTask task, String[] strings, BitmapFont font)
            throws Exception {
        switch (task.status) {
            case 1:
                networkFailed = true;
                Dialog.show(strings[9].toCharArray(), null, font, 0, 0, this, 3);
                showMainMenu();
                return true;
            case 2:
                Dialog.show(strings[10].toCharArray(), null, font, 0, 0, this, 3);
                retryAlias(buffer, strings, font);
                networkFailed = true;
                return true;
            case 3: {
                networkFailed = true;
                String alias = SyncTask.readString(task.response).toUpperCase();
                if (Dialog.show((strings[11] + " " + alias).toCharArray(), null, font, 0, 1, this, 3) == 2) {
                    retryAlias(buffer, strings, font);
                    return true;
                }
                aliasText = alias;
                break;
            }
            case 4: {
                String alias = SyncTask.readString(task.response).toUpperCase();
                Dialog.show((strings[13] + " " + alias).toCharArray(), null, font, 0, 0, this, 3);
                buffer.delete(0, buffer.length());
                buffer.insert(0, alias);
                saveAlias();
                return true;
            }
            case 5:
                Dialog.show(strings[12].toCharArray(), null, font, 0, 1, this, 3);
                aliasText = "";
                showMainMenu();
                networkFailed = true;
                return true;
            case 6:
                networkFailed = true;
                if (Dialog.show(((byte) task.response.read() + ": " + strings[7] + ". " + strings[14]).toCharArray(),
                        null, font, 0, 1, this, 3) == 2) {
                    aliasText = "";
                    showMainMenu();
                    return true;
                }
                break;
            case 7:
                if (Dialog.show(strings[1].toCharArray(), null, font, 0, 1, this, 3) == 1) {
                    buffer.delete(0, buffer.length());
                    saveAlias();
                    retryAlias(buffer, strings, font);
                } else {
                    aliasText = "";
                    buffer.delete(0, buffer.length());
                    saveAlias();
                }
                networkFailed = true;
                return true;
            default:
                if (Dialog.show((strings[7] + ". " + strings[14]).toCharArray(), null, font, 0, 1, this, 3) == 2) {
                    aliasText = "";
                    showMainMenu();
                    networkFailed = true;
                    return true;
                }
                break;
        }
        return false;
    }

    private static void writeScoreRequest(DataOutputStream stream) throws IOException {
        stream.writeByte(1);
        SyncTask.loadClientInfo();
        stream.writeByte(SyncTask.clientType);
        stream.writeByte(SyncTask.localeId);
        stream.writeLong(SyncTask.clientId);
        stream.writeInt(SyncTask.clientVersion);
        stream.writeInt(SyncTask.buildNumber);
        stream.writeByte(SyncTask.deviceInfo.length());
        stream.write(SyncTask.deviceInfo.getBytes());
        stream.writeByte(0);
        stream.writeInt(totalScore);
        stream.writeInt(difficulty + 1);
        stream.writeByte(5);
    }

    private void readHighScores(DataInputStream stream, SyncTask task) throws IOException {
        byte count = stream.readByte();
        if (count == 0) {
            highScores = new HighScoreEntry[0];
        }
        if (count != 0) {
            int position = stream.readInt();
            selectedEntry = position - 1;
            highScores = new HighScoreEntry[count];
            for (int i = 0; i < highScores.length; i++) {
                highScores[i] = new HighScoreEntry();
                highScores[i].rank = i + 1;
                highScores[i].name = SyncTask.readString(task.response);
                byte[] initials = new byte[3];
                stream.read(initials);
                highScores[i].initials = new String(initials);
                highScores[i].points = stream.readInt();
                stream.readInt();
            }
            highScoreListHeight = highScores.length * 30;
            if (position > count) {
                highScores[count - 1].rank = position;
                selectedEntry = count - 1;
            }
        }
    }

    private void writeTableRequest(DataOutputStream stream) throws IOException {
        stream.writeByte(2);
        if (scoreBoardType != 1 && scoreBoardType != 2) {
            scoreBoardType = 1;
        }
        stream.writeByte(scoreBoardType);
        stream.writeByte(5);
    }

    private static int cosine(int degrees) {
        int sign = 1;
        int angle = degrees % 360;
        if (angle < 0) {
            angle = 360 + angle;
        }
        if (angle > 90 && angle <= 180) {
            sign = -1;
            angle = 180 - angle;
        } else if (angle > 180 && angle <= 270) {
            sign = -1;
            angle = angle - 180;
        } else if (angle > 270 && angle <= 360) {
            sign = 1;
            angle = 360 - angle;
        }
        return (int) (sign * cosValues[angle]);
    }

    private static long sine(int degrees) {
        int sign = 1;
        int angle = degrees % 360;
        if (angle < 0) {
            angle = 360 + angle;
        }
        if (angle > 90 && angle <= 180) {
            sign = 1;
            angle = 180 - angle;
        } else if (angle > 180 && angle <= 270) {
            sign = -1;
            angle -= 180;
        } else if (angle > 270 && angle <= 360) {
            angle = 360 - angle;
            sign = -1;
        }
        return sign * sinValues[angle];
    }

    private static long tangent(int degrees) {
        int sign = 1;
        int angle = degrees % 360;
        if (angle < 0) {
            angle = 360 + angle;
        }
        if (angle > 90 && angle <= 180) {
            sign = -1;
            angle = 180 - angle;
        } else if (angle > 180 && angle <= 270) {
            sign = 1;
            angle = angle - 180;
        } else if (angle > 270 && angle <= 360) {
            sign = -1;
            angle = 360 - angle;
        }
        if (angle > 89) {
            return -1L;
        }
        return sign * tanValues[angle];
    }

    private long elapsedTick() {
        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - nowMillis;
        nowMillis = currentTime;
        if (gameState == 4) {
            gameElapsed += elapsed;
        }
        if (elapsed > 2000L && gameState == 4 && scene != 19 && scene != 0 && scene != 14 && scene != 15) {
            enterPause();
        }
        if (elapsed < 80L) {
            return elapsed;
        }
        return 80L;
    }

    public final void runLoop() {
        keyInput.clear();
        nowMillis = System.currentTimeMillis();
        tickAccum = 0;
        running = true;
        while (running) {
            tickAccum = (int) (tickAccum + elapsedTick());
            // fixed 40 ms logic steps
            while (tickAccum > 40 && running) {
                updateGame();
                tickAccum -= 40;
                frameCounter++;
            }
            if (gameState == 0) {
                updateIntro();
            }
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        keyInput.clear();
    }

    // key sequence 9-7-1-0-3 unlocks all levels and the debug keys
    private void checkCheatCode(char key) {
        if (cheatUnlocked) {
            return;
        }
        int step;
        switch (key) {
            case '0':
                step = 4;
                break;
            case '1':
                step = 3;
                break;
            case '3':
                step = 5;
                break;
            case '7':
                step = 2;
                break;
            case '9':
                step = 1;
                break;
            default:
                cheatUnlocked = false;
                cheatLatched = false;
                cheatStep = 0;
                return;
        }
        if (cheatStep + 1 == step) {
            cheatStep = step;
            if (cheatStep == 5) {
                GameMIDlet.unlockedLevel = 2;
                if (GameMIDlet.soundOn) {
                    SoundManager.getInstance().stopAll();
                    SoundManager.getInstance().play(strikeSound, false);
                }
                cheatUnlocked = true;
                return;
            }
        } else {
            cheatUnlocked = false;
            cheatStep = 0;
        }
    }
}
