/*
 * Maps a barcode format name, written without underscores, to the numeric type code that starts
 * each scan result. DecodeHandler strips the underscores from the decoder's format name before
 * calling here, so QR_CODE becomes QRCODE and yields 64.
 */
package app.qrscan;

import lib.text.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class BarcodeTypes {
	
	 private static Map<String, Integer> typeCodes;
	 
	 /**
	  * Returns 0 when StringUtils.isEmpty reports the name empty, and null for any name not in the
	  * table, such as DATAMATRIX.
	  */
	 public static Integer getTypeCode(String name) {
		 if(StringUtils.isEmpty(name)) {
			 return 0;
		 }
		 // The table is filled on the first call with a non-empty name and reused by every later
		 // call.
		 if (null == typeCodes || typeCodes.size() == 0) {
			typeCodes = new HashMap<String,Integer>();
	        typeCodes.put("PARTIAL",       1);     
	        typeCodes.put("EAN8",          8);     
	        typeCodes.put("UPCE",          9);	
	        typeCodes.put("ISBN10",        10);	
	        typeCodes.put("UPCA",          12);	
	        typeCodes.put("EAN13",         13);	
	        typeCodes.put("ISBN13",        14);	
	        typeCodes.put("I25",       	  25);	
	        typeCodes.put("DATABAR",       34);	
	        typeCodes.put("DATABAR_EXP",   35);	
	        typeCodes.put("CODABAR",       38);	
	        typeCodes.put("CODE39",        39);	
	        typeCodes.put("PDF417",      57);	
	        typeCodes.put("QRCODE",        64);	
	        typeCodes.put("CODE93",        93);	
	        typeCodes.put("CODE128",       128);	
		 }
		 return typeCodes.get(name);
	 }
	 

}
