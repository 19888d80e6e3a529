package GalroTec;

import java.util.ArrayList;

import norlavio.AclasArmPos;

public class USBPort extends GalroTec_2
{
	public String product = "";
	public String serial = "";
	public String manufacture = "";
	/**
	 * 0xFFFFFFFF stored in an int is -1, and the string constructor leaves both IDs at that value.
	 */
	int productID = 0xFFFFFFFF;
	int vendorID = 0xFFFFFFFF;

	static
	{
		AclasArmPos.load();
	}
	
	public USBPort(int productID,int vendorID)
	{
		this.productID = productID;
		this.vendorID = vendorID;		
	}
	
	public static native ArrayList<USBPort> getUSBPortList();
	public static native ArrayList<String>getSerialNumList();
	public USBPort(String product, String serial, String manufacture)
	{
		this.product = product;
		this.serial = serial;
		this.manufacture = manufacture;
	}

	@Override
	public int type()
	{
		return 1;
	}

	public String toString()
	{
		return "USB vendorID="+vendorID+" productID="+productID+" product="+product+" serial="+serial+" manufacture="+manufacture;
	}
	
	/**
	 * Type 0 matches printer markers and type 1 matches "EXT". A later match overwrites an earlier
	 * one, so the last match wins. No match, or any other type, returns "".
	 */
	public static String getDeviceName(int type)
	{
		String s = "";
		ArrayList<String> list = getSerialNumList();
		int size = list.size();
		if(size > 0){
			 for(int i = 0;i<size;i++)
			 {
				 String tmp = list.get(i);
				 switch(type)
					{
				 	case 0:
				 	//printer
				 		if(tmp.contains("PTR") || tmp.contains("DEV") || tmp.contains("5555") || tmp.contains("8888") || tmp.contains("PRN"))
					{						
							s = tmp;
					}
					break;
					case 1:
					if(tmp.contains("EXT"))
							s = tmp;
					break;
				}
			 }
		}
		return s;
	}
	
}
