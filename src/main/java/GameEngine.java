/**
 * The bike: a rear wheel, a front wheel and the rider, three points held at
 * fixed distances (Verlet integration), in track units (y up). One step is
 * 20 ms of game time.
 */
public class GameEngine {
    /**
     * Wheel radius in track units; the screen draws it at a quarter of this, 8 pixels.
     */
    public static final double WHEEL = 32;
    private static final double GRAVITY = 0.3, DRIVE = 0.36, TOP_SPEED = 16,
            BRAKE = 0.9, LEAN = 0.5, RIDER = 12;
    // Rear wheel, front wheel and rider at the start: x, y from the first point
    private static final double[] BIKE = {60, 32, 180, 32, 110, 130};

    public boolean finished = false;
    public int[] track;
    // The positions that the screen draws, taken by tick()
    public double[] view = new double[6];

    private MessageFactory messages;
    private int level = 0, stage = 0, input = 0, power = 1;
    private double[] pos = new double[6], old = new double[6];
    private double[] length = new double[3], normal = new double[6];
    private boolean[] touching = new boolean[3];
    private boolean started, crashed, done;
    private double low;

    public GameEngine(MessageFactory messages) {
        this.messages = messages;
        reset(true);
    }

    public void setTrack(int level, int stage) {
        this.level = level;
        this.stage = stage;
    }

    // Micro only ever asks for the start of the track
    public void reset(boolean toStart) {
        track = messages.getPoints(level, stage);
        // The lowest point of the track, less 800. A point below it has fallen off the track and
        // runStep returns 5.
        low = track[1];
        for (int i = 3; i < track.length; i += 2)
            low = Math.min(low, track[i]);
        low -= 800;
        for (int i = 0; i < 6; i++)
            pos[i] = old[i] = BIKE[i] + track[i & 1];
        for (int p = 0; p < 3; p++)
            length[p] = distance(p, (p + 1) % 3);
        started = crashed = done = finished = false;
        // Fills view so the screen has the start position before the first step.
        tick();
    }

    public void setInput(int action) {
        input = action;
    }

    public int getInput() {
        return input;
    }

    public void setState(int mode) {
        power = mode;
    }

    /**
     * Returns 0 while riding, 1 when the finish is crossed on the front wheel, 2 when it is
     * crossed otherwise, 3 after a crash, 4 before the rear wheel has moved, and 5 after a fall
     * off the track. In the menu the bike stays still.
     */
    public int runStep() {
        if (Micro.inMenu)
            return crashed ? 3 : started ? 0 : 4;
        boolean ridden = !crashed && !done;

        // Verlet step: the speed is pos - old, so any later change to old or pos also changes the
        // next step's speed.
        for (int i = 0; i < 6; i++) {
            double v = pos[i] - old[i];
            old[i] = pos[i];
            pos[i] += v;
        }
        for (int p = 0; p < 3; p++)
            pos[2 * p + 1] -= GRAVITY;
        // Leaning turns the bike: the wheels are pushed apart across its axis
        if (ridden && (input == 2 || input == 3)) {
            double d = distance(0, 1), lean = input == 3 ? LEAN : -LEAN;
            // (nx, ny) is the unit normal of the rear-to-front axis, times lean. The wheels move
            // by opposite amounts, so the middle of the pair stays put.
            double nx = (pos[1] - pos[3]) / d * lean, ny = (pos[2] - pos[0]) / d * lean;
            pos[2] += nx;
            pos[3] += ny;
            pos[0] -= nx;
            pos[1] -= ny;
        }

        touching[0] = touching[1] = touching[2] = false;
        // Four passes let the lengths and the ground pushes settle together; one pass leaves the
        // frame stretched.
        for (int k = 0; k < 4; k++)
            for (int p = 0; p < 3; p++) {
                constrain(p, (p + 1) % 3);
                collide(p);
            }
        // Rolls only after every pass, using the last normal that collide found.
        for (int p = 0; p < 3; p++)
            if (touching[p])
                roll(p, ridden);

        if (pos[1] < low || pos[3] < low || pos[5] < low)
            return 5;
        // After the finish the rider may touch the ground without crashing.
        if (ridden && touching[2])
            crashed = true;
        if (crashed)
            return 3;
        // The bike counts as started only once the rear wheel is 8 or more units from its start x.
        if (!started && Math.abs(pos[0] - track[0] - BIKE[0]) < 8)
            return 4;
        started = true;
        // The second-to-last point is the finish line; the last segment is run-out.
        if (!done && pos[2] >= track[track.length - 4]) {
            done = true;
            finished = touching[1];
            return finished ? 1 : 2;
        }
        return 0;
    }

