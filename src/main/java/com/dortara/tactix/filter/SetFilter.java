/*
 * Loads a fixed table of two-byte packed board patterns from a raw resource into a set of BitSets.
 * accepts is true when a board's cells equal a loaded pattern exactly. rejects is true when they
 * match none, so the two methods are exact opposites for one board. Array-backed boards are
 * converted bit by bit, and any other board must be BitSet-backed.
 */
package com.dortara.tactix.filter;

import android.content.Context;

import com.dortara.freetactix.R;
import com.dortara.ui.AppUtils;
import com.dortara.board.state.ArrayBoardState;
import com.dortara.board.state.BitSetBoardState;
import com.dortara.board.state.BoardState;
import com.dortara.storage.BitPacker;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;

public class SetFilter implements PuzzleFilter {
    private Set knownSets;
    private static final BitSet EMPTY = new BitSet(0);
    public SetFilter (Context cntext){
        InputStream in = cntext.getResources().openRawResource(R.raw.bitdata);
        // 17134 bytes hold 8567 two-byte entries. The set is created later with capacity 8600.
        byte[] allbitsets = new byte[17134];
        BufferedInputStream reader = null;
        int offset = 0;
        try {
            reader = new BufferedInputStream(in);
            // The loop is needed because read may return fewer bytes than asked. offset counts the
            // bytes filled so far.
            while (offset < allbitsets.length){
                int readBytes = reader.read(allbitsets, offset,allbitsets.length - offset);
                if (readBytes > 0)offset+=readBytes;
            }
        }
        catch (IOException e) {
        }
        finally{
            if (reader != null){
                try{
                    reader.close();
                }
                catch (IOException e){}
            }
        }
        knownSets = new HashSet(17200/2);
        byte[] setlet = new byte[2];
        // every two bytes encode one known set
        for (int i = 0;i < allbitsets.length;i+=2){
            System.arraycopy(allbitsets, i, setlet, 0, 2);
            // Two bytes become one short and then one BitSet. Equal patterns collapse into a
            // single set entry.
            BitSet set = BitPacker.shortToBitSet(BitPacker.bytesToShort(setlet));
            knownSets.add(set);
        }
        AppUtils.forceGc(1);
    }
    
    private static BitSet toBitSet(int[] bits){
        BitSet set = new BitSet(bits.length);
        for (int a=0;a<bits.length;a++){
            // Only a cell value of 1 sets a bit; any other value clears it. BitSet equality
            // compares only set bits, so the size hint does not affect the set lookup.
            set.set(a, bits[a] == 1 ? true : false);
        }
        return set;
    }
    private BitSet bitsOf(BoardState gameSet){
        // Any state that is not an ArrayBoardState is cast to BitSetBoardState, so other types
        // throw ClassCastException.
        return (gameSet instanceof ArrayBoardState)?toBitSet(gameSet.getCells()):((BitSetBoardState)gameSet).getBitSet();
    }
    @Override
    public boolean accepts(BoardState gameSet) {
        return presentMatch(gameSet) != null;
    }
    
    @Override
    public boolean rejects(BoardState gameSet) {
        return absentMatch(gameSet) != null;
    }
    /**
     * Returns the shared EMPTY marker on a hit and null otherwise. Callers here test only for
     * null.
     */
    BitSet presentMatch(BoardState gameSet){
        BitSet gameBits = bitsOf(gameSet);
        if (knownSets.contains(gameBits)){
            return EMPTY;
        }
        return null;
    }
    
    BitSet absentMatch(BoardState gameSet){
        BitSet gameBits = bitsOf(gameSet);
        if (!knownSets.contains(gameBits)){
            return EMPTY;
        }
        return null;
    }
}
