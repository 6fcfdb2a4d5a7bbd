/*
 * Tracks a pixel rectangle as start and end Cursors on both axes and walks level cells along its
 * edges, reporting each cell to a sink Sprite. setDirty sets the rectangle, markColumn, markRow
 * and markCell shift it, and update sets sink flags 0 and 1, visits the side cells and returns the
 * sink's isFlagSet answer for flag 0. Cells inside the level reach the sink through onTile with
 * their tile value; cells outside go to clearFlag.
 */
package game.sprite;

public class TileUpdater {
	Level level;
	private Cursor xStart = new Cursor();
	private Cursor xEnd = new Cursor();
	private Cursor yStart = new Cursor();
	private Cursor yEnd = new Cursor();
	private Sprite sink;
	private int cellWidth;
	private int cellHeight;
	public TileUpdater(Level level,Sprite sink,int cellWidth,int cellHeight){
		this.level = level;
		this.sink = sink;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
	}	
//	 mark area for update
	public final void setDirty(int x,int y,int w,int h){
		xStart.reset(x/cellWidth,x%cellWidth);
		yStart.reset(y/cellHeight,y%cellHeight);
		xEnd.reset((x+w-1)/cellWidth,(x+w-1)%cellWidth);
		yEnd.reset((y+h-1)/cellHeight,(y+h-1)%cellHeight);
	}
	// update visitor
	public final void visitCell(int flagType,int flagIndex,int x,int y,boolean beginLoop){
		if (!(y<0 || y>=level.height || x<0 || x>=level.width)){
			sink.onTile(flagType,flagIndex,x,y,level.getTile(x,y),beginLoop);
		} else {
			sink.clearFlag(flagType,flagIndex,x,y,beginLoop);
		}
	}
	public final void visitRow(int flagType, int flagIndex,	int xStart, int xEnd, int y, boolean beginLoop) {
		for (int x = xStart; x <= xEnd; x++){
			visitCell(flagType,flagIndex,x,y,beginLoop);
		}
	}
	public final void visitColumn(int flagType, int flagIndex,int yStart,int yEnd,int x,boolean beginLoop){
		for (int y = yStart; y <= yEnd; y++){
			visitCell(flagType,flagIndex,x,y,beginLoop);
		}
	}
	/**
	 * Every row passes flag index 0, so block cells carry no side index.
	 */
	public final void visitBlock(int flagType, int xStart, int xEnd, int yStart, int yEnd, boolean beginLoop) {
		for (int y = yStart; y <= yEnd; y++){
			visitRow(flagType,0,xStart,xEnd,y,beginLoop);
		}
	}
	/**
	 * Visits every cell of the rectangle under flag 3 and returns the sink's answer for that flag.
	 */
	public final boolean updateBody(boolean beginUpdate){
		sink.setFlag(3,beginUpdate);
		visitBlock(3,xStart.whole,xEnd.whole,yStart.whole,yEnd.whole,beginUpdate);
		return sink.isFlagSet(3,beginUpdate);
	}
	/**
	 * At most one column and one row are visited, chosen by the sign of the cursors' carry, and
	 * the start cursor is checked first. Flag indexes 1 to 4 mark the xStart column, xEnd column,
	 * yStart row and yEnd row.
	 */
	public final boolean updateSides(boolean beginUpdate){
		sink.setFlag(1,beginUpdate);
		if (xStart.carry<0){
			visitColumn(1,1,yStart.whole,yEnd.whole,xStart.whole,beginUpdate);
		} else if (xEnd.carry>0){
			visitColumn(1,2,yStart.whole,yEnd.whole,xEnd.whole,beginUpdate);
		}
		if (yStart.carry<0){
			visitRow(1,3,xStart.whole,xEnd.whole,yStart.whole,beginUpdate);
		} else if (yEnd.carry>0){
			visitRow(1,4,xStart.whole,xEnd.whole,yEnd.whole,beginUpdate);
		}
		return sink.isFlagSet(1,beginUpdate);
	}
	public final boolean update(boolean beginUpdate){
		sink.setFlag(0,beginUpdate);
		updateSides(beginUpdate);
		return sink.isFlagSet(0,beginUpdate);
	}
	
	//	 shift the marked area
	public final void markColumn(int cursorStep){
		xStart.step(cursorStep,cellWidth);
		xEnd.step(cursorStep,cellWidth);
	}
	public final void markRow(int cursorStep){
		yStart.step(cursorStep,cellHeight);
		yEnd.step(cursorStep,cellHeight);
	}
	public final void markCell(int cursorStepX,int cursorStepY){
		markColumn(cursorStepX);
		markRow(cursorStepY);
	}
	/**
	 * The shift is kept only when update returns true outside a begin pass; in every other case
	 * the rectangle is moved back.
	 */
	public final boolean markTemporarily(int stepX,int stepY,boolean beginUpdate){
		markCell(stepX,stepY);
		boolean changed = update(beginUpdate);
		if (changed && !beginUpdate) return changed;
		markCell(-stepX,-stepY);
		return changed;
	}
	/**
	 * Formats as {[xStart;yStart][xEnd;yEnd]}.
	 */
	public final String toString(){
		return new StringBuffer().append("{[").append(xStart).append(";").append(yStart).append("][").append(xEnd).append(";").append(yEnd).append("]}").toString();
	}
	public final Cursor getYStart(){
		return yStart;
	}
}
