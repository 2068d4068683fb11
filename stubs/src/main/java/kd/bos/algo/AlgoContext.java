// Stand-in of the host platform (kd.bos): a computing context to close after use.
package kd.bos.algo;

public interface AlgoContext extends AutoCloseable {
	void close();
}
