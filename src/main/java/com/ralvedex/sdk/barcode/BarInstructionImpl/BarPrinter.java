/*
 * Holds a label printer's six command groups (config, control, edit, format, image-and-font and
 * query), which the nested builder fills from one chosen instruction set. The builder needs a
 * device connection and an instruction type, in either order: each instruction choice builds a
 * command object from the current connection and creates all six groups as inner instances of it,
 * and setting the connection later rebuilds them. getBarPrinter returns the one BarPrinter the
 * builder created when it was constructed, so later builder calls change a printer already handed
 * out.
 */
package com.ralvedex.sdk.barcode.BarInstructionImpl;

import com.ralvedex.sdk.barcode.IBarInstruction.ILabelConfig;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelEdit;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelFormat;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelImageAndFont;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelQuery;
import com.ralvedex.sdk.barcode.enumeration.InstructionType;
import com.ralvedex.sdk.connect.IConnect.DeviceConnect;

/**
 * 标签打印机操作类
 * 1、此类属于桥接模式
 * 2、此类内部使用建造者模式消除传入参数的繁琐以及不易控制
 */
public class BarPrinter {
	/**
	 * Private so instances come only from BarPrinterBuilder, which fills the fields through the
	 * protected setters.
	 */
	private  BarPrinter() {} 
	/**
	 * 标签配置设置
	 */
	private ILabelConfig mLabelConfig=null;
	/**
	 * 控制指令
	 */
	private ILabelControl mLabelControl=null;
	/**
	 * 标签编辑指令
	 */
	private ILabelEdit mLabelEdit=null;
	/**
	 * 标签格式化指令
	 */
	private ILabelFormat mLabelFormat=null;
	/**
	 * 标签图像及字体
	 */
	private ILabelImageAndFont mLabelImageAndFont=null;
	/**
	 * 标签查询指令
	 */
	private ILabelQuery mLabelQuery=null;
	
	@Override
	protected void finalize() {
	
	}
	
	/**
	 * Protected, so code in this package, the builder included, can replace a group after
	 * construction.
	 */
	protected void setLabelConfig(ILabelConfig mLabelConfig) {
		this.mLabelConfig = mLabelConfig;
	}

	protected void setLabelControl(ILabelControl mLabelControl) {
		this.mLabelControl = mLabelControl;
	}

	protected void setLabelEdit(ILabelEdit mLabelEdit) {
		this.mLabelEdit = mLabelEdit;
	}

	protected void setLabelFormat(ILabelFormat mLabelFormat) {
		this.mLabelFormat = mLabelFormat;
	}

	protected void setLabelImageAndFont(ILabelImageAndFont mLabelImageAndFont) {
		this.mLabelImageAndFont = mLabelImageAndFont;
	}

	protected void setLabelQuery(ILabelQuery mLabelQuery) {
		this.mLabelQuery = mLabelQuery;
	}
	
	/**
	 * Each getter returns null until buildInstruction has run, and also after it ran with a type
	 * that has no case there.
	 */
	public ILabelConfig labelConfig() {
		return mLabelConfig;
	}



	public ILabelControl labelControl() {
		return mLabelControl;
	}



	public ILabelEdit labelEdit() {
		return mLabelEdit;
	}



	public ILabelFormat labelFormat() {
		return mLabelFormat;
	}



	public ILabelImageAndFont labelImageAndFont() {
		return mLabelImageAndFont;
	}



	public ILabelQuery labelQuery() {
		return mLabelQuery;
	}



	/**
	 * 标签打印机操作类的建造者类，采用建造者模式，消除繁琐的构造函数
	 */
	public static class BarPrinterBuilder {
		/**
		 * 打印机类的连接类
		 */
		private DeviceConnect mConnect;
		/**
		 * 当前打印机的指令
		 */
		private InstructionType mInstruction=null;
		/**
		 * 打印机类的中间变量，使用完毕后返回此变量
		 */
		private BarPrinter mBarPrinter=new BarPrinter();
		
		/**
		 * 建造者第二步，第一步是创建本类，需要建造者，连接
		 * @param connect 连接类
		 */
		public void buildDeviceConnenct(DeviceConnect connect) {
			// buildInstruction passes mConnect to the command set. If the instruction set was
			// chosen before this call, it is rebuilt here so the command objects get this
			// connection.
			mConnect =connect;
			if(mInstruction!=null) {
				buildInstruction(mInstruction);
			}
		}
		
