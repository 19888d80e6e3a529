/*
 * Prints labels through BarPrinter over a WifiConnect to a LabelPrinter listening on a local port,
 * then reads back the exact bytes the device received, decoded as GB18030. connect builds a fresh
 * device and printer per call, and label fixes one layout that is encoded in each of the five
 * command sets. The bplt helper runs arbitrary calls on a BPLT printer the same way. Other tests
 * check copy counts, the name and font queries, and that the builder takes connection and command
 * set in either order. The memory query uses an in-process DeviceConnect that answers with a fixed
 * reply instead of a socket.
 */
package com.ralvedex.sdk.barcode.BarInstructionImpl;

import static org.junit.Assert.assertEquals;

import com.ralvedex.sdk.barcode.enumeration.InstructionType;
import com.ralvedex.sdk.barcode.enumeration.PaperMode;
import com.ralvedex.sdk.barcode.enumeration.Rotation;
import com.ralvedex.sdk.connect.IConnect.DeviceConnect;
import com.ralvedex.sdk.connect.connectImpl.WifiConnect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.devices.LabelPrinter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

/** A label in each command set, as a network label printer receives it. */
@RunWith(RobolectricTestRunner.class)
public class BarPrinterTest {
	/**
	 * Replaced on every connect call; tearDown closes whichever device was made last.
	 */
	private LabelPrinter device;

	private BarPrinter connect(InstructionType type) throws Exception {
		// The name and two font files given here are what bplzReadsThePrinterNameAndFonts expects
		// the queries to return.
		device = new LabelPrinter("LP-2024", "Z:A.FNT", "E:SIMHEI.TTF");
		// listen(0) lets the device take a free port, and the port it returns is where the
		// connection goes.
		WifiConnect wifi = new WifiConnect("127.0.0.1", device.listen(0));
		// The connection encodes with the same charset that printedText decodes with, so the
		// Chinese text round-trips.
		wifi.DecodeType("GB18030");
		wifi.connect();
		BarPrinter.BarPrinterBuilder builder = new BarPrinter.BarPrinterBuilder();
		builder.buildDeviceConnenct(wifi);
		builder.buildInstruction(type);
		return builder.getBarPrinter();
	}

	@After
	public void tearDown() throws Exception {
		if (device != null) {
			device.close();
		}
	}

	/** Two columns of 400 dots 16 apart, one text field, one label: the text repeats in the second column. */
	private String label(InstructionType type, String font) throws Exception {
		BarPrinter printer = connect(type);
		// Two columns of width 400 with a 16-dot gap make the 816-dot width in every command set,
		// and the second column's x is 10 + 400 + 16 = 426.
		printer.labelEdit().setColumn(2, 16);
		printer.labelEdit().setLabelSize(400, 240);
		printer.labelEdit().printText(10, 20, font, "奶茶", Rotation.Rotation0, 1, 1, 0);
		printer.labelControl().print(1, 1);
		// The bytes travel over a socket, so the test waits before reading what the device got.
		Thread.sleep(300);
		String text = device.printedText("GB18030");
		// Closed here because eachCommandSetEncodesTheLabel calls label five times, each with a
		// new device.
		device.close();
		return text;
	}

	@Test
	public void eachCommandSetEncodesTheLabel() throws Exception {
		assertEquals("\2N\r\n\2Kw0816\r\n\2c0240\r\n\2L\r\nA2\r\n"
						+ "121100000200010奶茶\r\n121100000200426奶茶\r\nQ0001\r\nE\r\n",
				label(InstructionType.BPLA, "2"));
		// In BPLC the text is expected only once, at the first column.
		assertEquals("! 0 200 200 240 1\r\nIN-DOTS\r\nPW 816\r\nPH 240\r\n"
						+ "SCALE-TEXT SIMSUN.TTF 1 1 10 20 奶茶\r\nPRINT\r\n",
				label(InstructionType.BPLC, "SIMSUN.TTF"));
		assertEquals("q816\r\nA10,20,0,8,1,1,N,\"奶茶\"\r\nA426,20,0,8,1,1,N,\"奶茶\"\r\nP1,1\r\n",
				label(InstructionType.BPLE, "8"));
		assertEquals("SIZE 816 dot,240 dot\r\nTEXT 10,20,\"TSS24.BF2\",0,1,1,0,\"奶茶\"\r\n"
						+ "TEXT 426,20,\"TSS24.BF2\",0,1,1,0,\"奶茶\"\r\nPRINT 1,1\r\n",
				label(InstructionType.BPLT, "TSS24.BF2"));
		assertEquals("^XA^PW816^LL240\r\n^A@N,1,1,E:SIMSUN.TTF^FO10,20^FH_^FD\r\n奶茶^FS\r\n"
						+ "^A@N,1,1,E:SIMSUN.TTF^FO426,20^FH_^FD\r\n奶茶^FS\r\n^PQ1,,1^XZ\r\n",
				label(InstructionType.BPLZ, "E:SIMSUN.TTF"));
	}

