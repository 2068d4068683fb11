// Stand-in of the host platform (kd.bos): the platform's exception.
package kd.bos.exception;

public class KDException extends RuntimeException {
	public KDException(ErrorCode code, Object... args) { super(args.length == 0 ? code.getMessage() : String.format(code.getMessage(), args)); }
}
