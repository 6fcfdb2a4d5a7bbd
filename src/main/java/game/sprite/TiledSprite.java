/*
 * Draws either a tile map or one sprite frame from a single source image. setImage precomputes
 * each tile's pixel offset in row-major order. draw clips to one cell and draws the whole image
 * shifted so only that tile shows. Map mode draws the cells inside the current clip; sprite mode
 * uses the Sprite's tag as the frame and places it at the sprite's position plus the x,y offset,
 * then draws its label.
 */
package game.sprite;

import game.ui.GameMidlet;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledSprite {
	public int textColor = 0xff0000;
	public short x;
	public short y;
	public short pixelWidth;
	public short pixelHeight;
	public boolean clipping = true;
	
	private short tileWidth;
	private short tileHeight;
	private short tileCount;
	private Image image;
	private short[] tileOffsetX;
	private short[] tileOffsetY;
	private Sprite sprite;
	private short savedClipX,savedClipY,savedClipWidth,savedClipHeight;
	private short[] tileIds;
	private short[][] tileMap;
	
	/**
	 * Sprite mode: the size is one tile.
	 */
	public TiledSprite(Sprite sprite,GameMidlet midlet,short imageIndex,short tileWidth,short tileHeight){
		this.sprite = sprite;
		pixelWidth = tileWidth;
		pixelHeight = tileHeight;
		setImage(loadImage(midlet,imageIndex,tileWidth,tileHeight),tileWidth,tileHeight);
	}
	/**
	 * Map mode: the size is columns times tile width by rows times tile height. sprite stays null,
	 * so getScreenX and getScreenY cannot be used on this instance.
	 */
	public TiledSprite(short[][] tileMap,short[] tileIds,GameMidlet midlet,short imageIndex,short tileWidth,short tileHeight){
		this.tileMap = tileMap;
		this.tileIds = tileIds;
		pixelWidth = (short)(this.tileMap[0].length*tileWidth);
		pixelHeight = (short)(this.tileMap.length*tileHeight);
		setImage(loadImage(midlet,imageIndex,tileWidth,tileHeight),tileWidth,tileHeight);
	}
	/**
	 * tileIds turns a cell value into a tile id; draw subtracts one, so id 0 means an empty cell.
	 */
	public final int tileIdAt(int tx,int ty){
		return tileIds[tileMap[ty][tx]];
	}
	public final void setPosition(short x,short y){
		this.x = x;
		this.y = y;
	}	
	/**
	 * Partial tiles at the right and bottom edges get no entry: a 48x32 image with 16x16 tiles
	 * gives 6 tiles, with tile 4 at offset (16,16).
	 */
	public final void setImage(Image image,short tileWidth,short tileHeight){
		this.image = image;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		int width = this.image.getWidth();
		int height = this.image.getHeight();
		int tileIndex = 0;
		tileCount = (short)((width/tileWidth)*(height/tileHeight));
		tileOffsetX = new short[tileCount];
		tileOffsetY = new short[tileCount];
		for (int y = 0, offsetY=0;y<height/tileHeight;y++,offsetY+=tileHeight){
			for (int x = 0, offsetX=0;x<width/tileWidth;x++,offsetX+=tileWidth,tileIndex++){
				tileOffsetX[tileIndex] = (short)offsetX;
				tileOffsetY[tileIndex] = (short)offsetY;
			}
		}
	}
	public final int getScreenX(){
		return x+sprite.getX();
	}
	public final int getScreenY(){
		return y+sprite.getY();
	}
	
	public final void draw(Graphics graphics){
		// The clip is saved in fields so each per-tile clipRect can be undone.
		savedClipX = (short)graphics.getClipX();
		savedClipY = (short)graphics.getClipY();
		savedClipWidth = (short)graphics.getClipWidth();
		savedClipHeight = (short)graphics.getClipHeight();	
		
		if (tileMap!=null){
			
			int startX = x;
			// calculate tile range for paint
			int startTileX = 0;
			if (startX<savedClipX-tileWidth){
				startTileX = (savedClipX-startX)/tileWidth;
				startX += startTileX*tileWidth;
			}
			int countX = 0;
			if (tileMap[0].length>startTileX){
				countX = Math.min((savedClipWidth+tileWidth-1-startX+savedClipX)/tileWidth, tileMap[0].length-startTileX);	
			}
			int startY = y;
			int startTileY = 0;
			if (startY<savedClipY-tileHeight){
				startTileY = (savedClipY-startY)/tileHeight;
				startY += startTileY*tileHeight;
			}
			int countY = 0;
			if (tileMap.length>startTileY){
				countY = Math.min((savedClipHeight+tileHeight-1-startY+savedClipY)/tileHeight, tileMap.length-startTileY);	
			}

			int drawY = startY;
			int tiledY = startTileY;
			int tileIndex;
			for (int y = 0;y<countY;y++,tiledY++,drawY+=tileHeight){
				for (int x = 0,tiledX=startTileX,drawX=startX;x<countX;x++,tiledX++,drawX+=tileWidth){
					// A tile id minus one gives the image tile, so id 0 is skipped.
					if ((tileIndex=tileIdAt(tiledX,tiledY)-1)<0) continue;
					graphics.clipRect(drawX,drawY,tileWidth,tileHeight);
					graphics.drawImage(image, drawX-tileOffsetX[tileIndex], drawY-tileOffsetY[tileIndex], Graphics.LEFT|Graphics.TOP);
					graphics.setClip(savedClipX,savedClipY,savedClipWidth,savedClipHeight);
				}		
			}
		} else {
			// An invisible sprite draws nothing, its label included.
			if (!sprite.isVisible()) return;
			short tileIndex = sprite.getTag();
			int screenX = getScreenX();
			int screenY = getScreenY();
	
			graphics.clipRect(screenX,screenY,tileWidth,tileHeight);
			graphics.drawImage(image, screenX-tileOffsetX[tileIndex], screenY-tileOffsetY[tileIndex], Graphics.LEFT|Graphics.TOP);
			graphics.setClip(savedClipX,savedClipY,savedClipWidth,savedClipHeight);
			String label = sprite.label;
			if (label!=null){
				graphics.setColor(textColor);
				// The baseline sits on the frame's top-left corner, so the label appears just
				// above the frame.
				graphics.drawString(label,screenX,screenY,Graphics.BASELINE|Graphics.LEFT);
			}
		}
	}
	static Image[] imageCache;
	/**
	 * Caches the whole unsplit image per level-relative index, shared by every layer with that
	 * index; the tile size arguments play no part in the lookup.
	 */
	public static final Image loadImage(GameMidlet midlet,int index,int tileWidth,int tileHeight){
		if (imageCache==null){
			imageCache = new Image[ResourceLoader.levelCount()];
		}
		Image image = imageCache[index];
		if (image==null){
			byte[] data = ResourceLoader.loadLevelBytes(index);
			image = Image.createImage(data,0,data.length);
			imageCache[index] = image;
		}
		return image;
	}
}
