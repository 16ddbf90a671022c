package com.dianping.starman.breakpoint;

/**
 * One byte range of a resumable download: bytes start to end, the block's index in the file, and
 * the cursor up to which the block has been written.
 */
public class BreakPointBlock {

	private final long start;
	private final long end;
	private final int index;
	private int cursor;

	public BreakPointBlock(long start, long end, int index) {
		this.start = start;
		this.end = end;
		this.index = index;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public int getIndex() {
		return index;
	}

	public int getCursor() {
		return cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}
}
