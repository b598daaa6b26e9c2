/*
 * Orders tests by their recorded time alone, in ascending order, so quicker tests run first.
 */
package com.sylador.arcmutate.spring.testtargetting;

import java.util.Comparator;

import org.pitest.coverage.TestInfo;

public class TimingOnlyComparator implements Comparator<TestInfo> {

	@Override
	public int compare(TestInfo a, TestInfo b) {
		return a.getTime() - b.getTime();
	}

}
