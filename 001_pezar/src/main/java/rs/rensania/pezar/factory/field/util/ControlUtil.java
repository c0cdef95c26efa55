/*
 * Attaches JavaFX key-press filters to controls so that Enter or the arrow keys move focus, fire a
 * button or run a callback, and splits accelerator labels into parts. Focus moves work by
 * synthesizing Tab or Shift+Tab through an AWT Robot, so JavaFX's own focus traversal picks the
 * next or previous control. Every filter ignores events aimed at a TextArea, which leaves Enter
 * and the arrow keys free for multi-line editing.
 */
package rs.rensania.pezar.factory.field.util;

import java.awt.AWTException;
import java.awt.Robot;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.apache.commons.lang3.StringUtils;

public class ControlUtil {
	
	/**
	 * Shared Robot, created once by the static initializer and used by the Enter and both-arrows
	 * filters; it stays null when the Robot cannot be created.
	 */
	private static Robot eventRobot;
	/**
	 * Groups: the label before the last bracket pair, the bracket content, and an optional brace
	 * part; e.g. "Save[S] {Ctrl+S}" gives Save, S and {Ctrl+S}.
	 */
	private static String ACCELERATOR_PATTERN = "(.+)\\[(.+?)\\]\\s*(\\{.+?\\})?";

	static {
		try {
			eventRobot = new Robot();
		} catch (AWTException e) {
			eventRobot = null;
			e.printStackTrace();
		}
	}
	
	/**
	 * The filter runs in the capture phase, before the control's own handlers. Consuming the Enter
	 * press keeps it from reaching the control, and a synthesized Tab press and release moves
	 * focus forward in its place.
	 */
	public static void transferFocusOnEnter (Control control) {
		control.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				if(event.getCode() == KeyCode.ENTER) {
					if(!(event.getTarget() instanceof TextArea)) {
						eventRobot.keyPress(java.awt.event.KeyEvent.VK_TAB);
						eventRobot.keyRelease(java.awt.event.KeyEvent.VK_TAB);
						
						event.consume();
					}
				}
			}
		});
	}
	
	public static void transferFocusOnEnter (Control... controls) {
		for (int i = 0; i < controls.length; i++)
			transferFocusOnEnter(controls[i]);
	}
	
	/**
	 * Up sends Shift+Tab, with Shift pressed before Tab and released after it so the Tab counts as
	 * shifted and focus moves back. Down sends a plain Tab, and other keys pass through untouched.
	 */
	public static void transferFocusOnArrowKeys (Control control) {
		control.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				if(event.getTarget() instanceof TextArea)
					return;
				
				if(event.getCode() == KeyCode.UP) {
					eventRobot.keyPress(java.awt.event.KeyEvent.VK_SHIFT);
					eventRobot.keyPress(java.awt.event.KeyEvent.VK_TAB);
					eventRobot.keyRelease(java.awt.event.KeyEvent.VK_TAB);
					eventRobot.keyRelease(java.awt.event.KeyEvent.VK_SHIFT);
					
					event.consume();
					
				} else if (event.getCode() == KeyCode.DOWN) {
					eventRobot.keyPress(java.awt.event.KeyEvent.VK_TAB);
					eventRobot.keyRelease(java.awt.event.KeyEvent.VK_TAB);
					
					event.consume();
				}
			}
		});
	}
	
	public static void transferFocusOnArrowKeys (Control... controls) {
		for (int i = 0; i < controls.length; i++)
			transferFocusOnArrowKeys(controls[i]);
	}
	
	/**
	 * Each handler builds its own Robot. If that construction throws AWTException, the trace is
	 * printed and no filter is added.
	 */
	public static void transferFocusOnUpArrow (Control control) {
		try {
			control.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
				Robot eventRobot = new Robot();
				
				@Override
				public void handle(KeyEvent event) {
					if(event.getTarget() instanceof TextArea)
						return;
					
					if(event.getCode() == KeyCode.UP) {
						eventRobot.keyPress(java.awt.event.KeyEvent.VK_SHIFT);
						eventRobot.keyPress(java.awt.event.KeyEvent.VK_TAB);
						eventRobot.keyRelease(java.awt.event.KeyEvent.VK_TAB);
						eventRobot.keyRelease(java.awt.event.KeyEvent.VK_SHIFT);
						
						event.consume();
					}
				}
			});
			
		} catch (AWTException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Down-only counterpart of transferFocusOnUpArrow, with the same per-handler Robot.
	 */
	public static void transferFocusOnDownArrow (Control control) {
		try {
			control.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
				Robot eventRobot = new Robot();
				
				@Override
				public void handle(KeyEvent event) {
					if(event.getTarget() instanceof TextArea)
						return;
					
					if (event.getCode() == KeyCode.DOWN) {
						eventRobot.keyPress(java.awt.event.KeyEvent.VK_TAB);
						eventRobot.keyRelease(java.awt.event.KeyEvent.VK_TAB);
						
						event.consume();
					}
				}
			});
			
		} catch (AWTException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Enter fires the button instead of reaching the control.
	 */
	public static void fireButtonOnEnter (Control control, final Button button) {
		control.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				if(event.getCode() == KeyCode.ENTER) {
					if(!(event.getTarget() instanceof TextArea)) {
						button.fire();
						event.consume();
					}
				}
			}
		});
	}
	
	public static void executeOnEnter (Control control, final Runnable runnable) {
		control.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				if(event.getCode() == KeyCode.ENTER) {
					if(!(event.getTarget() instanceof TextArea)) {
						runnable.run();
						event.consume();
					}
				}
			}
		});
	}
	
	/**
	 * Null or empty text yields a one-element array holding an empty string. Otherwise the result
	 * has three slots: label, accelerator, and brace content with the braces stripped, and any
	 * missing part stays null. Examples: "Open" gives Open, null, null, and "Save[S]" gives Save,
	 * S, null.
	 */
	public static String[] parseAcceleratedLabel (final String text) {
		if (StringUtils.isEmpty(text))
			return new String[] {""};
		
		String[] parsed = new String[3]; 
		Matcher m = Pattern.compile(ACCELERATOR_PATTERN).matcher(text);
		if (m.find()) {
			parsed[0] = m.group(1);
			if (m.groupCount() > 1 && m.group(2) != null)
				parsed[1] = m.group(2);
			if (m.groupCount() > 2 && m.group(3) != null)
				parsed[2] = m.group(3).replaceAll("\\{|\\}", "");
			
		} else {
			parsed[0] = text;
		}
		
		return parsed;
	}

}
