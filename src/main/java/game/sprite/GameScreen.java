/*
 * Renders a loaded level as layered tiled sprites, with an optional rounded text box drawn on top.
 * buildSprites turns the loader's Level into a TiledSprite array: slot 0 is the tile-map
 * background and slot 1 is the sprite the view follows. paint draws the array through a scrolled,
 * clipped translation and then the message. The command objects "DCCL" and "DCIL" passed to
 * repaint(Object) drop or rebuild that array. scrollX and scrollY persist between frames, so the
 * view stays still while the followed sprite is inside the margins.
 */
package game.sprite;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import game.ui.GameMidlet;

public class GameScreen extends game.ui.GameScreen {
	/**
	 * Shared by every instance, and paint sets it, so the sizes measured in drawMessage match the
	 * text that is drawn.
	 */
	public static Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Each style is {border colour, fill colour, align flags}. Graphics.HCENTER and RIGHT give
	 * horizontal centre and right, VCENTER and BOTTOM give vertical centre and bottom.
	 */
	public static int[][] dialogStyles = {{0xff000000,0xffffffff,Graphics.HCENTER|Graphics.VCENTER}};
	/**
	 * Fills the split tile cache for one level-relative image index ahead of use, so the per-tile
	 * progress reporting happens during loading.
	 */
	public static final void preloadImages(GameMidlet midlet,int index,int tileWidth,int tileHeight){
		TileImages.loadTiles(midlet,index,tileWidth,tileHeight);
	}
	
	/**
	 * Margins that centre the followed sprite in the view; drawSprites sets them once per build
	 * and updateOffsets passes them to computeOffset.
	 */
	public int boxX;
	public int boxY;
	/**
	 * Top-left corner of the view on the canvas; screenWidth and screenHeight are the canvas size
	 * minus this origin.
	 */
	public int originX;
	public int originY;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Current scroll in level pixels, kept across frames so computeOffset can leave it unchanged
	 * while the followed sprite stays inside the margins.
	 */
	public int scrollX;
	public int scrollY;
	public String[] messageLines;
	protected TiledSprite background;
	protected TiledSprite box;
	protected TiledSprite[] sprites;
	public ResourceLoader loader;
	public GameScreen(GameMidlet midlet,ResourceLoader loader){
		super(midlet);
		this.loader = loader;
		originX = 0;
		originY = 0;
		screenWidth = getWidth()-originX;
		screenHeight = getHeight()-originY;
	}
	/**
	 * Drops every reference to the built sprites and the message so their images can be collected;
	 * a null box makes the next drawSprites choose the background and followed sprite again.
	 */
	public final void reset(){
		box = null;
		background = null;
		sprites = null;
		messageLines = null;
		System.gc();
	}
	public final void buildSprites(){
		reset();
		Level level = loader.level;
		// With no level the sprites array stays null, so paint draws no layers.
		if (level==null) return;
		int count = level.getSpriteCount();
		// One extra slot: index 0 holds the background, and level sprite i goes to index i+1.
		TiledSprite[] createSprites = new TiledSprite[count+1];
		// Background uses image 0 at the grid tile size, and the level's index table maps cell
		// values to tile ids.
		createSprites[0] = new TiledSprite(level.tiles,level.indexTable,midlet,(short)0,ResourceLoader.gridWidth,ResourceLoader.gridHeight);		
		for (int i = 0;i<count;i++){
			Sprite sprite = level.getSprite(i);
			// Header entries 0 to 2 give the image index and tile size; entries 9 and 10 give the
			// offset added to the sprite's own position when drawn.
			short[] headerData = sprite.headerData;
			short imageIndex = headerData[0];
			short tileWidth = headerData[1];
			short tileHeight = headerData[2];
			TiledSprite tiledSprite = new TiledSprite(sprite,midlet,imageIndex,tileWidth,tileHeight);
			tiledSprite.setPosition(headerData[9],headerData[10]);
			createSprites[1+i] = tiledSprite;
		}
		// The followed sprite's label is drawn in blue (0xff) instead of the default red.
		createSprites[1].textColor = 0xff;
		sprites = createSprites;
		loader.level = level;
		System.gc();
	}
	
