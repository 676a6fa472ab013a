package app.model;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import zm.GameMIDlet;

public final class RaceController {

    public static int timer = 0;
    public static int threshold = 3;

    // Lap progress and track cell tracking for each kart
    public short[] progress = new short[8];
    public short[] lastPos = new short[8];
    public short[] prevPos = new short[8];

    public static long clock;
    public static long totalTime;
    public static long timerBase = 0L;
    public static long lastDelta = 0L;
    public static int savedLevel = 0;
    public static int[] levelTimers = new int[8];
    public static boolean[] finished = new boolean[8];
    public static long lapStart = 0L;
    public static int levelMillis;

    public long lastMusicTime = 0L;
    public int bonusTimer;

    public static byte[][] spriteTable = {{0, 8, 46, 41}, {0, 49, 51, 44}, {0, 0, 19, 8}, {12, 0, 20, 8},
            {32, 2, 16, 6}, {0, 95, 40, 40}, {40, 98, 11, 7}};

    public static Matrix4[] entities = new Matrix4[8];

    public static float[][] carHandling = {{111.0F, 1700.0F, 500.0F}, {100.0F, 1500.0F, 1500.0F},
            {110.0F, 1000.0F, 1500.0F}, {95.0F, 1500.0F, 1500.0F}};

    // Whether the player is driving backwards
    public boolean warning = false;
    public byte frameCounter;
    public static short[] replayBuffer = new short[1026];
    public int recordTimer;
    public int recordIndex;
    public static int angle = 0;
    public static Camera camera;
    public static SceneGraph sceneGraph;
    public static SceneGraph world;
    public static byte inputFlags;
    public static boolean levelActive = false;
    public static boolean autoGears = true;
    public static boolean paused = false;
    public static int stepCount = 0;

    // Current screen mode
    public static int mode = 2;

    public static int gameType;
    public static int subState;

    // All karts in the current race, index 0 is the player
    public static Kart[] karts;
    public static byte[] rowColors = new byte[8];
    public static int[] kartValues = new int[8];
    public static byte[] kartFlags = new byte[8];

    public static InputHandler input;

    public int keyIndex;
    public static Random random = new Random(System.currentTimeMillis());
    public static boolean levelReady = false;

    // Camera eye and target during the intro fly-in
    public int[] outX = new int[3];
    public int[] outY = new int[3];
    public int introOffset = 0;
    public int introTicks = 0;
    public static final int[] fromX = {-1200, 5000, 2500};
    public static final int[] toX = {750, 2000, 3500};
    public static final int[] fromY = {-1000, 1400, 550};
    public static final int[] toY = {300, 2200, 550};
    public int introTime;
    public int rank = 7;

