package app.model;

/**
 * A circuit: a grid of track pieces and the closed path of cells the karts drive.
 *
 * Cell (column c, row r) has id r * columns + c and its centre at world x = -c * 33100,
 * z = -r * 33100 (the karts' posX and posY), so the menu preview centred on
 * -((columns - 1) * 33100 / 2) sees the whole grid.
 *
 * A circN.ci file is text: decimal numbers separated by anything else, '#' comments to the end
 * of the line. In order: columns rows; then columns * rows cells, row by row, each "slot:rotation"
 * (slot 1..12 of the pieces array, 0 = empty; rotation in quarter turns about +y); then the
 * path length and the path's cell ids, each a grid neighbour of the one before, the last one a
 * neighbour of the first.
 */
public final class SceneGraph {
    /**
     * Cell size in world units; the grid's cell centres lie 33100 apart, at negative x and z.
     */
    public static final int CELL = 33100;

    /**
     * Outputs of locateNode and locate, overwritten by each call.
     */
    public static int lastX, lastY;

    public short[] pathIds;
    public int columns, rows;

    private Model[] pieces;
    private byte[] slots;
    private byte[] turns;
    // Path index of each cell, -1 off the path
    private short[] order;
    /**
     * One scratch matrix shared by every render call.
     */
    private static Matrix4 base = new Matrix4();

    public SceneGraph(Model[] pieces) {
        this.pieces = pieces;
    }

    public final void load(byte[] data) {
        int[] pos = {0};
        columns = next(data, pos);
        rows = next(data, pos);
        int cells = columns * rows;
        slots = new byte[cells];
        turns = new byte[cells];
        order = new short[cells];
        for (int i = 0; i < cells; i++) {
            slots[i] = (byte) next(data, pos);
            turns[i] = (byte) next(data, pos);
            order[i] = -1;
        }
        pathIds = new short[next(data, pos)];
        for (int i = 0; i < pathIds.length; i++) {
            pathIds[i] = (short) next(data, pos);
            // Every path id must be below columns * rows; a cell listed twice keeps its later
            // index.
            order[pathIds[i]] = (short) i;
        }
    }

    // Reads the next decimal number, skipping separators and comments
    private static int next(byte[] data, int[] pos) {
        int p = pos[0];
        // Anything but a digit separates numbers, so a '-' is skipped and no value is negative.
        // The data must hold every number the format calls for, and a comment must end in '\n', or
        // the scan runs past the end.
        while (data[p] < '0' || data[p] > '9') {
            if (data[p] == '#') {
                while (data[p] != '\n') {
                    p++;
                }
            }
            // After a comment this steps over its closing '\n'.
            p++;
        }
        int value = 0;
        while (p < data.length && data[p] >= '0' && data[p] <= '9') {
            value = value * 10 + data[p++] - '0';
        }
        pos[0] = p;
        return value;
    }

    public final int lapLength() {
        return pathIds.length;
    }

    /**
     * The id of the cell holding world point (x, y), or -1 outside the grid.
     */
    public final int cellOf(int x, int y) {
        // Shifting by half a cell puts cell c at cx in [c * CELL, (c + 1) * CELL): x = -33100
        // gives cx = 49650 and column 1.
        int cx = CELL / 2 - x;
        int cy = CELL / 2 - y;
        // Tested before dividing, since integer division would turn cx in (-CELL, 0) into column
        // 0.
        if (cx < 0 || cy < 0 || cx >= columns * CELL || cy >= rows * CELL) {
            return -1;
        }
        return cy / CELL * columns + cx / CELL;
    }

    /**
     * The cell's index in the path, or -1 for a cell off the path (karts never stand on one).
     */
    public final int toIndex(int cell) {
        if (cell < 0 || cell >= order.length) {
            return -1;
        }
        return order[cell];
    }

    public final void locateNode(int cell) {
        lastX = -(cell % columns) * CELL;
        lastY = -(cell / columns) * CELL;
    }

    /**
     * A start grid slot in a path cell: lane 0 or 1 to either side of the centre line, offset
     * 0..9 tenths of the cell from its back edge forward.
     */
    public final void locate(int cell, int lane, int offset) {
        int i = toIndex(cell);
        // The next path cell, wrapping from the last back to the first; the cell must be on the
        // path.
        locateNode(pathIds[(i + 1) % pathIds.length]);
        int nx = lastX;
        int ny = lastY;
        locateNode(cell);
        // Path neighbours make dx and dy each -1, 0 or 1; a step to a higher column gives dx = -1.
        int dx = (nx - lastX) / CELL;
        int dy = (ny - lastY) / CELL;
        // Slot centres: offset 0 gives 0 + 1655 - 16550 = -14895, offset 9 gives 29790 + 1655 -
        // 16550 = 14895.
        int along = offset * CELL / 10 + CELL / 20 - CELL / 2;
        int side = lane == 0 ? -CELL / 5 : CELL / 5;
        // (-dy, dx) is the driving direction turned a quarter, so the lanes sit 6620 units to
        // either side.
        lastX += dx * along - dy * side;
        lastY += dy * along + dx * side;
    }

    public final void render() {
        for (int i = 0; i < slots.length; i++) {
            // A null entry leaves the cell without a piece.
            Model model = pieces[slots[i]];
            if (model == null) {
                continue;
            }
            locateNode(i);
            // The piece's own scale and lift (set in loadTrackModels) is kept and restored
            base.set(model.animator);
            try {
                model.animator.setIdentity();
                model.animator.translate(lastX, 0, lastY);
                // 1024 per quarter turn, so a full turn is 4096.
                model.animator.rotate(0, 4096, 0, turns[i] * 1024);
                model.animator.multiply(base);
                model.update();
            } finally {
                model.animator.set(base);
            }
        }
    }
}
