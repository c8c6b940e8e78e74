/*
 * A grid cell for a reward-based grid: it holds target, obstacle and terminal flags, a reward, a
 * value, a four-slot utility array and its coordinates in m and n. The position (-1, -1) marks a
 * place outside the grid, and an obstacle reports a fixed penalty in place of its stored reward.
 */
package CalveFen;

class Cell
{
	boolean target;
	boolean obstacle;
	boolean terminal;
	/**
	 * Always four entries, all zero at construction; setUtility writes one of them, so its index
	 * must be 0 to 3 or the array access throws.
	 */
	double utility[];
	double reward;
	double value;
	int m;
	int n;
	final double HIT_PENALTY = -0.7;
	
	public Cell(int _x, int _y)
	{
		utility = new double[4];
		utility[0] = 0;
		utility[1] = 0;
		utility[2] = 0;
		utility[3] = 0;
		reward = 0;
		value = 0;
		terminal = false;
		this.m = _x;
		this.n = _y;
		obstacle = false;
	}

	public String toString()
	{
		String result = "[";
		if(obstacle)
			result += " X ]";
		else
			result += reward + "]";
		return result;
	}

	/**
	 * Flips the flag and returns the new state, so two calls leave it unchanged.
	 */
	public boolean setTerminal()
	{
		if (terminal) terminal = false;
		else terminal = true;
		
		return terminal;
	}

	public void setTerminal(boolean value)
	{
		terminal = value;
	}

	public boolean setObstacle()
	{
		if (obstacle) obstacle = false;
		else obstacle = true;
		
		return obstacle;
	}

	public void setTarget(boolean value)
	{
		target = value;
	}

	public double getReward()
	{
		// The stored reward is ignored while the cell is an obstacle: a cell with reward 1.0 that
		// is toggled to an obstacle reports -0.7.
		if(obstacle) return HIT_PENALTY;
		else return reward;
	}

	public boolean isTerminal()
	{
		return terminal;
	}

	public boolean isOut()
	{
		return (m == -1) && (n == -1);
	}

	public boolean isObstacle()
	{
		return obstacle;
	}

	public boolean setReward(double newReward)
	{
		// Compares doubles exactly and returns false when nothing changed, so a caller can tell
		// whether the reward was actually updated.
		if (reward == newReward) return false;
		else reward = newReward;
		
		return true;
	}

	public void setUtility(double u, int index ){
		utility[index]=u;
	}
}
