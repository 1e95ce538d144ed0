/*
 * Turns joystick MotionEvents into controller commands. AxisState reads eight axes and reports
 * which of hat (240), left stick (241) and right stick (242) moved, while trigger crossings are
 * sent at once as key events 243 and 244. translateAxes then turns the hat and, unless the left
 * stick is mapped, the left stick into d-pad presses and releases, marking those entries -1;
 * translateMotion sends each remaining stick entry as an analog event. Every command is built from
 * the ReportData that inputHub holds for a code. buttonState and the last-value fields are kept
 * per translator and persist between events, so events must arrive in order.
 */
package com.talsavia.ptsdk.input.translate;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.debug.DebugLog;
import com.talsavia.ptsdk.input.ReportData;
import com.talsavia.ptsdk.input.processor.InputConfig;
import com.talsavia.ptsdk.input.InputProtocol.KeyAction;
import com.talsavia.ptsdk.input2.InputDeviceInfo;
import com.talsavia.ptsdk.input.global.CommandSink;
import com.talsavia.ptsdk.input.global.ControllerCommand;
import com.talsavia.ptsdk.input.global.GlobalData;
import com.talsavia.ptsdk.input.global.InputEvent;

public class MotionEventTranslator extends EventTranslator {

	/**
	 * Shared configuration object; dispatch only passes the command sink on to it.
	 */
	private InputConfig inputConfig = InputConfig.getInstance();

	private static float positiveThreshold = 0.2f;
	/**
	 * Used only for the left edge of x; right, up and down use the literals 0.5 and -0.5 below.
	 */
	private static float negativeThreshold = -0.5f;

	// Pressed directions: 1 up, 2 down, 4 left, 8 right
	private int buttonState;
	private AxisState axisState = new AxisState();

	/**
	 * Action 0 presses and 1 releases, as in the calls below; nothing is sent while the controller
	 * is suspended or when the code has no report.
	 */
	private void dispatchAction(int keyCode, int action) {
		ControllerCommand meta = buildCommand(keyCode, action);
		if (meta != null) {
			sendCommand(meta);
		}
	}

	/**
	 * Keeps the raw values of the current event beside the last reported values, so small jitter
	 * produces no commands.
	 */
	private class AxisState {

		/**
		 * Each trigger holds the last action sent for it, 1 released and 0 pressed, so both start
		 * released.
		 */
		private int leftTriggerDown = 1;
		private int rightTriggerDown = 1;
		/**
		 * Last reported stick and hat components; each updates only when its own component moves
		 * by more than 0.06.
		 */
		private float lastLeftX = 0.0f;
		private float lastLeftY = 0.0f;
		private float lastRightX = 0.0f;
		private float lastRightY = 0.0f;
		private float lastAxisZ = 0.0f;
		private float lastAxisRz = 0.0f;
		private float lastHatX = 0.0f;
		private float lastHatY = 0.0f;
		// 0-1 hat, 2-3 left stick, 4-5 right stick, 6-7 triggers
		public float[] axisValues;

		public AxisState() {
			axisValues = new float[8];
		}

