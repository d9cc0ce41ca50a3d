import java.io.InputStream;

/**
 * The tracks, read from the tracks.txt resource: the number of levels, then
 * for each level its name and its number of tracks, and for each track its
 * name and a line of its number of points and their x, y pairs (y up, 4 units
 * a pixel). The last segment of a track is the run-out past the finish line.
 */
public class MessageFactory {
    private String[] levelNames;
    private String[][] names;
    private int[][][] points;

    public MessageFactory() {
        InputStream is = Micro.readFile("tracks.txt");
        // The first number of the file is the count of levels.
        levelNames = new String[readInt(is)];
        names = new String[levelNames.length][];
        points = new int[levelNames.length][][];
        for (int l = 0; l < levelNames.length; l++) {
            levelNames[l] = readLine(is);
            names[l] = new String[readInt(is)];
            points[l] = new int[names[l].length][];
            for (int t = 0; t < names[l].length; t++) {
                names[l][t] = readLine(is);
                // Each point is two numbers, x then y.
                points[l][t] = new int[readInt(is) * 2];
                for (int i = 0; i < points[l][t].length; i++)
                    points[l][t][i] = readInt(is);
            }
        }
    }

    private static String readLine(InputStream is) {
        StringBuffer line = new StringBuffer();
        byte b;
        // Ends at a line end or at the end of the stream, read as -1.
        while ((b = Micro.readByte(is)) != '\n' && b != -1)
            line.append((char) b);
        return line.toString();
    }

    // Reads a number and the space or line end after it
    private static int readInt(InputStream is) {
        int n = 0, sign = 1;
        byte b = Micro.readByte(is);
        if (b == '-') {
            sign = -1;
            b = Micro.readByte(is);
        }
        // The first non-digit ends the number and is consumed, so a following readLine starts on
        // the next line. No digits gives 0.
        while (b >= '0' && b <= '9') {
            n = n * 10 + b - '0';
            b = Micro.readByte(is);
        }
        return sign * n;
    }

    public String getMessage(int level, int stage) {
        return names[level][stage];
    }

    public String[] getLevelNames() {
        return levelNames;
    }

    public String[] getTrackNames(int level) {
        return names[level];
    }

    public int[] getPoints(int level, int stage) {
        return points[level][stage];
    }
}
