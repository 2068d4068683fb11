// Stand-in of the host platform (kd.bos): the computing engine entry.
package kd.bos.algo;

public class Algo {
	public static AlgoContext newContext() { return () -> {}; }
}
