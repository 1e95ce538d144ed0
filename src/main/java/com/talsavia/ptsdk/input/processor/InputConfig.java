/*
 * Handler for target code 1. create returns the singleton, so all such entries share one sink and
 * one speed.
 */
package com.talsavia.ptsdk.input.processor;

import com.talsavia.ptsdk.input.InputProtocol;
import com.talsavia.ptsdk.input.global.CommandSink;
import com.talsavia.ptsdk.input.global.ControllerCommand;

/**
 * 目标码1：摇杆控制光标，按摇杆偏移和sink的速度设置每次移动的步长，由MouseThread移动光标
 */
public class InputConfig extends InputProtocol.KeyAction {
    // 摇杆中心的死区
    static final float DEAD_ZONE = 0.2f;
    // 满偏时每20ms移动的像素（乘以速度）
    private static final int MAX_STEP = 20;

    private static InputConfig instance;
    private CommandSink sink;

    public static InputConfig getInstance() {
        if (instance == null)
            instance = new InputConfig();
        return instance;
    }

    public static InputConfig create() {
        return getInstance();
    }

    public void handle(CommandSink sink) {
        // Until a sink is set here, toCommand changes nothing.
        this.sink = sink;
    }

    private int step(float tilt) {
        // Example: tilt 0.5 at speed 2 gives 0.5 * 20 * 2 = 20 px, while tilt 0.1 falls in the
        // dead zone and gives 0.
        return Math.abs(tilt) < DEAD_ZONE ? 0 : (int) (tilt * MAX_STEP * sink.speed);
    }

    @Override
    public ControllerCommand toCommand() {
        if (sink != null) {
            sink.dx = step(inputEvent.x);
            sink.dy = step(inputEvent.y);
        }
        // Always null: movement reaches the screen through the sink, not by injection.
        return null;
    }
}
