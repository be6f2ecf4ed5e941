package com.valderen.sports.text;

import java.text.CollationKey;
import java.text.Collator;

/**
 * A Collator that orders strings in the reverse of the order of the collator it wraps, for lists
 * sorted in descending order. The strength is set on the wrapped collator too.
 */
public class ReverseCollator extends Collator {
    private final Collator mCollator;

    public ReverseCollator(Collator collator) {
        mCollator = collator;
    }

    @Override
    public int compare(String source, String target) {
        return mCollator.compare(target, source);
    }

    @Override
    public CollationKey getCollationKey(String source) {
        return new ReverseKey(mCollator.getCollationKey(source));
    }

    @Override
    public void setStrength(int newStrength) {
        super.setStrength(newStrength);
        mCollator.setStrength(newStrength);
    }

    @Override
    public int hashCode() {
        return ~mCollator.hashCode();
    }

    /**
     * Wraps a key of the delegate; keys compare in reverse.
     */
    private static class ReverseKey extends CollationKey {
        private final CollationKey mKey;

        ReverseKey(CollationKey key) {
            super(key.getSourceString());
            mKey = key;
        }

        @Override
        public int compareTo(CollationKey target) {
            return ((ReverseKey) target).mKey.compareTo(mKey);
        }

        @Override
        public byte[] toByteArray() {
            return mKey.toByteArray();
        }
    }
}
