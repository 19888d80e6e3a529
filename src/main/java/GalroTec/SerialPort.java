package GalroTec;

public class SerialPort extends GalroTec_2
{
	public  String path = "";
	public  int baundrate = 9600;
	public SerialPort(String path,int baundrate)
	{
		this.path = path;
		this.baundrate = baundrate;
	}
	@Override
	public int type() 
	{
		// Type 0 identifies a serial port; USBPort reports 1.
		return 0;
	}
	public String toString()
	{
		return "Uart: Path= "+path+" Baundrate= "+baundrate;
	}
}
