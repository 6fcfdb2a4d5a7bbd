/*
 * Holds one level: a tile grid, its sprites, flags, a name and a description, stored in one binary
 * layout. readLevel reads a type byte, builds the matching Level subclass through ResourceLoader,
 * then readFrom fills it; write emits the type byte and the same fields in the same order. update
 * animates the visible sprites, then tests each visible pair for overlap.
 */
package game.sprite;

import game.ui.ArrayIO;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Level {
	public byte typeId;
	public short width;
	public short height;
	public short[][] tiles;
	public int levelFlags = 0;
	public String name;
	public String description;
	/**
	 * Maps cell values to tile ids for the background sprite. setTiles replaces it with an
	 * identity table one entry longer than the current one, so a fresh level gets 129 entries
	 * 0..128.
	 */
	short[] indexTable = new short[128];
	private Sprite[] sprites;
	
	/**
	 * Splits on '|' and keeps empty parts: "a|b|" gives "a", "b" and "", and a string without a
	 * bar gives itself. The first pass counts bars to size the array.
	 */
	public static final String[] splitBars(String string){
		int pos = 0;
		int count = 1;
		while (true){
			pos = string.indexOf("|",pos);
			if (pos<0) break;
			pos++;
			count++;
		}
		String[] parts = new String[count];
		pos = 0;
		for (int i = 0; i < count; i++) {
			int newPos = string.indexOf("|",pos);
			if (newPos<0){
				parts[i] = string.substring(pos);
				break;
			} else {
				parts[i] = string.substring(pos,newPos);
				pos = newPos+1;
			}
		}
		return parts;
	}	

	/**
	 * Width comes from row 0 and height from the row count, so tiles needs at least one row.
	 */
	public final void setTiles(short[][] tiles,Sprite[] sprites){
		this.tiles = tiles;
		width = (short)tiles[0].length;
		height = (short)tiles.length;
		initIndexTable(indexTable.length);
		this.sprites = sprites;
	}
	public final void initIndexTable(int size){
		indexTable = new short[size+1];
		for (int i = 0; i < size+1; i++) {
			indexTable[i] = (short)i;
		}
	}
	public final int getTile(int x,int y){
		return tiles[y][x];
	}
	public final int getSpriteCount(){
		return sprites.length;
	}
	public final Sprite getSprite(int i){
		return sprites[i];
	}
	public final void resolveOverlap(Sprite me,Sprite other){
	}
	/**
	 * Each unordered pair is tested once because j starts after i; a pair is skipped if either
	 * sprite is invisible.
	 */
	public void checkCollisions(){
		for (int i = 0; i < sprites.length; i++) {
			Sprite me = sprites[i];
			if (me.isVisible()){
				for (int j = i+1; j < sprites.length; j++) {
					Sprite other = sprites[j];
					if (other.isVisible() && me.overlaps(other)){
						resolveOverlap(me,other);
					}
				}
			}
		}
	}
	public final void updateSprites(){
		for (int i = 0; i < sprites.length; i++) {
			Sprite sprite = sprites[i];
			if (sprite.isVisible()){
				sprite.animate();
			}
		}
	}
	public void update(){
		updateSprites();
		// Overlaps are checked only after every visible sprite has animated for this step.
		checkCollisions();
	}
	/**
	 * Field order must mirror readLevel plus readFrom. levelFlags is stored as a short, so only
	 * its low 16 bits survive, and they read back sign-extended.
	 */
	public final void write(DataOutputStream out) throws IOException{
		out.writeByte(typeId);
		out.writeShort(levelFlags);
		ArrayIO.writeShortMatrix(out, tiles, true);
		out.writeShort(sprites.length);
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].save(out);
		}
		out.writeUTF(name);
		out.writeUTF(description);
  }
	public final void readFrom(DataInputStream in) throws IOException{
		short[][] tiles;
		Sprite[] sprites;
		// No type byte here, because readLevel already consumed it to pick the class.
		levelFlags = in.readShort();
		tiles = ArrayIO.readShortMatrix(in, true);
		sprites = new Sprite[in.readShort()];
		// The array is installed before it is filled, so the level and each Sprite.read call share
		// it while reading.
		this.setTiles(tiles,sprites);
		for (int i = 0; i < sprites.length; i++) {
			sprites[i] = Sprite.read(in,this);
		}
		name = in.readUTF();
		description = in.readUTF();
	}
	
	/**
	 * Any failure, including an unknown type for which newLevel returns null, prints the trace and
	 * returns null.
	 */
	public static final Level readLevel(DataInputStream inputStream) {
		Level level = null;
		try {
			byte typeId = inputStream.readByte();
			level = ResourceLoader.newLevel(typeId);
			level.typeId = typeId;
			level.readFrom(inputStream);
		}catch (Exception e) {
			e.printStackTrace();
			level = null;
		}
		return level;
	}

}
