/*
 * Pairs a short-array payload with its KeyAction tag; the shared static bufferSize starts at ten.
 */
package com.talsavia.ptsdk.input;

import com.talsavia.ptsdk.input.InputProtocol.KeyAction;

public class ReportData {
    public static int bufferSize = 10;

    public short[] data;
    public KeyAction meta;

    public ReportData(){
    }

    public ReportData(short[] data, KeyAction meta){
        this.data = data;
        this.meta = meta;
    }
}