    // Arctangent lookup in 1/1024 radians scaled by 2^17, one entry per 1/8 of the ratio
    public static int[] atanTable = {0, 16690644, 32880479, 48153384, 62229728, 74973930, 86369256, 96479729, 105414357,
            113300430, 120266517, 126433105, 131908340, 136786835, 141150102, 145067754, 148598985, 151794041,
            154695594, 157339936, 159758012, 161976285, 164017462, 165901096, 167644085, 169261088, 170764865,
            172166566, 173475966, 174701664, 175851253, 176931453, 177948234, 178906916, 179812249, 180668491,
            181479465, 182248612, 182979042, 183673564, 184334730, 184964856, 185566051, 186140241, 186689186,
            187214497, 187717654, 188200015, 188662833, 189107261, 189534365, 189945129, 190340468, 190721226,
            191088191, 191442093, 191783613, 192113386, 192432003, 192740018, 193037948, 193326278, 193605462,
            193875925, 194138069, 194392269, 194638879, 194878233, 195110644, 195336410, 195555809, 195769107,
            195976553, 196178384, 196374824, 196566085, 196752369, 196933867, 197110760, 197283221, 197451414,
            197615494, 197775610, 197931905, 198084511, 198233559, 198379171, 198521464, 198660550, 198796535,
            198929523, 199059610, 199186891, 199311455, 199433388, 199552772, 199669686, 199784207, 199896405,
            200006352, 200114114, 200219756, 200323339, 200424923, 200524565, 200622320, 200718241, 200812379,
            200904784, 200995502, 201084580, 201172061, 201257988, 201342401, 201425341, 201506846, 201586952,
            201665695, 201743110, 201819229, 201894086, 201967711, 202040133, 202111384, 202181490, 202250478,
            202318377, 202385210, 202451003, 202515780, 202579564, 202642378, 202704243, 202765182, 202825215,
            202884361, 202942641, 203000072, 203056674, 203112465, 203167461, 203221679, 203275136, 203327848,
            203379830, 203431098, 203481665, 203531546, 203580755, 203629305, 203677210, 203724483, 203771135,
            203817178, 203862626, 203907488, 203951777, 203995504, 204038678, 204081310, 204123411, 204164990,
            204206058, 204246622, 204286693, 204326280, 204365390, 204404033, 204442218, 204479951, 204517241,
            204554097, 204590524, 204626532, 204662126, 204697315, 204732104, 204766501, 204800513, 204834145,
            204867404, 204900297, 204932829, 204965005, 204996833, 205028318, 205059464, 205090278, 205120765,
            205150929, 205180777, 205210313, 205239541, 205268468, 205297096, 205325431, 205353478, 205381241,
            205408723, 205435930, 205462865, 205489533, 205515937, 205542081, 205567969, 205593605, 205618993,
            205644135, 205669037, 205693700, 205718129, 205742326, 205766296, 205790041, 205813564, 205836869,
            205859958, 205882835, 205905502, 205927962, 205950219, 205972274, 205994131, 206015792, 206037260,
            206058537, 206079627, 206100530, 206121251, 206141791, 206162152, 206182338, 206202349, 206222189,
            206241860, 206261363, 206280702, 206299877, 206318891, 206337747, 206356445, 206374989, 206393379,
            206411618, 206429708, 206447651, 206465447, 206483100, 206500610, 206517980, 206535211, 206552305,
            206569264, 206586088, 206602781, 206619342, 206635774, 206652079, 206668257, 206684310, 206700240,
            206716048, 206731735, 206747304, 206762754, 206778088, 206793307, 206808411, 206823404, 206838285,
            206853055, 206867717, 206882271, 206896719, 206911061, 206925299, 206939434, 206953467, 206967399,
            206981231, 206994964, 207008600, 207022139, 207035583, 207048932, 207062188, 207075350, 207088421,
            207101402, 207114293, 207127094, 207139808, 207152435, 207164976, 207177432, 207189803, 207202090,
            207214295, 207226418, 207238460, 207250422, 207262305, 207274108, 207285834, 207297483, 207309056,
            207320553, 207331975, 207343323, 207354597, 207365799, 207376929, 207387987, 207398975, 207409893,
            207420742, 207431522, 207442234, 207452879, 207463457, 207473969, 207484416, 207494798, 207505115,
            207515369, 207525560, 207535688, 207545754, 207555759, 207565704, 207575588, 207585412, 207595177,
            207604884, 207614532, 207624123, 207633657, 207643134, 207652556, 207661921, 207671232, 207680488,
            207689690, 207698838, 207707934, 207716976, 207725966, 207734905, 207743792, 207752628, 207761414,
            207770150, 207778836, 207787473, 207796061, 207804601, 207813092, 207821537, 207829934, 207838284,
            207846588, 207854846, 207863059, 207871226, 207879348, 207887426, 207895460, 207903450, 207911396,
            207919300, 207927161, 207934979, 207942756, 207950491, 207958184, 207965836, 207973448, 207981019,
            207988551, 207996042, 208003495, 208010908, 208018282, 208025618, 208032915, 208040175, 208047397,
            208054582, 208061730, 208068841, 208075916, 208082954, 208089957, 208096923, 208103855, 208110751,
            208117613, 208124440, 208131233, 208137992, 208144717, 208151408, 208158067, 208164692, 208171284,
            208177844, 208184372, 208190867, 208197331, 208203763, 208210163, 208216533, 208222872, 208229180,
            208235457, 208241704, 208247922, 208254109, 208260267, 208266395, 208272495, 208278565, 208284606,
            208290619, 208296604, 208302561, 208308489, 208314390, 208320263, 208326109, 208331928, 208337719,
            208343484, 208349222, 208354934, 208360620, 208366279, 208371913, 208377521, 208383103, 208388660,
            208394192, 208399699, 208405181, 208410638, 208416071, 208421479, 208426863, 208432223, 208437559,
            208442872, 208448161, 208453427, 208458669, 208463888, 208469085, 208474258, 208479409, 208484538,
            208489644, 208494728, 208499789, 208504829, 208509848, 208514844, 208519819, 208524773, 208529705,
            208534617, 208539507, 208544377, 208549226, 208554055, 208558863, 208563651, 208568418, 208573166,
            208577894, 208582602, 208587290, 208591959, 208596608, 208601238, 208605849, 208610441, 208615014,
            208619568, 208624103, 208628620, 208633118, 208637598, 208642060, 208646504, 208650929, 208655337,
            208659727, 208664099, 208668454, 208672791, 208677111, 208681413, 208685699, 208689967, 208694218,
            208698452, 208702670, 208706871, 208711055, 208715223, 208719375, 208723510, 208727629, 208731732,
            208735819, 208739890, 208743946, 208747985, 208752009, 208756018, 208760011, 208763988, 208767951,
            208771898, 208775830, 208779747, 208783649, 208787537, 208791409, 208795267, 208799111, 208802940,
            208806754, 208810554, 208814340, 208818112, 208821869, 208825613, 208829342, 208833058, 208836760,
            208840448, 208844123, 208847784, 208851432, 208855066, 208858687, 208862294, 208865889, 208869470,
            208873038, 208876593, 208880136, 208883665, 208887182, 208890686, 208894178, 208897657, 208901123,
            208904577, 208908019, 208911448, 208914865, 208918270, 208921663, 208925044, 208928413, 208931770,
            208935115, 208938448, 208941770, 208945080, 208948378, 208951665, 208954940, 208958204, 208961457,
            208964698, 208967928, 208971147, 208974355, 208977552, 208980738, 208983913, 208987077, 208990230,
            208993372, 208996504, 208999624, 209002735, 209005835, 209008924, 209012003, 209015071, 209018129,
            209021177, 209024214, 209027242, 209030259, 209033266, 209036263, 209039250, 209042227, 209045194,
            209048152, 209051099, 209054037, 209056965, 209059884, 209062793, 209065692, 209068582, 209071462,
            209074333, 209077195, 209080047, 209082890, 209085724, 209088549, 209091364, 209094171, 209096968,
            209099756, 209102536, 209105306, 209108068, 209110821, 209113564, 209116300, 209119026, 209121744,
            209124453, 209127154, 209129846, 209132529, 209135204, 209137871, 209140529, 209143179, 209145821,
            209148454, 209151079, 209153696, 209156305, 209158906, 209161498, 209164083, 209166660, 209169228,
            209171789, 209174342, 209176887, 209179424, 209181953, 209184475, 209186988, 209189495, 209191993,
            209194484, 209196968, 209199443, 209201912, 209204373, 209206826, 209209272, 209211711, 209214142,
            209216566, 209218983, 209221393, 209223795, 209226190, 209228578, 209230959, 209233333, 209235700,
            209238059, 209240412, 209242758, 209245097, 209247429, 209249754, 209252073, 209254384, 209256689,
            209258987, 209261279, 209263563, 209265841, 209268113, 209270378, 209272636, 209274888, 209277133,
            209279371, 209281604, 209283830, 209286049, 209288262, 209290469, 209292669, 209294864, 209297051,
            209299233, 209301409, 209303578, 209305741, 209307898, 209310049, 209312194, 209314332, 209316465,
            209318592, 209320713, 209322828, 209324936, 209327039, 209329137, 209331228, 209333313, 209335393,
            209337467, 209339535, 209341597, 209343654, 209345705, 209347751, 209349790, 209351824, 209353853,
            209355876, 209357893, 209359905, 209361912, 209363913, 209365908, 209367898, 209369883, 209371862,
            209373836, 209375804, 209377768, 209379726, 209381678, 209383626, 209385568, 209387505, 209389437,
            209391363, 209393285, 209395201, 209397112, 209399018, 209400919, 209402815, 209404706, 209406592,
            209408473, 209410349, 209412220, 209414086, 209415948, 209417804, 209419655, 209421502, 209423344,
            209425181, 209427013, 209428840, 209430663, 209432481, 209434294, 209436102, 209437906, 209439705,
            209441500, 209443290, 209445075, 209446855, 209448631, 209450403, 209452170, 209453932, 209455690,
            209457444, 209459193, 209460937, 209462677, 209464413, 209466144, 209467871, 209469593, 209471311,
            209473025, 209474735, 209476440, 209478141, 209479837, 209481529, 209483218, 209484901, 209486581,
            209488257, 209489928, 209491595, 209493258, 209494917, 209496571, 209498222, 209499869, 209501511,
            209503150, 209504784, 209506414, 209508041, 209509663, 209511281, 209512896, 209514506, 209516113,
            209517715, 209519314, 209520909, 209522500, 209524087, 209525670, 209527249, 209528825, 209530396,
            209531964, 209533528, 209535089, 209536645, 209538198, 209539747, 209541293, 209542835, 209544373,
            209545907, 209547438, 209548965, 209550488, 209552008, 209553524, 209555037, 209556546, 209558051,
            209559553, 209561051, 209562546, 209564037, 209565525, 209567010, 209568490, 209569968, 209571441,
            209572912, 209574379, 209575842, 209577303, 209578759, 209580213, 209581663, 209583109, 209584552,
            209585992, 209587429, 209588862, 209590292, 209591719, 209593142, 209594562, 209595979, 209597393,
            209598803, 209600210, 209601614, 209603015, 209604413, 209605807, 209607198, 209608586, 209609971,
            209611353, 209612731, 209614107, 209615479, 209616848, 209618215, 209619578, 209620938, 209622295,
            209623649, 209624999, 209626347, 209627692, 209629034, 209630373, 209631709, 209633042, 209634372,
            209635699, 209637023, 209638344, 209639662, 209640977, 209642289, 209643599, 209644905, 209646209,
            209647510, 209648808, 209650103, 209651395, 209652685, 209653971, 209655255, 209656536, 209657814,
            209659090, 209660362, 209661632, 209662899, 209664164, 209665426, 209666684, 209667941, 209669194,
            209670445, 209671693, 209672938, 209674181, 209675421, 209676658, 209677893, 209679125, 209680355,
            209681581, 209682806, 209684027, 209685246, 209686463, 209687676, 209688888, 209690096, 209691302,
            209692506, 209693707, 209694906, 209696101, 209697295, 209698486, 209699674, 209700860, 209702044,
            209703224, 209704403, 209705579, 209706752, 209707924, 209709092, 209710258, 209711422, 209712584,
            209713743, 209714899, 209716053, 209717205, 209718354, 209719501, 209720646, 209721788, 209722928,
            209724066, 209725201, 209726334, 209727465, 209728593, 209729719, 209730843, 209731964, 209733083,
            209734200, 209735314, 209736427, 209737537, 209738644, 209739750, 209740853, 209741954, 209743053,
            209744150, 209745244, 209746336, 209747426, 209748514, 209749599, 209750683, 209751764, 209752843,
            209753920};

