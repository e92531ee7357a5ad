/*
 * Stores ints in the "storage" record store through static helpers that open and close the store
 * on each call. Instance methods keep one named store open for appending and reading records.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public class RecordStoreWrapper {

	private String storeName;
	private RecordStore store = null;

	public RecordStoreWrapper() {}

	private static RecordStore openStore(String name) {
	    try {
	        return RecordStore.openRecordStore(name, true);
	    } catch (Exception e) { return null; }
	}

	/**
	 * Writes i as four little-endian bytes into the given record id; for 258 the bytes are 2, 1,
	 * 0, 0.
	 */
	public static void writeIntRecord(int record, int i) {

	    byte[] data = new byte[4];
	    int j = i;
	    for (int k = 0; k < 4; k++) {
	        data[k] = (byte) j;
	        j >>= 8;
	    }

	    RecordStore recordStore = openStore("storage");
	    if (recordStore == null) {
	        return;
	    }

	    try {
	        // Record ids start at 1, and setRecord needs the id to exist. A store with fewer than
	        // 1000 records first gets 1100 empty ones, so ids such as 1001 become writable.
	        if(recordStore.getNumRecords() < 1000) {
	            for(int jj=0; jj<1100;jj++) {
	                recordStore.addRecord(null,0,0);
	            }
	        }
	    } catch (Exception e) {}

	    // A failed write is ignored, and the method still tries to close the store.
	    try { recordStore.setRecord(record, data, 0, data.length); } catch (Exception e) {}

	    try { recordStore.closeRecordStore(); }
	    catch (Exception e) {
	    	 System.out.println(e.toString());
	    }
	}

	/**
	 * Returns null when the store cannot be opened, the record cannot be read, or closing fails.
	 */
	private static byte[] readRecordBytes(int recordId) {

	    RecordStore recordStore = openStore("storage");
	    if (recordStore == null) return null;

	    byte[] data;
	    try { data = recordStore.getRecord(recordId); }
	    catch (Exception e) { data = null; }

	    try { recordStore.closeRecordStore(); }
	    catch (Exception e) { return null; }

	    return data;
	}

	public static int readIntRecord(int record, int i) {
	    byte[] data = readRecordBytes(record);
	    // A record that cannot be read yields 1.
	    if (data == null) return 1;
		
	    long l = 0L;
	    // Rebuilds the int from bytes 3 down to 0, the reverse of writeIntRecord's little-endian
	    // layout.
	    for (int j = 3; j >= 0; j--) {
	        l <<= 8;
	        l |= data[j] & 0xFF;
	    }
	    return (int) l;
	}
	
	public RecordStoreWrapper(String newname) {
	    storeName = newname;
	}

	/**
	 * Opens or creates the named store and returns 0, or -1 on failure. The other instance methods
	 * use the store opened here; before that they give -1, null or an empty string.
	 */
	public int open(){
	    try{
	        store = RecordStore.openRecordStore(storeName, true );
	    }catch(Exception e){
	        return -1;
	    }

	    return 0;
	}

	public int close(){

	    try{
	        store.closeRecordStore();
	    }catch(Exception e){
	        return -1;
	    }

	    return 0;
	}
	public int delete(){
	    try{
	        store.closeRecordStore();
	        RecordStore.deleteRecordStore( storeName );
	    }catch(Exception e){
	        return -1;
	    }
	    return 0;
	}

	/**
	 * delete closes and removes the store, then open creates it again empty. Both return codes are
	 * ignored.
	 */
	public void reset(){
	    delete();
	    open();
	}

	public int appendRecord(byte[] data){
	    try{
	        store.addRecord( data, 0, data.length );
	    }catch(Exception e){
	        return -1;
	    }
	    return 0;
	}

	public byte[] readBytes(int index){
	        byte[] data = null;
	        try{
	                data = store.getRecord(index);
	        }catch(Exception e){
	        }
	        return data;
	}

	/**
	 * Builds the string one byte per char with no charset decoding. A missing record gives an
	 * empty string.
	 */
	public String readString(int index){
	        String s = "";
	        byte[] data=null;

	        try{
	                data = store.getRecord(index);  
	        }catch(Exception e){
	        }

	        if(data != null){
	                for(int i = 0; i < data.length; i++){
	                        s = s + ((char) data[i]);
	                }
	        }

	        return s;
	}

}
