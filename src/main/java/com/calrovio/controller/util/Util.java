package com.calrovio.controller.util;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.ImageIcon;

public class Util {

	/**
	 * The whole file as UTF-8 text, as LogFile and ErrorFile write it.
	 */
	public static String readFile(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}

	/**
	 * Gives "Name[a=1, b=2]" for the names and values in turn.
	 */
	public static String buildToStringForObject(Object o, String[] names, String[] values) {
		StringBuilder builder = new StringBuilder(o.getClass().getSimpleName());
		builder.append("[");
		for(int i = 0; i < names.length; i++) {
			if(i > 0)
				builder.append(", ");
			builder.append(names[i]);
			builder.append("=");
			builder.append(values[i]);
		}
		builder.append("]");
		return builder.toString();
	}

	/**
	 * The image stored beside the class, or null when there is none.
	 */
	public static ImageIcon createImageIcon(Class<?> c, String path) {
		URL url = c.getResource(path);
		if(url == null)
			return null;
		return new ImageIcon(url);
	}

	public static String getPadLeft(int v, int padCount) {
		return ProcessDispatcher.getPadLeft(String.valueOf(v), padCount);
	}
}