    // Quarter sine wave scaled by 1024, one entry per degree
    public static final long[] quarterSineTable = {0L, 17L, 35L, 53L, 71L, 89L, 107L, 124L, 142L, 160L, 177L, 195L,
            212L, 230L, 247L, 265L, 282L, 299L, 316L, 333L, 350L, 366L, 383L, 400L, 416L, 432L, 448L, 464L, 480L, 496L,
            511L, 527L, 542L, 557L, 572L, 587L, 601L, 616L, 630L, 644L, 658L, 671L, 685L, 698L, 711L, 724L, 736L, 748L,
            760L, 772L, 784L, 795L, 806L, 817L, 828L, 838L, 848L, 858L, 868L, 877L, 886L, 895L, 904L, 912L, 920L, 928L,
            935L, 942L, 949L, 955L, 962L, 968L, 973L, 979L, 984L, 989L, 993L, 997L, 1001L, 1005L, 1008L, 1011L, 1014L,
            1016L, 1018L, 1020L, 1021L, 1022L, 1023L, 1023L, 1024L};

    // Intersection point of the last segment test
    public static int intersectX;
    public static int intersectY;

    // Start countdown animation
    public int curtainOffset = 0;
    public int countdownTime = 0;
    public int finishSlide = 0;
    public boolean blink = false;

    public static int steerIndex = 0;
    public static boolean initialized = false;
    public int messageTextId;
    public static int messageTimer = 0;
    public static long stuckTimer = 0L;

    // Turn direction cache
    public static int turnDirection = 0;

    public int bestTime;
    public int finishTimer = 0;

    public RaceController(GameMIDlet midlet) {
        input = GameMIDlet.input;
        timerBase = 0L;
        mode = 2;
    }

    public static void applyInput(boolean pressed, char key) {
        switch (key) {
            case '\u0003':
            case '4':
                if (mode != 0) {
                    return;
                }
                if (pressed) {
                    inputFlags |= 8;
                    return;
                }
                inputFlags &= 247;
                break;
            case '\u0004':
            case '6':
                if (mode != 0) {
                    return;
                }
                if (pressed) {
                    inputFlags |= 2;
                    return;
                }
                inputFlags &= 253;
                break;
            case '\u0005':
            case '2':
                if (pressed) {
                    inputFlags |= 1;
                    return;
                }
                inputFlags &= 0xfe;
                return;
            case '\u0006':
            case '8':
                if (pressed) {
                    inputFlags |= 4;
                    return;
                }
                inputFlags &= 0xfb;
                return;
            default:
                return;
        }
        karts[0].accel = 0.0;
    }

    private void repeatInput() {
        if (paused) {
            return;
        }
        char key;
        if ((inputFlags & 1) == 1) {
            if (mode != 3 && mode != 5 && subState != 3) {
                return;
            }
            key = '\u0005';
        } else if ((inputFlags & 8) == 8 && mode != 5) {
            if (karts[0].accel < 0.014999999664723873) {
                karts[0].accel += 0.0005000000237487257;
            }
            key = '\u0003';
        } else if ((inputFlags & 4) == 4) {
            if (mode != 3 && mode != 5 && subState != 3) {
                return;
            }
            key = '\u0006';
        } else {
            if ((inputFlags & 2) != 2 || mode == 5) {
                return;
            }
            if (karts[0].accel < 0.014999999664723873) {
                karts[0].accel += 0.0005000000237487257;
            }
            key = '\u0004';
        }
        handleKey(key);
    }

    // Tracks the 9-7-6 key sequence that enables the cheat keys
    private void updateKeyCombo(char key) {
        if (GameMIDlet.keyComboDone) {
            return;
        }
        int expected;
        switch (key) {
            case '6':
                expected = 3;
                break;
            case '7':
                expected = 2;
                break;
            case '9':
                expected = 1;
                break;
            default:
                GameMIDlet.keyComboDone = false;
                keyIndex = 0;
                return;
        }
        if (keyIndex + 1 == expected) {
            keyIndex = expected;
            if (keyIndex == 3) {
                GameMIDlet.keyComboDone = true;
            }
        } else {
            GameMIDlet.keyComboDone = false;
            keyIndex = 0;
        }
    }

