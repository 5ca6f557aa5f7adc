package com.hg.cloudsandsheep;

import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the game under Robolectric as its Android host and takes commands from standard input,
 * one a line: show, tap X Y, drag X1 Y1 X2 Y2, wait SECONDS, key back, menu ITEM_ID, click ID, type ID TEXT,
 * seek ID VALUE, enter ID, button ok|cancel|neutral, quit. ID is a view's id name, as show lists it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class Launcher {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws IOException {
		Host host = new Host();
		host.launch();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] a = line.trim().split("\\s+");
			try {
				switch (a[0]) {
				case "show":
					System.out.print(host.show());
					break;
				case "tap":
					host.tap(Float.parseFloat(a[1]), Float.parseFloat(a[2]));
					break;
				case "drag":
					host.drag(Float.parseFloat(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3]), Float.parseFloat(a[4]));
					break;
				case "wait":
					host.idle(Float.parseFloat(a[1]));
					break;
				case "key":
					if ("back".equals(a[1])) {
						host.key(KeyEvent.KEYCODE_BACK);
					}
					break;
				case "menu":
					host.menu(a[1]);
					break;
				case "click":
					host.click(a[1]);
					break;
				case "type":
					host.type(a[1], a.length > 2 ? line.trim().split("\\s+", 3)[2] : "");
					break;
				case "seek":
					host.seek(a[1], Integer.parseInt(a[2]));
					break;
				case "enter":
					host.enter(a[1]);
					break;
				case "button":
					host.click("button" + (1 + Arrays.asList("ok", "cancel", "neutral").indexOf(a[1])));
					break;
				case "quit":
					return;
				case "":
					break;
				default:
					System.out.println("unknown command: " + line);
				}
			} catch (IllegalArgumentException e) {
				System.out.println(e.getMessage());
			}
			System.out.flush();
		}
	}
}
