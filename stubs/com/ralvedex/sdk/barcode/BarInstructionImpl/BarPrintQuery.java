// Stand-in for the label-printer SDK class com.ralvedex.sdk.barcode.BarInstructionImpl.BarPrintQuery (not served).
package com.ralvedex.sdk.barcode.BarInstructionImpl;

/**
 * The printer status last read by a command set's getPrinterStatus: one int per field of the
 * printer's status reply (flags are 1 when set). The is* queries read it.
 */
public class BarPrintQuery {
    public int InterfaceSettings;
    public int PaperOutFlag;
    public int PauseFlag;
    public int LabelLength;
    public int NumberOfFormats;
    public int BufferFull;
    public int ComDiagnosticModeFlag;
    public int PartialFormatFlag;
    public int Unused;
    public int CorruptRAMFlag;
    public int UnderTemperatureRange;
    public int OverTemperatureRange;
    public int FunctionSetting;
    public int Unused1;
    public int PrintHeadPutUp;
    public int RibbonFlag;
    public int PrintModeFlag;
    public int PrintMode;
    public int PrintWidth;
    public int LabelWaitFlag;
    public int AvailableLabelLength;
    public int PrintWhilePrinting;
    public int NumOfRAMImage;
    public int CutterError;

    /** Clears every field before a new status reply is read. */
    public void init() {
        InterfaceSettings = PaperOutFlag = PauseFlag = LabelLength = NumberOfFormats = BufferFull = 0;
        ComDiagnosticModeFlag = PartialFormatFlag = Unused = CorruptRAMFlag = UnderTemperatureRange = 0;
        OverTemperatureRange = FunctionSetting = Unused1 = PrintHeadPutUp = RibbonFlag = 0;
        PrintModeFlag = PrintMode = PrintWidth = LabelWaitFlag = AvailableLabelLength = 0;
        PrintWhilePrinting = NumOfRAMImage = CutterError = 0;
    }
}
