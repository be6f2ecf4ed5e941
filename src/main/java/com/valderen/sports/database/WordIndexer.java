/*
 * Maps the sections of a SectionIndexer onto rows of a Cursor sorted by one text column, comparing
 * text with a Collator. getPositionForSection binary-searches the cursor for the first row that
 * does not sort before a section word and caches that row per section. getSectionForPosition reads
 * one row and binary-searches the word list. The instance observes its cursor, so a data change,
 * an invalidation or a new cursor clears the cache. Both lookups put the cursor back on its
 * previous row before returning.
 */
package com.valderen.sports.database;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.util.SparseIntArray;
import android.widget.SectionIndexer;

import java.text.Collator;

public class WordIndexer extends DataSetObserver implements SectionIndexer {
    protected Cursor mDataCursor = null;
    protected int mColumnIndex = -1;
    /**
     * Section words in index order; the binary search in getSectionForPosition needs them sorted
     * by the same collator as the cursor column.
     */
    protected String[] mWordList = null;
    /**
     * Cache from section index to row position, filled by getPositionForSection.
     */
    private SparseIntArray mWordMap = null;
    private Collator mCollator = null;
    private int mSectionListLength = 0;

    public WordIndexer(Cursor c, int colIndex, String[] s) {
        this(c, colIndex, s, getDefaultCollator());
    }

    /**
     * PRIMARY strength compares only base letters, so case and accents are ignored: "a", "A" and
     * "á" compare equal.
     */
    public static Collator getDefaultCollator() {
        Collator result = Collator.getInstance();
        result.setStrength(Collator.PRIMARY);
        return result;
    }

    public WordIndexer(Cursor c, int colIndex, String[] s, Collator clt) {
        mDataCursor = c;
        mColumnIndex = colIndex;

        mWordList = s;
        mSectionListLength = s.length;
        mWordMap = new SparseIntArray(mSectionListLength);

        if (mDataCursor != null) {
            mDataCursor.registerDataSetObserver(this);
        }

        mCollator = clt;
    }

    public Object[] getSections() {
        return mWordList;
    }

    public void setCursor(Cursor c) {
        if (mDataCursor != null) {
            mDataCursor.unregisterDataSetObserver(this);
        }

        mDataCursor = c;

        if (mDataCursor != null) {
            mDataCursor.registerDataSetObserver(this);
        }

        // Cached positions refer to the old cursor's rows and would be wrong for the new one.
        mWordMap.clear();
    }

    protected int compare(String word1, String word2) {
        return mCollator.compare(word1, word2);
    }

    public int getPositionForSection(int section) {
        Cursor cursor = mDataCursor;

        SparseIntArray wordMap = mWordMap;

        if (cursor == null || mWordList == null || section <= 0) {
            return 0;
        }

        // Section numbers past the end are clamped to the last word instead of indexing outside
        // mWordList.
        if (section >= mSectionListLength) {
            section = mSectionListLength - 1;
        }

        int startPosition = cursor.getPosition();

        int count = cursor.getCount();
        int startPos = 0;
        int endPos = count;

        String targetLetter = mWordList[section];

        // A negative cached value is only an upper bound for the search
        int pos = wordMap.get(section, Integer.MIN_VALUE);
        if (Integer.MIN_VALUE != pos) {
            if (pos >= 0) {
                return pos;
            } else {
                endPos = -pos;
            }
        }

        if (section > 0) {
            int prevLetterIndex = section - 1;

            String prevLetter = mWordList[prevLetterIndex];

            // The previous section's cached row is a lower bound, since rows for this word cannot
            // come before it.
            pos = wordMap.get(prevLetterIndex, Integer.MIN_VALUE);
            if (pos != Integer.MIN_VALUE) {
                startPos = Math.abs(pos);
            }
        }

        // Example: rows Apple, Bean, Cake, Date and target "C" give start 0, end 4, pos 2. Cake
        // sorts after C, so end becomes 2 and pos 1. Bean sorts before C, so start and pos become
        // 2, the loop stops, and 2 is returned.
        pos = (endPos + startPos) / 2;

        while (pos < endPos) {
            cursor.moveToPosition(pos);
            String curName = cursor.getString(mColumnIndex);

            // Rows with a null value are skipped by stepping back toward row 0.
            if (curName == null) {
                if (pos == 0) {
                    break;
                } else {
                    pos--;
                    continue;
                }
            }

            int cmp = compare(curName, targetLetter);
            if (cmp != 0) {
                if (cmp < 0) {
                    pos++;
                    // Every row sorts before the target, so the position just past the last row is
                    // returned.
                    if (pos >= count) {
                        pos = count;
                        break;
                    }
                } else {
                    endPos = pos;
                    pos = startPos;
                }
            } else {
                // An equal row is kept only once nothing lower remains in the range; otherwise the
                // search narrows to earlier rows to find the first match.
                if (startPos == pos) {
                    break;
                } else {
                    endPos = pos;
                    pos = startPos;
                }
            }

            startPos = pos;
            pos = (startPos + endPos) / 2;
        }

        wordMap.put(section, pos);

        cursor.moveToPosition(startPosition);

        return pos;
    }

    public int getSectionForPosition(int position) {
        Cursor cursor = mDataCursor;

        int savedPos = cursor.getPosition();
        cursor.moveToPosition(position);

        String curName = cursor.getString(mColumnIndex);

        cursor.moveToPosition(savedPos);

        int startPos = 0;
        int endPos = mSectionListLength - 1;

        while (curName != null && startPos <= endPos) {
            int middlePos = startPos + (endPos - startPos) / 2;
            String letter = mWordList[middlePos];
            if (compare(curName, letter) < 0) {
                endPos = middlePos - 1;
            } else if (compare(curName, letter) > 0) {
                startPos = middlePos + 1;
            } else {
                return middlePos;
            }
        }

        // Returned when no section word matches the row, or its value is null.
        return 0;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        mWordMap.clear();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        mWordMap.clear();
    }
}
