// Stand-in for the platform's unchecked exception.
package com.allavan.system.exception;

public class EOSRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public EOSRuntimeException(Throwable cause) {
		super(cause);
	}
}
