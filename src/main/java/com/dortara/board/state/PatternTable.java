/*
 * Builds, once at class load, a lookup table for every occupancy pattern of a five-slot line, 32
 * keys from empty to full. Each key is the pattern written as five decimal digits, and each value
 * lists every run of consecutive occupied slots as a list of slot indexes, with shorter runs
 * before longer ones and runs of equal length in ascending order. Callers turn an occupancy array
 * into a key with encode and look it up in patterns; the add methods are run only from the static
 * block.
 */
package com.dortara.board.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatternTable {
    // Keys are the occupancy of five slots written as decimal digits (see encode);
    // values list every run of consecutive occupied slots.
    public static Map patterns = new HashMap<>();

    static {
        // Each call writes its own distinct keys, so the order of these calls does not change the
        // finished map; class initialization completes the block before other classes can read
        // patterns.
        addEmpty();
        addSingles();
        addPairPatterns();
        addTriplePatterns();
        addQuadPatterns();
        addFullPattern();
    }

    /**
     * Reads only the first five entries, so occ needs at least five; with 0 or 1 in each slot the
     * result is a key of the map, e.g. {1,0,1,0,0} gives 10000 + 100 = 10100. Other digit values
     * give keys with no entry, and a HashMap get for them returns null.
     */
    public static int encode(int[] occ) {
        return occ[0] * 10000 + occ[1] * 1000 + occ[2] * 100 + occ[3] * 10 + occ[4];
    }

    private static void addEmpty() {
        // Key 0, no slot occupied, maps to an empty list, so a lookup for an empty line still
        // finds an entry.
        patterns.put(0, new ArrayList(0));
    }

    /**
     * Expects a < b < c < d, the occupied slot indexes in ascending order, with occ marking the
     * same slots; a longer run is added only when every gap inside it is 1. For (0, 1, 2, 4) this
     * gives [0], [1], [2], [4], [0,1], [1,2], [0,1,2].
     */
    private static void addQuad(int a, int b, int c, int d, int[] occ) {
        List blocks = new ArrayList();

        List s = new ArrayList(1);
        s.add(a);
        blocks.add(s);

        s = new ArrayList(1);
        s.add(b);
        blocks.add(s);

        s = new ArrayList(1);
        s.add(c);
        blocks.add(s);

        s = new ArrayList(1);
        s.add(d);
        blocks.add(s);

        if (b - a == 1) {
            s = new ArrayList(2);
            s.add(a);
            s.add(b);
            blocks.add(s);
        }
        if (c - b == 1) {
            s = new ArrayList(2);
            s.add(b);
            s.add(c);
            blocks.add(s);
        }
        if (d - c == 1) {
            s = new ArrayList(2);
            s.add(c);
            s.add(d);
            blocks.add(s);
        }

        if (b - a == 1 && c - b == 1) {
            s = new ArrayList(3);
            s.add(a);
            s.add(b);
            s.add(c);
            blocks.add(s);
        }
        if (c - b == 1 && d - c == 1) {
            s = new ArrayList(3);
            s.add(b);
            s.add(c);
            s.add(d);
            blocks.add(s);
        }
        // Among the calls made, only (0,1,2,3) and (1,2,3,4) pass this test, the two quads with no
        // gap.
        if (b - a == 1 && c - b == 1 && d - c == 1) {
            s = new ArrayList(4);
            s.add(a);
            s.add(b);
            s.add(c);
            s.add(d);
            blocks.add(s);
        }

        patterns.put(encode(occ), blocks);
    }

    /**
     * Same scheme as addQuad for three ascending indexes, so (0, 2, 3) yields [0], [2], [3], [2,3]
     * and no three-slot run.
     */
    private static void addTriple(int a, int b, int c, int[] occ) {
        List blocks = new ArrayList();

        List s = new ArrayList(1);
        s.add(a);
        blocks.add(s);

        s = new ArrayList(1);
        s.add(b);
        blocks.add(s);

        s = new ArrayList(1);
        s.add(c);
        blocks.add(s);

        if (b - a == 1) {
            s = new ArrayList(2);
            s.add(a);
            s.add(b);
            blocks.add(s);
        }
        if (c - b == 1) {
            s = new ArrayList(2);
            s.add(b);
            s.add(c);
            blocks.add(s);
        }

        if (b - a == 1 && c - b == 1) {
            s = new ArrayList(3);
            s.add(a);
            s.add(b);
            s.add(c);
            blocks.add(s);
        }

        patterns.put(encode(occ), blocks);
    }

    private static void addPair(int a, int b, int[] occ) {
        // The capacity matches the final count: two singles plus one pair when the slots touch, so
        // (2, 3) ends with three entries and (1, 3) with two.
        int cap = (Math.abs(b - a) == 1) ? 3 : 2;
        List blocks = new ArrayList(cap);

        List s = new ArrayList(1);
        s.add(a);
        blocks.add(s);

        s = new ArrayList(1);
        s.add(b);
        blocks.add(s);

        if (Math.abs(b - a) == 1) {
            s = new ArrayList(2);
            s.add(a);
            s.add(b);
            blocks.add(s);
        }

        patterns.put(encode(occ), blocks);
    }

    private static void addSingles() {
        // slot 4 -> key 1, slot 3 -> key 10, ... slot 0 -> key 10000
        int key = 1;
        // Counting the index down while key grows tenfold keeps key equal to encode of an array
        // with only slot i set.
        for (int i = 4; i >= 0; i--) {
            List blocks = new ArrayList(1);
            List s = new ArrayList(1);
            s.add(i);
            blocks.add(s);
            patterns.put(key, blocks);
            key *= 10;
        }
    }

    private static void addPairPatterns() {
        // Each call passes two slot indexes and the occupancy array marking them; the ten calls
        // cover every choice of two of the five slots.
        addPair(0, 1, new int[]{1, 1, 0, 0, 0});
        addPair(0, 2, new int[]{1, 0, 1, 0, 0});
        addPair(0, 3, new int[]{1, 0, 0, 1, 0});
        addPair(0, 4, new int[]{1, 0, 0, 0, 1});
        addPair(1, 2, new int[]{0, 1, 1, 0, 0});
        addPair(1, 3, new int[]{0, 1, 0, 1, 0});
        addPair(1, 4, new int[]{0, 1, 0, 0, 1});
        addPair(2, 3, new int[]{0, 0, 1, 1, 0});
        addPair(2, 4, new int[]{0, 0, 1, 0, 1});
        addPair(3, 4, new int[]{0, 0, 0, 1, 1});
    }

    private static void addTriplePatterns() {
        // The ten calls cover every choice of three of the five slots.
        addTriple(0, 1, 2, new int[]{1, 1, 1, 0, 0});
        addTriple(0, 1, 3, new int[]{1, 1, 0, 1, 0});
        addTriple(0, 1, 4, new int[]{1, 1, 0, 0, 1});
        addTriple(0, 2, 3, new int[]{1, 0, 1, 1, 0});
        addTriple(0, 2, 4, new int[]{1, 0, 1, 0, 1});
        addTriple(0, 3, 4, new int[]{1, 0, 0, 1, 1});
        addTriple(1, 2, 3, new int[]{0, 1, 1, 1, 0});
        addTriple(1, 2, 4, new int[]{0, 1, 1, 0, 1});
        addTriple(1, 3, 4, new int[]{0, 1, 0, 1, 1});
        addTriple(2, 3, 4, new int[]{0, 0, 1, 1, 1});
    }

    private static void addQuadPatterns() {
        // The five calls cover every way to leave exactly one slot empty.
        addQuad(0, 1, 2, 3, new int[]{1, 1, 1, 1, 0});
        addQuad(0, 1, 2, 4, new int[]{1, 1, 1, 0, 1});
        addQuad(0, 1, 3, 4, new int[]{1, 1, 0, 1, 1});
        addQuad(0, 2, 3, 4, new int[]{1, 0, 1, 1, 1});
        addQuad(1, 2, 3, 4, new int[]{0, 1, 1, 1, 1});
    }

    private static void addFullPattern() {
        // A full line has 15 runs: five singles, four pairs, three triples, two quads and the
        // whole line.
        List blocks = new ArrayList();

        List s = new ArrayList(1);
        s.add(0);
        blocks.add(s);

        s = new ArrayList(1);
        s.add(1);
        blocks.add(s);

        s = new ArrayList(1);
        s.add(2);
        blocks.add(s);

        s = new ArrayList(1);
        s.add(3);
        blocks.add(s);

        s = new ArrayList(1);
        s.add(4);
        blocks.add(s);

        List pair01 = new ArrayList(2);
        pair01.add(0);
        pair01.add(1);
        blocks.add(pair01);

        List pair12 = new ArrayList(2);
        pair12.add(1);
        pair12.add(2);
        blocks.add(pair12);

        List pair23 = new ArrayList(2);
        pair23.add(2);
        pair23.add(3);
        blocks.add(pair23);

        List pair34 = new ArrayList(2);
        pair34.add(3);
        pair34.add(4);
        blocks.add(pair34);

        List tri012 = new ArrayList(3);
        tri012.add(0);
        tri012.add(1);
        tri012.add(2);
        blocks.add(tri012);

        List tri123 = new ArrayList(3);
        tri123.add(1);
        tri123.add(2);
        tri123.add(3);
        blocks.add(tri123);

        List tri234 = new ArrayList(3);
        tri234.add(2);
        tri234.add(3);
        tri234.add(4);
        blocks.add(tri234);

        List quad0123 = new ArrayList(4);
        quad0123.add(0);
        quad0123.add(1);
        quad0123.add(2);
        quad0123.add(3);
        blocks.add(quad0123);

        List quad1234 = new ArrayList(4);
        quad1234.add(1);
        quad1234.add(2);
        quad1234.add(3);
        quad1234.add(4);
        blocks.add(quad1234);

        List full = new ArrayList(5);
        full.add(0);
        full.add(1);
        full.add(2);
        full.add(3);
        full.add(4);
        blocks.add(full);

        // 11111 is what encode returns for an all-ones array.
        patterns.put(11111, blocks);
    }
}
