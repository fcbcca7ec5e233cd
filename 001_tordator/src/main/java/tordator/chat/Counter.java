/*
 * Integer counter whose increment, decrement and read are synchronized on the instance.
 */
package tordator.chat;

class Counter {
    int count;

    public synchronized void incr() {
	count++;
    }

    public synchronized void decr() {
	count--;
    }

    public synchronized int getCount() {
	return count;
    }

    public Counter(int init) {
	count = init;
    }
}
