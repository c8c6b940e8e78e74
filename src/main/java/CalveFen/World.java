/*
 * Builds a grid of cells over the 800 by 600 area, marking as obstacles those whose rectangle the
 * game map reports as intersecting something. After a target cell is set as terminal with a
 * reward, runEq repeatedly gives each free cell the best neighbour reward minus COST and records
 * the chosen move as a letter in policy. The public setters take 1-based coordinates, while the
 * neighbour lookups and the policy array use 0-based ones.
 */
package CalveFen;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

class World {

    GameMap geoMap = null;
    Cell target = null;
    /**
     * Indexed [column][row]; column ranges over m and row over n.
     */
    Cell[][] map;
    /**
     * One letter per cell, 'U', 'D', 'L' or 'R' once chosen; obstacles and terminal cells keep the
     * 'X' set in init.
     */
    char[][] policy;
    int m;  // Width
    int n;  // Height
    public static final double VALUE_CONST = 0.1;
    public static final double COST = 0.01;

    public World(int x, int y) {
        init(x, y);
    }

    public World(int x, int y, GameMap gMap) {
        this.geoMap = gMap;
        init(x, y);
        int width = 800;
        int height = 600;
        double cellHeight = (double) height / (double) y;
        double cellWidth = (double) width / (double) x;
        for (int i = 0; i < x; i++) {
            for (int j = 0; j < y; j++) {
                Rectangle2D rep = new Rectangle2D.Double(i * cellWidth, j * cellHeight, cellWidth, cellHeight);
                Cell temp = map[i][j];
                // A cell is an obstacle if its rectangle fails checkNoIntersect anywhere, even
                // partly.
                if (!gMap.checkNoIntersect(rep)) {
                    temp.setObstacle();    
                }                
            }
        }    
    }

