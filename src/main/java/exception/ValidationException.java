package exception;

/**
 * Exception to be used when all or a majority of the parts of a validation
 * (task or sub-task) encounter errors that makes further work meaningless.
 * The reason for this could be that an error needs to be resolved before
 * further work is done, or that all or a specific set of information is
 * required to do any work.
 *
 */
public class  ValidationException
        extends Exception {

/**
    * Constructs a validation exception with a specific exception message.
    *
    * @param aMessage
    *    Exception message.
    */
   public ValidationException(String aMessage) {
      // No cause is recorded here, so getCause returns null.
      super(aMessage);
   }

   /**
    * Constructs an exception with its cause (root exception) and
    * a specific exception message.
    *
    * @param aMessage
    *    Exception message.
    *
    * @param rootCause
    *    Root exception that caused ours to be thrown.
    */
   public ValidationException(String aMessage, Exception rootCause) {
      // The root exception becomes the chained cause, so getCause returns it and printed stack
      // traces include it.
      super(aMessage, rootCause);
   }

}
