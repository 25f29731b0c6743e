/*
 * Plain stand-in for the platform's KDException: its message is the error code's message.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(ErrorCode errorCode) {
        super(errorCode.getMessage());
    }
}
