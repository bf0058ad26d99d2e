/*
 * Stand-in for the barcode-scanner SDK class of the PDA device, written for this project. It has
 * only the members AgentRukuDetailActivity calls and drives no hardware. On the device, output
 * mode 1 makes every scan arrive as the broadcast android.intent.action.SCANRESULT with the
 * decoded barcode in the String extra "value"; a test, or the start, sends that broadcast in the
 * scanner's place.
 */
package com.telnovan.agent.utils;

import android.content.Context;

public class ScannerInterface {

	private Context context;
	private int outputMode;

	public ScannerInterface(Context context) {
		this.context = context;
	}

	/**
	 * 1: scans are sent as the SCANRESULT broadcast; 0: the scanner's default output, restored
	 * while the screen is paused.
	 */
	public void setOutputMode(int mode) {
		this.outputMode = mode;
	}
}
