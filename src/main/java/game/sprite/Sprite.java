/*
 * Models a moving, animated object on a tile level. read takes a type byte, lets ResourceLoader
 * build the instance, restores fields with load and then calls attach, which resolves the per-kind
 * tables, creates a TileUpdater and sets the hit box. Each animate call takes one step of dx, dy
 * and tag from the current frame list, but only if the TileUpdater allows it. A finished list
 * hands over to nextSequence and a refused move to prevSequence. A null sequence means the sprite
 * waits for a pending frame.
 */
package game.sprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import game.ui.ArrayIO;

public class Sprite {
    public byte typeId;
    private short kind;
    private boolean visible = true;
    private short x;
    private short y;
    public String name;
    /**
     * One-entry array that setFrame rewrites; sequence starts out as this same array, so a single
     * frame acts as a one-entry sequence.
     */
    private short[] frameRef = new short[] {0};
    private short[] sequence = frameRef;
    private short sequenceIndex;
    private short frameIndex;
    private short tag;
    public String label;

    public Level level;
    public TileUpdater tileUpdater;

    public short[] headerData;
    public short[][][] frameData;
    public boolean[] flags;
    private short[][] frames;

    private short hitWidth;
    private short hitHeight;
    private short boxOffsetX;
    private short boxOffsetY;
    private short boxExtraW;
    private short boxExtraH;

    public boolean enabled = true;

    public boolean paused = false;

    /**
     * Added to each sequence entry before it indexes frameData, so the same sequence can pick a
     * shifted set of frame lists.
     */
    public int sequenceOffset = 0;

    short pendingFrame;

    boolean queried;

    boolean finished;

    /**
     * Must run after kind is set, because kind picks the tables. headerData needs entries up to
     * index 8 for the hit and box values. updateBox runs last because it needs both the
     * TileUpdater and those fields.
     */
    public final void attach(Level level) {
        this.level = level;

        this.headerData = ResourceLoader.shortTables[this.kind];
        this.frameData = ResourceLoader.shortTables3[this.kind];
        this.flags = ResourceLoader.flagTables[this.kind];

        this.setSequence(this.sequence, this.sequenceIndex, this.frameIndex);

        this.hitWidth = this.headerData[3];
        this.hitHeight = this.headerData[4];
        this.boxOffsetX = this.headerData[5];
        this.boxOffsetY = this.headerData[6];
        this.boxExtraW = this.headerData[7];
        this.boxExtraH = this.headerData[8];

        this.tileUpdater = new TileUpdater(level, this, ResourceLoader.gridWidth, ResourceLoader.gridHeight);

        this.updateBox();
    }

    public final short getX() {
        return this.x;
    }

