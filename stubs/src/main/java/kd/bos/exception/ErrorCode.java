// Stand-in of the host platform (kd.bos): an error code.
package kd.bos.exception;

public class ErrorCode {
	private final String message;
	public ErrorCode(String code, String message) { this.message = message; }
	public String getMessage() { return message; }
}
