/*
 * Builds and holds the tables that map an incoming code to a ReportData entry, which pairs a short
 * array with a processor object. Building happens in the constructor: a fixed default table, a
 * fixed basic table, then entries parsed from the binary resource "k.b" into the current table,
 * with the basic table merged in last. setMode swaps the current table between the parsed one and
 * the defaults. setEntriesEnabled swaps the entries for codes 242 and 103 between their basic and
 * file-loaded versions, and getMode reports which version of 242 is current. The file parse
 * depends on AppConfig.mouseShow and GlobalData screen size and activity being set before the
 * first getInstance call.
 */
package com.talsavia.ptsdk.input;

import android.content.Context;

import com.talsavia.ptsdk.debug.ByteUtil;
import com.talsavia.ptsdk.debug.DebugLog;
import com.talsavia.ptsdk.debug.ResourceLoader;
import com.talsavia.ptsdk.input.global.GlobalData;
import com.talsavia.ptsdk.input.processor.ButtonProcessor;
import com.talsavia.ptsdk.input.processor.DpadProcessor;
import com.talsavia.ptsdk.input.processor.HatProcessor;
import com.talsavia.ptsdk.input.processor.InputConfig;
import com.talsavia.ptsdk.input.processor.KeyProcessor;
import com.talsavia.ptsdk.input.processor.MouseProcessor;
import com.talsavia.ptsdk.input.processor.TriggerProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class EventMapper
{
    private static EventMapper instance = null;

    /**
     * Built by loadBasicMappings and copied over the parsed table at the end of loadConfig. Its
     * entries therefore win over file entries with the same code.
     */
    private HashMap<Integer, ReportData> basicMappings = new HashMap<Integer, ReportData>(); // 基本映射表，总是会被导入到映射表中
    private HashMap<Integer, ReportData> mappings = new HashMap<Integer, ReportData>(); // 映射表，按键码索引的映射关系，当前的映射表，根据映射模式而定
    private HashMap<Integer, ReportData> defaultMappings = new HashMap<Integer, ReportData>(); // 默认映射
    /**
     * The constructor points this at the parsed table, so the first setMode(1) before any other
     * mode is set restores that same table.
     */
    private HashMap<Integer, ReportData> savedMappings = null; // 保存的映射表，此引用会随着映射表一起变化，当映射表处于默认状态，此值会保存原映射表

    /**
     * When AppConfig.mouseShow is true, loadConfig keeps the file's entries for 242 and 103 here,
     * and setEntriesEnabled(false) puts them back into the current table. Either may stay null if
     * the file has no such code.
     */
    private ReportData entry242;
    private ReportData entry103;
    /**
     * Set true in the constructor. No shown method changes it.
     */
    private boolean ready; // 是否准备好
    public boolean hasCode241 = false; // 是否包含键码241
    /**
     * Only recorded and logged by setMode. getMode works out the mode from the table contents
     * instead.
     */
    private int mappingMode; // 映射模式

    public EventMapper()
    {
        entry242 = null;
        entry103 = null;
        ready = true;
        mappingMode = 1;

        init();
        savedMappings = mappings;
    }

    public static EventMapper getInstance()
    {
        if (instance == null)
            instance = new EventMapper();
        return instance;
    }

    // 将 1920x1080 基准坐标缩放到当前屏幕尺寸
    private void scaleAxes(short axes[], int start, int count)
    {
        // Each of the count x/y pairs starting at index start is scaled in int arithmetic and cast
        // back to short. For example, x = 960 on a 1280-wide screen gives 960 * 1280 / 1920 = 640.
        for (int i = 0; i < count; ++i)
        {
            axes[i * 2 + start] = (short) (axes[i * 2 + start] * GlobalData.screenWidth / 1920);
            axes[i * 2 + start + 1] = (short) (axes[i * 2 + start + 1] * GlobalData.screenHeight / 1080);
        }
    }

    private ReportData getBasic(int keycode)
    {
        if (basicMappings == null)
            return null;
        return basicMappings.get(keycode);
    }

    private void loadDefaults()
    {
        // Each array is laid out as {code, target code, argument}, and the processor matches the
        // target code the same way loadConfig does: 2 gets ButtonProcessor and 20 gets
        // KeyProcessor.
        defaultMappings.clear();

        short[] d96 = {96, 2, 23};
        defaultMappings.put(96, new ReportData(d96, ButtonProcessor.create()));

        short[] d97 = {97, 2, 23};
        defaultMappings.put(97, new ReportData(d97, ButtonProcessor.create()));

        short[] d99 = {99, 2, 23};
        defaultMappings.put(99, new ReportData(d99, ButtonProcessor.create()));

        short[] d100 = {100, 2, 23};
        defaultMappings.put(100, new ReportData(d100, ButtonProcessor.create()));

        short[] d4 = {4, 2, 4};
        defaultMappings.put(4, new ReportData(d4, ButtonProcessor.create()));

        short[] d19 = {19, 2, 19};
        defaultMappings.put(19, new ReportData(d19, ButtonProcessor.create()));

        short[] d20 = {20, 2, 20};
        defaultMappings.put(20, new ReportData(d20, ButtonProcessor.create()));

        short[] d21 = {21, 2, 21};
        defaultMappings.put(21, new ReportData(d21, ButtonProcessor.create()));

        short[] d22 = {22, 2, 22};
        defaultMappings.put(22, new ReportData(d22, ButtonProcessor.create()));

        short[] d108 = {108, 20, 3};
        defaultMappings.put(108, new ReportData(d108, KeyProcessor.create()));

    }

    /**
     * Mode 1 restores the table saved when leaving mode 1. Any other mode saves the current table,
     * unless it is already the defaults, and switches to the defaults.
     */
    public void setMode(int mode)
    {
        if (mode == 1)
        {
            mappings = savedMappings;
        }
        else
        {
            // Skipping the save when the defaults are already current keeps a second non-1 mode
            // from overwriting the saved table with the defaults.
            if (mappings != defaultMappings)
                savedMappings = mappings;
            mappings = defaultMappings;
        }

        this.mappingMode = mode;
        DebugLog.logInfo("EventMapper", "Set Mapping Mode: " + mappingMode);
    }

    public void setEntriesEnabled(boolean enabled)
    {
        // Writes into whichever table is current, which is the defaults in a mode other than 1.
        // When AppConfig.mouseShow was false, there is no basic 103, so getBasic returns null and
        // 103 maps to null.
        if (enabled)
        {
            mappings.put(242, getBasic(242));
            mappings.put(103, getBasic(103));
        }
        else
        {
            // After this, mappings.get(242) equals entry242, so getMode returns 2, even when both
            // are null.
            mappings.put(242, entry242);
            mappings.put(103, entry103);
        }
    }

    public boolean loadConfig(Context context) throws IOException
    {
        // The table is emptied before the stream is opened, so a missing resource returns false
        // and leaves an empty table.
        mappings.clear();
        InputStream inputStream = ResourceLoader.openStream(context, "k.b");
        if (inputStream == null)
            return false;

        // Each count is one byte from read(), and only the entry count drives the loop.
        int targetCodeCount = inputStream.read(); // 目标码映射关系的个数
        DebugLog.logInfo("EventMapper", "Get Configuration count: " + targetCodeCount);

        int mappingCount = inputStream.read(); // 映射表的项个数
        DebugLog.logInfo("EventMapper", "Get Mapping count: " + mappingCount);

        int argCount = 0;
        byte[] buffer = new byte[ReportData.bufferSize * 2];
        int i = mappingCount;

        while (i-- != 0)
        {
            // Each entry is a code short, a target-code short, then the number of argument shorts
            // set by the switch below, stored from data[2] onward.
            short[] data = new short[ReportData.bufferSize];

            // 读取键码与目标码
            inputStream.read(buffer, 0, 2);
            data[0] = ByteUtil.toShort(buffer);

            inputStream.read(buffer, 0, 2);
            data[1] = ByteUtil.toShort(buffer);

            switch (data[1])
            {
                case 1: argCount = 0; break;
                case 2: argCount = 1; break;
                case 3: argCount = 2; break;
                case 4: argCount = 4; break;
                case 5: argCount = 6; break;
                case 6: argCount = 4; break;
                case 7: argCount = 8; break;
                case 8: argCount = 4; break;
                case 20: argCount = 1; break;
                case 21: argCount = 0; break;
                default: DebugLog.logError("EventMapper", "Unknown Target Code:" + (int) buffer[1]); continue;
            }

            // The argument bytes are read in one block and then decoded two bytes at a time. For
            // example, target code 4 reads 8 bytes into data[2] through data[5].
            inputStream.read(buffer, 0, argCount * 2);
            for (int j = 0; j < argCount; ++j)
            {
                byte[] argBuf = {buffer[j * 2], buffer[j * 2 + 1]};
                data[2 + j] = ByteUtil.toShort(argBuf);
            }

            ReportData reportData = new ReportData();
            switch (data[1])
            {
                case 1: reportData.meta = InputConfig.create(); break;
                case 2: reportData.meta = ButtonProcessor.create(); break;
                case 3:
                    reportData.meta = MouseProcessor.create();
                    // Only the first argument pair, data[2] and data[3], is treated as a
                    // coordinate and scaled.
                    scaleAxes(data, 2, 1);
                    break;
                case 4:
                    reportData.meta = HatProcessor.create();
                    scaleAxes(data, 2, 1);
                    break;
                case 5:
                    reportData.meta = DpadProcessor.create();
                    // Target code 5 has six arguments, but only the first two pairs are scaled:
                    // data[2] through data[5]. data[6] and data[7] are kept as read.
                    scaleAxes(data, 2, 2);
                    break;
                case 20: reportData.meta = KeyProcessor.create(); break;
                case 21: reportData.meta = TriggerProcessor.create(); break;
                // Target codes 6, 7 and 8 pass the first switch and get their arguments read, but
                // no processor is set here.
                default: DebugLog.logWarn("EventMapper", "Not implement processor: " + data[1]); break;
            }

            reportData.data = data;

            // With the mouse shown, a 242 entry is saved aside and also stored, because the 103
            // test's else branch takes it. A 103 entry is only saved aside.
            if (AppConfig.mouseShow)
            {
                if (data[0] == 242)
                    entry242 = reportData;
                if (data[0] == 103)
                    entry103 = reportData;
                else
                    mappings.put((int) reportData.data[0], reportData);
            }
            else
            {
                mappings.put((int) reportData.data[0], reportData);
            }

            if (data[0] == 241)
                hasCode241 = true;
        }

        // Runs after every file entry is stored, so codes in the basic table, including 242,
        // always end up with their basic entry after a successful load.
        mappings.putAll(basicMappings);
        inputStream.close();
        DebugLog.logInfo("EventMapper", "Finished to analyze mapping configuration file, mapping table item count:" + mappings.size());
        return true;
    }

    public ReportData get(int keycode)
    {
        if (mappings == null)
            return null;
        return mappings.get(keycode);
    }

    public void init()
    {
        try
        {
            // Basic entries must exist before loadConfig merges them. An IOException from the
            // config stops the load, prints the trace, and leaves whatever the table held by then.
            loadDefaults();
            loadBasicMappings();
            loadConfig(GlobalData.activity);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void loadBasicMappings()
    {
        basicMappings.clear();

        short[] d242 = {242, 1};
        basicMappings.put(242, new ReportData(d242, InputConfig.create()));

        // With the mouse shown, codes 103 and 107 are added as key targets. Otherwise they stay
        // out of the basic table and also out of the merged one.
        if (AppConfig.mouseShow)
        {
            short[] d103 = {103, 20, 2};
            basicMappings.put(103, new ReportData(d103, KeyProcessor.create()));
            short[] d107 = {107, 20, 1};
            basicMappings.put(107, new ReportData(d107, KeyProcessor.create()));
        }

        short[] d106 = {106, 20, 4};
        basicMappings.put(106, new ReportData(d106, KeyProcessor.create()));

        short[] d108 = {108, 20, 3};
        basicMappings.put(108, new ReportData(d108, KeyProcessor.create()));

        short[] d4 = {4, 2, 4};
        basicMappings.put(4, new ReportData(d4, ButtonProcessor.create()));
    }

    public int getMode()
    {
        // Right after a load, 242 holds its basic entry, which differs from entry242, so this
        // returns 1. It returns 2 only once setEntriesEnabled(false) has put entry242 back.
        return (mappings.get(242) == entry242 ? 2 : 1);
    }

    public boolean isReady()
    {
        return ready;
    }
}
