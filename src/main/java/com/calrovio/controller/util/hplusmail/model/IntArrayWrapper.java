package com.calrovio.controller.util.hplusmail.model;

import java.util.Arrays;

/**
 * An int array as a map key: equal and hashed by the array's contents.
 */
public class IntArrayWrapper {
	private final int[] array;

	public IntArrayWrapper(int[] array) {
		this.array = array;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IntArrayWrapper && Arrays.equals(array, ((IntArrayWrapper) obj).array);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(array);
	}
}