		/**
		 * 选择使用的指令集，创建出BarPrinter（桥接模式）
		 * @param instruction 指令集类型，不支持的类型将所有指令置空
		 */
		public void buildInstruction(InstructionType instruction){
			// Stored before the switch so buildDeviceConnenct can replay this choice; a null type
			// makes the enum switch throw NullPointerException.
			this.mInstruction=instruction;
			ILabelConfig LabelConfig=null;
			ILabelControl LabelControl=null;
			ILabelEdit LabelEdit=null;
			ILabelFormat LabelFormat=null;
			ILabelImageAndFont LabelImageAndFont=null;
			ILabelQuery LabelQuery=null;
			switch (mInstruction) {
			case BPLZ:{
				// builder receives mConnect as it is now, null if no connection was set yet; the
				// six groups are inner instances sharing this one command object.
				CommondMethedBPLZ  mCommondMethedBPLZ=CommondMethedBPLZ.builder(mConnect);
				LabelConfig=mCommondMethedBPLZ.new LabelConfigBPLZ();
				LabelControl=mCommondMethedBPLZ.new LabelControlBPLZ();
				LabelEdit=mCommondMethedBPLZ.new LabelEditBPLZ();
				LabelFormat=mCommondMethedBPLZ.new LabelFormatBPLZ();
				LabelImageAndFont=mCommondMethedBPLZ.new LabelImageAndFontBPLZ();
				LabelQuery=mCommondMethedBPLZ.new LabelQueryBPLZ();
				break;
			}
			case BPLE:{
				CommondMethedBPLE  mCommondMethedBPLE=CommondMethedBPLE.builder(mConnect);
				LabelConfig=mCommondMethedBPLE.new LabelConfigBPLE();
				LabelControl=mCommondMethedBPLE.new LabelControlBPLE();
				LabelEdit=mCommondMethedBPLE.new LabelEditBPLE();
				LabelFormat=mCommondMethedBPLE.new LabelFormatBPLE();
				LabelImageAndFont=mCommondMethedBPLE.new LabelImageAndFontBPLE();
				LabelQuery=mCommondMethedBPLE.new LabelQueryBPLE();
				break;
			}case BPLT:{
				CommondMethedBPLT mCommondMethedBPLT=CommondMethedBPLT.builder(mConnect);
				LabelConfig=mCommondMethedBPLT.new LabelConfigBPLT();
				LabelControl=mCommondMethedBPLT.new LabelControlBPLT();
				LabelEdit=mCommondMethedBPLT.new LabelEditBPLT();
				LabelFormat=mCommondMethedBPLT.new LabelFormatBPLT();
				LabelImageAndFont=mCommondMethedBPLT.new LabelImageAndFontBPLT();
				LabelQuery=mCommondMethedBPLT.new LabelQueryBPLT();
				break;
			}case BPLC:{
				CommondMethedBPLC    mCommondMethedBPLC=CommondMethedBPLC.builder(mConnect);
				LabelConfig=mCommondMethedBPLC.new LabelConfigBPLC();
				LabelControl=mCommondMethedBPLC.new LabelContolBPLC();
				LabelEdit=mCommondMethedBPLC.new LabelEditBPLC();
				LabelFormat=mCommondMethedBPLC.new LabelFormatBPLC();
				LabelImageAndFont=mCommondMethedBPLC.new LabelImageAndFontBPLC();
				LabelQuery=mCommondMethedBPLC.new LabelQueryBPLC();
				break;
			}case BPLA:{
				CommandMethodBPLA     mCommandMethodBPLA=CommandMethodBPLA.builder(mConnect);
				LabelConfig=mCommandMethodBPLA.new LabelConfigBPLA();
				LabelControl=mCommandMethodBPLA.new LabelControlBPLA();
				LabelEdit=mCommandMethodBPLA.new LabelEditBPLA();
				LabelFormat=mCommandMethodBPLA.new LabelFormatBPLA();
				LabelImageAndFont=mCommandMethodBPLA.new LabelImageAndFontBPLA();
				LabelQuery=mCommandMethodBPLA.new LabelQueryBPLA();
				break;
			}
			// Other types leave all six locals null.
			default:
				break;
			}
			// The setters run for every type, so a rebuild replaces all six groups and an
			// unsupported type clears any set before.
			mBarPrinter.setLabelConfig(LabelConfig);
			mBarPrinter.setLabelControl(LabelControl);
			mBarPrinter.setLabelEdit(LabelEdit);
			mBarPrinter.setLabelFormat(LabelFormat);
			mBarPrinter.setLabelImageAndFont(LabelImageAndFont);
			mBarPrinter.setLabelQuery(LabelQuery);
		}
		
		/**
		 * 返回建造好的打印机，连接或指令集未设置时抛出异常
		 * @return 打印机操作类
		 */
		public BarPrinter getBarPrinter() {
			// Both checks throw IllegalArgumentException with no message; neither checks that the
			// instruction type had a case in buildInstruction, so the groups may all be null.
			if(mConnect==null) {
				throw new IllegalArgumentException();
			}
			if(mInstruction==null) {
				throw new IllegalArgumentException();
			}
			// The same instance is returned on every call.
			return mBarPrinter;
		}
	}
}