	/**
	 * Returns the scroll for one axis. If the background is smaller than the view the result is
	 * negative and centres it: bgSize 100 with screenSize 160 gives -30. Otherwise current is
	 * pulled back so pos keeps margin pixels before it (never below bgStart), and the window end
	 * is pushed out so pos+size keeps margin after it (never past bgStart+bgSize). Example with
	 * bgStart 0, bgSize 400, screenSize 160, margin 72, size 16, pos 200, current 0: end grows to
	 * 288, so the offset is 128.
	 */
	public final int computeOffset(int pos,int size,int current,int screenSize,int bgStart,int bgSize,int margin){
		if (bgSize<screenSize){
			return (bgSize-screenSize)/2;
		}else {
			if (pos<current+margin){
				current = pos-margin;
			}
			if (current<bgStart){
				current = bgStart;
			}
			int end = current+screenSize;
			if (pos+size+margin>end){
				end = pos+size+margin;
			}
			int max = bgStart+bgSize;
			if (end>max){
				end = max;
			}
			end = end-screenSize;
			return end;
		}
	}
	/**
	 * Needs box and background to be set; both axes follow the followed sprite's screen position.
	 */
	public final void updateOffsets(){
		scrollX = computeOffset(box.getScreenX(), box.pixelWidth, scrollX, screenWidth, background.x, background.pixelWidth, boxX);
		scrollY = computeOffset(box.getScreenY(), box.pixelHeight, scrollY, screenHeight, background.y, background.pixelHeight, boxY);
	}
	public final void drawOverlay(Graphics graphics){
	}
	public final void drawSprite(Graphics graphics,int idx){
		sprites[idx].draw(graphics);
	}
	public final void drawSprites(Graphics graphics){
		graphics.setClip(0,0,getWidth(),getHeight());
		// First draw after a build. It picks the two layers and centres the margins: a 176-wide
		// view and a 16-wide sprite give boxX 80.
		if (box==null){
			background = sprites[0];
			box = sprites[1];		
			boxX = (screenWidth-box.pixelWidth)/2;
			boxY = (screenHeight-box.pixelHeight)/2;
		}
		updateOffsets();
		// translate is relative, so subtracting the current translation sets the absolute
		// translation to origin minus scroll; the last line undoes it the same way.
		int dtx = graphics.getTranslateX();
		int dty = graphics.getTranslateY();
		graphics.translate(originX-scrollX-dtx,originY-scrollY-dty);
		// The previous clip is saved and restored after the layers, so anything drawn later is not
		// limited to the view rectangle.
		int cx = graphics.getClipX();
		int cy = graphics.getClipY();
		int cw = graphics.getClipWidth();
		int ch = graphics.getClipHeight();
		graphics.clipRect(cx+originX,cy+originY,screenWidth, screenHeight);
		// Array order is draw order: the background first, then the level sprites, with later
		// sprites drawn over earlier ones.
		for (int i = 0; i < sprites.length; i++) {
			drawSprite(graphics,i);
		}
		drawOverlay(graphics);
		graphics.setClip(cx,cy,cw, ch);
		graphics.translate(dtx-graphics.getTranslateX(),dty-graphics.getTranslateY());
	}
	public final void drawMessage(Graphics graphics,String[] lines){
		int borderColor = dialogStyles[0][0];
		int fillColor = dialogStyles[0][1];
		int align = dialogStyles[0][2];
		// A leading digit on the first line selects a dialogStyles entry and is cut from the
		// caller's array, so later paints of the same array see the shortened text. An empty or
		// null first line keeps the defaults. A digit beyond the style table also keeps the
		// defaults, but the digit has already been removed.
		try {
			char styleChar = lines[0].charAt(0);
			if (Character.isDigit(styleChar)){
				int index = styleChar-'0';
				lines[0] = lines[0].substring(1);
				borderColor = dialogStyles[index][0];
				fillColor = dialogStyles[index][1];
				align = dialogStyles[index][2];
			}
		} catch (Throwable t){
			;
		}
		// Box size is the line height times the line count, by the width of the widest line.
		int lineHeight = font.getHeight();
		int stringHeight = lineHeight*lines.length;
		int stringWidth = 0;
		for (int i = 0; i < lines.length; i++) {
			stringWidth = Math.max(stringWidth,font.stringWidth(lines[i]));
		}
		
		// HCENTER is tested before RIGHT and VCENTER before BOTTOM; with neither, text sits margin
		// pixels from the top-left. Centred example: screen width 176 and text width 100 give x
		// 38.
		int margin = 5;
		int x = margin;
		int y = margin;
		if ((align&Graphics.HCENTER)==Graphics.HCENTER){
			x = (screenWidth-stringWidth)/2;
		} else if ((align&Graphics.RIGHT)==Graphics.RIGHT){
			x = screenWidth-stringWidth-margin;
		}
		if ((align&Graphics.VCENTER)==Graphics.VCENTER){
			y = (screenHeight-stringHeight)/2;
		} else if ((align&Graphics.BOTTOM)==Graphics.BOTTOM){
			y = screenHeight-stringHeight-margin;
		}
		x += originX;
		y += originY;
		// Fill extends 4 pixels past the text on each side and the border sits one pixel inside
		// it, both with 10-pixel corner arcs.
		graphics.setColor(fillColor);
		graphics.fillRoundRect(x-4,y-4,stringWidth+8,stringHeight+8,10,10);
		graphics.setColor(borderColor);
		graphics.drawRoundRect(x-3,y-3,stringWidth+5,stringHeight+5,10,10);
		for (int i = 0; i < lines.length; i++) {
			graphics.drawString(lines[i],x,y,Graphics.TOP|Graphics.LEFT);
			y += lineHeight;
		}
	}
	
	/**
	 * Layers first, message on top; each is skipped while its field is null.
	 */
	public void paint(Graphics graphics) {
		graphics.setFont(font);
		if (sprites!=null){
			drawSprites(graphics);
		}
		if (messageLines!=null){
			drawMessage(graphics,messageLines);
		}
	}
	/**
	 * Compared by reference, which matches because Java interns equal string literals such as the
	 * ones the loader sends. "DCCL" only clears and does not repaint; "DCIL" rebuilds from the
	 * loader's level and then repaints; any other object just repaints and waits through
	 * serviceRepaints.
	 */
	public final void repaint(Object o) {
		if (o=="DCCL"){
			reset();
			return;
		} else if (o=="DCIL"){
			buildSprites();
		}
		repaint();
		serviceRepaints();
	}
	
	public final void setMessage(String[] string) {
		messageLines = string;
	}
	public final void clearMessage() {
		messageLines = null;
	}
	/**
	 * Reloads resource 0 through the loader, which sends "DCCL" and "DCIL" to its listener around
	 * the load.
	 */
	public void restartLevel(){
		loader.loadLevel((short)0);
	}
	
}
