/*
 * Keeps a static registry of sprite sheets, each an image plus a frame table, keyed by a byte id,
 * and gives each instance an animated, positioned view of one sheet. load stores a sheet in a slot
 * and marks its id loaded; the constructor or select then points an instance at that slot through
 * current. play sets a sequence of frame numbers, and nextFrame steps frame through it. The paint
 * methods clip to the frame's rectangle and draw the whole sheet shifted so only that frame shows,
 * mirrored on request. Screen coordinates left/top and world coordinates worldX/worldY are kept in
 * step through the camera offset in GameCanvas.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    /**
     * Id stored in each slot; slots fill in load order, and current indexes into this and the
     * parallel arrays below.
     */
    private static byte[] ids;
    private static Image[] images;
    // Six shorts per frame: draw offset x, draw offset y, source x, source y, width, height
    private static short[][] frames;
    /**
     * Width and height of frame 0 of each sheet, stored as bytes, so they must fit in 0 to 127.
     */
    private static byte[] widths;
    private static byte[] heights;
    private static byte count;
    /**
     * Indexed by id rather than by slot, so ids must lie in 0 to 32.
     */
    private static boolean[] loaded = new boolean[33];
    /**
     * Slot index of this instance's sheet in the static arrays.
     */
    private byte current;
    /**
     * Frame numbers played in order by nextFrame; sequenceLength gives how many are used.
     */
    private byte[] sequence;
    private boolean looping;
    private byte sequenceLength;
    protected byte sequenceIndex;
    /**
     * Id of the playing animation; -1 means none, and play ignores a request for the id already
     * playing.
     */
    protected byte animation;
    // Values of 99 and above mean that no frame is shown
    protected int frame;
    protected boolean active;
    protected boolean mirrored;
    protected boolean onGround;
    protected int left;
    protected int top;
    protected int worldX;
    protected int worldY;
    protected boolean drawable;
    protected boolean crouching;
    protected byte jumpPhase;
    protected byte timer;
    protected boolean usesGravity;
    protected byte state;
    protected int elapsed;
    protected int hitLeft;
    protected int hitTop;
    protected int kind;
    protected byte flipMode;
    protected int hitFlags;
    protected int nextThinkFrame;
    protected int blastRiseUntil;
    protected int offsetX;
    protected int offsetY;
    protected int health;
    protected int waveIndex;
    // When set, the position is kept in hundredths of a pixel
    protected boolean scaled;

    public static final boolean isLoaded(int id) {
        return loaded[id];
    }

    /**
     * Adds a sheet unless its id is already present; in that case the call returns without
     * replacing it. The first slot holding id -1 is reused, otherwise the sheet goes at the end.
     * frameData is stored as given, and frame 0's width and height become the sheet size used by
     * getSpriteWidth, getSpriteHeight and getBottom.
     */
    public static final void load(byte id, byte[] data, short[] frameData, boolean loop) {
        if (ids == null) {
            ids = new byte[33];
            images = new Image[33];
            widths = new byte[33];
            heights = new byte[33];
            frames = new short[33][];
            count = 0;
            System.gc();
        }
        for (int index = 0; index < count; index++) {
            if (id == ids[index]) {
                return;
            }
        }
        int slot = count;
        for (int index = 0; index < count; index++) {
            if (ids[index] == -1) {
                slot = index;
                break;
            }
        }
        // Growth happens only when appending to full arrays; e.g. with 33 sheets loaded every
        // parallel array grows to 38.
        if (slot == count && count >= ids.length) {
            byte[] oldIds = ids;
            ids = new byte[count + 5];
            System.arraycopy(oldIds, 0, ids, 0, count);
            oldIds = null;
            Image[] oldImages = images;
            images = new Image[count + 5];
            System.arraycopy(oldImages, 0, images, 0, count);
            oldImages = null;
            byte[] oldWidths = widths;
            widths = new byte[count + 5];
            System.arraycopy(oldWidths, 0, widths, 0, count);
            oldWidths = null;
            byte[] oldHeights = heights;
            heights = new byte[count + 5];
            System.arraycopy(oldHeights, 0, heights, 0, count);
            oldHeights = null;
            short[][] oldFrames = frames;
            frames = new short[count + 5][];
            // Frame tables are copied into new arrays rather than referenced.
            for (int index = 0; index < count; index++) {
                frames[index] = new short[oldFrames[index].length];
                System.arraycopy(oldFrames[index], 0, frames[index], 0, oldFrames[index].length);
            }
            oldFrames = null;
            System.gc();
        }
        ids[slot] = id;
        // GameCanvas decodes the image from the raw bytes, with a name built from the id.
        images[slot] = GameCanvas.loadImageBytes(data, 0, data.length, new StringBuffer().append("sprite").append(id).toString());
        frames[slot] = frameData;
        widths[slot] = (byte) frames[slot][4];
        heights[slot] = (byte) frames[slot][5];
        // count rises only on append, so reusing a slot leaves it unchanged.
        if (slot == count) {
            count++;
        }
        loaded[id] = true;
        System.gc();
    }

    public static final void unload(int id) {
    }

    /**
     * Points at the slot holding id and resets all state. If no slot holds id, current stays 0 and
     * resetState is skipped, so drawable and active keep their default false and nothing is
     * painted.
     */
    public Sprite(int id) {
        for (byte index = 0; index < count; index++) {
            if (id == ids[index]) {
                current = index;
                resetState();
                System.gc();
                return;
            }
        }
    }

    /**
     * Switches sheets without touching animation or position; an unknown id leaves current
     * unchanged.
     */
    public final void select(int id) {
        for (byte index = 0; index < count; index++) {
            if (id == ids[index]) {
                current = index;
                return;
            }
        }
    }

    private final void resetState() {
        frame = 0;
        jumpPhase = 0;
        left = 0;
        top = 0;
        usesGravity = false;
        timer = 0;
        onGround = false;
        // frame 0 with no animation shows the sheet's first frame until play and nextFrame change
        // it.
        animation = -1;
        sequenceIndex = 0;
        looping = false;
        sequenceLength = 0;
        elapsed = 0;
        drawable = true;
        crouching = false;
        active = true;
        hitLeft = 0;
        hitTop = 0;
        kind = 0;
        hitFlags = 0;
        state = 0;
        nextThinkFrame = 0;
        flipMode = 0;
        blastRiseUntil = 0;
        offsetX = 0;
        health = 0;
        waveIndex = -1;
        scaled = false;
        System.gc();
    }

    /**
     * Returns the screen x of the frame's corner: left, divided by 100 when scaled, plus the draw
     * offset. Mirrored, the offset is measured from the other side of the sheet's frame-0 width.
     * With frame-0 width 20, frame width 16 and offset 1, a mirrored frame sits at x + 3 instead
     * of x + 1. Frames of 99 and above give 0.
     */
    public final int getX() {
        if (frame < 99) {
            int x = left;
            if (scaled) {
                x /= 100;
            }
            int offset = frame * 6;
            int drawX;
            if (mirrored) {
                drawX = x + (frames[current][4] - frames[current][offset + 4]) - frames[current][offset];
            } else {
                drawX = x + frames[current][offset];
            }
            return drawX;
        }
        return 0;
    }

    /**
     * The y offset is the same whether or not the frame is mirrored.
     */
    public final int getY() {
        if (frame < 99) {
            int y = top;
            if (scaled) {
                y /= 100;
            }
            return y + frames[current][frame * 6 + 1];
        }
        return 0;
    }

    /**
     * Draws the frame with its corner at left/top, ignoring the draw offsets and the scaled flag.
     * The clip is set to the frame's rectangle and left that way for the caller. The sheet image
     * is then placed so the frame's source rectangle falls inside the clip.
     */
    public final void paint(Graphics graphics) {
        if (drawable && frame < 99) {
            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
            int x = left;
            int y = top;
            int base = frame * 6;
            graphics.setClip(x, y, frames[current][base + 4], frames[current][base + 5]);
            int flip = 0;
            int anchor = Graphics.TOP | Graphics.LEFT;
            int drawX;
            if (mirrored) {
                // FLIP_HORIZONTAL mirrors the frame and the anchor is top right, so the flipped frame's
                // left edge still lands on x; e.g. source x 40, width 16, x 10 gives drawX 66.
                flip = DirectGraphics.FLIP_HORIZONTAL;
                anchor = Graphics.TOP | Graphics.RIGHT;
                drawX = x + frames[current][base + 4] + frames[current][base + 2];
            } else {
                // Unmirrored, shifting the sheet left and up by the source position puts the
                // source rectangle at x, y; e.g. source x 40 at x 10 draws the sheet at -30.
                drawX = x - frames[current][base + 2];
            }
            int drawY = y - frames[current][base + 3];
            directGraphics.drawImage(images[current], drawX, drawY, anchor, flip);
        }
    }

    /**
     * Like paint, but first applies the same draw offsets as getX and getY, so the frame lands
     * where those report. left and top are used as they are, without the scaled division.
     */
    public final void paintWithOffset(Graphics graphics) {
        if (drawable && frame < 99) {
            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
            int x = left;
            int y = top;
            int base = frame * 6;
            int originX;
            if (mirrored) {
                originX = x + (frames[current][4] - frames[current][base + 4]) - frames[current][base];
            } else {
                originX = x + frames[current][base];
            }
            int originY = y + frames[current][base + 1];
            graphics.setClip(originX, originY, frames[current][base + 4], frames[current][base + 5]);
            int flip = 0;
            int anchor = Graphics.TOP | Graphics.LEFT;
            int drawX;
            if (mirrored) {
                flip = DirectGraphics.FLIP_HORIZONTAL;
                anchor = Graphics.TOP | Graphics.RIGHT;
                drawX = originX + frames[current][base + 4] + frames[current][base + 2];
            } else {
                drawX = originX - frames[current][base + 2];
            }
            int drawY = originY - frames[current][base + 3];
            directGraphics.drawImage(images[current], drawX, drawY, anchor, flip);
        }
    }

    /**
     * Same placement as paintWithOffset, but from the given x and y instead of left and top, which
     * stay unchanged.
     */
    public final void paintAt(Graphics graphics, int x, int y) {
        if (drawable && frame < 99) {
            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
            int base = frame * 6;
            int originX;
            if (mirrored) {
                originX = x + (frames[current][4] - frames[current][base + 4]) - frames[current][base];
            } else {
                originX = x + frames[current][base];
            }
            int originY = y + frames[current][frame * 6 + 1];
            graphics.setClip(originX, originY, frames[current][base + 4], frames[current][base + 5]);
            int flip = 0;
            int anchor = Graphics.TOP | Graphics.LEFT;
            int drawX;
            if (mirrored) {
                flip = DirectGraphics.FLIP_HORIZONTAL;
                anchor = Graphics.TOP | Graphics.RIGHT;
                drawX = originX + frames[current][base + 4] + frames[current][base + 2];
            } else {
                drawX = originX - frames[current][base + 2];
            }
            int drawY = originY - frames[current][base + 3];
            directGraphics.drawImage(images[current], drawX, drawY, anchor, flip);
        }
    }

    /**
     * Only stores the sequence and resets its index; frame changes on the next nextFrame call.
     * length is cast to byte, so it must not exceed 127.
     */
    public final void play(byte id, byte[] data, int length, boolean loop) {
        if (id == animation) {
            return;
        }
        looping = loop;
        animation = id;
        sequenceIndex = 0;
        sequence = data;
        sequenceLength = (byte) length;
    }

    /**
     * With a non-looping sequence {4, 5, 6} of length 3, three calls show frames 4, 5 and 6, and
     * the fourth ends the animation with frame still 6; when looping, the fourth shows 4 again.
     */
    public final void nextFrame() {
        // At the end of the sequence either restart it or stop the animation
        if (animation == -1 || sequenceIndex < sequenceLength) {
        } else if (looping) {
            sequenceIndex = 0;
        } else {
            animation = -1;
        }
        if (animation != -1) {
            frame = sequence[sequenceIndex];
            sequenceIndex++;
        }
    }

    /**
     * Falls back to frame 0 when no frame is shown, so callers still get a real size.
     */
    public final int getFrameWidth() {
        int index = frame;
        if (frame >= 99) {
            index = 0;
        }
        return frames[current][index * 6 + 4];
    }

    public final int getFrameHeight() {
        int index = frame;
        if (frame >= 99) {
            index = 0;
        }
        return frames[current][index * 6 + 5];
    }

    /**
     * Uses the sheet's frame-0 height, not the current frame's.
     */
    public final int getBottom() {
        return heights[current] + top;
    }

    public final int getWorldBottom() {
        return heights[current] + worldY;
    }

    public final int getSpriteHeight() {
        return heights[current];
    }

    /**
     * worldX and left always differ by GameCanvas.cameraX; e.g. cameraX 100 and x 150 give
     * left 50. The other setters keep the pairs matched the same way.
     */
    public final void setWorldX(int x) {
        worldX = x;
        left = x - GameCanvas.cameraX;
    }

    public final void setWorldY(int y) {
        worldY = y;
        top = y - GameCanvas.cameraY;
    }

    public final void setLeft(int x) {
        left = x;
        worldX = x + GameCanvas.cameraX;
    }

    public final void setTop(int y) {
        top = y;
        worldY = y + GameCanvas.cameraY;
    }

    public final int getSpriteWidth() {
        return widths[current];
    }

    /**
     * Drops the reference to the sequence array but leaves animation and sequenceIndex as they
     * are.
     */
    public final void clearSequence() {
        System.gc();
        sequence = null;
        System.gc();
    }
}
