/*
 * Steps an index through the items of one group of an ItemModel, holding each item for a count of
 * calls equal to its delay. The delay comes from the optional sizes array where it covers the
 * index, otherwise from the model. Each advance call may draw the current item, then counts one
 * call and moves on once the delay is reached. Past the group's end it either jumps to wrapIndex
 * or, when wrapIndex is negative, marks itself finished and returns -1.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemCursor {

private ItemModel model;
private int wrapIndex;
private int index;
private int repeatCount;
private int group;
private boolean reverse;
private int[] sizes;
boolean frozen;
private boolean finished;

public ItemCursor(ItemModel model, int group, int wrapIndex) {
    init(model, group, wrapIndex, false);
}

public final void reset(ItemModel model, int group, int wrapIndex) {
    init(model, group, wrapIndex, false);
}

/**
 * The sizes array is deliberately left untouched, so overrides survive a reset.
 */
private void init(ItemModel model, int group, int wrapIndex,
        boolean paramBoolean) {
    this.model = model;
    this.wrapIndex = wrapIndex;
    this.repeatCount = 0;
    this.group = group;
    this.reverse = false;
    this.frozen = false;
    this.index = 0;
    // -2 wraps to the last item of the group
    if (this.wrapIndex == -2) {
        this.wrapIndex = model.getAnimFrameCount(this.group) - 1;
    }
    this.finished = false;
}

public final void setGroup(int group) {
    this.group = group;
}

public final ItemModel getModel() {
    return model;
}

public final int getGroup() {
    return group;
}

/**
 * Performs a non-drawing advance, then restores index and repeatCount so the caller sees the next
 * index without consuming a call.
 */
public final int peekNext() {
    int savedIndex = this.index;
    int savedRepeatCount = this.repeatCount;
    int next = advance(null, 0, 0, 0, 0, 0, false);
    this.index = savedIndex;
    this.repeatCount = savedRepeatCount;
    return next;
}

public final int advance(Graphics g, int x, int y,
        int flags, int offsetX, int offsetY, boolean draw) {
    int delay = 0;
    int step = 1;
    if (this.reverse) {
        step = -1;
    }
    // skip items whose overridden size is zero
    while (true) {
        // Indices beyond the override array fall back to the model's delay.
        if (this.sizes == null || this.index >= this.sizes.length) {
            delay = model.getFrameDelay(this.group, this.index);
            break;
        }
        if ((delay = this.sizes[this.index]) != 0) {
            break;
        }
        this.index += step;
        this.repeatCount = 0;
    }
    if (draw) {
        model.drawFrame(g, this.group, this.index, x, y,
                flags, offsetX, offsetY);
    }
    // A frozen cursor still draws but keeps its index and count.
    if (this.frozen) {
        return this.index;
    }
    this.repeatCount += 1;
    // With delay 3, the item is returned on three calls; the third brings repeatCount to 3 and
    // steps on, skipping zero-size overrides.
    if (this.repeatCount >= delay) {
        do {

            this.index += step;
            this.repeatCount = 0;
        } while ((this.sizes != null) && (this.index < this.sizes.length)
                && (this.sizes[this.index] == 0));
    }
    int count = model.getAnimFrameCount(this.group);
    // With 4 items and wrapIndex 1, stepping past index 3 lands on 1.
    if (((!this.reverse) && (this.index >= count)) || ((this.reverse) && (this.index < 0))) {
        this.repeatCount = 0;
        if (this.wrapIndex < 0) {
            // Index is pulled back to the last valid item before reporting the end.
            this.index -= 1;
            this.finished = true;
            return -1;
        }
        this.index = this.wrapIndex;
    }
    return this.index;
}

public final int advance(Graphics g, int x,
        int y, int flags, int offsetX, int offsetY) {
    return advance(g, x, y, flags, offsetX, offsetY, true);
}

public final void rewind(int paramInt) {
    this.index = 0;
    this.repeatCount = 0;
    this.finished = false;
}

public final boolean isAtEnd() {
    if (this.finished) {
        return true;
    }
    return false;
}

public final void setSizes(int[] sizes) {
    this.sizes = sizes;
}

// sum of item sizes up to and including index; -1 sums the whole group
public final int getOffset(int index) {
    int count = model.getAnimFrameCount(this.group);
    if (index >= count) {
        return -1;
    }
    int end = index + 1;
    if (index == -1) {
        end = count;
    }
    int sum = 0;
    for (int i = 0; i < end; i++) {
        if ((this.sizes == null) || (i >= this.sizes.length)) {
            sum += model.getFrameDelay(this.group, i);
        } else {
            sum += this.sizes[i];
        }
    }
    return sum;
}

}