    private void handleKey(char key) {
        if (!levelActive || (gameType == 0 || gameType == 3) && mode == 0 || RaceCanvas.loading) {
            return;
        }
        switch (mode) {
            case 0:
                updateKeyCombo(key);
                switch (key) {
                    case '\0':
                        savedLevel = subState;
                        GameMIDlet.menu.pushScreen(8, 0);
                        mode = 4;
                        subState = 0;
                        lapStart = clock;
                        levelReady = true;
                        lastDelta = 0L;
                        return;
                    case '\u0003':
                    case '4':
                        if (karts[0].state == 5) {
                            return;
                        }
                        if (karts[0].angle >= 6.283185307179586) {
                            karts[0].angle = 0.0F;
                            karts[0].turnRate = 0.0;
                        } else {
                            karts[0].angle = (float) (karts[0].angle + (karts[0].turnRate + karts[0].accel));
                            karts[0].offset = (float) (karts[0].offset + (karts[0].turnRate + karts[0].accel));
                        }
                        steerIndex = (steerIndex + 1) % 240;
                        return;
                    case '\u0004':
                    case '6':
                        if (karts[0].state == 5) {
                            return;
                        }
                        if (karts[0].angle <= -6.283185307179586) {
                            karts[0].angle = 0.0F;
                            karts[0].turnRate = 0.0;
                        }
                        karts[0].angle = (float) (karts[0].angle - (karts[0].turnRate + karts[0].accel));
                        karts[0].offset = (float) (karts[0].offset - (karts[0].turnRate + karts[0].accel));
                        if (steerIndex - 1 >= 0) {
                            steerIndex = steerIndex - 1;
                        }
                        return;
                    case '\u0005':
                    case '2':
                        if (autoGears) {
                            return;
                        }
                        if (karts[0].gear + 1 < Kart.gearTops.length) {
                            karts[0].gear++;
                        }
                        return;
                    case '\u0006':
                    case '8':
                        if (autoGears) {
                            return;
                        }
                        if (karts[0].gear - 1 >= 0) {
                            karts[0].gear--;
                        }
                        return;
                    case '1':
                        if (GameMIDlet.keyComboDone) {
                            levelTimers[0] = 1;
                            changeState(4);
                        }
                        return;
                    case '3':
                        if (GameMIDlet.keyComboDone) {
                            GameMIDlet.unlockAll = !GameMIDlet.unlockAll;
                        }
                        return;
                    case '7':
                        if (GameMIDlet.keyComboDone) {
                            RaceMenu.raceIndex = RaceMenu.worldStages[RaceMenu.worldIndex].length;
                            levelTimers[0] = 1;
                            changeState(4);
                        }
                        return;
                    case '9':
                        if (gameType == 1) {
                            camera.viewMode = (camera.viewMode + 1) % 3;
                        }
                        return;
                    default:
                        return;
                }
            case 1:
            case 4:
                updateKeyCombo(key);
                GameMIDlet.menu.onKey(key);
                return;
            case 5:
                switch (key) {
                    case '\0':
                    case '\u0001':
                    case '\u0002':
                    case '5':
                        GameMIDlet.menu.goHome();
                        mode = 1;
                        return;
                    case '\u0003':
                    case '4':
                        if (ScrollView.tabIndex - 1 >= 0) {
                            RaceCanvas.loadStep = 0;
                            ScrollView.tabIndex = ScrollView.tabIndex - 1;
                        }
                        return;
                    case '\u0004':
                    case '6':
                        if (ScrollView.tabIndex + 1 < 5) {
                            RaceCanvas.loadStep = 0;
                            ScrollView.tabIndex = ScrollView.tabIndex + 1;
                        }
                        return;
                    case '\u0005':
                    case '2':
                        if (RaceCanvas.loadStep - 2 >= 0) {
                            RaceCanvas.loadStep -= 2;
                        }
                        return;
                    case '\u0006':
                    case '8':
                        if (RaceCanvas.loadStep + 2 <= RaceCanvas.frameCounter - 254) {
                            RaceCanvas.loadStep += 2;
                        }
                        return;
                    default:
                        return;
                }
            case 11:
                return;
            case 16:
                switch (subState) {
                    case 1:
                    case 2:
                        GameMIDlet.menu.enterStage(GameMIDlet.menu.finished);
                        TextureLoader[] loaders = {
                                new TextureLoader(Assets.instance().loadBytes(pngPath("mi0g")))
                        };
                        RaceMenu.carModels[0] = new Model(
                                Assets.instance().loadBytes(m3gPath("mi" + String.valueOf(0))), loaders);
                        break;
                    default:
                        break;
                }
                return;
            default:
                return;
        }
    }

    private void pollInput() {
        char key = input.nextChar();
        switch (input.state) {
            case 0:
                applyInput(true, key);
                handleKey(key);
                break;
            case 1:
                applyInput(false, key);
                break;
            default:
                return;
        }
        input.state = -100;
    }

    private static int randomUpTo(int max) {
        int val = random.nextInt();
        if (val < 0) {
            val = -1 * val;
        }
        return val % (max + 1);
    }

    private static void advanceStep() {
        RaceCanvas.timeMark = clock;
        stepCount++;
    }

    // Camera fly-in shown before the menu
    private void updateIntro() {
        introTime += 20;
        if (introTime <= 1500) {
            int u = (introTime << 10) / 1500;
            for (int i = 0; i < 3; i++) {
                outX[i] = lerp(fromX[i], toX[i], u);
                outY[i] = lerp(fromY[i], toY[i], u);
            }
        } else if (introTime < 3500) {
            int u = (introTime - 1500 << 10) / 2000;
            introTicks += 100;
            introOffset = lerp(5000, 0, u);
        } else {
            if (introTime >= 4500) {
                GameMIDlet.menu.enterStage(GameMIDlet.menu.finished);
                TextureLoader[] loaders = {
                        new TextureLoader(Assets.instance().loadBytes(pngPath("mi0g")))
                };
                RaceMenu.carModels[0] = new Model(
                        Assets.instance().loadBytes(m3gPath("mi" + String.valueOf(0))), loaders);
                return;
            }
            introTicks += 100;
        }
        GameMIDlet.menu.scene.transform.lookAt(outX[0], outX[1], outX[2], outY[0], outY[1], outY[2], 0,
                4096, 0);
    }

