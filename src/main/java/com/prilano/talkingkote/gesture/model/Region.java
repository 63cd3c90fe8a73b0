package com.prilano.talkingkote.gesture.model;

public final class Region {

	private int x;
	
	private int y;
	
	private int width;
	
	private int height;

	public Region(int x, int y, int width, int height) {
		super();
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Convert region to cell id array. Firstly fill column, then continue to next one
	 * 
	 * @return cell ids covered by this region
	 */
	public final int[] toCellIds() {
		// Listed column by column with ids row * 10 + col; e.g. x 1, y 2, width 2, height 2 gives
		// 21, 31, 22, 32.
		int[] ids = new int[width * height];
		int i = 0;
		for (int col = x; col < x + width; col++) {
			for (int row = y; row < y + height; row++, i++) {
				ids[i] = row * 10 + col;
			}
		}
		return ids;
	}
}
