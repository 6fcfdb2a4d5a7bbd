package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Short arrays as a short length followed by the values, and matrices as a short row count
 * followed by the rows. With nullable set, a null array is written as length -1 and read back as
 * null.
 */
public class ArrayIO {
    /**
     * Without nullable a null array cannot be written. Lengths above 32767 do not fit, since
     * writeShort keeps only the low 16 bits.
     */
    public static final void writeArray(DataOutputStream out, short[] array, boolean nullable) throws IOException {
        if (array == null && nullable) {
            out.writeShort(-1);
            return;
        }
        out.writeShort(array.length);
        for (int i = 0; i < array.length; i++)
            out.writeShort(array[i]);
    }

    public static final short[] readShortArray(DataInputStream in, boolean nullable) throws IOException {
        short length = in.readShort();
        // A negative length without nullable reaches the array allocation, which throws
        // NegativeArraySizeException.
        if (length < 0 && nullable)
            return null;
        short[] array = new short[length];
        for (int i = 0; i < length; i++)
            array[i] = in.readShort();
        return array;
    }

    /**
     * The matrix itself must not be null; nullable applies only to its rows.
     */
    public static final void writeShortMatrix(DataOutputStream out, short[][] matrix, boolean nullable) throws IOException {
        out.writeShort(matrix.length);
        for (int i = 0; i < matrix.length; i++)
            writeArray(out, matrix[i], nullable);
    }

    public static final short[][] readShortMatrix(DataInputStream in, boolean nullable) throws IOException {
        short[][] matrix = new short[in.readShort()][];
        for (int i = 0; i < matrix.length; i++)
            matrix[i] = readShortArray(in, nullable);
        return matrix;
    }
}
