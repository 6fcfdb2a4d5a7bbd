/*
 * Cuts a level-relative image blob into tile-sized images once and caches them per index,
 * reporting progress to the midlet after each tile. Tiles are numbered row-major, and partial
 * tiles at the right or bottom edge are dropped. For example, a 64x32 image with 16x16 tiles gives
 * 8 tiles, with tile 5 taken from (16,16).
 */
package game.sprite;

import game.ui.BaseCanvas;
import game.ui.GameMidlet;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileImages {
	static Image[][] tileCache;
	public static final Image[] loadTiles(GameMidlet midlet,int index,int tileWidth,int tileHeight){
		if (tileCache==null){
			tileCache = new Image[ResourceLoader.levelCount()][];
		}
		// A cached entry is returned as it is, whatever tile size is asked for later.
		Image[] images = tileCache[index];
		if (images==null){
			byte[] data = ResourceLoader.loadLevelBytes(index);
			Image image = Image.createImage(data,0,data.length);
			int tileIndex = 0;
			images = new Image[(image.getWidth()/tileWidth)*(image.getHeight()/tileHeight)];
			midlet.setProgress(0, images.length);
			for (int y = 0,offsetY=0;y<image.getHeight()/tileHeight;y++,offsetY+=tileHeight){
				for (int x = 0,offsetX=0;x<image.getWidth()/tileWidth;x++,offsetX+=tileWidth,tileIndex++){
					images[tileIndex] = BaseCanvas.createBlankImage(tileWidth,tileHeight);
					Graphics graphics = images[tileIndex].getGraphics();
					graphics.drawImage(image,-offsetX,-offsetY,Graphics.LEFT|Graphics.TOP);
					midlet.setProgress(tileIndex+1, images.length);
				}
			}
			tileCache[index] = images;
			image = null;
			data = null;
			System.gc();
		}
		return images;
	}
}
