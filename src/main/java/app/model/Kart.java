package app.model;

import javax.microedition.lcdui.Graphics;

/**
 * One kart of a race: type 0 the player, 1 an AI rival that follows the path, 2 a ghost that
 * replays a recorded lap.
 *
 * Speeds are gauge units (gaugeSpeed, 0..750); a kart moves speed / 32 world units per ms. The
 * heading trackPos is in 1/1024 degree, direction (cos, sin) in (posX, posY). Every kart keeps
 * to its own path cell and the two next to it along the path, so the lap count, which follows
 * the path cell by cell, never sees a jump.
 */
public final class Kart {
    // Top speed of each gear, before the car's and the kart's percentages
    public static int[] gearTops = {230, 380, 500, 600, 680};
    // AI top speed in percent, by cup: speedBase + 0..speedRange
    public static int[] speedBase = {64, 74, 84};
    public static int[] speedRange = {10, 10, 10};

    // Scale of a car model: that of the circuit pieces, 15000 * 1617 / 4096
    private static final int SCALE = 5917;
    // 1/1024 degrees in a radian
    private static final float DEGREES = 58671.0F;

    public SceneNode node = new SceneNode(0, 0, 0, 0);
    public int posX, posY;
    public float angle;
    public float offset;
    public double turnRate;
    public double accel;
    // The current gear
    public int gear;
    public int gaugeSpeed;
    public int trackPos;
    public int state;
    public int type;
    // Path index of the kart's cell, and progress through it (0..33100)
    public int checkpoint;
    public int distance;
    public boolean finishedLap;
    public boolean ghostMode;
    public int[] initData;

    private Model model;
    private short[] ghostPath;
    // Top speed percent, acceleration, steering of the car
    private float[] handling;
    private int lane;
    private int maxSpeed;
    private int speedCap = Integer.MAX_VALUE;
    // Speed in 1/1000 gauge units
    private int speed;
    private int cell;
    private int startHeading;
    private long time;
    private int pointX, pointY;

    /**
     * The medal model is not used: no caller loads one.
     */
    public Kart(Model car, Model medal, int type, short[] ghostPath, float[] handling, int index, int maxSpeed) {
        model = car;
        this.type = type;
        this.ghostPath = ghostPath;
        this.handling = handling;
        this.maxSpeed = maxSpeed;
        // Lanes by index % 3: -4000, 0, 4000. Index 5 gets 4000.
        lane = (index % 3 - 1) * 4000;
        ghostMode = type == 2;
        reset();
    }

    public final void reset() {
        SceneGraph w = RaceController.world;
        speed = 0;
        gaugeSpeed = 0;
        gear = 0;
        angle = 0.0F;
        offset = 0.0F;
        accel = 0.0;
        turnRate = 0.008 + handling[2] / 200000.0;
        time = 0L;
        checkpoint = 0;
        distance = 0;
        finishedLap = false;
        w.locateNode(w.pathIds[0]);
        int x = SceneGraph.lastX;
        int y = SceneGraph.lastY;
        w.locateNode(w.pathIds[1]);
        // The start heading points from path cell 0 toward cell 1.
        startHeading = RaceController.fromRadians(
                RaceController.atan2Fixed(SceneGraph.lastY - y, SceneGraph.lastX - x));
        trackPos = startHeading;
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
        node.posX = x;
        node.posZ = y;
        cell = RaceController.world.toIndex(RaceController.world.cellOf(x, y));
    }

    /**
     * Caps the speed, in gauge units.
     */
    public final void setMaxSpeed(int limit) {
        speedCap = limit;
    }

    // The player's car adds its speed stat (RaceMenu.paramA, in percent)
    private int gearTop(int gear) {
        // Two percentages applied to the gear top: 500 * 90 * 80 / 10000 = 360.
        int top = (int) (gearTops[gear] * handling[0] * maxSpeed / 10000.0F);
        // A paramA of 10 turns 360 into 396.
        return type == 0 ? top * (100 + RaceMenu.paramA) / 100 : top;
    }

