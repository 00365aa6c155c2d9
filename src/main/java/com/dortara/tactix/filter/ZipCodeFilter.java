/*
 * Reads a zipped raw resource of 4-byte integer codes into a fixed int array. accepts is true for
 * a BitSet-backed board when the code of its cells, or of any of three BitPacker permutations of
 * them, is found by binary search. rejects is the exact negation. The search gives meaningful
 * answers only if the loaded codes sit in ascending order, and the loader does not check this.
 */
package com.dortara.tactix.filter;

import android.app.Activity;

import com.dortara.freetactix.R;
import com.dortara.board.state.BitSetBoardState;
import com.dortara.board.state.BoardState;
import com.dortara.storage.BitPacker;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.BitSet;
import java.util.zip.ZipInputStream;

public class ZipCodeFilter  implements PuzzleFilter {

    /**
     * Room for 795303 codes, about 3.2 MB once decoded. Slots the loader does not reach stay 0.
     */
    private int[] isbns = new int[795303];

    private void loadIsbns(Activity activity) {
        InputStream in = activity.getResources().openRawResource(R.raw.uniquecodes);
        ZipInputStream zStream = new ZipInputStream( new BufferedInputStream( in ) );
        byte[] buff = new byte[2048];

        try {
            while (zStream.getNextEntry() != null) {
                int pos = 0;
                int offset = 0;
                int total = 0;
                // This is how many bytes each read asks for. It shrinks by the number of bytes
                // carried over at the start of buff, so pos plus the request never exceeds 2048.
                int smallEntrySize = 2048;

                try {
                    while ((total = zStream.read(buff, pos, smallEntrySize)) > 0) {
                        // Whole ints available = (bytes just read + carried bytes) / 4, and the
                        // remainder is carried over. For example, pos 2 with 1500 bytes read gives
                        // 1502 bytes: 375 ints decoded and pos 2 again.
                        int isbnNumbers = (total + pos) / 4;
                        pos = (total + pos) % 4;
                        // Decoding always starts at buff[0]. The last argument is an exclusive end
                        // index into isbns, not a count.
                        decodeInto(buff, isbns, 0, offset,offset+isbnNumbers);
                        offset += isbnNumbers;
                        if (pos == 0) {
                            pos = 0;
                            smallEntrySize = 2048;
                        } else {
                            // carry the incomplete trailing bytes to the start of the buffer
                            smallEntrySize = 2048 - pos;
                            // copy is the byte offset just past the last decoded int. In the
                            // example above it is 375*4 = 1500, so buff[1500] and buff[1501] move
                            // to buff[0] and buff[1].
                            int copy = isbnNumbers*4;
                            for (int i = 0;i < pos;i++){
                                buff[i] = buff[copy + i];
                            }
                        }
                    }
                } catch (IOException e) {
                } finally {
                    try {
                        zStream.closeEntry();
                    } catch (IOException e) {
                    }
                }

            }
        } catch (IOException e) {

        } finally {
            try {
                // Closing the zip stream also closes the wrapped buffered and resource streams.
                zStream.close();
            } catch (IOException e) {
            }
        }
        // Requests collection three times after the large load. System.gc is only a hint to the
        // runtime.
        for (int i = 0; i < 3;i++){
            System.gc();
        }
    }

    private void decodeInto(byte[] names, int[] ints, int srcIdx, int destIdx, int numInts) {
        byte[] intBuff = new byte[4];
        // srcIdx counts ints, so the byte offset is srcIdx*4.
        int srcPos = srcIdx*4;
        // Writes ints[destIdx] up to but not including numInts, taking 4 bytes each. names must
        // therefore hold (numInts - destIdx) * 4 bytes from srcPos.
        for (int i = destIdx; i < numInts; i++) {
            System.arraycopy(names, srcPos, intBuff, 0, 4);
            ints[i] = BitPacker.bytesToIntManual(intBuff);
            srcPos += 4;
        }
    }

    public ZipCodeFilter(Activity act){
        loadIsbns(act);
    }

    // true if the cells or any of their three permuted forms is in the sorted code table
    private boolean matchesCodes(BitSet cells){
        BitSet rotatedOnce = BitPacker.permuteBits(cells);
        BitSet rotatedTwice = BitPacker.permuteBitsTwice(cells);
        BitSet rotatedThrice = BitPacker.permuteBitsThrice(cells);
        // The original and the three permuted forms are each reduced to one int so they can be
        // searched in isbns.
        int defaultCode = BitPacker.bitSetToInt(cells);
        int codeOnce = BitPacker.bitSetToInt(rotatedOnce);
        int codeTwice = BitPacker.bitSetToInt(rotatedTwice);
        int codeThrice = BitPacker.bitSetToInt(rotatedThrice);
        // Arrays.binarySearch returns a non-negative index only on a hit. The || stops at the
        // first form found.
        return (Arrays.binarySearch(isbns, defaultCode) >= 0 ||
                Arrays.binarySearch(isbns, codeOnce) >= 0 ||
                Arrays.binarySearch(isbns, codeTwice) >= 0 ||
                Arrays.binarySearch(isbns, codeThrice) >= 0);
    }
    @Override
    public boolean accepts(BoardState gameSet) {
        // Works on a clone, so the board's own BitSet never reaches the permute calls. Any state
        // that is not a BitSetBoardState throws ClassCastException.
        BitSet gameBits = (BitSet)((BitSetBoardState)gameSet).getBitSet().clone();
        return matchesCodes(gameBits);
    }

    @Override
    public boolean rejects(BoardState gameSet) {
        // Uses the same clone and matching as accepts, so for any one board exactly one of accepts
        // and rejects is true.
        BitSet gameBits = (BitSet)((BitSetBoardState)gameSet).getBitSet().clone();
        return (!matchesCodes(gameBits));
    }
}
