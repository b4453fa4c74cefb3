package maps;

import java.util.Arrays;
import java.util.List;

/** A tile's x/y position on the map grid, sent to Dart as a two-item list. */
public final class TilePoint {
    public final long x;
    public final long y;

    public TilePoint(long x, long y) {
        this.x = x;
        this.y = y;
    }

    public List<Object> toList() {
        // The coordinates are boxed as Long.
        return Arrays.asList(x, y);
    }

    public static TilePoint fromList(List<?> list) {
        // Any Number is accepted, because a small value may arrive as an Integer instead of a
        // Long.
        return new TilePoint(((Number) list.get(0)).longValue(), ((Number) list.get(1)).longValue());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TilePoint && ((TilePoint) o).x == x && ((TilePoint) o).y == y;
    }

    @Override
    public int hashCode() {
        // The result is cut to an int. Equal points give equal hashes: (1, 2) gives 33.
        return (int) (31 * x + y);
    }
}
