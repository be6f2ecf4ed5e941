package com.valderen.sports.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;

import com.valderen.sports.database.WordIndexer;

import java.text.Collator;
import java.util.ArrayList;

/**
 * A CursorAdapter that puts a header row before each run of rows sharing a value in the section
 * column. The cursor must be sorted on that column, in the collator's order. Subclasses create and
 * bind the headers beside the rows.
 */
public abstract class SectionedCursorAdapter extends CursorAdapter implements SectionIndexer {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    private final String mSectionColumn;
    private final Collator mCollator;
    private WordIndexer mIndexer;
    private String[] mSections = new String[0];
    /**
     * List position of each section's header, ascending.
     */
    private int[] mHeaderPositions = new int[0];

    public SectionedCursorAdapter(Context context, String sectionColumn, Cursor c, int flags) {
        this(context, sectionColumn, c, WordIndexer.getDefaultCollator(), flags);
    }

    public SectionedCursorAdapter(Context context, String sectionColumn, Cursor c, Collator collator, int flags) {
        super(context, c, flags);
        mSectionColumn = sectionColumn;
        mCollator = collator;
        buildSections(c);
    }

    public abstract View newHeaderView(Context context, int section, ViewGroup parent);

    public abstract void bindHeaderView(View view, Context context, int section);

    /**
     * A new section starts wherever the section column's value changes; the indexer finds the
     * first row of each.
     */
    private void buildSections(Cursor c) {
        if (mIndexer != null) {
            mIndexer.setCursor(null);
            mIndexer = null;
        }
        ArrayList<String> sections = new ArrayList<String>();
        if (c != null && c.moveToFirst()) {
            int column = c.getColumnIndexOrThrow(mSectionColumn);
            String last = null;
            do {
                String value = c.getString(column);
                if (value == null) {
                    value = "";
                }
                if (last == null || mCollator.compare(last, value) != 0) {
                    sections.add(value);
                    last = value;
                }
            } while (c.moveToNext());
            mIndexer = new WordIndexer(c, column, sections.toArray(new String[sections.size()]), mCollator);
        }
        mSections = sections.toArray(new String[sections.size()]);
        mHeaderPositions = new int[mSections.length];
        for (int i = 0; i < mSections.length; i++) {
            // Each earlier section adds one header row before this one.
            mHeaderPositions[i] = mIndexer.getPositionForSection(i) + i;
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The sections must be ready before the list hears of the change and asks for the count.
        buildSections(newCursor);
        return super.swapCursor(newCursor);
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int section) {
        if (mHeaderPositions.length == 0) {
            return 0;
        }
        return mHeaderPositions[Math.max(0, Math.min(section, mHeaderPositions.length - 1))];
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        while (section + 1 < mHeaderPositions.length && mHeaderPositions[section + 1] <= position) {
            section++;
        }
        return section;
    }

    private boolean isHeader(int position) {
        return mHeaderPositions.length > 0 && mHeaderPositions[getSectionForPosition(position)] == position;
    }

    /**
     * The cursor row shown at a list position that is not a header.
     */
    private int getCursorPosition(int position) {
        return position - getSectionForPosition(position) - 1;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return count == 0 ? 0 : count + mSections.length;
    }

    @Override
    public Object getItem(int position) {
        return isHeader(position) ? null : super.getItem(getCursorPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isHeader(position) ? -1 : super.getItemId(getCursorPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isHeader(position)) {
            return super.getView(getCursorPosition(position), convertView, parent);
        }
        int section = getSectionForPosition(position);
        View v = convertView != null ? convertView : newHeaderView(mContext, section, parent);
        bindHeaderView(v, mContext, section);
        return v;
    }
}