    private void init(int x, int y) {
        this.m = x;
        this.n = y;
        policy = new char[x][y];
        this.map = new Cell[x][y];
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < n; j++) {
                map[i][j] = new Cell(i, j);
                policy[i][j] = 'X';
            }
        }
    }

    /**
     * Passes over the whole grid until a pass changes no policy letter. Because every free cell
     * starts at 'X', the first pass always counts as a change. Rewards are updated in place, so
     * later cells in a pass already see new values of earlier ones.
     */
    public void runEq() {

        boolean changes = true;
        while (changes) {
            changes = false; 
            for (int i = 0; i < m; i++) {
                for (int j = 0; j < n; j++) {
                    Cell temp = map[i][j];
                    
                    if (!temp.isTerminal() && !temp.isObstacle()) {

                        // The terms multiplied by 0 add nothing, so each move's value is the one
                        // neighbour's reward less COST.
                        double up = 1 * getUp(temp).getReward() + 0 * getLeft(temp).getReward() + 0 * getRight(temp).getReward() - COST;
                        double right = 1 * getRight(temp).getReward() + 0 * getUp(temp).getReward() + 0 * getDown(temp).getReward() - COST;
                        double down = 1 * getDown(temp).getReward() + 0 * getLeft(temp).getReward() + 0 * getRight(temp).getReward() - COST;
                        double left = 1 * getLeft(temp).getReward() + 0 * getDown(temp).getReward() + 0 * getUp(temp).getReward() - COST;

                        switch (argMax(up, down, left, right)) {
                            case 0:
                                if (policy[i][j] != 'U') {
                                    changes = true;
                                }
                                temp.setReward(up);
                                policy[i][j] = 'U';
                                break;
                            case 1:
                                if (policy[i][j] != 'D') {
                                    changes = true;
                                }
                                temp.setReward(down);
                                policy[i][j] = 'D';
                                break;
                            case 2:
                                if (policy[i][j] != 'L') {
                                    changes = true;
                                }
                                temp.setReward(left);
                                policy[i][j] = 'L';
                                break;
                            case 3:
                                if (policy[i][j] != 'R') {
                                    changes = true;
                                }
                                temp.setReward(right);
                                policy[i][j] = 'R';
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The x and y here are 1-based, so (1,1) is map[0][0].
     */
    public void setReward(int x, int y, double r) {
        Cell temp = map[x - 1][y - 1];
        temp.setReward(r);
    }

    public void setTerminal(int x, int y) {
        Cell temp = map[x - 1][y - 1];
        temp.setTerminal();
    }

    /**
     * Converts a pixel point to a 1-based cell: with m=40 and n=30 cells are 20 by 20, so (45,61)
     * floors to (2,3), becomes (3,4) and selects map[2][3].
     */
    public Cell setTargetGrid(Point2D temp) {
        int width = 800;
        int height = 600;
        double cellHeight = (double) height / (double) n;
        double cellWidth = (double) width / (double) m;
        double x = temp.getX();
        double y = temp.getY();
        int m1 = (int) Math.floor(x / cellWidth);
        int n1 = (int) Math.floor(y / cellHeight);
        m1++;
        n1++;
        return setTarget(m1, n1, true);
    }

    /**
     * Both marks the cell as target and makes it terminal, so runEq leaves its reward fixed; the
     * cell is also remembered in this.target.
     */
    public Cell setTarget(int x, int y, boolean value) {
        Cell temp = map[x - 1][y - 1];  
        this.target = temp;
        temp.setTarget(value);
        temp.setTerminal(value);
        return temp;
    }

    public void setObstacle(int x, int y) {
        Cell temp = map[x - 1][y - 1];
        temp.setObstacle();
    }

    @Override
    public String toString() {
        String result = "";
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                Cell temp = map[j][i];
                result += temp.toString() + "\t";
            }
            result += "\n";
        }
        return result;
    }

    public void printPolicy() {
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                System.out.print(policy[j][i] + " ");
            }
            System.out.println();
        }
    }

    /**
     * Up means a smaller row index. A cell off the grid or an obstacle yields a fresh Cell(-1,-1)
     * not in the map, whose reward stands in for the blocked move.
     */
    public Cell getUp(Cell cell) {
        int x = cell.m;
        int y = cell.n;
        if (y != 0) {
            if (map[x][y - 1].isObstacle()) {
                return new Cell(-1, -1);
            }
            return map[x][y - 1];
        }
        return new Cell(-1, -1);
    }

    public Cell getDown(Cell cell) {
        int x = cell.m;
        int y = cell.n;
        if (y < n - 1) {
            if (map[x][y + 1].isObstacle()) {
                return new Cell(-1, -1);
            }
            return map[x][y + 1];
        }
        return new Cell(-1, -1);
    }

    public Cell getLeft(Cell cell) {
        int x = cell.m;
        int y = cell.n;
        if (x > 0) {
            if (map[x - 1][y].isObstacle()) {
                return new Cell(-1, -1);
            }
            return map[x - 1][y];
        }
        return new Cell(-1, -1);
    }

    public Cell getRight(Cell cell) {
        int x = cell.m;
        int y = cell.n;
        if (x < m - 1) {
            if (map[x + 1][y].isObstacle()) {
                return new Cell(-1, -1);
            }
            return map[x + 1][y];
        }
        return new Cell(-1, -1);
    }

    /**
     * Returns 0 for up, 1 for down, 2 for left and 3 for right, matching the switch in runEq. The
     * comparison is strict, so ties go to up first, then down, left and right in that order.
     */
    public int argMax(double up, double down, double left, double right) {
        double[] temp = new double[3];
        temp[0] = down;
        temp[1] = left;
        temp[2] = right;
        int count = 0;
        double highest = up;

        for (int i = 0; i < 3; i++) {
            if (temp[i] > highest) {
                count = i + 1;
                highest = temp[i];
            }
        }
        return count;
    }

    public void printMap() {
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                Cell temp = map[j][i];
                if (temp.isObstacle()) {
                    System.out.print("X");
                } else {
                    System.out.print(".");
                }
            }
            System.out.println();
        }
    }
}
