/*
 * Unchecked exception carrying a message and the cause it wraps.
 */
package org.o.r.g.task;

public class ApiException extends RuntimeException{
    public ApiException(String msg, Throwable throwable){
        super(msg, throwable);
       
    }
}
