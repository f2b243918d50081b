package messenger;

/** Exception for a failed IPC request. */
public final class IpcException extends Exception {

  /**
   * The rcode argument is accepted but not stored.
   */
  IpcException(int rcode, String message, Throwable cause) {
    super(message, cause);
  }
}
