package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * String settings kept in the record store, one record store per key, so they outlive a restart.
 */
public final class SettingsStore {

	public static String read(String key) {
		try {
			// false: a key that was never written does not get a store. The exception then reads
			// as "".
			RecordStore store = RecordStore.openRecordStore(key, false);
			try {
				// A key that was never written, or an empty record, reads as "".
				byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
				return data == null ? "" : new String(data, "UTF-8");
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			return "";
		}
	}

	public static void write(String key, String value) {
		try {
			RecordStore store = RecordStore.openRecordStore(key, true);
			byte[] data = value.getBytes("UTF-8");
			// The first write adds record 1, and later writes replace it.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Exception in SettingsStore " + e);
		}
	}
}