    public final void advance(long dt) {
        SceneGraph w = RaceController.world;
        int n = w.lapLength();
        if (type == 2) {
            if (state == 1) {
                time += dt;
            }
            replay(w, n);
        } else {
            int top = 0;
            // Acceleration in 1/1000 gauge units per ms, the unit of speed.
            int rate = (int) handling[1] * 3 / 20;
            if (state == 1 && type == 0) {
                if (RaceController.autoGears) {
                    // speed is in 1/1000 units, so * 950 shifts up at 95% of the gear's top, and *
                    // 700 shifts down below 70% of the lower gear's top.
                    if (gear + 1 < gearTops.length && speed >= gearTop(gear) * 950) {
                        gear++;
                    } else if (gear > 0 && speed < gearTop(gear - 1) * 700) {
                        gear--;
                    }
                }
                top = gearTop(gear);
                // Acceleration falls with the gear. With 5 gears, gear 0 takes 6/40 of the stat
                // and gear 4 takes 2/40.
                rate = ((int) handling[1] + RaceMenu.paramB) * (gearTops.length + 1 - gear) / (gearTops.length * 8);
            } else if (state == 1) {
                // Outside state 1 the top stays 0, so every kart slows to a stop.
                top = gearTop(gearTops.length - 1);
            }
            // The cap applies before scaling, so a cap of Integer.MAX_VALUE is never multiplied.
            top = Math.min(top, speedCap) * 1000;
            if (speed < top) {
                speed = Math.min(speed + rate * (int) dt, top);
            } else {
                // Braking to the top is 0.3 gauge units per ms, whatever the handling.
                speed = Math.max(speed - 300 * (int) dt, top);
            }
            gaugeSpeed = speed / 1000;
            int heading;
            if (type == 0) {
                turnRate = 0.008 + (handling[2] + 100 * RaceMenu.paramE) / 200000.0;
                offset = (float) RaceController.approach(offset, 0.0F, 0.01);
                // The drawn slide decays toward 0 and stays within ±0.3 radians.
                offset = Math.max(-0.3F, Math.min(0.3F, offset));
                // angle is in radians. 368640 is 360 degrees in 1/1024 degree.
                trackPos = RaceController.mod(startHeading - (int) (angle * DEGREES), 368640);
                heading = trackPos;
            } else {
                // Toward the next path cell, on this kart's lane
                w.locateNode(w.pathIds[cell]);
                int x = SceneGraph.lastX;
                int y = SceneGraph.lastY;
                w.locateNode(w.pathIds[(cell + 1) % n]);
                // The step to the next cell in cells. (-dy, dx) times lane shifts the aim sideways
                // onto the kart's lane.
                int dx = (SceneGraph.lastX - x) / SceneGraph.CELL;
                int dy = (SceneGraph.lastY - y) / SceneGraph.CELL;
                heading = RaceController.fromRadians(RaceController.atan2Fixed(
                        SceneGraph.lastY + dx * lane - posY, SceneGraph.lastX - dy * lane - posX));
                // Turns toward the aim by a fraction 256 of 1024 per frame.
                trackPos = RaceController.lerpAngle(trackPos, heading, 256);
            }
            // Example: gauge 320 over 16 ms moves 160 world units.
            int step = gaugeSpeed * (int) dt / 32;
            move(w, n, (int) (RaceController.cos(heading) * step >> 10),
                    (int) (RaceController.sin(heading) * step >> 10));
        }
        node.posX = posX;
        node.posZ = posY;
        // Off the path (negative cell), checkpoint and distance keep their last values.
        if (cell < 0) {
            return;
        }
        w.locateNode(w.pathIds[(cell + 1) % n]);
        int nx = SceneGraph.lastX;
        int ny = SceneGraph.lastY;
        w.locateNode(w.pathIds[cell]);
        checkpoint = cell;
        // The offset from this cell's centre, projected on the step to the next centre, over CELL.
        // Adding CELL / 2 puts the cell's entry at 0. The long products keep the dot product from
        // overflowing.
        distance = (int) (((long) (posX - SceneGraph.lastX) * (nx - SceneGraph.lastX)
                + (long) (posY - SceneGraph.lastY) * (ny - SceneGraph.lastY)) / SceneGraph.CELL)
                + SceneGraph.CELL / 2;
    }

    // Moves by (dx, dy), sliding along the edge of the allowed cells and losing speed there
    private void move(SceneGraph w, int n, int dx, int dy) {
        if (allowed(w, n, posX + dx, posY + dy)) {
            posX += dx;
            posY += dy;
        } else {
            // Each blocked move costs 1/16 of the speed, even when one axis can still slide.
            speed -= speed / 16;
            if (allowed(w, n, posX + dx, posY)) {
                posX += dx;
            } else if (allowed(w, n, posX, posY + dy)) {
                posY += dy;
            }
        }
        cell = w.toIndex(w.cellOf(posX, posY));
    }