    public final void updateMode() {
        switch (mode) {
            case 1:
                // Restart the menu music roughly every 21 seconds
                if (clock - lastMusicTime >= 21100L && GameMIDlet.menu.screenId != 1 && GameMIDlet.menu.screenId != 6
                        && GameMIDlet.menu.screenId != 2) {
                    lastMusicTime = clock;
                    if (GameMIDlet.soundOn) {
                        SoundPlayer.instance().stop();
                        SoundPlayer.instance().play(GameMIDlet.menuMusic, true, false);
                    }
                }
                break;
            case 2:
                switch (stepCount) {
                    case 0:
                        GameMIDlet.canvas.loadStartImages();
                        advanceStep();
                        break;
                    case 1:
                        if (clock - RaceCanvas.timeMark > 1000L) {
                            advanceStep();
                        }
                        break;
                    case 2:
                        RaceCanvas.shakeOffset += 5;
                        if (RaceCanvas.shakeOffset > RaceCanvas.trackX
                                && RaceCanvas.shakeOffset > RaceCanvas.trackY) {
                            advanceStep();
                            RaceCanvas.shakeOffset = 0;
                        }
                        break;
                    case 3:
                        if (clock - RaceCanvas.timeMark > 100L && RaceCanvas.shakeOffset < 8) {
                            RaceCanvas.shakeOffset++;
                            RaceCanvas.timeMark = clock;
                        }
                        if (RaceCanvas.shakeOffset >= 8 && clock - RaceCanvas.timeMark > 100L) {
                            advanceStep();
                        }
                        break;
                    case 4:
                        if (clock - RaceCanvas.timeMark > 200L) {
                            advanceStep();
                        }
                        break;
                    case 5:
                        if (clock - RaceCanvas.timeMark > 100L) {
                            advanceStep();
                        }
                        break;
                    case 6:
                        if (clock - RaceCanvas.timeMark > 100L) {
                            advanceStep();
                        }
                        break;
                    case 7:
                        if (clock - RaceCanvas.timeMark > 1500L) {
                            advanceStep();
                        }
                        break;
                    case 8:
                        levelActive = true;
                        RaceCanvas.releaseImages();
                        GameMIDlet.canvas.startMenu();
                        GameMIDlet.menu = new RaceMenu(GameMIDlet.midlet);
                        if (GameMIDlet.language == -1) {
                            GameMIDlet.canvas.startMenu();
                            GameMIDlet.menu.showMainMenu();
                            mode = 1;
                            return;
                        }
                        GameMIDlet.loadTexts(GameMIDlet.language);
                        GameMIDlet.menu.pushScreen(2, 2);
                        mode = 1;
                        GameMIDlet.menu.resetLayout();
                        if (GameMIDlet.pendingData != null) {
                            GameMIDlet.menu.pushScreen(2, 2);
                            mode = 1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                mode = -1;
                GameMIDlet.canvas.releaseScene();
                GameMIDlet.canvas.startMenu();
                GameMIDlet.hasSave = true;
                GameMIDlet.save();
                mode = 1;
                ScrollView.show(GameMIDlet.texts[26], null, RaceMenu.font, 0, 0, GameMIDlet.canvas, 2);
                GameMIDlet.loadPack("dL");
                GameMIDlet.hasSave = true;
                GameMIDlet.save();
                mode = -1;
                GameMIDlet.canvas.loadTrackAssets();
                GameMIDlet.canvas.loadRaceAssets();
                mode = 15;
                mode = 15;
                totalTime += RaceCanvas.tickElapsed();
                paused = false;
                break;
            default:
                break;
        }
        if (levelReady) {
            lastDelta = clock - lapStart;
        }
    }

    public final void step() {
        pollInput();
        repeatInput();
        updateRank();
        if (messageTimer > 0) {
            messageTimer -= 20;
        }
        switch (mode) {
            case 0:
                if (gameType == 1) {
                    for (int i = 0; i < 8; i++) {
                        if (!finished[i]) {
                            levelTimers[i] += 20;
                        }
                    }
                }
                if (stuckTimer < 3000L) {
                    stuckTimer += 20L;
                }
                advanceKarts(20L);
                break;
            case 1:
                if (RaceMenu.highlightTint > 0 && clock - RaceMenu.tintStamp > RaceMenu.tintDelay) {
                    RaceMenu.tintStamp = clock;
                    RaceMenu.highlightTint--;
                }
                GameMIDlet.menu.spinAngle = (GameMIDlet.menu.spinAngle - 3) % 360;
                return;
            case 16:
                switch (subState) {
                    case 0: {
                        byte[] data = Assets.instance().loadBytes(pngPath("cir"));
                        TextureLoader[] loaders = {new TextureLoader(data)};
                        introTime = 0;
                        Model[] models = new Model[22];
                        GameMIDlet.canvas.loadTrackModels(models, loaders, "");
                        subState = 1;
                        introOffset = 5000;
                        return;
                    }
                    case 1:
                        updateIntro();
                        return;
                    case 2:
                        angle++;
                        angle %= 361;
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

    private void updateRank() {
        if (mode == 0 && gameType == 1) {
            int playerLap = lapNumber(0);
            int place = 1;
            for (int i = 0; i < karts.length; i++) {
                int lap = lapNumber(i);
                if (finished[i] && !finished[0]) {
                    // A finished rival's lap and cell no longer count: it is ahead
                    place++;
                } else if (playerLap < lap) {
                    place++;
                } else if (playerLap == lap && karts[0].checkpoint < karts[i].checkpoint) {
                    place++;
                } else if (playerLap == lap && karts[0].checkpoint == karts[i].checkpoint
                        && karts[0].distance < karts[i].distance) {
                    place++;
                } else if (playerLap == 0 && karts[0].distance == 0 && karts[0].checkpoint == 0) {
                    place = 7;
                }
            }
            rank = place;
        }
    }

    public static short readShort(byte[] data, int offset) {
        return (short) (0xff & data[offset + 1] | (0xff & data[offset]) << 8);
    }

    public static int readInt(byte[] data, int offset) {
        return 0xff & data[offset + 3] | (0xff & data[offset + 2]) << 8 | (0xff & data[offset + 1]) << 16
                | (0xff & data[offset]) << 24;
    }

    public static int mod(int value, int modulus) {
        if (value % modulus >= 0) {
            return value % modulus;
        }
        return value % modulus + modulus;
    }

    public static int lerp(int from, int to, int t) {
        return from + (to - from) * t / 1024;
    }

    public static long distanceSquared(long x1, long y1, long x2, long y2) {
        return x2 * x2 + x1 * x1 - 2L * x1 * x2 + (y2 * y2 + y1 * y1 - 2L * y2 * y1);
    }

    public static int min(int a, int b) {
        if (a < b) {
            return a;
        }
        return b;
    }

    // Arctangent of a ratio scaled by 1024, result in 1/1024 radians
    private static int atan(int ratio) {
        int index = ratio >> 7;
        int result;
        if (abs(index) < atanTable.length - 1) {
            int fraction = abs(ratio - (index << 7));
            result = atanTable[abs(index)] + (atanTable[abs(index + 1)] - atanTable[abs(index)]) * fraction / 128;
        } else {
            result = atanTable[atanTable.length - 1];
        }
        int value = result;
        if (ratio < 0) {
            value = -value;
        }
        return value >> 17;
    }

    // Sine scaled by 1024; angles are in 1/1024 degrees
    public static long sin(int angle) {
        int sign = 1;
        int reduced = mod(angle, 368640);
        if (reduced > 92160 && reduced <= 184320) {
            sign = 1;
            reduced = 184320 - reduced;
        } else if (reduced > 184320 && reduced <= 276480) {
            sign = -1;
            reduced -= 184320;
        } else if (reduced > 276480 && reduced <= 368640) {
            reduced = 368640 - reduced;
            sign = -1;
        }
        int index = reduced >> 10;
        return sign * (quarterSineTable[index]
                + ((quarterSineTable[mod(index + 1, quarterSineTable.length)] - quarterSineTable[index])
                        * (reduced - (index << 10)) >> 10));
    }

    public static int abs(int value) {
        if (value > 0) {
            return value;
        }
        return -value;
    }

    private static long absLong(long value) {
        if (value > 0L) {
            return value;
        }
        return -value;
    }

    public static long cos(int angle) {
        return sin(angle + 92160);
    }

    public static double approach(float current, float target, double step) {
        if (Math.abs(target - current) < step) {
            return target;
        }
        if (current > target) {
            return current - step;
        }
        return current + step;
    }

    // Converts 1/1024 radians to 1/1024 degrees
    public static int fromRadians(int radians) {
        return (int) (368640L * radians / 6432L);
    }

    // Angle of the vector (x, y) in 1/1024 radians
    public static int atan2Fixed(long y, long x) {
        if (x == 0L) {
            if (y >= 0L) {
                return 1608;
            }
            return 4824;
        }
        int base = atan((int) (absLong(y << 10) / absLong(x)));
        if (x < 0L && y >= 0L) {
            return 3216 - base;
        }
        if (x < 0L && y < 0L) {
            return 3216 + base;
        }
        if (x < 0L || y >= 0L) {
            return base;
        }
        return -base;
    }

    // Interpolates between two angles along the shorter way round
    public static int lerpAngle(int from, int to, int t) {
        int start = mod(from, 368640);
        int end = mod(to, 368640);
        int diff = end - start;
        int target;
        if (diff >= 0) {
            if (diff >= 184320) {
                target = end - 368640;
            } else {
                target = end;
            }
        } else if (diff < -184320) {
            target = end + 368640;
        } else {
            target = end;
        }
        return lerp(start, target, t);
    }

    public static boolean segmentsIntersect(long x1, long y1, long x2, long y2, long x3, long y3, long x4, long y4) {
        long dx1 = x2 - x1;
        long dy1 = y2 - y1;
        long dx2 = x4 - x3;
        long perpX1 = y4 - y3;
        long perpY1 = -dx2;
        long perpX2 = dy1;
        long perpY2 = -dx1;
        long denominator = perpX1 * (x2 - x1) + perpY1 * (y2 - y1);
        boolean hit;
        long t;
        if (denominator == 0L) {
            if ((x1 - x3) * perpX1 + (y1 - y3) * perpY1 == 0L) {
                System.out.println("WARNING!! COINCIDENT SEGMENTS");
            }
            hit = false;
            t = -1L;
        } else {
            try {
                t = (perpX1 * (x3 - x1) + perpY1 * (y3 - y1) << 12) / denominator;
                long u = (perpX2 * (x1 - x3) + perpY2 * (y1 - y3) << 12)
                        / (perpX2 * (x4 - x3) + perpY2 * (y4 - y3));
                hit = t >= 0L && t <= 4096L && u >= 0L && u <= 4096L;
            } catch (ArithmeticException e) {
                t = 0L;
                hit = false;
            }
        }
        if (hit) {
            intersectX = (int) ((x1 << 12) + dx1 * t >> 12);
            intersectY = (int) ((y1 << 12) + dy1 * t >> 12);
        }
        return hit;
    }

    public static String m3gPath(String name) {
        return new StringBuffer().append(name).append(".m3g").toString();
    }

    public static String pngPath(String name) {
        return new StringBuffer().append(name).append(".png").toString();
    }

    private void drawCountdown(Graphics g) {
        int x = 35;
        int y = 0;
        g.setClip(0, 0, 240, 320);
        if (curtainOffset >= 0) {
            for (int row = 0; row < 2; row++) {
                for (int col = 0; col < 5; col++) {
                    g.setClip(x, y - curtainOffset, 34, 31);
                    g.drawImage(RaceCanvas.goImage, x - 33, y - 36 - curtainOffset, 0);
                    x += 34;
                }
                y += 31;
                x = 35;
            }
            return;
        }
        if (countdownTime > 1000) {
            int litRows = (1500 - (countdownTime - 1000)) / 500;
            int litX = 35;
            int rowY = 0;
            for (int row = 0; row < litRows; row++) {
                for (int col = 0; col < 5; col++) {
                    g.setClip(litX, rowY, 34, 31);
                    g.drawImage(RaceCanvas.goImage, litX, rowY - 36, 0);
                    litX += 34;
                }
                rowY += 31;
                litX = 35;
            }
            int darkX = 35;
            for (int row = litRows; row < 2; row++) {
                for (int col = 0; col < 5; col++) {
                    g.setClip(darkX, rowY, 34, 31);
                    g.drawImage(RaceCanvas.goImage, darkX - 33, rowY - 36, 0);
                    darkX += 34;
                }
                rowY += 31;
                darkX = 35;
            }
            return;
        }
        if (blink) {
            g.setClip(72, 32, 97, 36);
            g.drawImage(RaceCanvas.goImage, 72, 32, 0);
        }
    }

    private void updateCountdown() {
        if (curtainOffset <= 0) {
            countdownTime -= 20;
        }
        curtainOffset -= 2;
        if (countdownTime % 200 < 100) {
            blink = !blink;
        }
        if (countdownTime <= 0) {
            changeState(1);
        }
        if (curtainOffset == 0 && GameMIDlet.soundOn) {
            SoundPlayer.instance().stop();
            SoundPlayer.instance().play(GameMIDlet.raceMusic, false, false);
        }
    }

    private void drawWorld(Graphics g, int opponents) {
        g.setColor(-12101608);
        g.fillRect(0, 0, 240, 320);
        g.setClip(0, 0, 240, 320);
        Engine.beginFrame(g);
        try {
            Engine.setRendering(true);
            world.render();
            for (int i = 0; i < opponents; i++) {
                karts[i + 1].draw(g);
            }
            karts[0].draw(g);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Engine.endFrame(g);
        if (gameType == 3) {
            drawCountdown(g);
        }
        int gaugeFrame = karts[0].gaugeSpeed * RaceCanvas.rowCounts[0] / 750;
        if (gaugeFrame >= RaceCanvas.rowCounts[0]) {
            gaugeFrame = RaceCanvas.rowCounts[0] - 1;
        }
        if (gameType == 1) {
            g.setClip(0, 0, 240, 320);
            RaceCanvas.carAnims[0].drawFrame(g, gaugeFrame, 240, 320, (byte) 0);
            g.setClip(0, 0, 240, 320);
            RaceMenu.font.drawChars(g, String.valueOf(karts[0].gear + 1).toCharArray(), 222, 290, 0);
            g.setClip(0, 0, 240, 320);
            RaceCanvas.smallFont.spacing--;
            if (subState == 0) {
                g.setClip(213, 4, 25, 9);
                g.drawImage(RaceCanvas.lapImage, 213, 4, 0);
                g.setClip(0, 0, 240, 320);
                RaceCanvas.smallFont.drawText(g, new StringBuffer().append(completedLaps(0) + 1).append("/")
                        .append(threshold).toString().toCharArray(), 178, 17, 62, 20, 24);
            }
            RaceCanvas.smallFont.spacing++;
            if (warning && mod(frameCounter, 10) < 5) {
                g.setClip(0, 0, 240, 320);
                RaceMenu.font.drawText(g, GameMIDlet.texts[121], 0, 106, 240, 320, 1);
            }
            frameCounter++;
            if (subState == 0) {
                g.setClip(2, 4, 25, 9);
                g.drawImage(RaceCanvas.lapImage, 2, -5, 0);
                g.setClip(0, 0, 240, 320);
                RaceCanvas.smallFont.drawText(g, String.valueOf(rank).toCharArray(), 2, 17, 62, 20, 20);
            }
            int minutes = levelTimers[0] / 1000 / 60;
            int seconds = levelTimers[0] / 1000 % 60;
            int hundredths = levelTimers[0] / 10 % 100;
            String minutesText = twoDigits(minutes);
            String secondsText = twoDigits(seconds);
            String hundredthsText = twoDigits(hundredths);
            if (subState == 1 && GameMIDlet.menu.rankingMode) {
                String current = new StringBuffer().append(minutesText).append(":").append(secondsText).append(":")
                        .append(hundredthsText).toString();
                int ghostMinutes = (int) (GameMIDlet.canvas.ghostTime / 1000L / 60L);
                int ghostSeconds = (int) (GameMIDlet.canvas.ghostTime / 1000L % 60L);
                int ghostHundredths = (int) (GameMIDlet.canvas.ghostTime / 10L % 100L);
                String ghostMinutesText = twoDigits(ghostMinutes);
                String ghostSecondsText = twoDigits(ghostSeconds);
                String ghostHundredthsText = twoDigits(ghostHundredths);
                String line = new StringBuffer().append(GameMIDlet.canvas.ghostName).append(": ")
                        .append(ghostMinutesText).append(":").append(ghostSecondsText).append(":")
                        .append(ghostHundredthsText).append("\n").append(current).toString();
                RaceMenu.font.drawText(g, line.toCharArray(), 0, 2, 240, 320, 17);
                return;
            }
            String time = new StringBuffer().append(minutesText).append(":").append(secondsText).append(":")
                    .append(hundredthsText).toString();
            RaceCanvas.digitFont.drawText(g, time.toCharArray(), 0, 2, 240, 320, 17);
        }
    }

    public static String twoDigits(int value) {
        if (value <= 9) {
            return new StringBuffer().append("0").append(String.valueOf(value)).toString();
        }
        return String.valueOf(value);
    }

    public final void draw(Graphics g) {
        switch (subState) {
            case 1:
                drawWorld(g, 1);
                break;
            default:
                drawWorld(g, 7);
                break;
        }
        if (messageTimer > 0) {
            int minutes = bestTime / 1000 / 60;
            int seconds = bestTime / 1000 % 60;
            int hundredths = bestTime / 10 % 100;
            String minutesText = twoDigits(minutes);
            String secondsText = twoDigits(seconds);
            String hundredthsText = twoDigits(hundredths);
            String s = new StringBuffer().append(minutesText).append(":").append(secondsText).append(":")
                    .append(hundredthsText).append("\n").append("\n").toString();
            long larger;
            long smaller;
            if (GameMIDlet.canvas.ghostTime < bestTime) {
                larger = bestTime;
                smaller = GameMIDlet.canvas.ghostTime;
            } else {
                larger = GameMIDlet.canvas.ghostTime;
                smaller = bestTime;
            }
            int diff = (int) (larger - smaller);
            int diffMinutes = diff / 1000 / 60;
            int diffSeconds = diff / 1000 % 60;
            int diffHundredths = diff / 10 % 100;
            String diffMinutesText = twoDigits(diffMinutes);
            String diffSecondsText = twoDigits(diffSeconds);
            String diffHundredthsText = twoDigits(diffHundredths);
            String sign = GameMIDlet.canvas.ghostTime < bestTime ? "+" : "-";
            s = new StringBuffer().append(s).append(sign).append(diffMinutesText).append(":").append(diffSecondsText)
                    .append(":").append(diffHundredthsText).toString();
            RaceMenu.font.drawText(g, new StringBuffer().append(String.valueOf(GameMIDlet.texts[messageTextId]))
                    .append("\n").append(s).toString().toCharArray(), 0, 0, 240, 320, 3);
        }
    }

    private int completedLaps(int k) {
        return (progress[k] - 1) / world.lapLength();
    }

    private int lapNumber(int k) {
        return progress[k] / world.lapLength();
    }

    public static void ensureInit() {
        if (!initialized) {
            Engine.setViewport(240, 320);
            initialized = true;
        }
    }

    public final void startRace() {
        karts = new Kart[8];
        karts[0] = new Kart(RaceCanvas.playerCar, RaceCanvas.medalModel, 0, null, carHandling[0], 0, 100);
        for (int i = 0; i < 7; i++) {
            karts[i + 1] = new Kart(RaceCanvas.rivalCars[i % 3], RaceCanvas.medalModel, 1, null, carHandling[0],
                    i + 1, randomUpTo(Kart.speedRange[RaceMenu.activeLevel]) + Kart.speedBase[RaceMenu.activeLevel]);
            rowColors[i] = (byte) (i % 3);
        }
        camera = new Camera(karts[0].node, 10, 4096, 512, 512);
        camera.target = karts[0];
        Engine.setCamera(camera);
        resetRace();
    }

    public final void startSingleRace() {
        karts = new Kart[2];
        if (GameMIDlet.menu.items[GameMIDlet.menu.selected] == 87) {
            GameMIDlet.canvas.loadGhost(1);
        } else if (GameMIDlet.menu.items[GameMIDlet.menu.selected] == 88) {
            GameMIDlet.canvas.loadGhost(2);
        } else {
            GameMIDlet.canvas.loadGhost(0);
        }
        karts[0] = new Kart(RaceCanvas.playerCar, RaceCanvas.medalModel, 0, null,
                carHandling[RaceMenu.slotCount], 0, 100);
        TextureLoader[] loaders = {
                new TextureLoader(Assets.instance().loadBytes(pngPath("mi0s")))
        };
        RaceCanvas.spareCar = new Model(Assets.instance().loadBytes(m3gPath("coche01")), loaders);
        karts[1] = new Kart(RaceCanvas.spareCar, RaceCanvas.medalModel, 2, GameMIDlet.canvas.ghostPath,
                carHandling[RaceMenu.slotCount], 1, 100);
        camera = new Camera(karts[0].node, 10, 4096, 512, 512);
        camera.target = karts[0];
        Engine.setCamera(camera);
        resetTrial();
    }

    private void resetPositions() {
        for (int i = 0; i < progress.length; i++) {
            progress[i] = 0;
            lastPos[i] = 0;
            finished[i] = false;
        }
        RaceMenu.finishCount = 0;
    }

    private void resetRace() {
        karts[0].reset();
        karts[0].type = 0;
        karts[0].state = 0;
        short pathA = world.pathIds[0];
        int segment = 0;
        int offset = 2;
        world.locate(pathA, 0, 2);
        int[] start = {pathA, -1, 0, 2, SceneGraph.lastX, SceneGraph.lastY};
        karts[0].setPosition(start[4], start[5]);
        offset += 2;
        for (int i = 0; i < 7; i++) {
            short pathB = world.pathIds[0];
            world.locate(pathB, segment, offset);
            int[] data = {pathB, 1, segment, offset, SceneGraph.lastX, SceneGraph.lastY};
            karts[i + 1].initData = data;
            karts[i + 1].trackPos = 276480;
            karts[i + 1].setPosition(karts[i + 1].initData[4], karts[i + 1].initData[5]);
            karts[i + 1].setMaxSpeed(184320);
            karts[i + 1].ghostMode = false;
            offset += 2;
            if (offset > 8) {
                segment = 1;
                offset = 2;
            }
        }
        camera.lock = 0;
        camera.target = karts[0];
        camera.update();
        camera.viewMode = 6;
        gameType = 0;
        lastPos[0] = 0;
        resetPositions();
        recordTimer = 0;
        recordIndex = 0;
        levelMillis = 0;
        bonusTimer = 0;
        warning = false;
    }

    private static void resetKart(int idx) {
        karts[idx].reset();
        karts[idx].state = 0;
        world.locate(world.pathIds[0], 0, 0);
        int[] start = {world.pathIds[0], -1, 0, 0, SceneGraph.lastX, SceneGraph.lastY};
        karts[idx].setPosition(start[4], start[5]);
    }

    private void retryTrial() {
        messageTimer = 2000;
        messageTextId = 113;
        resetTrial();
        resetKart(1);
        lastPos[0] = 0;
        resetPositions();
        recordTimer = 0;
        recordIndex = 0;
        levelMillis = 0;
        bonusTimer = 0;
        warning = false;
        karts[0].finishedLap = false;
        karts[0].gaugeSpeed = 0;
        karts[0].gear = 0;
    }

    private void resetTrial() {
        for (int i = 0; i < 2; i++) {
            resetKart(i);
        }
        camera.lock = 0;
        camera.target = karts[0];
        camera.update();
        camera.viewMode = 6;
        gameType = 0;
        levelTimers[0] = 0;
        levelTimers[1] = 0;
        lastPos[0] = 0;
        resetPositions();
        recordTimer = 0;
        recordIndex = 0;
        levelMillis = 0;
        bonusTimer = 0;
        warning = false;
    }

    private void advanceKarts(long dt) {
        if (gameType == 1) {
            levelMillis = (int) (levelMillis + dt);
        }
        for (int i = 0; i < karts.length; i++) {
            karts[i].advance(dt);
        }
        updateTurnDirection();
        camera.advance(dt);
        for (int i = 0; i < karts.length; i++) {
            if (!finished[i]) {
                prevPos[i] = lastPos[i];
                lastPos[i] = (short) world.toIndex(world.cellOf(karts[i].posX, karts[i].posY));
                if (prevPos[i] != lastPos[i]) {
                    int d = lastPos[i] - prevPos[i];
                    // Wrapping around the start line counts as a single step
                    if (d > 1) {
                        d = -1;
                    }
                    if (d < -1) {
                        d = 1;
                    }
                    progress[i] += d;
                    if (i == 0) {
                        warning = d == -1;
                    }
                    if (completedLaps(i) >= threshold) {
                        finished[i] = true;
                        if (i == 0) {
                            RaceCanvas.lapIndex = levelTimers[0];
                        }
                        RaceMenu.rankOrder[RaceMenu.finishCount] = (byte) i;
                        RaceMenu.round = RaceMenu.finishCount;
                        RaceMenu.finishCount++;
                    }
                }
            }
        }
        bonusTimer = (int) (bonusTimer - dt);
        checkRaceState();
    }

    // A right-angle bend ahead restarts the turn hint timer
    private void updateTurnDirection() {
        short aa = world.pathIds[lastPos[0] % world.pathIds.length];
        short bb = world.pathIds[(lastPos[0] + 1) % world.pathIds.length];
        short cc = world.pathIds[(lastPos[0] + 2) % world.pathIds.length];
        world.locateNode(aa);
        int ax = SceneGraph.lastX;
        int ay = SceneGraph.lastY;
        world.locateNode(bb);
        int bx = SceneGraph.lastX;
        int by = SceneGraph.lastY;
        world.locateNode(cc);
        int cx = SceneGraph.lastX;
        int cy = SceneGraph.lastY;
        int abx = bx - ax;
        int aby = by - ay;
        int bcx = cx - bx;
        int bcy = cy - by;
        int angAB = atan2Fixed(aby, abx);
        int angBC = atan2Fixed(bcy, bcx);
        int diff = angBC - angAB;
        switch (diff) {
            case -4824:
            case 1608:
                if (stuckTimer >= 3000L) {
                    stuckTimer = 0L;
                }
                turnDirection = 1;
                return;
            case -1608:
            case 4824:
                if (stuckTimer >= 3000L) {
                    stuckTimer = 0L;
                }
                turnDirection = 0;
                return;
            default:
                stuckTimer = 3000L;
                return;
        }
    }

    private static void finishRemaining() {
        try {
            int bonus = 5000;
            for (int i = 0; i < 8; i++) {
                if (!finished[i]) {
                    int jitter = randomUpTo(1250);
                    levelTimers[i] += bonus + jitter;
                    bonus += 5000;
                    finished[i] = true;
                    RaceMenu.rankOrder[RaceMenu.finishCount] = (byte) i;
                    RaceMenu.finishCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkRaceState() {
        if (subState == 1 && completedLaps(0) == threshold && GameMIDlet.canvas.ghostTime > levelTimers[0]) {
            replayBuffer[recordIndex++] = (short) (karts[0].posX / 10);
            replayBuffer[recordIndex++] = (short) (karts[0].posY / 10);
            replayBuffer[recordIndex++] = (short) (mod(karts[0].trackPos, 368640) / 100);
            if (GameMIDlet.menu.rankingMode) {
                RaceMenu.unlocked[5] = true;
                GameMIDlet.hasSave = false;
                GameMIDlet.save();
            }
            RankingRequest.write(RaceCanvas.totalTime, 0, 0, 0);
            RaceCanvas.totalTime = 0L;
            if (levelTimers[0] > GameMIDlet.canvas.ghostTime) {
                bestTime = levelTimers[0];
                retryTrial();
            } else {
                changeState(5);
            }
        } else if (subState == 1 && completedLaps(0) == threshold) {
            bestTime = levelTimers[0];
            retryTrial();
        } else if (completedLaps(0) == threshold && subState == 0) {
            finishRemaining();
            changeState(4);
        }

        switch (gameType) {
            case 0:
                if (camera.timeLeft <= 0) {
                    changeState(3);
                    camera.viewMode = 0;
                    return;
                }
                break;
            case 1:
            case 5:
                // Record the player's position every 100 frames for the ghost replay
                if (subState == 1 && gameType == 1 && recordIndex < replayBuffer.length) {
                    recordTimer--;
                    if (recordTimer <= 0) {
                        recordTimer = 100;
                        replayBuffer[recordIndex++] = (short) (karts[0].posX / 10);
                        replayBuffer[recordIndex++] = (short) (karts[0].posY / 10);
                        replayBuffer[recordIndex++] = (short) (mod(karts[0].trackPos, 368640) / 100);
                    }
                }
                if (gameType == 5) {
                    timer -= 20;
                    if (timer <= 0) {
                        changeState(2);
                        RaceMenu.unlocked[6] = true;
                        GameMIDlet.hasSave = true;
                        GameMIDlet.save();
                        return;
                    }
                }
                break;
            case 2:
                switch (subState) {
                    case 0:
                        mode = -1;
                        GameMIDlet.canvas.releaseScene();
                        GameMIDlet.canvas.startMenu();
                        mode = 1;
                        subState = 1;
                        return;
                    case 1: {
                        short[] ghostRec = new short[recordIndex];
                        System.arraycopy(replayBuffer, 0, ghostRec, 0, recordIndex);
                        if (karts[0].type == 0) {
                            GameMIDlet.canvas.saveGhost(0, ghostRec);
                        }
                        mode = -1;
                        GameMIDlet.canvas.releaseScene();
                        GameMIDlet.canvas.startMenu();
                        mode = 3;
                        subState = 0;
                        if (GameMIDlet.onlineEnabled && RaceCanvas.askYesNo(GameMIDlet.texts[99]) == 1) {
                            GameMIDlet.canvas.uploadGhostPath(ghostRec);
                        }
                        RaceMenu.unlocked[3] = true;
                        GameMIDlet.hasSave = true;
                        GameMIDlet.save();
                        GameMIDlet.menu.goHome();
                        GameMIDlet.menu.onMenuCommand(28);
                        GameMIDlet.menu.returnFocus = 0;
                        return;
                    }
                    default:
                        return;
                }
            case 3:
                updateCountdown();
                return;
            case 4:
                finishTimer -= 20;
                if (finishTimer <= 0) {
                    changeState(2);
                }
                finishSlide = lerp(0, 48, (4000 - finishTimer) * 1024 / 4000);
                return;
            default:
                break;
        }
    }

    private void changeState(int newState) {
        switch (gameType) {
            case 0:
                warning = false;
                countdownTime = 2500;
                curtainOffset = 62;
                gameType = newState;
                return;
            case 1:
                if (newState == 4) {
                    gameType = 4;
                    finishTimer = 4000;
                    camera.lock = 1;
                    camera.viewMode = 10;
                    finishSlide = 48;
                }
                if (newState == 5) {
                    gameType = 5;
                    timer = 1500;
                    return;
                }
                break;
            case 3:
                for (int i = 0; i < karts.length; i++) {
                    karts[i].state = 1;
                }
                gameType = newState;
                return;
            case 4:
                if (newState == 2) {
                    gameType = 2;
                    for (int i = 0; i < karts.length; i++) {
                        karts[i].state = 2;
                    }
                    camera.lock = 1;
                }
                break;
            case 5:
                gameType = newState;
                return;
            default:
                break;
        }
    }

    public static boolean recordStoreExists(String storeName) {
        try {
            RecordStore.openRecordStore(storeName, false).closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
