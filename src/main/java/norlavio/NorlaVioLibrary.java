package norlavio;

import android.util.Log;

public class NorlaVioLibrary {

	 public static class MachineCodeInfo
		{
			public String mcBoardType = "";
			public byte   mcMainDisplay = 0;
			public byte   mcCustomerDisplay = 0;
			public byte   mcMaxWeight = 0;
			public byte   mcPrnType = 0;
			public byte   mcWifi = 0;
			public byte   mcRfid = 0;
			public byte   mcMsr = 0;
			public byte   mcIButton = 0;
			public byte   mcSmartCard = 0;
			public byte   mcNfc = 0;
			public byte   mcPara1 = 0;
			public byte   mcPara2 = 0;
		}

	

    public static final String tag= "NorlaVioLibrary";
	/**
	 * One shared instance is returned to every caller and overwritten in place by each successful
	 * read.
	 */
	private static MachineCodeInfo codeInfo = new MachineCodeInfo();

	static {
		AclasArmPos.load();
	}
	
	public native int Init(String param);
	public native int UnInit();
	public native String Version();
	public native String GetOEM();
	public native String GetSerialNumber();
	public native String GetFirmwareVersion();
	public native int SetSerialNumber(String sn);
	private native boolean SetMachineCode(byte[] mc);
	private static native byte[] GetMachineCode();

	public boolean SetMachineCodeInfo(byte[] mc){
		return SetMachineCode(mc);
	}

	public static MachineCodeInfo GetMachineCodeInfo(){
		byte[] info = GetMachineCode();
		// Fewer than 11 bytes leaves the cached info untouched, so callers get the previous
		// values, or the defaults on the first call.
		if(info != null && info.length>=11)
		{
			Log.d(tag,"getMachineCodeInfo:"+info);
			switch (info[0])
			{
				case 65: codeInfo.mcBoardType = "POV"; break;
				case 66: codeInfo.mcBoardType = "PO3"; break;
				case 67: codeInfo.mcBoardType = "PO4"; break;
				case 68: codeInfo.mcBoardType = "PO5"; break;
				case 69: codeInfo.mcBoardType = "PO6"; break;
				case 70: codeInfo.mcBoardType = "PO9"; break;
				case 71: codeInfo.mcBoardType = "TS2"; break;
				case 72: codeInfo.mcBoardType = "TS3"; break;
				case 73: codeInfo.mcBoardType = "TS4"; break;
				case 74: codeInfo.mcBoardType = "TS5"; break;
				case 75: codeInfo.mcBoardType = "TS9"; break;
				case 76: codeInfo.mcBoardType = "TSA"; break;
				case 77: codeInfo.mcBoardType = "TSH"; break;
				case 78: codeInfo.mcBoardType = "AOW"; break;
				// An unlisted first byte keeps the previous board type.
				case 79: codeInfo.mcBoardType = "POA"; break;
			}

			codeInfo.mcMainDisplay = info[1];
			codeInfo.mcCustomerDisplay = info[2];
			codeInfo.mcMaxWeight = info[3];
			codeInfo.mcPrnType = info[4];
			codeInfo.mcWifi = info[5];
			codeInfo.mcRfid = info[6];
			codeInfo.mcMsr = info[7];
			codeInfo.mcIButton = info[8];
			codeInfo.mcSmartCard = info[9];
			// mcPara1 and mcPara2 are never filled from the machine code here.
			codeInfo.mcNfc = info[10];
		}

		return codeInfo;
	}

	/**
	 * Reads the cached printer type, so GetMachineCodeInfo must run first. Before that mcPrnType
	 * is 0, which gives -1 here and false from HasCut and HasWordLib.
	 */
	public static int GetPrinterWidthType(){

		int wtype = -1;
		switch (codeInfo.mcPrnType){
			case 0x42:
			case 0x43:
			case 0x44:
			case 0x45:
				wtype=0;
				break;
			case 0x46:
			case 0x47:
				wtype = 1;
				break;
			default:
				break;
		}

		return wtype;
	}

	public static boolean HasCut() {
		boolean hasCut = false;
		switch (codeInfo.mcPrnType){
			case 0x42://'B'
			case 0x43://'C'

			case 0x46://'F'
			case 0x47://'G'
				hasCut=true;
				break;
			default:
				break;
		}
		return hasCut;
	}

	public static boolean HasWordLib() {
		boolean hasWL = false;
		switch (codeInfo.mcPrnType) {
			case 0x43://'C'
			case 0x45://'E'
			case 0x47://'G'
				hasWL = true;
				break;
			default:
				break;
		}

		return hasWL;
	}
}
