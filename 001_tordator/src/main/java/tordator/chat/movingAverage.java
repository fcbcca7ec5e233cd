/*
 * Keeps a running average over the last num samples in a circular buffer, updating a total instead
 * of re-summing.
 */
package tordator.chat;

class movingAverage {
	public static final String copyright = "Copyright (C) 2001 Example Soft.  All rights reserved.";
	public static final String rcsid = "$Id: IRCKernel.java,v 1.9 2002/07/28 04:27:00 devuser Exp $";
	


	long [] data;
	int nextData;
	long total;
	int num;
	public movingAverage(int num, long initVal) {
		this.num = num;
		nextData = 0;
		data = new long[num];
		for(int i=0; i < num; i++) {
			data[i] = initVal;
		}
		// Prefilling with initVal makes the average start at initVal.
		total = initVal * num;
	}

	synchronized public void addDataPoint(long d) {
		// The oldest sample is subtracted before it is overwritten: with num 3 and initVal 0,
		// adding 6 gives total 6 and average 2.
		total -= data[nextData];
		data[nextData++] = d;
		if(nextData == num) nextData=0;
		total += d;
	}

	synchronized public float getAverage() {
		return (float)total/(float)num;
	}

	synchronized public String toString() {
		StringBuffer ret = new StringBuffer(64);
		ret.append("{");
		for(int i=0; i < num; i++) {
			ret.append(data[i]);
			if(i==(num-1)) {
				ret.append("}");
			} else {
				ret.append(",");
			}
		}
		ret.append(" avg = ");
		ret.append(getAverage());
		ret.append(".");
		return ret.toString();
	}
}
