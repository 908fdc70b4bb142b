// Stand-in for the platform: child elements, both an Iterable and its own Iterator.
package com.pelmevel.yfc.core;

import java.util.Iterator;
import java.util.List;

public class YFCIterable<T> implements Iterable<T>, Iterator<T> {
	private final List<T> oList;
	private int iNext = 0;

	public YFCIterable(List<T> oList) {
		this.oList = oList;
	}

	public Iterator<T> iterator() {
		return this;
	}

	public boolean hasNext() {
		return iNext < oList.size();
	}

	public T next() {
		return oList.get(iNext++);
	}

	public int getTotalCount() {
		return oList.size();
	}
}
