package app.model;

/**
 * The race camera: its eye is (posX, posY, posZ) in world units (posY the height, posZ the
 * kart's posY), and its transform looks from the eye at the target kart.
 *
 * viewMode 0..2 are chase views, 6 the orbit from the kart's front round to its back before
 * the countdown (timeLeft ms), 10 a view from ahead of the kart. lock 1 freezes the eye.
 */
public final class Camera extends SceneNode {
    private static final int ORBIT = 3000;
    // Distance behind and height of the eye in the chase views
    private static final int[] BACK = {6000, 10000, 2600};
    private static final int[] HIGH = {2200, 4500, 1300};

    public Kart target;
    public int lock;
    public int viewMode;
    public int timeLeft;

    private int wantX, wantY, wantZ;

    /**
     * The node is the target kart's; callers set target to the kart itself.
     */
    public Camera(SceneNode node, int x, int y, int z, int unused) {
        super(x, y, z, unused);
    }

    /**
     * Puts the eye where the view wants it at once and restarts the orbit time.
     */
    public final void update() {
        timeLeft = ORBIT;
        aim();
        posX = wantX;
        posY = wantY;
        posZ = wantZ;
        look();
    }

    public final void advance(long dt) {
        if (viewMode == 6 && RaceController.gameType == 0) {
            // The orbit runs down only in game type 0. Otherwise the eye stays at the orbit's
            // start.
            timeLeft -= (int) dt;
        }
        aim();
        if (lock == 0) {
            // The eye closes k / 120 of its gap each frame. A 30 ms frame closes a quarter, and
            // 120 ms or more, or the orbit, jumps straight there.
            int k = viewMode == 6 ? 120 : (int) Math.min(dt, 120L);
            posX += (wantX - posX) * k / 120;
            posY += (wantY - posY) * k / 120;
            posZ += (wantZ - posZ) * k / 120;
        }
        look();
    }

    private void aim() {
        int heading = target.trackPos;
        int back;
        int high;
        if (viewMode == 6) {
            int t = Math.max(timeLeft, 0);
            // 184320 is 180 degrees in 1/1024 degree. The eye starts ahead of the kart and swings
            // behind it as the time runs out.
            heading += 184320 * t / ORBIT;
            back = 9000;
            // The height falls from 4200 to 2200 over the orbit.
            high = 2200 + 2000 * t / ORBIT;
        } else if (viewMode == 10) {
            heading += 184320;
            back = 7000;
            high = 1500;
        } else {
            back = BACK[viewMode % 3];
            high = HIGH[viewMode % 3];
        }
        // cos and sin are taken here as scaled by 1024. The eye is back units behind the kart
        // along the heading.
        wantX = target.posX - (int) (RaceController.cos(heading) * back >> 10);
        wantY = high;
        wantZ = target.posY - (int) (RaceController.sin(heading) * back >> 10);
    }

    private void look() {
        // The eye looks at a point 900 above the kart's ground position, with up being +y (4096 is
        // one unit).
        transform.lookAt(posX, posY, posZ, target.posX, 900, target.posY, 0, 4096, 0);
    }
}