    private boolean allowed(SceneGraph w, int n, int x, int y) {
        int i = w.toIndex(w.cellOf(x, y));
        // Only this cell and its two path neighbours, wrapping at the lap's ends, so a kart cannot
        // skip a cell.
        return i == cell || i == (cell + 1) % n || i == (cell + n - 1) % n;
    }

    /**
     * Places the ghost on its recording: a triple (x / 10, y / 10, heading / 100) every 2000 ms,
     * from one triple to the next along the centres of the path cells between them.
     */
    private void replay(SceneGraph w, int n) {
        if (ghostPath == null || ghostPath.length < 3) {
            return;
        }
        int last = ghostPath.length / 3 - 1;
        // Past the last triple the ghost holds there, with f 0.
        int k = (int) Math.min(time / 2000L, last);
        int k1 = Math.min(k + 1, last);
        // f is in 1/1024 of the 2000 ms leg. 500 ms into a leg gives 256.
        int f = k == last ? 0 : (int) (time % 2000L) * 1024 / 2000;
        // Headings are stored / 100 to fit a short.
        trackPos = RaceController.lerpAngle(ghostPath[k * 3 + 2] * 100, ghostPath[k1 * 3 + 2] * 100, f);
        int i0 = w.toIndex(w.cellOf(ghostPath[k * 3] * 10, ghostPath[k * 3 + 1] * 10));
        int i1 = w.toIndex(w.cellOf(ghostPath[k1 * 3] * 10, ghostPath[k1 * 3 + 1] * 10));
        int steps = 1;
        int dir = 1;
        // Off-path or same-cell ends take one straight leg between the triples.
        if (i0 >= 0 && i1 >= 0 && i0 != i1) {
            steps = RaceController.mod(i1 - i0, n);
            // Takes the shorter way round the lap. With n 40, cells 38 to 2 are 4 steps forward,
            // and 2 to 38 are 4 steps back.
            if (steps > n / 2) {
                steps = n - steps;
                dir = -1;
            }
        }
        double total = 0.0;
        for (int j = 1; j <= steps; j++) {
            total += span(w, k, k1, i0, dir, steps, j);
        }
        // The distance along the way reached at fraction f.
        double left = total * f / 1024.0;
        for (int j = 1; j <= steps; j++) {
            double d = span(w, k, k1, i0, dir, steps, j);
            if (left <= d || j == steps) {
                // span() left pointX, pointY at the end of leg j. The start of the leg is taken
                // next, and the point found between the two.
                int x = pointX;
                int y = pointY;
                point(w, k, k1, i0, dir, steps, j - 1);
                double t = d > 0.0 ? left / d : 0.0;
                setPosition(pointX + (int) ((x - pointX) * t), pointY + (int) ((y - pointY) * t));
                return;
            }
            left -= d;
        }
    }

    // Length of leg j of the ghost's way, leaving its end in pointX, pointY
    private double span(SceneGraph w, int k, int k1, int i0, int dir, int steps, int j) {
        point(w, k, k1, i0, dir, steps, j - 1);
        double x = pointX;
        double y = pointY;
        point(w, k, k1, i0, dir, steps, j);
        return Math.sqrt((pointX - x) * (pointX - x) + (pointY - y) * (pointY - y));
    }

    // Point j of the ghost's way: triple k, the path cell centres after it, triple k1
    private void point(SceneGraph w, int k, int k1, int i0, int dir, int steps, int j) {
        if (j == 0 || j == steps) {
            int t = j == 0 ? k : k1;
            pointX = ghostPath[t * 3] * 10;
            pointY = ghostPath[t * 3 + 1] * 10;
        } else {
            w.locateNode(w.pathIds[RaceController.mod(i0 + j * dir, w.lapLength())]);
            pointX = SceneGraph.lastX;
            pointY = SceneGraph.lastY;
        }
    }

    public final void draw(Graphics g) {
        if (model == null) {
            return;
        }
        // The slide offset turns only the drawn model, not the direction of travel.
        int yaw = trackPos - (int) (offset * DEGREES);
        Matrix4 m = node.transform;
        m.setIdentity();
        m.translate(posX, 0, posY);
        // The car model faces +z: a turn of (90 degrees - heading) about +y points it along the heading
        m.rotate(0, 4096, 0, (92160 - yaw) / 90);
        m.scale(SCALE, SCALE, SCALE);
        model.animator.set(m);
        model.update();
    }
}
