/*
 * Keeps the settings in one record of the RMS store "Centurion": a boolean, three ints, the
 * current path as UTF, two ints, then 45 colour ints. hasSaved reads that record into Config and
 * into saved, load hands saved out, and save writes Config and Config.colors back, so reads and
 * writes must keep the same field order.
 */
package Centurion.files;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// the settings kept in RMS
public final class Defaults {

	/**
	 * Fifteen colours of three components each, flattened; filled by hasSaved or save.
	 */
	private static int[] saved = new int[45];

	// reads the saved settings into Config; false when there are none (the first start)
	public static final boolean hasSaved() {
		try {
			RecordStore db = RecordStore.openRecordStore("Centurion", false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(db.getRecord(1)));
			db.closeRecordStore();
			Config.promptEnabled = in.readBoolean();
			Config.langId = in.readInt();
			Config.fontSet = in.readInt();
			Config.schemeId = in.readInt();
			Config.currentPath = in.readUTF();
			Config.pageSize = in.readInt();
			Config.pageOffset = in.readInt();
			for (int i = 0; i < 45; i++) {
				saved[i] = in.readInt();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// the saved custom colour scheme
	public static final int[] load(int[] table) {
		System.arraycopy(saved, 0, table, 0, 45);
		return table;
	}

	// saves the settings and the colours in use
	public static final void save() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBoolean(Config.promptEnabled);
		out.writeInt(Config.langId);
		out.writeInt(Config.fontSet);
		out.writeInt(Config.schemeId);
		out.writeUTF(Config.currentPath);
		out.writeInt(Config.pageSize);
		out.writeInt(Config.pageOffset);
		for (int i = 0; i < 45; i++) {
			saved[i] = Config.colors[i / 3][i % 3];
			out.writeInt(saved[i]);
		}
		out.close();
		byte[] frame = bytes.toByteArray();
		RecordStore db = RecordStore.openRecordStore("Centurion", true);
		// The first save adds the record; later saves overwrite record 1.
		if (db.getNumRecords() > 0) {
			db.setRecord(1, frame, 0, frame.length);
		} else {
			db.addRecord(frame, 0, frame.length);
		}
		db.closeRecordStore();
	}
}
