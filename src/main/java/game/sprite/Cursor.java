/*
 * Keeps a position as a short whole part plus a remainder that step keeps within [0, base),
 * wrapping at most once per call and recording the direction of the last wrap in carry.
 */
package game.sprite;

public class Cursor {
    short whole;
    short remainder;
    short carry;

    public final void reset(final int wholePart, final int rest) {
        this.whole = (short)wholePart;
        this.remainder = (short)rest;
        this.carry = 0;
    }

    // Adds delta to the remainder and carries into the whole part when it leaves [0, base).
    public final void step(final int delta, final int base) {
        // Example: remainder 7, base 8 and delta 3 make 10, so the remainder becomes 2, whole
        // rises by one and carry is 1.
        this.remainder += delta;
        this.carry = 0;
        if (this.remainder < 0) {
            this.remainder += base;
            --this.whole;
            this.carry = -1;
        }
        else if (this.remainder >= base) {
            this.remainder -= base;
            ++this.whole;
            this.carry = 1;
        }
    }

    public final short getValue() {
        return this.remainder;
    }
}