		// Returns the changed inputs (240 hat, 241 left stick, 242 right stick) or null
		public int[] readAxes(MotionEvent motionEvent) {
			// Five slots but at most three codes are written; unwritten slots stay 0 and callers
			// skip them by code.
			int changed[] = new int[5];
			int count = 0;

			// Each logical axis goes through inputHub.getAxisCode for this device, so a device can
			// change which raw axis feeds a slot.
			axisValues[2] = motionEvent
					.getAxisValue(inputHub.getAxisCode(motionEvent.getDeviceId(), MotionEvent.AXIS_X));
			axisValues[3] = motionEvent
					.getAxisValue(inputHub.getAxisCode(motionEvent.getDeviceId(), MotionEvent.AXIS_Y));
			axisValues[4] = motionEvent
					.getAxisValue(inputHub.getAxisCode(motionEvent.getDeviceId(), MotionEvent.AXIS_Z));
			axisValues[5] = motionEvent
					.getAxisValue(inputHub.getAxisCode(motionEvent.getDeviceId(), MotionEvent.AXIS_RZ));
			axisValues[6] = motionEvent
					.getAxisValue(inputHub.getAxisCode(motionEvent.getDeviceId(), MotionEvent.AXIS_LTRIGGER));
			axisValues[7] = motionEvent
					.getAxisValue(inputHub.getAxisCode(motionEvent.getDeviceId(), MotionEvent.AXIS_RTRIGGER));
			axisValues[0] = motionEvent
					.getAxisValue(inputHub.getAxisCode(motionEvent.getDeviceId(), MotionEvent.AXIS_HAT_X));
			axisValues[1] = motionEvent
					.getAxisValue(inputHub.getAxisCode(motionEvent.getDeviceId(), MotionEvent.AXIS_HAT_Y));

			boolean needSend = false;

			// Example: lastLeftX 0.10 and a new 0.15 differ by 0.05, so nothing is recorded; a
			// later 0.17 differs by 0.07 and becomes the new reference.
			if (Math.abs(axisValues[2] - lastLeftX) > 0.06f) {
				lastLeftX = axisValues[2];
				needSend = true;
			}
			if (Math.abs(axisValues[3] - lastLeftY) > 0.06f) {
				lastLeftY = axisValues[3];
				needSend = true;
			}
			if (needSend) {
				changed[count++] = 241;
			}
			needSend = false;

			if (Math.abs(axisValues[4] - lastRightX) > 0.06f) {
				lastRightX = axisValues[4];
				needSend = true;
			}
			if (Math.abs(axisValues[5] - lastRightY) > 0.06f) {
				lastRightY = axisValues[5];
				needSend = true;
			}
			if (needSend) {
				changed[count++] = 242;
			}

			needSend = false;

			// Press above 0.7, release below 0.4; a value of 0.5 keeps whatever state the trigger
			// already has, so noise near one edge does not toggle it.
			if (axisValues[6] > 0.7f && leftTriggerDown == 1) {
				leftTriggerDown = 0;
				needSend = true;
			} else if (axisValues[6] < 0.4f && leftTriggerDown == 0) {
				leftTriggerDown = 1;
				needSend = true;
			}
			if (needSend) {
				// Triggers bypass the returned array and go out at once, without the suspend check
				// that buildCommand applies.
				sendKeyEvent(243, leftTriggerDown);
			}

			needSend = false;

			if (axisValues[7] > 0.7f && rightTriggerDown == 1) {
				rightTriggerDown = 0;
				needSend = true;
			} else if (axisValues[7] < 0.4f && rightTriggerDown == 0) {
				rightTriggerDown = 1;
				needSend = true;
			}
			if (needSend) {
				sendKeyEvent(244, rightTriggerDown);
			}

			needSend = false;
			if (Math.abs(axisValues[0] - lastHatX) > 0.06f) {
				lastHatX = axisValues[0];
				needSend = true;
			}
			if (Math.abs(axisValues[1] - lastHatY) > 0.06f) {
				lastHatY = axisValues[1];
				needSend = true;
			}
			if (needSend) {
				changed[count++] = 240;
			}

			// Null tells callers there is nothing to send.
			if (count == 0) {
				return null;
			}

			return changed;
		}
	}

	/**
	 * Same lookup as buildCommand but sends even while the controller is suspended.
	 */
	private void sendKeyEvent(int keyCode, int action) {
		InputEvent inputEvent = InputEvent.create(keyCode, action, 0);
		ReportData data = inputHub.getReport(keyCode);
		if (data != null) {
			// The report's KeyAction is reused for every event with this code, so it must be
			// filled and converted before the next event overwrites it.
			KeyAction keyAction = data.meta;
			keyAction.keyCode = data.data;
			data.meta.inputEvent = inputEvent;
			sendCommand(keyAction.toCommand());
		}
	}

	private ControllerCommand buildCommand(int keyCode, int action) {
		ControllerCommand command = null;
		if (!GlobalData.controller.isSuspended()) {
			InputEvent inputEvent = InputEvent.create(keyCode, action, 0);

			ReportData data = inputHub.getReport(keyCode);
			if (data != null) {
				KeyAction keyAction = data.meta;
				keyAction.keyCode = data.data;
				data.meta.inputEvent = inputEvent;
				command = keyAction.toCommand();
			}
		}
		return command;
	}

	private int hatX = 1;
	private int hatY = 1;