    // A point on the ground keeps no speed into it; up drives the rear wheel
    // along the ground, down brakes
    private void roll(int w, boolean ridden) {
        double nx = normal[2 * w], ny = normal[2 * w + 1];
        double vx = pos[2 * w] - old[2 * w], vy = pos[2 * w + 1] - old[2 * w + 1];
        // vn keeps only speed away from the ground, so speed into it is dropped. vt is the speed
        // along the tangent (ny, -nx), positive to the right on flat ground.
        double vn = Math.max(vx * nx + vy * ny, 0), vt = vx * ny - vy * nx;
        if (ridden && input == 5)
            vt *= BRAKE;
        // Only the rear wheel drives, and only below TOP_SPEED; power scales the push.
        if (ridden && input == 4 && w == 0 && vt < TOP_SPEED)
            vt += DRIVE * power;
        old[2 * w] = pos[2 * w] - nx * vn - ny * vt;
        old[2 * w + 1] = pos[2 * w + 1] - ny * vn + nx * vt;
    }

    private double distance(int a, int b) {
        double dx = pos[2 * b] - pos[2 * a], dy = pos[2 * b + 1] - pos[2 * a + 1];
        return Math.sqrt(dx * dx + dy * dy);
    }

    private void constrain(int a, int b) {
        // Each end moves half the stretch. With a rest length of 100 and d = 110, each end moves 5
        // toward the other.
        double d = distance(a, b), k = (d - length[a]) / d / 2;
        double dx = (pos[2 * b] - pos[2 * a]) * k, dy = (pos[2 * b + 1] - pos[2 * a + 1]) * k;
        pos[2 * a] += dx;
        pos[2 * a + 1] += dy;
        pos[2 * b] -= dx;
        pos[2 * b + 1] -= dy;
    }

    // Pushes point p (a wheel, or the rider) out of the track to its radius;
    // it touches the ground within 4 units of it
    private void collide(int p) {
        double r = p < 2 ? WHEEL : RIDER;
        for (int i = 0; i + 3 < track.length; i += 2) {
            double sx = track[i + 2] - track[i], sy = track[i + 3] - track[i + 1];
            double dx = pos[2 * p] - track[i], dy = pos[2 * p + 1] - track[i + 1];
            // t is the projection of the point on the segment, clamped to its ends, so (dx, dy)
            // runs from the nearest point of the segment.
            double t = Math.min(Math.max((dx * sx + dy * sy) / (sx * sx + sy * sy), 0), 1);
            dx -= t * sx;
            dy -= t * sy;
            double d = Math.sqrt(dx * dx + dy * dy);
            // Every segment in reach overwrites normal, so the last one along the track wins.
            if (d < r + 4) {
                touching[p] = true;
                normal[2 * p] = dx / d;
                normal[2 * p + 1] = dy / d;
                if (d < r) {
                    pos[2 * p] += dx / d * (r - d);
                    pos[2 * p + 1] += dy / d * (r - d);
                }
            }
        }
    }

    public void tick() {
        // A new array each time, so the array the screen holds is never changed by later steps.
        double[] v = new double[6];
        System.arraycopy(pos, 0, v, 0, 6);
        view = v;
    }
}
