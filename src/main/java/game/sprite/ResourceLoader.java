/*
 * Reads one "/resources" archive from the class path: a version header, a table of blob sizes, the
 * blobs, then shared tables. The constructor stores itself as the static instance and parses the
 * header. After that, loadResource reads blob n from a freshly opened stream, and loadLevelBytes
 * shifts the index past the first firstLevelIndex blobs. loadLevel and load build the current
 * Level and notify the listener with "DCCL" before and "DCIL" after; updateLevel sends "DCM" after
 * each level update.
 */
package game.sprite;

import game.ui.Configurable;
import game.ui.Screen;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ResourceLoader extends Screen {
	public static final byte[] VERSION = {3,0};
	public static short levelId;
	public Level level;
	public Configurable options;
	
	private static ResourceLoader instance;
	private static Class[] levelClasses,spriteClasses;
	private static short[] resourceSizes,resourceOffsets;
	public static short firstLevelIndex;

	/**
	 * Number of blobs from firstLevelIndex to the end; TileImages and TiledSprite size their
	 * caches by it.
	 */
	public static final int levelCount(){return resourceSizes.length-firstLevelIndex;}
	/**
	 * Instantiates by reflection, so each registered class needs a public no-argument constructor;
	 * any failure prints the trace and returns null.
	 */
	public static final Sprite newSprite(int index){
		try {
			return (Sprite)spriteClasses[index].newInstance();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
	public static final Level newLevel(int index){
		try {
			return (Level)levelClasses[index].newInstance();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}	
	/**
	 * Skips from the stream start to the blob, reads exactly its size and closes the stream, so
	 * each call needs a newly opened stream.
	 */
	public static final byte[] readResource(DataInputStream inputStream,int index){
		try {
			inputStream.skip(resourceOffsets[index]);
			byte[] data = new byte[resourceSizes[index]];
			inputStream.readFully(data);
			inputStream.close();
			return data;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static final byte[] loadResource(int index){
		return readResource(instance.openResourceStream(), index);
	}
	public static final byte[] loadLevelBytes(int index){return loadResource(firstLevelIndex+index);}
	
	public static short gridWidth;
	public static short gridHeight;
	public static short[][] shortTables;
	public static short[][][][] shortTables3;
	public static boolean[][] flagTables;
	public static String[] kindNames;
	
	/**
	 * instance is set first because openResourceStream reads it. If the archive is missing, only
	 * "No resources." is printed and the tables stay null.
	 */
	public ResourceLoader(Class[] levelClasses,Class[] spriteClasses){
		try {
			instance = this;
			ResourceLoader.levelClasses = levelClasses;
			ResourceLoader.spriteClasses = spriteClasses;
			DataInputStream inputStream = openResourceStream();
			readHeader(inputStream);
			inputStream.close();
		} catch(Exception e) {
			System.err.println("No resources.");
		}
	}
	public final void setOptions(Configurable options){
		this.options = options;
	}
	private final void handleCommand(String command){
		notifyListener(command);
	}
	/**
	 * Reads what save wrote, in the same order, then tells the listener to rebuild.
	 */
	public final void load(DataInputStream in){
		try {
			levelId = in.readShort();
			level = Level.readLevel(in);
			handleCommand("DCIL");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public final void save(DataOutputStream out) throws IOException{
		out.writeShort(levelId);
		level.write(out);
	}

	/**
	 * levelId is used as an absolute blob index, unlike loadLevelBytes. The old level is dropped
	 * and "DCCL" is sent first so the listener releases its sprites before the collection and the
	 * new load.
	 */
	public final void loadLevel(short levelId){
		try {
			level = null;
			handleCommand("DCCL");
			System.gc();
			this.levelId = levelId;
			DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(loadResource(levelId)));
			level = Level.readLevel(inputStream);
			handleCommand("DCIL");
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public final void updateLevel(){
		if (level!=null){
			level.update();
			handleCommand("DCM");
		}
	}
	private DataInputStream openResourceStream(){
		return new DataInputStream(instance.getClass().getResourceAsStream("/resources"));
	}
	/**
	 * Layout: two version bytes (a mismatch only logs), the firstLevelIndex byte, a blob count
	 * byte, then one short size per blob. Offsets count from the stream start, with cp covering
	 * the 4 fixed bytes plus 2 per size: sizes 100, 200 and 50 give offsets 10, 110 and 310. Sizes
	 * and offsets are shorts, so positions must stay below 32768.
	 */
	public static final void readHeader(DataInputStream inputStream) throws IOException {
		// read resources header
		byte[] version = new byte[2];
		inputStream.readFully(version);
		if (version[0]!=VERSION[0] || version[1]!=VERSION[1]) System.err.println("Resources: Incorect version.");
		firstLevelIndex = inputStream.readByte();
		short count = inputStream.readByte();
		resourceSizes = new short[count];
		resourceOffsets = new short[count];
		short pos = 0;
		short cp = (short)(4+2*count);
		for (int i = 0; i < count; i++) {
			resourceOffsets[i] = (short)(pos+cp);
			pos += (resourceSizes[i] = inputStream.readShort());
		}
	 // Skipping the summed sizes (350 in that example) lands on the common data, at byte 360.
	 inputStream.skip(pos);
	// read common data
		gridWidth = inputStream.readByte();
		gridHeight = inputStream.readByte();
		// Each kind record holds a short array, a byte count of short matrices, a byte count of
		// booleans, then a UTF name; all four tables are indexed by kind.
		count = inputStream.readByte();
		shortTables = new short[count][];
		shortTables3 = new short[count][][][];
		flagTables = new boolean[count][];
		kindNames = new String[count];
		for (int i = 0; i < count; i++) {
			shortTables[i] = game.ui.ArrayIO.readShortArray(inputStream, true);
			byte gcount = inputStream.readByte();
			shortTables3[i] = new short[gcount][][];
			for (int j = 0; j < shortTables3[i].length; j++) {
				shortTables3[i][j] = game.ui.ArrayIO.readShortMatrix(inputStream, true);
			}
			gcount = inputStream.readByte();
			flagTables[i] = new boolean[gcount];
			for (int j = 0; j < flagTables[i].length; j++) {
				flagTables[i][j] = inputStream.readBoolean();
			}
			kindNames[i] = inputStream.readUTF();
		}
	}
}
