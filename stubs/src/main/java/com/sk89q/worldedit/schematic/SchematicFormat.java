// Stand-in for WorldEdit's SchematicFormat: reads MCEdit .schematic files (gzip NBT).
package com.sk89q.worldedit.schematic;

import com.sk89q.worldedit.CuboidClipboard;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.data.DataException;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class SchematicFormat {
	private static final SchematicFormat MCEDIT = new SchematicFormat();

	/** The MCEdit format if the file is a gzip NBT compound with a Blocks tag, else null. */
	public static SchematicFormat getFormat(File file) {
		try {
			// WorldEdit recognises an MCEdit schematic by its Materials tag being "Alpha"; this
			// stub only looks for a Blocks tag.
			return readRoot(file).containsKey("Blocks") ? MCEDIT : null;
		} catch (IOException | DataException e) {
			return null;
		}
	}

	public CuboidClipboard load(File file) throws IOException, DataException {
		Map<String, Object> tags = readRoot(file);
		int w = (Short) get(tags, "Width", Short.class), h = (Short) get(tags, "Height", Short.class), l = (Short) get(tags, "Length", Short.class);
		// AddBlocks is never read, so ids above 255 are lost. TileEntities are skipped, so signs
		// and chests load without their contents. WorldEdit reads both.
		byte[] blocks = (byte[]) get(tags, "Blocks", byte[].class), data = (byte[]) get(tags, "Data", byte[].class);
		if (blocks.length != w * h * l || data.length != blocks.length)
			throw new DataException("Blocks/Data length " + blocks.length + "/" + data.length + " is not " + w + "x" + h + "x" + l);
		return new CuboidClipboard(w, h, l, blocks, data, new Vector(offset(tags, "X"), offset(tags, "Y"), offset(tags, "Z")));
	}

	private static Object get(Map<String, Object> tags, String name, Class<?> type) throws DataException {
		Object v = tags.get(name);
		if (!type.isInstance(v)) throw new DataException("schematic has no " + type.getSimpleName() + " tag " + name);
		return v;
	}

	private static int offset(Map<String, Object> tags, String axis) {
		Object v = tags.get("WEOffset" + axis);
		return v instanceof Integer ? (Integer) v : 0;
	}

	/** The named tags of the root compound "Schematic"; nested lists and compounds are skipped. */
	private static Map<String, Object> readRoot(File file) throws IOException, DataException {
		InputStream raw = new FileInputStream(file);
		try (raw) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(raw)));
			if (in.readByte() != 10) throw new DataException("root tag is not a compound");
			String root = in.readUTF();
			if (!root.equals("Schematic")) throw new DataException("root tag is '" + root + "', not 'Schematic'");
			Map<String, Object> tags = new HashMap<>();
			for (int type; (type = in.readByte()) != 0;) {
				String name = in.readUTF();
				tags.put(name, payload(in, type));
			}
			return tags;
		} catch (IOException e) {
			throw new DataException("not a gzip NBT file: " + e.getMessage());
		}
	}

	private static Object payload(DataInputStream in, int type) throws IOException, DataException {
		switch (type) {
		case 1: return in.readByte();
		case 2: return in.readShort();
		case 3: return in.readInt();
		case 4: return in.readLong();
		case 5: return in.readFloat();
		case 6: return in.readDouble();
		case 7:
			byte[] b = new byte[in.readInt()];
			in.readFully(b);
			return b;
		case 8: return in.readUTF();
		case 9:
			int t = in.readByte(), n = in.readInt();
			for (int i = 0; i < n; i++) payload(in, t);
			return null;
		case 10:
			for (int c; (c = in.readByte()) != 0;) {
				in.readUTF();
				payload(in, c);
			}
			return null;
		case 11:
			in.skipNBytes(4L * in.readInt());
			return null;
		default: throw new DataException("unknown NBT tag type " + type);
		}
	}
}