	/** What the printer got after the calls made on a BPLT printer. */
	private String bplt(Action calls) throws Exception {
		BarPrinter printer = connect(InstructionType.BPLT);
		calls.run(printer);
		Thread.sleep(300);
		return device.printedText("GB18030");
	}

	private interface Action {
		void run(BarPrinter printer) throws Exception;
	}

	@Test
	public void bpltDataMatrixIsTurnedInDegreesAndQuotedAfterAComma() throws Exception {
		// Rotation90 is written as R90, and the data follows the last comma in quotes.
		assertEquals("DMATRIX 10,20,0,0,X4,R90,0,0,\"A1\"\r\n",
				bplt(p -> p.labelEdit().printBarcodeDataMatrix(10, 20, Rotation.Rotation90, "A1", 0, 0, 4)));
	}

	@Test
	public void bpltGapPaperSensesGapsAndMarkPaperBlackLines() throws Exception {
		// WebSensing is expected to send GAP and MarkSensing BLINE, each as 2 mm with offset 0.
		assertEquals("GAP 2 mm,0\r\nBLINE 2 mm,0\r\n", bplt(p -> {
			p.labelConfig().setPaperMode(PaperMode.WebSensing);
			p.labelConfig().setPaperMode(PaperMode.MarkSensing);
		}));
	}

	@Test
	public void bpltClockGetsTheMonthFromOneAndTheHourOfTheDay() throws Exception {
		Calendar time = Calendar.getInstance();
		// Calendar.MARCH is 2 because months count from zero, yet the printer is sent "3"; hour 15
		// stays in 24-hour form.
		time.set(2024, Calendar.MARCH, 5, 15, 4, 6);
		assertEquals("@YEAR = \"2024\"\r\n@MONTH = \"3\"\r\n@DATE = \"5\"\r\n@HOUR = \"15\"\r\n"
				+ "@MINUTE = \"4\"\r\n@SECOND = \"6\"\r\n", bplt(p -> p.labelConfig().setClock(time)));
	}

	@Test
	public void bplaPrintsEachLabelTheCopiesAsked() throws Exception {
		// Two labels of three copies each give a quantity of 2 × 3 = 6, sent as Q0006.
		connect(InstructionType.BPLA).labelControl().print(2, 3);
		Thread.sleep(300);
		assertEquals("Q0006\r\nE\r\n", device.printedText("GB18030"));
	}

	@Test
	public void bplzReadsThePrinterNameAndFonts() throws Exception {
		BarPrinter printer = connect(InstructionType.BPLZ);
		assertEquals("LP-2024", printer.labelQuery().getPrinterName());
		assertEquals(new HashSet<>(Arrays.asList("Z:A.FNT", "E:SIMHEI.TTF")), printer.labelQuery().getFontFileName());
	}

	@Test
	public void aConnectionGivenAfterTheCommandSetStillPrints() throws Exception {
		device = new LabelPrinter("LP-2024");
		WifiConnect wifi = new WifiConnect("127.0.0.1", device.listen(0));
		wifi.DecodeType("GB18030");
		wifi.connect();
		BarPrinter.BarPrinterBuilder builder = new BarPrinter.BarPrinterBuilder();
		// The command set is given before the connection here, the reverse of connect.
		builder.buildInstruction(InstructionType.BPLE);
		builder.buildDeviceConnenct(wifi);
		BarPrinter printer = builder.getBarPrinter();
		printer.labelControl().print(1, 1);
		Thread.sleep(300);
		assertEquals("P1,1\r\n", device.printedText("GB18030"));
	}

	@Test
	public void bpleReadsTheRemainingMemory() throws Exception {
		// The reply's third field, 2048, is expected under "Flash" multiplied by 1024.
		final byte[] reply = "512,128,2048\r\n".getBytes(StandardCharsets.ISO_8859_1);
		DeviceConnect answering = new DeviceConnect() {
			public void connect() {}
			public void disconnect() {}
			public void write(byte[] data) {}
			public void write(String data) {}
			public int read(byte[] data) { return 0; }
			// Whatever keyword is asked for, the reply is copied in and its length returned, while
			// writes are dropped.
			public int readDataToString(byte[] data, String keyword) {
				System.arraycopy(reply, 0, data, 0, reply.length);
				return reply.length;
			}
			public void setTimeout(int timeout) {}
			public void setWaitTimeAfterRead(int time) {}
			public void setWaitTimeAfterWrite(int time) {}
			public void DecodeType(String type) {}
		};
		BarPrinter.BarPrinterBuilder builder = new BarPrinter.BarPrinterBuilder();
		builder.buildDeviceConnenct(answering);
		builder.buildInstruction(InstructionType.BPLE);
		assertEquals(Integer.valueOf(2048 * 1024), builder.getBarPrinter().labelQuery().getRemainingMemory().get("Flash"));
	}
}
