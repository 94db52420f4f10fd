package app.receiver;

        /**
         * Exception carrying an ErrorInfo
         *
         */
        public class IndexException extends Exception {

            /**
             * Package-private and not final. getError returns this same instance, not a copy.
             */
            ErrorInfo error;
            /**
             * Create a new instance of <code>IndexException</code> with specified error
             *
             * @param error the ErrorInfo holding information about the exception
             */
            public IndexException(final ErrorInfo error) {
                // Delegates with a null cause.
                this(error, null);
            }

            /**
             * Return the corresponding <code>ErrorInfo</code>
             *
             * @return The occurred <code>ErrorInfo</code>
             */
            public ErrorInfo getError() {
                return error;
            }

            /**
             * Create the IndexException with an error code and message
             *
             * @param code the error code
             * @param msg  the error message
             */
            public IndexException(final int code, final String msg) {
                // Wraps code and msg in a new ErrorInfo before delegating.
                this(new ErrorInfo(code, msg));
            }

            /**
             * @param error the ErrorInfo holding information about the exception
             * @param th    the Exception which has caused this exception
             */
            public IndexException(final ErrorInfo error, final Exception th) {
                // The ErrorInfo message becomes the exception message. A null error throws
                // NullPointerException before the field is set.
                super(error.getMessage(), th);
                this.error = error;
            }

            public IndexException(final int errCode, final String msg, final Exception th) {
                // Same as the two-argument form, but keeps th as the cause.
                this(new ErrorInfo(errCode, msg), th);
            }


    }
