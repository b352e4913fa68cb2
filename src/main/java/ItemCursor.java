import javax.microedition.lcdui.Graphics;

/**
 * Steps through the items of one model group, holding each item for as many calls as its size
 * before moving on.
 */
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

public ItemCursor(ItemModel paramModel, int paramInt1, int paramInt2) {
    init(paramModel, paramInt1, paramInt2, false);
}

public final void reset(ItemModel paramModel, int paramInt1, int paramInt2) {
    init(paramModel, paramInt1, paramInt2, false);
}

private void init(ItemModel paramModel, int paramInt1, int paramInt2,
        boolean paramBoolean) {
    model = paramModel;
    this.wrapIndex = paramInt2;
    this.repeatCount = 0;
    this.group = paramInt1;
    this.reverse = false;
    this.frozen = false;
    this.index = 0;
    // -2 wraps to the last item of the group
    if (this.wrapIndex == -2) {
        this.wrapIndex = model.getAnimFrameCount(this.group) - 1;
    }
    this.finished = false;
}

public final void setGroup(int paramInt) {
    this.group = paramInt;
}

public final ItemModel getModel() {
    return model;
}

public final int getGroup() {
    return group;
}

/**
 * Runs advance without painting and restores index and repeatCount, but a wrap or finish it causes
 * is kept.
 */
public final int peekNext() {
    int i = this.index;
    int j = this.repeatCount;
    int k = advance(null, 0, 0, 0, 0, 0, false);
    this.index = i;
    this.repeatCount = j;
    return k;
}

public final int advance(Graphics paramGraphics, int paramInt1, int paramInt2,
        int paramInt3, int paramInt4, int paramInt5, boolean paramBoolean) {
    int j = 0;
    int k = 1;
    if (this.reverse) {
        k = -1;
    }
    // skip items whose overridden size is zero
    while (true) {
        // With no override for this index the model size is used, so the loop stops there.
        if (this.sizes == null || this.index >= this.sizes.length) {
            j = model.getFrameDelay(this.group, this.index);
            break;
        }
        // A non-zero override in sizes replaces the model's size for that item.
        if ((j = this.sizes[this.index]) != 0) {
            break;
        }
        this.index += k;
        this.repeatCount = 0;
    }
    if (paramBoolean) {
        model.drawFrame(paramGraphics, this.group, this.index, paramInt1, paramInt2,
                paramInt3, paramInt4, paramInt5);
    }
    if (this.frozen) {
        return this.index;
    }
    this.repeatCount += 1;
    // An item with size zero or less still shows once, because repeatCount is already 1 here.
    if (this.repeatCount >= j) {
        do {

            this.index += k;
            this.repeatCount = 0;
        } while ((this.sizes != null) && (this.index < this.sizes.length)
                && (this.sizes[this.index] == 0));
    }
    int m = model.getAnimFrameCount(this.group);
    // Running past either end wraps to wrapIndex, or with a negative wrapIndex steps back onto the
    // last valid item and reports -1.
    if (((!this.reverse) && (this.index >= m)) || ((this.reverse) && (this.index < 0))) {
        this.repeatCount = 0;
        if (this.wrapIndex < 0) {
            this.index -= 1;
            this.finished = true;
            return -1;
        }
        this.index = this.wrapIndex;
        if (this.wrapIndex == m - 1) {}
    }
    return this.index;
}

public final int advance(Graphics paramGraphics, int paramInt1,
        int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
    return advance(paramGraphics, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, true);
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

public final void setSizes(int[] paramArrayOfInt) {
    this.sizes = paramArrayOfInt;
}

// sum of item sizes up to and including paramInt; -1 sums the whole group
public final int getOffset(int paramInt) {
    int i = model.getAnimFrameCount(this.group);
    if (paramInt >= i) {
        return -1;
    }
    // For example, sizes {2,0,3} give getOffset(2) = 5.
    int j = paramInt + 1;
    if (paramInt == -1) {
        j = i;
    }
    int k = 0;
    for (int m = 0; m < j; m++) {
        if ((this.sizes == null) || (m >= this.sizes.length)) {
            k += model.getFrameDelay(this.group, m);
        } else {
            k += this.sizes[m];
        }
    }
    return k;
}

}
