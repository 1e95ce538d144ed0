/*
 * Shared step holder; dx and dy are volatile so the reading thread sees each new write without a
 * lock.
 */
package com.talsavia.ptsdk.input.global;

/**
 * 光标移动指令接收器：dx, dy为每20ms光标移动的像素，由MouseThread读取
 */
public class CommandSink {
    public int speed;
    public volatile int dx;
    public volatile int dy;

    public CommandSink(int speed, int dx, int dy) {
        this.speed = speed;
        this.dx = dx;
        this.dy = dy;
    }
}
