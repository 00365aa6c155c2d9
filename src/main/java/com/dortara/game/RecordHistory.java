/*
 * Keeps the most recent 100 match results, dropping the oldest when full, and stores them as
 * back-to-back 21-byte records.
 */
package com.dortara.game;

import java.io.IOException;
import java.util.LinkedList;

public class RecordHistory extends ErrorLog implements BinaryData {
    private final LinkedList<MatchResult> records = new LinkedList<MatchResult>();

    public BinaryData parse(byte[] data) {
        // Bytes short of a full record at the end are ignored, e.g. 50 bytes yield two records;
        // the result is a new history and this one is unchanged.
        int size = data.length / 21;

        byte[] temp = new byte[21];
        MatchResult result = new MatchResult();
        RecordHistory history = new RecordHistory();

        for (int i = 0; i < size; ++i) {
            System.arraycopy(data, i * 21, temp, 0, 21);

            history.addRecord((MatchResult) result.fromBytes(temp));
        }

        return history;
    }

    public void addRecord(MatchResult result) {
        if (records.size() < 100L) {
            records.add(result);
        } else {
            records.removeFirst();
            records.add(result);
        }
    }

    @Override
    public byte[] toBytes() throws IOException {
        // Sized on the assumption that each record writes exactly 21 bytes, the same record length
        // parse reads.
        byte[] data = new byte[records.size() * 21];

        int pos = 0;

        for (MatchResult record : records) {
            byte[] bytes = record.toBytes();

            System.arraycopy(bytes, 0, data, pos, bytes.length);

            pos = bytes.length + pos;
        }

        return data;
    }

    public LinkedList<MatchResult> getRecords() {
        return records;
    }
}