    public final short getY() {
        return this.y;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Intervals are half-open, so boxes that only touch do not overlap: x 0 with width 10 against
     * bx 10 fails because 0 + 10 > 10 is false.
     */
    public final boolean overlapsBox(short bx, short by, short bw, short bh) {
        return this.x + this.hitWidth > bx && this.y + this.hitHeight > by &&
               this.x < bx + bw && this.y < by + bh;
    }

    public final boolean overlaps(Sprite other) {
        return this.overlapsBox(other.x, other.y, other.hitWidth, other.hitHeight);
    }

    public final void moveBy(short dx, short dy) {
        this.tileUpdater.markCell(dx, dy);
        this.x += dx;
        this.y += dy;
    }

    private void updateBox() {
        this.tileUpdater.setDirty(this.x + this.boxOffsetX, this.y + this.boxOffsetY,
            this.hitWidth + this.boxExtraW, this.hitHeight + this.boxExtraH);
    }

    public final void updateFrames() {
        if (this.sequence != null) {
            this.frames = this.frameData[this.sequence[this.sequenceIndex] + this.sequenceOffset];
        }
    }

    public final void setSequence(short[] seq, short index, short frameIdx) {
        this.sequence = seq;
        this.sequenceIndex = index;
        this.frameIndex = frameIdx;
        this.updateFrames();
    }

    public final void setFrame(short frame, short frameIdx) {
        this.frameRef[0] = frame;
        this.setSequence(this.frameRef, (short) 0, frameIdx);
    }

    public final int getFrame() {
        return this.frameRef[0];
    }

    public final short getTag() {
        return this.tag;
    }

    /**
     * After setFlag, each onTile call keeps enabled true only while the passed tile has a false
     * entry in flags, and once false it stays false. isFlagSet therefore reports whether every
     * tile seen since setFlag was unflagged.
     */
    public final void setFlag(int flagType, boolean beginUpdate) {
        this.enabled = true;
    }

    public void onTile(int flagType, int flagIndex, int x, int y, int tile, boolean beginLoop) {
        if (this.enabled) {
            this.enabled = !this.flags[tile];
        }
    }

    public final void clearFlag(int flagType, int flagIndex, int x, int y, boolean beginLoop) {
        this.enabled = false;
    }

    public final boolean isFlagSet(int flagType, boolean beginUpdate) {
        return this.enabled;
    }

    /**
     * Once finished is set, the pending frame is overwritten with -1, so every later call keeps
     * returning -1.
     */
    public final short takePending() {
        this.queried = true;
        if (this.finished) {
            this.pendingFrame = -1;
        }
        return this.pendingFrame;
    }

    /**
     * A negative pending frame leaves the sprite idle; otherwise it becomes a one-entry sequence
     * starting at step 0.
     */
    public final void applyPendingFrame() {
        short pending = this.takePending();
        if (pending < 0) {
            return;
        }
        this.setFrame(pending, (short) 0);
    }

    /**
     * Unlike applyPendingFrame, a negative pending frame clears the sequence, so the next animate
     * goes to the idle branch.
     */
    public final void applyPendingOrStop() {
        short pending = this.takePending();
        if (pending < 0) {
            this.sequence = null;
            return;
        }
        this.setFrame(pending, (short) 0);
    }

    // Checks whether the first step of the given frame list can be taken.
    public final boolean canEnter(short[][] steps) {
        short[] first = steps[0];
        short dx = first[0];
        short dy = first[1];
        return this.tileUpdater.markTemporarily(dx, dy, true);
    }

    /**
     * When not paused, the index wraps modulo the length, e.g. length 3 and current 2 give 0, and
     * it moves only if the first step of that list is allowed. Because animate has already reset
     * frameIndex, a refusal replays the same list from step 0. When paused, the index advances
     * unchecked; running off the end wraps to 0 and hands over to applyPendingOrStop.
     */
    public void nextSequence(int current) {
        if (!this.paused) {
            short next = (short)((current + 1) % this.sequence.length);
            if (this.canEnter(this.frameData[this.sequence[next] + this.sequenceOffset])) {
                this.sequenceIndex = next;
                this.updateFrames();
            }
        } else {
            ++this.sequenceIndex;
            if (this.sequenceIndex >= this.sequence.length) {
                this.sequenceIndex = 0;
                this.updateFrames();
                this.applyPendingOrStop();
            } else {
                this.updateFrames();
            }
        }
    }

    /**
     * Runs when a move is refused. Unpaused, it steps back one entry with wrap-around, e.g. index
     * 0 of 3 becomes (0 + 3 - 1) % 3 = 2, and restarts at step 0. Paused, it stops the sequence.
     */
    public void prevSequence() {
        if (!this.paused) {
            this.frameIndex = 0;
            this.sequenceIndex = (short)((this.sequenceIndex + this.sequence.length - 1) % this.sequence.length);
            this.updateFrames();
        } else {
            this.sequence = null;
        }
    }

    public final void animate() {
        if (this.sequence == null) {
            this.applyPendingFrame();
        } else {
            final short[] step = this.frames[this.frameIndex];
            final short dx = step[0];
            final short dy = step[1];
            if (this.tileUpdater.markTemporarily(dx, dy, false)) {
                this.x += dx;
                this.y += dy;
                this.tag = step[2];
                this.frameIndex++;
                if (this.frameIndex >= this.frames.length) {
                    this.frameIndex = 0;
                    this.nextSequence(this.sequenceIndex);
                }
            } else {
                this.prevSequence();
            }
        }
    }

    /**
     * typeId goes first so read can choose the class before load runs; sequenceIndex, frameIndex
     * and tag are single bytes, so only values from -128 to 127 survive a round trip.
     */
    public void save(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeByte(this.typeId);
        dataOutputStream.writeShort(this.kind);
        dataOutputStream.writeBoolean(this.visible);
        dataOutputStream.writeShort(this.x);
        dataOutputStream.writeShort(this.y);
        ArrayIO.writeArray(dataOutputStream, this.sequence, true);
        dataOutputStream.writeByte(this.sequenceIndex);
        dataOutputStream.writeByte(this.frameIndex);
        dataOutputStream.writeByte(this.tag);
        dataOutputStream.writeUTF(this.name);
    }

    /**
     * Reads everything save writes except the leading type byte, which read has already consumed;
     * the tables are not resolved here, so attach must follow.
     */
    public void load(final DataInputStream dataInputStream) throws IOException {
        this.kind = dataInputStream.readShort();
        this.visible = dataInputStream.readBoolean();
        this.x = dataInputStream.readShort();
        this.y = dataInputStream.readShort();
        this.sequence = ArrayIO.readShortArray(dataInputStream, true);
        this.sequenceIndex = dataInputStream.readByte();
        this.frameIndex = dataInputStream.readByte();
        this.tag = dataInputStream.readByte();
        this.name = dataInputStream.readUTF();
    }

    /**
     * Any failure, including a truncated stream, prints the stack trace and returns null instead
     * of throwing.
     */
    public static final Sprite read(final DataInputStream dataInputStream, final Level level) {
        try {
            final byte type = dataInputStream.readByte();
            final Sprite sprite = ResourceLoader.newSprite(type);
            sprite.typeId = type;
            sprite.load(dataInputStream);
            sprite.attach(level);
            return sprite;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