	// Turns hat and left stick positions into d-pad key presses and releases
	private void translateAxes(int[] axes, MotionEvent motionEvent) {
		// When inputHub is disabled nothing is marked -1, and translateMotion still sends stick
		// entries as analog.
		if (inputHub.isEnabled()) {
			for (int i = 0; i < axes.length; i++) {
				float x = 0;
				float y = 0;

				if (axes[i] == 240) {
					x = axisState.axisValues[0];
					y = axisState.axisValues[1];
				} else if (axes[i] == 241) {
					// A mapped left stick stays unmarked so it goes out as an analog stick instead
					// of d-pad keys.
					if (inputHub.leftStickMapped) {
						continue;
					}
					x = axisState.axisValues[2];
					y = axisState.axisValues[3];
				} else {
					continue;
				}

				// x
				if (x < negativeThreshold && (buttonState & 4) == 0) {
					buttonState |= 4;
					if ((buttonState & 8) != 0) {
						// Release the opposite direction
						dispatchAction(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
						buttonState &= ~8;
					}
					dispatchAction(KeyEvent.KEYCODE_DPAD_LEFT, 0);
				} else if (x > 0.5f && (buttonState & 8) == 0) {
					buttonState |= 8;
					if ((buttonState & 4) != 0) {
						// Release the opposite direction
						dispatchAction(KeyEvent.KEYCODE_DPAD_LEFT, 1);
						buttonState &= ~4;
					}
					dispatchAction(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
				} else if (x > -0.25f && x < 0.25f) {
					if ((buttonState & 4) != 0) {
						dispatchAction(KeyEvent.KEYCODE_DPAD_LEFT, 1);
					} else if ((buttonState & 8) != 0) {
						dispatchAction(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
					}
					buttonState &= ~(4 | 8);
				}

				// y
				if (y > 0.5f && (buttonState & 2) == 0) {
					buttonState |= 2;
					if ((buttonState & 1) != 0) {
						// Release the opposite direction
						dispatchAction(KeyEvent.KEYCODE_DPAD_UP, 1);
						buttonState &= ~1;
					}
					dispatchAction(KeyEvent.KEYCODE_DPAD_DOWN, 0);
				} else if (y < -0.5f && (buttonState & 1) == 0) {
					buttonState |= 1;
					if ((buttonState & 2) != 0) {
						// Release the opposite direction
						dispatchAction(KeyEvent.KEYCODE_DPAD_DOWN, 1);
						buttonState &= ~2;
					}
					dispatchAction(KeyEvent.KEYCODE_DPAD_UP, 0);
				} else if (y > -0.25f && y < 0.25f) {
					// At most one of the pair can be set, because each press clears the opposite
					// bit.
					if ((buttonState & 1) != 0) {
						dispatchAction(KeyEvent.KEYCODE_DPAD_UP, 1);
					} else if ((buttonState & 2) != 0) {
						dispatchAction(KeyEvent.KEYCODE_DPAD_DOWN, 1);
					}
					buttonState &= ~(1 | 2);
				}

				// Marks the entry as handled so translateMotion does not also send it as analog
				// input.
				axes[i] = -1;
			}
		}
	}

	public void dispatch(CommandSink sink) {
		inputConfig.handle(sink);
	}

	public boolean translateMotion(InputDeviceInfo device, MotionEvent motionEvent) {

		DebugLog.logInfo("MotionEventTranslator", "Start to translate motion event");

		// Trigger key events have already been sent inside readAxes by now.
		int axes[] = axisState.readAxes(motionEvent);

		if (axes != null) {
			translateAxes(axes, motionEvent);
			float x = 0, y = 0;
			for (int i = 0; i < axes.length; i++) {
				// Skips entries already turned into d-pad keys; zero slots reach the default case
				// if they have a report.
				if (axes[i] == -1) {
					continue;
				}

				ReportData data = inputHub.getReport(axes[i]);
				if (data == null) {
					continue;
				}

				switch (axes[i]) {
				case 241:
					x = axisState.axisValues[2];
					y = axisState.axisValues[3];
					break;
				case 242:
					// invert both axes when the device flag is set
					if ((device.type & 1 << InputDeviceInfo.deviceCount) != 0) {
						x = -axisState.axisValues[4];
						y = -axisState.axisValues[5];
					} else {
						x = axisState.axisValues[4];
						y = axisState.axisValues[5];
					}
					break;
				case 245:
					break;
				// Hat entries still present here, because inputHub was disabled, are not sent as
				// analog.
				default:
					continue;
				}

				KeyAction keyAction = data.meta;
				keyAction.keyCode = data.data;
				// Analog events carry the motion action, its down time and the stick position.
				data.meta.inputEvent = InputEvent.create(motionEvent.getAction(),
						motionEvent.getDownTime(), x, y);
				sendCommand(keyAction.toCommand());
			}
		}
		// Always reports the event as consumed, whether or not anything was sent.
		return true;
	}

}
