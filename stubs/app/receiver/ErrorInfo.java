// Plain stand-in for the in-app billing result: a response code (0 is success) and its message.
package app.receiver;

public class ErrorInfo {

	private final int code;
	private final String message;

	public ErrorInfo(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return code == BillingHelper.OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "ErrorInfo: " + message + " (response " + code + ")";
	}
}
