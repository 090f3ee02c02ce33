/*
 * Keeps a columns-by-rows grid of 0/1 cells that callers set or clear one at a time, fill or empty
 * all at once, and read back as a list of selected coordinates. calculateSelectList flood-fills
 * blank cells from the grid border in 4-neighbour steps, then selects every blank cell it could
 * not reach, so a closed outline gains its interior. The fill writes into the same array that
 * getData returns, so the change stays for later calls.
 */
package com.velleno.p6slite.linkwill.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * 侦测区域网格（columns × rows）的选中状态，data[x][y] 为 1 表示选中。
 * calculateSelectList 会把被选中格子完全围住的空白区域一并选中（像围棋提子），
 * 这样画出一个闭合的框即选中框内全部区域。
 */
public class ChessHandler {

    public static class Item {
        private final int positionX;
        private final int positionY;

        public Item(int positionX, int positionY) {
            this.positionX = positionX;
            this.positionY = positionY;
        }

        public int getPositionX() {
            return positionX;
        }

        public int getPositionY() {
            return positionY;
        }
    }

    private final int columns;
    private final int rows;
    /**
     * Indexed as data[x][y], column first.
     */
    private final int[][] data;

    public ChessHandler(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        this.data = new int[columns][rows];
    }

    private boolean inside(int x, int y) {
        return x >= 0 && x < columns && y >= 0 && y < rows;
    }

    /** 选中一格 */
    public void selectPosition(int x, int y) {
        // Out-of-range coordinates are ignored rather than thrown.
        if (inside(x, y)) {
            data[x][y] = 1;
        }
    }

    /** 取消选中一格（橡皮擦） */
    public void onSelectPosition(int x, int y) {
        if (inside(x, y)) {
            data[x][y] = 0;
        }
    }

    public void clear() {
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                data[x][y] = 0;
            }
        }
    }

    public void selAll() {
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                data[x][y] = 1;
            }
        }
    }

    public int[][] getData() {
        return data;
    }

    /** 当前选中的格子 */
    public List<Item> getList() {
        List<Item> list = new ArrayList<>();
        // Rows are the outer loop, so items come out row by row, left to right within each row.
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                if (data[x][y] == 1) {
                    list.add(new Item(x, y));
                }
            }
        }
        return list;
    }

    /**
     * 先选中被围住的空白格（从边缘出发经空白格到达不了的格子），再返回全部选中的格子
     */
    public List<Item> calculateSelectList() {
        // Marks blank cells that can be reached from the border; any blank cell left unmarked is
        // enclosed.
        boolean[][] open = new boolean[columns][rows];
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                // Every blank border cell seeds the breadth-first search; a grid with no blank
                // border cell leaves the queue empty.
                boolean edge = x == 0 || y == 0 || x == columns - 1 || y == rows - 1;
                if (edge && data[x][y] == 0 && !open[x][y]) {
                    open[x][y] = true;
                    queue.add(new int[]{x, y});
                }
            }
        }
        // Only orthogonal steps are taken, so selected cells that touch only at corners still seal
        // a region.
        int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (!queue.isEmpty()) {
            int[] cell = queue.poll();
            for (int[] step : steps) {
                int nx = cell[0] + step[0];
                int ny = cell[1] + step[1];
                if (inside(nx, ny) && data[nx][ny] == 0 && !open[nx][ny]) {
                    open[nx][ny] = true;
                    queue.add(new int[]{nx, ny});
                }
            }
        }
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                // For example, a 3x3 grid with all eight border cells selected has no seeds, so
                // the centre is never reached and becomes 1.
                if (data[x][y] == 0 && !open[x][y]) {
                    data[x][y] = 1;
                }
            }
        }
        return getList();
    }
}
